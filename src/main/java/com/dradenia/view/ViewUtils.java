/*
 * Wraps a Resources object and derives screen facts from its DisplayMetrics: orientation, aspect
 * ratio, size in dp and dp-to-pixel conversions. Each method reads the metrics again on every
 * call.
 */
package com.dradenia.view;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ViewUtils {

	private Resources resources;

	public ViewUtils(Resources resources) {
		this.resources = resources;
	}

	public boolean isModeLandscape() {
		// The comparison uses rounded dp values, so a square screen counts as portrait.
		return getDeviceWidthInDip() > getDeviceHeightInDip();
	}

	public boolean isModePortrait() {
		return !isModeLandscape();
	}

	public float getDeviceScreenRatio() {
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// Divides the shorter side by the longer one, so the result is at most 1; 1080 by 1920
		// gives 0.5625.
		return displayMetrics.heightPixels > displayMetrics.widthPixels
				? (float) displayMetrics.widthPixels / displayMetrics.heightPixels
				: (float) displayMetrics.heightPixels / displayMetrics.widthPixels;
	}

	public int getDeviceHeightInDip() {
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// At density 3, 1920 px gives 640 dp.
		float screenHeightInDp = displayMetrics.heightPixels / displayMetrics.density;
		return Math.round(screenHeightInDp);
	}

	public int getDeviceWidthInDip() {
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		float screenWidthInDp = displayMetrics.widthPixels / displayMetrics.density;
		return Math.round(screenWidthInDp);
	}

	public int computeDip(int dip) {
		float density = resources.getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest for positive input: 3 dp at density 1.5
		// gives 4.5 + 0.5, which becomes 5.
		return (int) (dip * density + 0.5f);
	}

	public float dipToPixels(float dipValue) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Unlike computeDip, returns the unrounded float.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

}
