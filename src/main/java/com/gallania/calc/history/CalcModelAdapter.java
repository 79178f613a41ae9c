/*
 * Turns a list of CalcModel history entries into rows, inflating the given layout or reusing a
 * recycled row. Each row's widgets are wired to its item. The checkbox flips the item's selected
 * flag. The notes icon and the description text call the edit-notes listener. The expression and
 * the result call the history-item listener. Both listeners are given once at construction and
 * shared by every row.
 */
package com.gallania.calc.history;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallania.calc.OnHistoryItemSelectedListener;
import com.gallania.calc.edit.OnEditNotesListener;
import com.gallania.calc.model.CalcModel;
import com.gallania.calc.utils.StringUtils;
import com.gallania.com.R;

import java.util.List;

public class CalcModelAdapter extends ArrayAdapter<CalcModel> {
	
	/**
	 * Layout inflated for each new row. The constructor's textViewResourceId is used as the whole
	 * row layout, not as a single TextView.
	 */
	private int itemLayoutResourceId;
	private OnEditNotesListener editNotesListener;
	private OnHistoryItemSelectedListener itemSelectedListener;

	public CalcModelAdapter(Context context, int textViewResourceId, List<CalcModel> items,
			OnEditNotesListener editNotesListener, OnHistoryItemSelectedListener onHistoryItemSelectedListener) {
		super(context, textViewResourceId, items);
		this.itemLayoutResourceId = textViewResourceId;
		this.editNotesListener = editNotesListener;
		this.itemSelectedListener = onHistoryItemSelectedListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewGroup viewToReturn;
        if (convertView == null) {
            // Not reusing an old view (reuse is faster as it doesn't require inflating) - inflate a new view
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is passed, so the row is not attached here. The list attaches the returned
            // view itself.
            viewToReturn = (ViewGroup) li.inflate(itemLayoutResourceId, null, false);
        } else {
        	// Reusing an old view - no inflating necessary
        	viewToReturn = (ViewGroup) convertView;
        }
        
        final CalcModel item = getItem(position);
        final TextView operandsTextView = (TextView) viewToReturn.findViewById(R.id.operands);
        final TextView resultTextView = (TextView) viewToReturn.findViewById(R.id.result);
        final TextView descriptionTextView = (TextView) viewToReturn.findViewById(R.id.description);
        final ImageView imgDescription = (ImageView) viewToReturn.findViewById(R.id.img_description);
        final CheckBox chkBoxView = (CheckBox) viewToReturn.findViewById(R.id.selected);
        
        // Listeners are set again on every call because a recycled row may last have shown a
        // different item. Each listener captures this position's final item.
        chkBoxView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The model is toggled directly rather than read from the checkbox. The state
				// lives on the item and is put back by setChecked below when the row is rebound.
				item.setSelected( ! item.isSelected());
			}
		});
        
        imgDescription.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editNotesListener.onEditNotes(item);
			}
		});
        
        descriptionTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editNotesListener.onEditNotes(item);
			}
		});
        operandsTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemSelectedListener.onMemoryItemSelected(item);
			}
		});
        
        resultTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemSelectedListener.onMemoryItemSelected(item);
			}
		});
        
        // The model shortens the note to at most 20 characters for the list.
        String description = item.getDescriptionWithMaxChars(20);
        // From HONEYCOMB on, a blank note shows the notes icon in place of the text. On older
        // versions visibility is left as the layout or recycled row has it, and a blank note is
        // replaced by a placeholder so the text still has something to tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	if (StringUtils.isBlank(description)) {
        		imgDescription.setVisibility(View.VISIBLE);
        		descriptionTextView.setVisibility(View.GONE);
        	} else {
        		imgDescription.setVisibility(View.GONE);
        		descriptionTextView.setVisibility(View.VISIBLE);
        	}
        } else if (StringUtils.isBlank(description)) {
    		description = "[ Ξ ]";
    	}
        
        operandsTextView.setText(item.getExpressionFormattedForUi());
        resultTextView.setText("= " + item.getResultAsString());
        descriptionTextView.setText(description);
        // setChecked does not fire the OnClickListener, so restoring the state here does not
        // toggle the item again.
        chkBoxView.setChecked(item.isSelected());
        // A negative result is recognised by the leading "-" of its string form, so "-3" shows
        // red. Both branches set a colour so that a recycled row never keeps a stale red.
        if (item.getResultAsString().startsWith("-")) {
        	resultTextView.setTextColor(Color.RED);
        } else {
        	resultTextView.setTextColor(Color.WHITE);
        }
        
        return viewToReturn;
	}

}
