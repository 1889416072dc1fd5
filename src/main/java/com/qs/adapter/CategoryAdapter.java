/*
 * Lists CategoryData entries as rows with an icon, a name followed by the picture count, and
 * buttons to take or pick a picture. Camera and gallery taps go to the ImageListener. A row tap
 * opens ImageViewerActivity only when the category already has images. A long press, when deletion
 * is allowed, shows a confirmation dialog whose accept button calls the DeleteCategoryListener.
 * That listener is read when the dialog is confirmed, not when the row is bound, so
 * setDeleteCategoryListener can be called after the adapter is attached. ViewHolder is an inner
 * class, so it reads canDeleteCategory and deleteCategoryListener from the adapter directly.
 */
package com.qs.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qs.iculibrary.ImageViewerActivity;
import com.qs.iculibrary.R;
import com.qs.listener.ImageListener;
import com.qs.model.CategoryData;
import com.qs.utilities.ICUUtilities;
import com.draverio.logger.Logger;
import com.draverio.util.DialogUtils;
import com.draverio.util.StringUtils;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private static final String TAG = CategoryAdapter.class.getSimpleName();
    private List<CategoryData> categoryEntities;
    private Context context;
    private ImageListener imageListener = null;
    private FragmentManager fragmentManager;
    /**
     * Fixed at construction; it decides whether a long press offers deletion, but the long press
     * is consumed either way.
     */
    private boolean canDeleteCategory;
    private DeleteCategoryListener deleteCategoryListener;

    public CategoryAdapter(List<CategoryData> categoryEntities, Context context, ImageListener imageListener, FragmentManager fragmentManager,
                           boolean canDeleteCategory) {
        this.context = context;
        this.categoryEntities = categoryEntities;
        this.imageListener = imageListener;
        this.fragmentManager = fragmentManager;
        this.canDeleteCategory = canDeleteCategory;
    }

    /**
     * Swaps in a new list and refreshes; a null list empties the adapter because getCount treats
     * it as zero rows.
     */
    public void setCategoryEntities(List<CategoryData> categoryEntities) {
        try {
            this.categoryEntities = categoryEntities;
            if (this.categoryEntities != null) {
                Log.e(" this.categoryEntities", " this.categoryEntities:: " + this.categoryEntities.size());
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return categoryEntities == null ? 0 : categoryEntities.size();
    }

    @Override
    public CategoryData getItem(int position) {
        return categoryEntities == null ? null : categoryEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fetched before the holder so that this one entity is captured by every click handler
        // bound below.
        final CategoryData categoryEntity = getItem(position);


        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_xetnghiem, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs on every call, replacing the handlers a reused row still carries from its previous
        // position.
        viewHolder.setData(fragmentManager, categoryEntity, imageListener, context);
        return convertView;
    }

    public void setDeleteCategoryListener(DeleteCategoryListener deleteCategoryListener) {
        this.deleteCategoryListener = deleteCategoryListener;
    }

    public interface DeleteCategoryListener {
        void onDeleteCategory(CategoryData entity);
    }

    class ViewHolder {
        private View view;
        public TextView txtCategory;
        public ImageView btnTakePicture;
        public ImageView btnAddPicture;
        public View vLine;
        public ImageView ivIcon;

        public ViewHolder(View view) {
            this.view = view;
            txtCategory = (TextView) view.findViewById(R.id.txt_category);
            btnTakePicture = (ImageView) view.findViewById(R.id.btn_take_picture);
            btnAddPicture = (ImageView) view.findViewById(R.id.btn_add_picture);
            vLine = view.findViewById(R.id.vLine);
            ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        }


        public void setData(FragmentManager fragmentManager, final CategoryData categoryEntity, final ImageListener imageListener, Context context) {

            if (categoryEntity != null) {

                // Stays 0 when the image list is null, so the label reads like "Name (0)"; a
                // category with three images reads "Name (3)".
                int count = 0;
                // Any exception while binding is logged, and the remaining steps for this row are
                // skipped, so later handlers may keep their earlier values.
                try {
                    if (categoryEntity.getHinhAnhDatas() != null) {
                        count = categoryEntity.getHinhAnhDatas().size();
                    }
                    ivIcon.setImageResource(ICUUtilities.getDrawbleId(context, categoryEntity.getImageId()));
                    txtCategory.setText(getCategoryText(context, categoryEntity) + " (" + count + ")");
                    btnAddPicture.setOnClickListener(v -> {
                        if (imageListener != null) {
                            imageListener.onGallary(categoryEntity);
                        }
                    });

                    btnTakePicture.setOnClickListener(v -> {
                        if (imageListener != null) {
                            imageListener.onCapture(categoryEntity);
                        }
                    });

                    view.setOnLongClickListener(v -> {
                        // Checked when the press happens; the true returned below marks the long
                        // press as handled in both cases, so no ordinary click follows it.
                        if (canDeleteCategory) {
                            DialogUtils.confirmBox(context,
                                    R.drawable.ic_menu_delete,
                                    context.getString(R.string.dlg_txt_delete),
                                    context.getString(R.string.dlg_txt_delete_msg_xetnghiem_group),
                                    context.getString(R.string.dlg_txt_dongy),
                                    context.getString(R.string.dlg_txt_huy),
                                    (dialog, which) -> {
                                        try {
                                            // The adapter field is read at confirmation time, so
                                            // whichever listener is set at that moment receives
                                            // the entity.
                                            if (deleteCategoryListener != null) {
                                                deleteCategoryListener.onDeleteCategory(categoryEntity);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    });
                        }
                        return true;
                    });

                    view.setOnClickListener(v -> {
                        // A null or empty image list makes a tap do nothing, since the viewer is
                        // only opened when there is at least one image.
                        if (categoryEntity.getHinhAnhDatas() != null && categoryEntity.getHinhAnhDatas().size() > 0) {
                            ImageViewerActivity.callIntent(context, categoryEntity);
                        }
                    });
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                }
            }
        }

        /**
         * Prefers a string resource named by the androidKey, looked up by name in the app's own
         * package, and falls back to the stored category name when the key is empty. If no
         * resource has that name, getIdentifier returns 0 and getString throws, so the catch logs
         * it and an empty string is returned.
         */
        public String getCategoryText(android.content.Context context, CategoryData categoryEntity) {
            String tenCategory = "";
            try {
                if (!StringUtils.isEmpty(categoryEntity.getAndroidKey())) {
                    int id = context.getResources().getIdentifier(categoryEntity.getAndroidKey(), "string",
                            context.getPackageName());
                    tenCategory = context.getString(id);
                } else {
                    tenCategory = categoryEntity.getTenCategory();
                }
            } catch (Exception ex) {
                Logger.e(TAG, ex.getMessage());
            }
            return tenCategory;
        }
    }
}
