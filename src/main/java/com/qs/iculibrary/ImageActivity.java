/*
 * Lets the user review one picture of a category before saving it: the image, its exam date and a
 * note, with a category label. On creation, the picture and category are read from the intent
 * extras. A background task then makes a smaller copy of the picked file, and the fields are
 * filled once it finishes. The date dialog and the note field both write back into the same
 * picture object. Save sends that object as an upload, and this activity receives the server reply
 * through its ResponseListener callbacks.
 */
package com.qs.iculibrary;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.listener.ResponseListener;
import com.qs.model.CategoryData;
import com.qs.model.HinhAnhData;
import com.qs.model.Response;
import com.qs.utilities.Constants;
import com.qs.utilities.ICUUtilities;
import com.qs.utilities.Service;
import com.draverio.image.ImageLoaderUtils;
import com.draverio.image.ImageUtils;
import com.draverio.logger.Logger;
import com.draverio.util.KeyboardUtils;
import com.draverio.util.StringUtils;
import com.draverio.util.ToastUtils;
import com.draverio.volley.ConvertClassToMap;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

public class ImageActivity extends AnalyticActivity implements ResponseListener<Response<Integer>> {

    /**
     * Extra keys shared by callIntent and onCreate; both sides must use the same key for each
     * object, or the cast in onCreate reads null.
     */
    private static final String KEY_HINH_ANH = "key_hinh_anh";
    private static final String KEY_CATEGORY = "key_category";
    private static final String TAG = ImageActivity.class.getSimpleName();

    /**
     * The picture being edited; the date dialog, the note, the resize task and the upload all read
     * and change this one object.
     */
    private HinhAnhData hinhAnhEntity = null;
    private CategoryData categoryEntity = null;

    public ImageView ivImage;
    public TextView tvCategory;
    public TextView tvNgayVaoKham;
    public EditText etNote;
    public TextView btnHuy;
    public TextView btnDongY;

