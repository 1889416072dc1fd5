package com.draverio.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * GeneralUtils: General Utils: display metric, converstation
 *
 */

public class GeneralUtils {
	
	/**
	 * convert dp measure to pixel:
	 * @param context
	 * @param dimenId
	 * @return int
	 */
	public static int convertDpMeansureToPixel(Context context, int dimenId) {
		int pixel=0;
		try{
			Resources r = context.getResources();
			// Returns 0 if the resource is missing or the conversion throws. The int cast
			// drops any fraction.
			pixel = (int) r.getDimension(dimenId);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return pixel;
	}
	
	/*
	 * check is tablet
	 * @param Context context
	 * @return boolean
	 */
	public static boolean isTablet(Context context){
		boolean large=false;
		try{
			// Only the masked screen-size bucket is compared, so large screens and every size
			// above count as a tablet.
			large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return large;
	}

	/**
	 * get DisplayMetrics
	 * @param context: context
	 * @return DisplayMetrics
	 */
	public static DisplayMetrics getDisplayMetrics(Context context){
		// Returns null when metrics cannot be obtained, so callers must check the result.
		DisplayMetrics metrics;
		try{
			metrics = new DisplayMetrics();
		}catch (Exception e){
			e.printStackTrace();
			return  null;
		}
		try{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			return metrics;
		}catch (Exception e){
			e.printStackTrace();
			return  null;
		}
	}
	/**
	 * get screen orientation
	 * @param context: context
	 * @return screen orientation
	 * 0(Configuration.ORIENTATION_UNDEFINED): undefined orientation
	 * 1(Configuration.ORIENTATION_PORTRAIT): portrait
	 * 2(Configuration.ORIENTATION_LANDSCAPE): landscape
	 * 3: square
	 */
	public static int getScreenOrientation(Context context){
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		try{
			// A null result makes the next line throw. That is caught below, and 0 (undefined) is
			// returned.
			DisplayMetrics metrics = getDisplayMetrics(context);
			// Current pixel sizes decide, not Configuration.orientation. Equal sides report square
			// (3), otherwise the shorter side decides.
			if(metrics.widthPixels == metrics.heightPixels){
				orientation = Configuration.ORIENTATION_SQUARE;
			}else{
				if(metrics.widthPixels < metrics.heightPixels){
					orientation = Configuration.ORIENTATION_PORTRAIT;
				}else{
					orientation = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return orientation;
	}
}
