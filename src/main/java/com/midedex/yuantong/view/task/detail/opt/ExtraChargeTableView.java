package com.midedex.yuantong.view.task.detail.opt;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.midedex.yuantong.adapter.ExtraChargeTableAdapter;

import java.util.List;

/**
 * A read-only table of chosen extra charges (CaseCashPriceMode or CaseCreditPriceMode items), one
 * row per item from ExtraChargeTableAdapter, stacked in a vertical LinearLayout so it can sit
 * inside a scrolling page at its full height.
 */
public class ExtraChargeTableView {

    private LinearLayout view;

    public ExtraChargeTableView(Context context, List<Object> datas) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        ExtraChargeTableAdapter adapter = new ExtraChargeTableAdapter(context, datas);
        for (int i = 0; i < adapter.getCount(); i++) {
            view.addView(adapter.getView(i, null, view));
        }
    }

    public View getView() {
        return view;
    }
}
