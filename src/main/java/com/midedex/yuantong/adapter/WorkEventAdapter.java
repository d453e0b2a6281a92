/*
 * Feeds a list of schedule entries, one vertical row for each with the title above a smaller grey
 * "start ~ end" line. Rows are built in code on first use, and a ViewHolder kept in the row's tag
 * holds their two text views. A reused row gets only new text from the entry at its position. The
 * list is read live through the reference given to the constructor, so changes appear after
 * notifyDataSetChanged.
 */
package com.midedex.yuantong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorex.entity.WorkEventBean;

import java.util.List;

/**
 * The driver's schedule entries: each row shows the entry's title and, below it, its start and
 * end. The caller refills the list it passed in and calls notifyDataSetChanged.
 */
public class WorkEventAdapter extends BaseAdapter {

    private Context context;
    private List<WorkEventBean> datas;

    public WorkEventAdapter(Context context, List<WorkEventBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks for a row.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is built here: a title line and a time line.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = dp(12);
            row.setPadding(padding, padding, padding, padding);
            row.setBackgroundColor(Color.WHITE);
            row.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolder();
            holder.title = new TextView(context);
            holder.title.setTextColor(Color.parseColor("#333333"));
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(holder.title);
            holder.time = new TextView(context);
            holder.time.setTextColor(Color.parseColor("#999999"));
            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.time.setPadding(0, dp(4), 0, 0);
            row.addView(holder.time);
            // The holder stored in the tag lets a recycled row reach its two text views without
            // searching its children.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkEventBean workEventBean = datas.get(position);
        holder.title.setText(workEventBean.getTitle());
        // For example, start "08:00" and end "17:00" show as "08:00 ~ 17:00"; a null start or end
        // appears as the text "null".
        holder.time.setText(workEventBean.getStart() + " ~ " + workEventBean.getEnd());
        return convertView;
    }

    private int dp(float value) {
        // For example, the 12dp padding on a screen of density 1.5 comes to 18 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Holds the title and time views of one row, so a recycled row can be refilled directly.
     */
    private static class ViewHolder {
        TextView title;
        TextView time;
    }
}
