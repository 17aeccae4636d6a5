/*
 * Supplies channel names to a grid, one centred white text cell each, built in code without a
 * layout file. A recycled cell keeps its style and only gets the new name, and each position
 * serves as its item id.
 */
package com.calbedor.tvautohome.tab;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.tvautohome.R;

import java.util.List;

/**
 * The channels of the picker grid, one name a cell.
 */
public class TabAdapter extends BaseAdapter {
    private Context context;
    private List<TabEntity> list;

    public TabAdapter(Context context, List<TabEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no cells instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public TabEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast directly, because this adapter only ever creates TextViews.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            // The minimum height is twice the x38 dimension, so each cell is at least that tall
            // whatever its text.
            view.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.x38) * 2);
            view.setTextColor(0xFFFFFFFF);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x28));
        }
        view.setText(getItem(position).getName());
        return view;
    }
}
