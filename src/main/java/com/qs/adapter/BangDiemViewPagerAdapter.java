/*
 * Supplies ViewPager pages that each show one ScoresModel's image in a zoomable view. The list
 * given to the constructor or to notifyDataSetChanged(List) drives getCount. instantiateItem
 * builds a page per position, adds it to the pager and returns the page view itself as the key.
 * isViewFromObject can therefore compare by equality, and destroyItem can remove the key directly.
 * A non-empty image path is appended to a fixed base address and loaded asynchronously through
 * ImageLoaderUtils.
 */
package com.qs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qs.customview.ImageViewZoom;
import com.qs.iculibrary.R;
import com.qs.model.ScoresModel;
import com.draverio.image.ImageLoaderUtils;
import com.draverio.util.StringUtils;

import java.util.List;

public class BangDiemViewPagerAdapter extends PagerAdapter {
    private static final String TAG = BangDiemViewPagerAdapter.class.getSimpleName();
    private Bitmap bitmap;
    private LayoutInflater inflater;
    private List<ScoresModel> scoresModels = null;
    private Context context;

    public BangDiemViewPagerAdapter(Context context, List<ScoresModel> scoresModels) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.scoresModels = scoresModels;
    }

    /**
     * Stores the new list reference as given and then asks the pager to refresh its pages.
     */
    public void notifyDataSetChanged(List<ScoresModel> scoresModels) {
        try {
            this.scoresModels = scoresModels;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return scoresModels != null ? scoresModels.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup viewPager, int position) {
        // A fresh page is inflated for every position; pages are not reused, and destroyItem drops
        // them from the container.
        View view = inflater.inflate(R.layout.page_imageviewer, null);
        try {
            LinearLayout imvImageContainer = (LinearLayout) view.findViewById(R.id.imv_image_container);
            // The zoom view is created in code and stretched to fill the container from the
            // inflated layout.
            ImageViewZoom imageView = new ImageViewZoom(view.getContext(), null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imvImageContainer.addView(imageView);
            if (getCount() > 0) {
                ScoresModel scoresModel = scoresModels.get(position);
                if (scoresModel != null) {
                    String url = scoresModel.getImage();
                    // An empty path still adds the page, so the pager gets a view for this
                    // position, just without an image.
                    if (StringUtils.isEmpty(url)) {
                        viewPager.addView(view, 0);
                        return view;
                    }
                    ImageLoaderUtils.displayImage("https://app-images.example/" + url, imageView);
                }
            }
            // The page must be in the pager before it is returned as the key for this position.
            viewPager.addView(view, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view, so equality between view and key
        // decides which page belongs to which position.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
