/*
 * Backs a grid of the Config.citys_SAD entries, one cell for each in array order, and highlights
 * at most one of them. flashView stores the chosen position and asks the grid to redraw. getView
 * then builds a centred 40dp text cell, or reuses one, and colours it by comparing its position
 * with that stored value.
 */
package com.midedex.yuantong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midedex.yuantong.Config;

/**
 * The grid of plate-region abbreviations (Config.citys_SAD, in that order) for editing a plate
 * number. flashView marks one position as chosen; a position outside the array marks none.
 */
public class EditTaskAdapter extends BaseAdapter {

    private static final int THEME_COLOR = Color.parseColor("#33B294");

    private Context context;
    /**
     * Starts at -1, so no cell is highlighted until flashView is called; any value outside
     * 0..length-1 also matches no cell.
     */
    private int selected = -1;

    public EditTaskAdapter(Context context) {
        this.context = context;
    }

    /**
     * 刷新选中的省份
     */
    public void flashView(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Config.citys_SAD.length;
    }

    @Override
    public Object getItem(int position) {
        return Config.citys_SAD[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView city = (TextView) convertView;
        if (city == null) {
            city = new TextView(context);
            city.setGravity(Gravity.CENTER);
            city.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The cell is 40dp tall and as wide as its grid column; AbsListView.LayoutParams is
            // the type a list or grid parent expects from its children.
            city.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        }
        city.setText(Config.citys_SAD[position]);
        // Both branches set background and text colour, because a recycled view may still carry
        // the highlight from an earlier position.
        if (position == selected) {
            city.setBackgroundColor(THEME_COLOR);
            city.setTextColor(Color.WHITE);
        } else {
            city.setBackgroundColor(Color.parseColor("#EEEEEE"));
            city.setTextColor(Color.parseColor("#333333"));
        }
        return city;
    }

    private int dp(float value) {
        // For example, 40dp on a screen of density 2.0 gives 80 pixels; the cast drops any
        // fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
