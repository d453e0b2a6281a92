package com.midedex.yuantong.view.task.detail.insurance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midedex.yuantong.R;

import java.util.List;

/**
 * A list of choices on the insurance forms, one text row (item_insurance_choice) each; the item id
 * is the position. Subclasses say what a row shows.
 */
public abstract class InsuranceChoiceAdapter<T> extends BaseAdapter {

    private Context context;
    protected List<T> datas;

    public InsuranceChoiceAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    /** The text of a row. */
    protected abstract CharSequence label(T item);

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
        ((TextView) convertView).setText(label(datas.get(position)));
        return convertView;
    }
}
