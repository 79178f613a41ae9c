package com.gallania.calc.pref.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gallania.calc.model.CalcController;
import com.gallania.com.R;

import java.util.List;

/**
 * Custom ArrayAdapter to fill with {@link ColorItem}. The custom method is {@link #getView(int, View, ViewGroup)}.<br>
 *
 */
public class ColorItemAdapter extends ArrayAdapter<ColorItem> {

    private int itemViewResourceId;

    public ColorItemAdapter(final Context context, final int itemViewResourceId, final List<ColorItem> colorItems) {

        super(context, itemViewResourceId, colorItems);
        this.itemViewResourceId = itemViewResourceId;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ColorItem item = getItem(position);
        // Get the view to display
        ViewGroup itemsViewGroup;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemsViewGroup = (ViewGroup) li.inflate(itemViewResourceId, null, false);
        } else {
            itemsViewGroup = (ViewGroup) convertView;
        }

        // Initialize the single item view
        TextView itemView = (TextView) itemsViewGroup.findViewById(R.id.single_item);
        itemView.setText(item.getName());

        // Set background resource according to drawable button identifier
        String drawableId = item.getBackgroundDrawableId();
        int bkgrResourceId = CalcController.BUTTON_DRAWABLE_MAP.get(drawableId);
        itemView.setBackgroundResource(bkgrResourceId);

        return itemsViewGroup;
    }
}
