/*
 * Binds each CalcVariable to a row inflated from the layout given to the constructor, reusing
 * recycled rows when the list offers one. Each row shows the name, the expression after an arrow,
 * the description and a checkbox. The checkbox writes straight into the item's selected flag, so
 * code that later reads isSelected sees the user's ticks without any extra callback. Name and
 * description are coloured by whether the expression is a plain numeric value.
 */
package com.gallania.calc.var;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallania.calc.Constants;
import com.gallania.calc.model.CalcVariable;
import com.gallania.com.R;

import java.util.List;

/**
* Provides an adapter for listing CalcVariable objects
*
* @see ListActivity
*/
public class CalcVariableAdapter extends ArrayAdapter<CalcVariable> {

    /**
     * Layout resource inflated for every new row in getView; the same id is also handed to
     * ArrayAdapter.
     */
    private int textViewResourceId;  // row template

    public CalcVariableAdapter(Context context, int textViewResourceId, List<CalcVariable> items) {
            super(context, textViewResourceId, items);
            this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            final CalcVariable item = getItem(position);
            LinearLayout viewToReturn;

            // A null convertView means there is no recycled row, so a fresh one is inflated with
            // no parent and not attached; otherwise the recycled row is reused and is assumed to
            // be the same LinearLayout template.
            if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewToReturn = (LinearLayout) inflater.inflate(textViewResourceId, null, false);
            }
            else {
                    viewToReturn = (LinearLayout) convertView;
            }

            // retrieve UI refrences

            TextView txtName = (TextView) viewToReturn.findViewById(R.id.var_name);
            TextView txtExpression = (TextView) viewToReturn.findViewById(R.id.var_expression);
            TextView txtDescription = (TextView) viewToReturn.findViewById(R.id.var_description);

            CheckBox chkBoxView = (CheckBox) viewToReturn.findViewById(R.id.selected);
            // The listener is replaced on every bind, so on a recycled row a click toggles the
            // item now shown, not the one the row first displayed.
            chkBoxView.setOnClickListener( new View.OnClickListener() {
               public void onClick(View v) {
                            item.setSelected(!item.isSelected());
                     }
            });

            // fill UI fields

            txtName.setText(item.getName());
            // Prefixes a right arrow, so an expression "2*x" shows as "→ 2*x".
            txtExpression.setText("\u2192 " + item.getExpression());
            txtDescription.setText(item.getDescription());

            // setChecked does not fire the OnClickListener, so rebinding a row never flips the
            // model's flag.
            chkBoxView.setChecked(item.isSelected());

            // change name color is the expression is only a numeric value (we can compute it)
            if (item.isExpressionNumericValue()) {
                    txtName.setTextColor(Constants.COLOR_LIGHT_BLUE);
                    txtDescription.setTextColor(Constants.COLOR_LIGHT_BLUE);
            }
            else {
                    txtName.setTextColor(getContext().getResources().getColor(R.color.dark_green));
                    txtDescription.setTextColor(getContext().getResources().getColor(R.color.dark_green));
            }

            return viewToReturn;
    }
}
