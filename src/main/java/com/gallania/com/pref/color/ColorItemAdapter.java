/*
 * Draws ColorItem entries as list rows, each a TextView showing the item's name on the background
 * drawable mapped from the item's key. Rows are inflated from the layout id given to the
 * constructor, or reused when the list hands back an old row, and the text and background are set
 * again either way.
 */
package com.gallania.com.pref.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gallania.com.R;
import com.gallania.com.model.CalcController;

import java.util.List;

public class ColorItemAdapter extends ArrayAdapter<ColorItem> {

    private int itemViewResourceId;

    public ColorItemAdapter(Context context, int itemViewResourceId, List<ColorItem> colorItems) {
        super(context, itemViewResourceId, colorItems);
        this.itemViewResourceId = itemViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorItem item = getItem(position);
        ViewGroup itemsViewGroup;
        
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent no parent layout parameters are applied to the inflated root.
            itemsViewGroup = (ViewGroup) li.inflate(itemViewResourceId, null, false);
        } else {
        	itemsViewGroup = (ViewGroup) convertView;
        }
        
        // The row layout must contain a TextView with id single_item; both the name and background
        // go on it, not on the row root.
        TextView itemView = (TextView) itemsViewGroup.findViewById(R.id.single_item);
        itemView.setText(item.getName());
        // The looked-up value is unboxed to int, so every item's key must be present in the map.
        int bkgrResourceId = CalcController.BUTTON_DRAWABLE_MAP.get(item.getBackgroundDrawableId());
        itemView.setBackgroundResource(bkgrResourceId);
        
        return itemsViewGroup;
    }
}
