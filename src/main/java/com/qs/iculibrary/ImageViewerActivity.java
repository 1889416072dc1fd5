/*
 * Shows every picture of a category as pages in a swipeable pager, sorted newest first. A caption
 * shows each page's number and date, next to its note. The category comes in as an intent extra,
 * and updateUI rebuilds the list and adapter on each resume. A field tracks the picture on the
 * current page, kept in step by the page listener. Delete asks for confirmation and then sends a
 * request for that picture, and the reply arrives through the ResponseListener callbacks.
 */
package com.qs.iculibrary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.adapter.ImageAdapter;
import com.qs.listener.ResponseListener;
import com.qs.model.CategoryData;
import com.qs.model.HinhAnhData;
import com.qs.model.Response;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;
import com.draverio.logger.Logger;
import com.draverio.util.DialogUtils;
import com.draverio.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ImageViewerActivity extends AnalyticActivity implements ResponseListener<Response<Integer>> {
    /**
     * Extra key written by callIntent and read back in onCreate.
     */
    private static final String INTENT_KEY_CATEGORY = "INTENT_KEY_CATEGORY";
    private static final String TAG = ImageViewerActivity.class.getSimpleName();

    /**
     * The picture the Delete button acts on; it is null until updateUI or a page selection sets
     * it, and onDelete does nothing while it is null.
     */
    private HinhAnhData hinhAnhEntity;

    private CategoryData categoryEntity;

    /**
     * The sorted list backing both the adapter and the caption; page positions index into it.
     */
    private List<HinhAnhData> hinhAnhDatas;

    public TextView txtImageDescription;
    public TextView txtNote;
    public ViewPager vpImageViewer;
    public TextView btnHuy;
    public TextView btnDelete;

    /**
     * The category, with its pictures, is passed as a Serializable extra.
     */
    public static void callIntent(Context context, CategoryData categoryData) {
        try {
            Intent intent = new Intent(context, ImageViewerActivity.class);
            intent.putExtra(INTENT_KEY_CATEGORY, categoryData);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_imageviewer);
            txtImageDescription = (TextView) findViewById(R.id.txt_image_description);
            txtNote = (TextView) findViewById(R.id.txt_note);
            vpImageViewer = (ViewPager) findViewById(R.id.vpImageViewer);
            btnHuy = (TextView) findViewById(R.id.btnHuy);
            btnHuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickThoat();
                }
            });
            btnDelete = (TextView) findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDelete();
                }
            });
            // Without extras, the category stays null, and onResume then never builds the pager.
            if (getIntent() != null && getIntent().getExtras() != null) {
                categoryEntity = (CategoryData) getIntent().getSerializableExtra(INTENT_KEY_CATEGORY);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // updateUI runs on every resume, not only once in onCreate, so the list is re-sorted and a
        // new adapter is set each time the screen returns.
        super.onResume();
        try {
            if (categoryEntity != null) {
                updateUI(categoryEntity);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Page numbers count from the oldest, because the list is newest first. For example, with 5
     * pictures, position 0 (the newest) passes number 5 of 5 and position 4 passes 1 of 5,
     * together with that picture's date.
     */
    private void setText(HinhAnhData hinhAnhEntity, int pos) {
        if (hinhAnhEntity != null) {
            try {
                txtImageDescription.setText(ICUUtilities.getHtmlFormatPageNumber(hinhAnhDatas.size() - pos, hinhAnhDatas.size(), hinhAnhEntity.getNgayThucHien()));
                txtNote.setText(hinhAnhEntity.getNote());
            } catch (Exception e) {
               Logger.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * The sort below reorders hinhAnhDatas in place, and the current image and caption, like later
     * page selections, are read in the sorted order.
     */
    public void updateUI(CategoryData categoryEntity) {
        try {
            // The list is replaced only when the category has at least one picture; otherwise an
            // earlier list is kept, or an empty one is made, so the adapter never gets null.
            if (categoryEntity.getHinhAnhDatas() != null && categoryEntity.getHinhAnhDatas().size() > 0) {
                hinhAnhDatas = categoryEntity.getHinhAnhDatas();
            }
            if (hinhAnhDatas == null) {
                hinhAnhDatas = new ArrayList<HinhAnhData>();
            }
            if (hinhAnhDatas != null && hinhAnhDatas.size() > 0) {
                Collections.sort(hinhAnhDatas, new Comparator<HinhAnhData>() {
                    @Override
                    public int compare(HinhAnhData lhs, HinhAnhData rhs) {
                        // If reading a date throws, the pair compares as equal and keeps its place
                        // in the sort.
                        int retVal = 0;
                        try {
                            // newest first
                            retVal = Long.compare(rhs.getNgayThucHien(), lhs.getNgayThucHien());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return retVal;
                    }
                });
                // After sorting, the picture at the pager's current position becomes the delete
                // target, and its caption is shown.
                hinhAnhEntity = hinhAnhDatas.get(vpImageViewer.getCurrentItem());
                setText(hinhAnhEntity, vpImageViewer.getCurrentItem());
            }
            vpImageViewer.setAdapter(new ImageAdapter(ImageViewerActivity.this, hinhAnhDatas));
            vpImageViewer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        if (hinhAnhDatas != null && hinhAnhDatas.size() > 0) {
                            hinhAnhEntity = hinhAnhDatas.get(position);
                            setText(hinhAnhEntity, position);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    public void onDelete() {
        // With no current picture, no confirmation is shown.
        if (hinhAnhEntity != null) {
            DialogUtils.confirmBox(ImageViewerActivity.this, 0, getString(R.string.app_name), getString(R.string.delete_confirm), getString(R.string.dlg_txt_dongy), getString(R.string.dlg_txt_huy),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Map<String, String> params = null;
                            try {
                                // Both ids are turned into strings by concatenating with an empty
                                // string, so the Hashtable never receives a null value, which it
                                // would reject.
                                params = new Hashtable<>();
                                params.put("MaCategory", categoryEntity.getMaCategory() + "");
                                params.put("MaHinhAnh", hinhAnhEntity.getMaHinhAnh() + "");
                                // Without a network, the request is silently skipped, and no
                                // progress dialog appears.
                                if (ICUUtilities.isNetworkAvailable(getApplicationContext())) {
                                    showDialog();
                                    Service.requestDeleteImageCategory(hinhAnhEntity.getMaBenhNhan(), params, new TypeReference<Response<Integer>>() {
                                    }, ImageViewerActivity.this);
                                }
                            } catch (Exception e) {
                                Logger.d(TAG, e.getMessage());
                            }
                        }
                    });
        }
    }

    public void onClickThoat() {
        finish();
    }

    /**
     * On a successful delete, the progress dialog is closed and a toast is shown; the list and
     * pager are not changed here.
     */
    @Override
    public void onSuccess(Response<Integer> response) {
        try {
            dismissDialog();
            ToastUtils.showToast(getApplicationContext(), getString(R.string.delete_success));
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onError(Exception error) {
        // On failure, the dialog is closed and the error is only logged.
        dismissDialog();
        Logger.d(TAG, error.getMessage());
    }

}
