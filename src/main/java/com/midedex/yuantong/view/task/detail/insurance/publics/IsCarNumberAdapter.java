package com.midedex.yuantong.view.task.detail.insurance.publics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.talnorex.entity.IsCarNumberBean;

import java.util.List;

/**
 * "With plate" / "without plate" choices. The item id is the position, which PublicInsuranceView
 * reads (0 is the plate row).
 */
public class IsCarNumberAdapter extends BaseAdapter {

    private Context context;
    private List<IsCarNumberBean> datas;

    public IsCarNumberAdapter(Context context, List<IsCarNumberBean> datas) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_insurance_choice, parent, false);
        }
        ((TextView) convertView).setText(datas.get(position).getName());
        return convertView;
    }
}
