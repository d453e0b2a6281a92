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

import com.talnorex.entity.LoginBean;

import java.util.List;

/**
 * The saved logins under the login screen's name field, one user name a row. The caller fills
 * the list it passed in and calls notifyDataSetChanged.
 */
public class UserListAdapter extends BaseAdapter {

    private Context context;
    private List<LoginBean> datas;

    public UserListAdapter(Context context, List<LoginBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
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
        TextView name = (TextView) convertView;
        if (name == null) {
            // Each row is a single text view, built here rather than from a layout.
            name = new TextView(context);
            int padding = dp(12);
            name.setPadding(padding, padding, padding, padding);
            name.setGravity(Gravity.CENTER_VERTICAL);
            name.setTextColor(Color.parseColor("#333333"));
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        name.setText(datas.get(position).getUserName());
        return name;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
