/*
 * Feeds a pager with one ImageFragment per HinhAnhData item, labelling each item with its place in
 * the list before the fragment is built. A failing lookup is logged and yields a null fragment,
 * and a missing or failing list counts as zero pages.
 */
package com.qs.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.qs.fragments.ImageFragment;
import com.qs.model.HinhAnhData;
import com.draverio.logger.Logger;

import java.util.List;

public class ImageViewPager extends FragmentStatePagerAdapter {

    private static final String TAG = ImageViewPager.class.getSimpleName();
    private List<HinhAnhData> hinhAnhEntities;

    public ImageViewPager(FragmentManager fm, List<HinhAnhData> hinhAnhEntityData) {
        super(fm);
        hinhAnhEntities = hinhAnhEntityData;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            HinhAnhData entity = hinhAnhEntities.get(position);
            // Sets the label on the shared list item itself, so position 2 of 5 items becomes
            // "3/5".
            entity.setNumber((position + 1) + "/" + getCount());
            return ImageFragment.newInstance(entity);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public int getCount() {
        try {
            // A null or empty list gives a count of 0.
            return hinhAnhEntities != null && hinhAnhEntities.size() > 0 ? hinhAnhEntities.size() : 0;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return 0;
    }
}
