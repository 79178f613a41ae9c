/*
 * Binds each CalcModel in the list to a calculator-history row. It reuses or inflates the row
 * layout and points every tap at the current item: taps on the note icon or note text go to the
 * edit-notes listener, and taps on the operands or result go to the history-item listener. It then
 * fills the texts, applies a font size fixed at construction, and colours the result by its sign.
 * Whether the note area shows depends on the app's include-comments setting and on the OS level.
 */
package com.gallania.calc;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallania.calc.edit.OnEditNotesListener;
import com.gallania.calc.model.CalcController;
import com.gallania.calc.model.CalcModel;
import com.gallania.com.R;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 *	An array adapter for a main calculator item
 */
public class CalcMainModelAdapter extends ArrayAdapter<CalcModel> {

	/**
	 * Layout inflated for each new row; it is the same id handed to the ArrayAdapter constructor.
	 */
	private int itemLayoutResourceId = 0;
	private CalcController ctrl;
	private CalcMemSingleton app;
	/**
	 * Font size in dip, read once from the app for the orientation given at construction, so a
	 * different orientation needs a new adapter.
	 */
	private float fntSize;
	private OnEditNotesListener editNotesListener;
	private OnHistoryItemSelectedListener itemSelectedListener;

	public CalcMainModelAdapter(final Context context, final int textViewResourceId,
								final List<CalcModel> items, final CalcMemSingleton app, final boolean isLandscapeMode,
								final OnEditNotesListener onEditNotesListener,
								final OnHistoryItemSelectedListener onHistoryItemSelectedListener) {
		super(context, textViewResourceId, items);
		this.app = app;
		this.ctrl = app.getController();
		this.itemLayoutResourceId = textViewResourceId;
		this.fntSize = app.getHistoryMainItemFontSize(isLandscapeMode);
		this.editNotesListener = onEditNotesListener;
		this.itemSelectedListener = onHistoryItemSelectedListener;
	}

	@Override
	public View getView(int position, final View convertView, final ViewGroup parent) {
		ViewGroup viewToReturn = null;
		// A recycled row is reused as-is; only a null convertView costs an inflation.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent and attachToRoot false, so the ListView attaches the row
			// itself.
			viewToReturn = (ViewGroup) li.inflate(itemLayoutResourceId, null, false);
		}
		else
			viewToReturn = (ViewGroup) convertView;

		final CalcModel item = getItem(position);
		final TextView operandsTextView = (TextView) viewToReturn.findViewById(R.id.operands);
		final TextView resultTextView = (TextView) viewToReturn.findViewById(R.id.result);
		final TextView descriptionTextView = (TextView) viewToReturn.findViewById(R.id.description);

		//
		// Showing the icon instead of an empty comment text is handled only
		// on recent enough versions of the OS
		//
		final ImageView imgDescription = (ImageView) viewToReturn.findViewById(R.id.img_description);
		// Listeners are replaced on every bind so a recycled row reports the item now at this
		// position, not the one it was first built for.
		imgDescription.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				editNotesListener.onEditNotes(item);
			}});

		descriptionTextView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				editNotesListener.onEditNotes(item);
			}});

		operandsTextView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				itemSelectedListener.onMemoryItemSelected(item);
			}});

		resultTextView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				itemSelectedListener.onMemoryItemSelected(item);
			}});

		// Both note views are hidden first because a recycled row may have left one visible; with
		// comments excluded they stay hidden.
		imgDescription.setVisibility(View.GONE);
		descriptionTextView.setVisibility(View.GONE);
		// Text is cut to at most 20 characters, so a long note shows only its start.
		String description = item.getDescriptionWithMaxChars(20);

		if (app.isIncludeComments()) {
			// On Honeycomb and later a blank note shows the image and a non-blank one shows the
			// text; older versions always show the text and use a placeholder when it is blank.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (StringUtils.isBlank(description)) {
					imgDescription.setVisibility(View.VISIBLE);
					descriptionTextView.setVisibility(View.GONE);
				}
				else {
					imgDescription.setVisibility(View.GONE);
					descriptionTextView.setVisibility(View.VISIBLE);
				}
			}
			else {
				descriptionTextView.setVisibility(View.VISIBLE);
				if (StringUtils.isBlank(description)) {
					description = "[ \u039e ]";
				}
			}
		}

		operandsTextView.setText(item.getExpressionFormattedForUi());
		// The result is prefixed with "= ", so "42" is shown as "= 42".
		resultTextView.setText("= " + item.getResultAsString());
		descriptionTextView.setText(description);

		// Adapting the font size of the history elements - takes into account app orientation
		operandsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fntSize);
		resultTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fntSize);
		descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fntSize);

		// If the result is a negative number, the font color appears in red instead of white
		if (item.getResultAsString().startsWith("-")) {
			resultTextView.setTextColor(Color.RED);
		} else {
			resultTextView.setTextColor(Color.WHITE);
		}
		return viewToReturn;
	}

	/**
	 * Compares against the controller's history size, not this adapter's count. With 5 entries
	 * only position 4 returns true; with an empty history the target is -1 and no position
	 * matches.
	 */
	protected boolean isLastHistoryItem(int position) {
		return (position == (ctrl.getHistory().size() - 1));
	}
}
