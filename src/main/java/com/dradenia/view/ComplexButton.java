/*
 * A Button that paints a small top-left marker before its usual drawing: a config icon when the
 * hint is "#" in any case, otherwise the hint text in the color last passed to setTextColor. Every
 * constructor runs init, which decodes the icon once and converts the 12 dp text size and 5 dp
 * margin to pixels. It can also read a foreground color name from the default shared preferences.
 */
package com.dradenia.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.gallania.com.R;

import org.apache.commons.lang.StringUtils;

public class ComplexButton extends Button {

	/**
	 * Stays 0, fully transparent as an ARGB color, until setTextColor is called.
	 */
	private int mColor;

	private static final int TXT_SIZE_DP = 12;
	private static final int MARGIN_DP = 5;

	private int mPixelMetric;
	private int mPixelMarginMetric;
	private Bitmap mBitmapConfigs;
	private Paint mPaint;

	public ComplexButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ComplexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComplexButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (mBitmapConfigs == null) {

			mBitmapConfigs = BitmapFactory.decodeResource(getResources(), R.drawable.configs);

			// The cast truncates: at density 2, 12 dp gives 24 px and 5 dp gives 10 px.
			mPixelMetric = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TXT_SIZE_DP, getResources().getDisplayMetrics());
			mPixelMarginMetric = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_DP, getResources().getDisplayMetrics());

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(mPixelMetric);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		CharSequence hint = getHint();
		// A null or whitespace-only hint draws no marker.
		if (hint != null && StringUtils.isNotBlank(hint.toString())) {

			if (hint.toString().equalsIgnoreCase("#")) {
				// draw icon
				canvas.drawBitmap(mBitmapConfigs, mPixelMarginMetric, mPixelMarginMetric, null);
			} else {
				// draw text hint
				mPaint.setColor(mColor);
				// The y argument is the text baseline, so the text sits just below the top margin:
				// 24 + 10 = 34 px at density 2.
				canvas.drawText(hint.toString(), mPixelMarginMetric, mPixelMetric + mPixelMarginMetric, mPaint);
			}
		}

		// The marker is painted first, so the button's own text is drawn over it.
		super.onDraw(canvas);

	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		// Stores the color so that onDraw paints the hint text in the same color as the button
		// text.
		mColor = color;
	}

	public String getOperationsPadForeground() {
		// Returns "black" when the preference has never been set.
		return getPref().getString("pref_operations_pad_foreground_colors", "black");
	}

	private SharedPreferences getPref() {
		return PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
	}

}