    /**
     * Both objects travel as Serializable extras, so the screen works on its own deserialized copy
     * and the caller's objects are not changed by edits here. A failure to start the activity is
     * only logged.
     */
    public static void callIntent(Context context, CategoryData categoryData, HinhAnhData hinhAnhData) {
        try {
            Intent intent = new Intent(context, ImageActivity.class);
            intent.putExtra(KEY_CATEGORY, categoryData);
            intent.putExtra(KEY_HINH_ANH, hinhAnhData);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so these window
        // calls come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        try {
            // If an extra is missing, the cast yields null; a missing picture later makes the
            // resize task and setData throw, and both catch and log it.
            categoryEntity = (CategoryData) getIntent().getSerializableExtra(KEY_CATEGORY);
            hinhAnhEntity = (HinhAnhData) getIntent().getSerializableExtra(KEY_HINH_ANH);
            ivImage = (ImageView) findViewById(R.id.ivImage);
            tvCategory = (TextView) findViewById(R.id.tvCategory);
            tvNgayVaoKham = (TextView) findViewById(R.id.tvNgayVaoKham);
            tvNgayVaoKham.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickNgayVaoKham();
                }
            });
            etNote = (EditText) findViewById(R.id.etNote);
            btnHuy = (TextView) findViewById(R.id.btnHuy);
            btnHuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickHuy();
                }
            });
            btnDongY = (TextView) findViewById(R.id.btnDongY);
            btnDongY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickSave();
                }
            });
            KeyboardUtils.dontShowKeyboardActivity(this);
            // The task is started only after every view is bound, because its onPostExecute calls
            // setData, which writes into those views.
            new ResizeImageAsynTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills the form from the picture object after the resize task may have repointed its URL, so
     * the image shown is the smaller copy when one was made. Any failure, such as a null picture,
     * is logged and leaves the rest of the form unset.
     */
    private void setData() {
        try {
            ImageLoaderUtils.displayImage(ICUUtilities.getUrlImage(hinhAnhEntity.getImageUrl()), ivImage);
            tvNgayVaoKham.setText(ICUUtilities.convertNumberDateTimeToString(hinhAnhEntity.getNgayThucHien()));
            etNote.setText(hinhAnhEntity.getNote());
            // The category is optional: without it the label keeps its layout text.
            if (categoryEntity != null) {
                tvCategory.setText(categoryEntity.getTenCategory());
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Copies only the note from the screen into the picture; the date needs no copy because the
     * dialog callback stores it directly.
     */
    private void getData() {
        try {
            hinhAnhEntity.setNote(etNote.getText().toString());
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    public void onClickNgayVaoKham() {
        try {
            // The dialog opens on the picture's current date, and only a confirmed choice updates
            // both the stored millisecond value and the label.
            ICUUtilities.showDateTimeDialog(this, calendar -> {
                try {
                    hinhAnhEntity.setNgayThucHien(calendar.getTimeInMillis());
                    tvNgayVaoKham.setText(ICUUtilities.convertDateTimeToString(calendar));
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
            }, ICUUtilities.convertNumberToDateTime(hinhAnhEntity.getNgayThucHien()));
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    public void onClickHuy() {
        finish();
    }

    /**
     * The note is copied into the picture before the upload builds its parameter maps from that
     * object; swapping these steps would send the old note.
     */
    public void onClickSave() {
        try {
            KeyboardUtils.hideSoftKeyboard(ImageActivity.this);
            getData();
            uploadImage(hinhAnhEntity);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Turns the picture into a map of text fields and a map of files, then sends both under the
     * patient id. With a null picture, or with no network, nothing is sent and no progress dialog
     * is shown.
     */
    private void uploadImage(HinhAnhData hinhAnhEntity) {
        Map<String, String> params = null;
        Map<String, File> files = null;
        if (hinhAnhEntity != null) {
            try {
                if (!StringUtils.isEmpty(hinhAnhEntity.getImageUrl())) {
                    hinhAnhEntity.setImageUrl(hinhAnhEntity.getImageUrl().replace("file://", ""));
                }
                params = ConvertClassToMap.convertObjectToMapString(hinhAnhEntity);
                files = ConvertClassToMap.convertObjectToMapFile(hinhAnhEntity);
                if (ICUUtilities.isNetworkAvailable(ImageActivity.this)) {
                    showDialog();
                    Service.requestUploadImgCategory(hinhAnhEntity.getMaBenhNhan(), params, files, new TypeReference<Response<Integer>>() {}, ImageActivity.this);
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * On a saved upload, the progress dialog is closed, the user is told, and the screen closes.
     */
    @Override
    public void onSuccess(Response<Integer> response) {
        try {
            dismissDialog();
            ToastUtils.showToast(ImageActivity.this, getString(R.string.save_success));
            finish();
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onError(Exception error) {
        // On failure, the dialog is closed and the error is only logged; the screen stays open
        // with its data, so Save can be pressed again.
        dismissDialog();
        Logger.d(TAG, error.getMessage());
    }

    /**
     * Runs the file work off the main thread. onPreExecute and onPostExecute run on the main
     * thread around it, so the progress dialog covers exactly the resize.
     */
    class ResizeImageAsynTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String path = hinhAnhEntity.getImageUrl().replace("file://", "");
                if (!StringUtils.isEmpty(path)) {
                    ImageUtils.displayLengthFile(path);
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // When decoding or resizing gives no bitmap, the picture keeps its original
                    // URL and the original file is the one displayed and uploaded.
                    bitmap = com.qs.utilities.ImageUtils.resizeBitmap(bitmap, 0.3f);
                    if (bitmap != null) {
                        // The shrunk copy goes to the patient's folder, named as a camera picture
                        // is, and the picture points at it; the picked file is left as it is.
                        path = ICUUtilities.getFile(hinhAnhEntity.getMaBenhNhan(), Constants.FOLDER_IMAGE,
                                Calendar.getInstance().getTimeInMillis() + Constants.FILE_IMAGE).getAbsolutePath();
                        com.qs.utilities.ImageUtils.saveBitmap(bitmap, path);
                        hinhAnhEntity.setImageUrl(ICUUtilities.convertStringPathToUri(path));
                    }
                    // The size of the file is logged before and after resizing, for the original
                    // path and then for the new copy when one was written.
                    ImageUtils.displayLengthFile(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissDialog();
            // setData runs even if the background work failed, so the form is always filled from
            // whatever URL the picture holds by then.
            setData();
        }
    }
}
