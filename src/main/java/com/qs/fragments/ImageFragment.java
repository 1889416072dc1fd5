/*
 * Shows one HinhAnhData as a zoomable image. newInstance stores the item in the arguments Bundle,
 * and onCreateView inflates the page layout. onViewCreated then reads the item back, adds an
 * ImageViewZoom to the layout's container and hands the item's image path to the image loader.
 */
package com.qs.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qs.customview.ImageViewZoom;
import com.qs.iculibrary.R;
import com.qs.model.HinhAnhData;
import com.qs.utilities.ICUUtilities;
import com.draverio.image.ImageLoaderUtils;
import com.draverio.logger.Logger;

/**
 * One page of ImageViewPager: the zoomable image of a HinhAnhData, laid out as an ImageAdapter page.
 */
public class ImageFragment extends Fragment {
    private static final String TAG = ImageFragment.class.getSimpleName();
    private static final String KEY_HINH_ANH = "key_hinh_anh";

    public static ImageFragment newInstance(HinhAnhData hinhAnhData) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        // The arguments Bundle is restored when the fragment is recreated, so the page can rebuild
        // its image from it.
        bundle.putSerializable(KEY_HINH_ANH, hinhAnhData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.page_imageviewer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            HinhAnhData hinhAnhData = (HinhAnhData) getArguments().getSerializable(KEY_HINH_ANH);
            LinearLayout imvImageContainer = (LinearLayout) view.findViewById(R.id.imv_image_container);
            // The zoom view is built in code with no attribute set and is sized to fill the
            // container.
            ImageViewZoom imageView = new ImageViewZoom(view.getContext(), null);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            imvImageContainer.addView(imageView);
            // The stored path goes through ICUUtilities.getUrlImage before it is loaded.
            ImageLoaderUtils.displayImage(ICUUtilities.getUrlImage(hinhAnhData.getImageUrl()), imageView);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }
}
