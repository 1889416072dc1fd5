/*
 * Pages through a list of HinhAnhData images in a ViewPager, one zoomable image per page.
 * instantiateItem inflates a page and resolves the stored image URL through
 * ICUUtilities.getUrlImage. It then loads the image asynchronously, showing the AnalyticActivity's
 * dialog when loading starts. The dialog is dismissed on completion, failure or cancellation. The
 * page view itself is the key returned to the pager, which isViewFromObject compares and
 * destroyItem removes.
 */
package com.qs.adapter;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qs.customview.ImageViewZoom;
import com.qs.iculibrary.AnalyticActivity;
import com.qs.iculibrary.R;
import com.qs.model.HinhAnhData;
import com.qs.utilities.ICUUtilities;
import com.draverio.image.ImageLoaderUtils;

import java.util.List;

public class ImageAdapter extends PagerAdapter {
	private static final String TAG = ImageAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private Bitmap bitmap;
	private AnalyticActivity analyticActivity;
	private List<HinhAnhData> hinhAnhEntities;


	public ImageAdapter(AnalyticActivity context, List<HinhAnhData> hinhAnhEntities) {
		this.analyticActivity = context;
		inflater = LayoutInflater.from(context);
		this.hinhAnhEntities = hinhAnhEntities;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return hinhAnhEntities != null ? hinhAnhEntities.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup viewPager, int position) {
		View view = inflater.inflate(R.layout.page_imageviewer, null);
		// getCount returns zero for a null list, so the pager requests no positions in that case.
		final HinhAnhData hinhAnhEntity = hinhAnhEntities.get(position);
		LinearLayout imvImageContainer = (LinearLayout) view.findViewById(R.id.imv_image_container);
		ImageViewZoom imageView = new ImageViewZoom(view.getContext(), null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(layoutParams);
		imvImageContainer.addView(imageView);
		// A null entry returns null without adding any page to the pager.
		if (hinhAnhEntity == null) {
			return null;
		} else {
			Log.e("Uri", hinhAnhEntity.getImageUrl());
			// Each page starts its own load, so when neighbouring pages are built ahead of time,
			// several loads can call showDialog and dismissDialog on the same activity.
			ImageLoaderUtils.displayImage(ICUUtilities.getUrlImage(hinhAnhEntity.getImageUrl()), imageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					try {
						// Each dialog call is wrapped so that an exception there is printed rather
						// than thrown out of the loader callback.
						analyticActivity.showDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					try {
						analyticActivity.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					try {
						analyticActivity.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					try {
						analyticActivity.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});


			// Added only once the load has been requested; the same view is then returned as this
			// position's key.
			viewPager.addView(view, 0);
		}

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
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
