/*
 * Fills list rows for a list of CalcModel entries. Each row shows the entry's expression followed
 * by " =" and its result, and the result is drawn in red when its text begins with a minus sign.
 * The layout id passed to the constructor is kept and inflated for every new row, so that layout
 * must contain views with the ids operands and result.
 */
package com.gallania.com;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gallania.com.model.CalcModel;

import java.util.List;

public class CalcMainModelAdapter extends ArrayAdapter<CalcModel> {

    // Resource id of the layout to display the item.
    private int itemLayoutResourceId;

    /**
     * The same id goes to ArrayAdapter and is also stored, because getView inflates the row
     * itself.
     */
    public CalcMainModelAdapter(Context context, int textViewResourceId, List<CalcModel> objects) {
        super(context, textViewResourceId, objects);
        this.itemLayoutResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the current list item object
        CalcModel item = getItem(position);

        ViewGroup viewToReturn = null;

        // Inflate a new row only when there is no view to recycle.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewToReturn = (ViewGroup) inflater.inflate(itemLayoutResourceId, null, false);
        } else {
            viewToReturn = (ViewGroup) convertView;
        }

        TextView operandsTextView = (TextView) viewToReturn.findViewById(R.id.operands);
        TextView resultTextView = (TextView) viewToReturn.findViewById(R.id.result);

        operandsTextView.setText(item.getExpression() + " =");
        resultTextView.setText(item.getResultAsString());

        // UI handling for negative amounts.
        if (item.getResultAsString().startsWith("-")) {
            resultTextView.setTextColor(Color.RED);
        } else {
            resultTextView.setTextColor(Color.WHITE);
        }

        return viewToReturn;
    }

}
