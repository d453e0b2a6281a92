package com.midedex.yuantong.view.task.detail.insurance.accident;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.talnorex.entity.safe.SafeIdCardTypeBean;

import java.util.List;

/**
 * ID document types to choose from; each row shows the type's label.
 */
public class IdCardTypeAdapter extends BaseAdapter {

    private Context context;
    private List<SafeIdCardTypeBean> datas;

    public IdCardTypeAdapter(Context context, List<SafeIdCardTypeBean> datas) {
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
        ((TextView) convertView).setText(datas.get(position).getContent());
        return convertView;
    }
}
