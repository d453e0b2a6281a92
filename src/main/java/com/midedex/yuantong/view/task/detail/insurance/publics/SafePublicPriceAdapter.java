package com.midedex.yuantong.view.task.detail.insurance.publics;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midedex.yuantong.R;

import java.util.List;

/**
 * Plain text choices (price bands, counts). getItem gives the text itself. A text holding a line
 * break shows the part from the break on (the English line) at 38px, as the chosen price is shown.
 */
public class SafePublicPriceAdapter extends BaseAdapter {

    private Context context;
    private List<String> datas;

    public SafePublicPriceAdapter(Context context, List<String> datas) {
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
        String text = datas.get(position);
        SpannableString spannableString = new SpannableString(text);
        if (text.indexOf("\n") >= 0) {
            spannableString.setSpan(new AbsoluteSizeSpan(38), text.indexOf("\n"), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        ((TextView) convertView).setText(spannableString);
        return convertView;
    }
}
