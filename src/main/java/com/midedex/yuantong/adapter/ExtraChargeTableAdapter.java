/*
 * Shows a read-only list of extra charges where each element is either a credit price mode or a
 * cash price mode. getView inflates a row layout only when no recycled view is given, keeps its
 * views in a ViewHolder stored as the row's tag, and then fills in the name, price and an optional
 * count. Any element that is not a CaseCreditPriceMode is cast to CaseCashPriceMode, so the list
 * must hold only those two types.
 */
package com.midedex.yuantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.talnorex.entity.CaseCashPriceMode;
import com.talnorex.entity.CaseCreditPriceMode;

import java.util.List;

public class ExtraChargeTableAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to the list show up on the next
     * refresh. A null list reports zero rows, so getView is not reached in that case.
     */
    private List<Object> datas;

    public ExtraChargeTableAdapter(Context context, List<Object> datas) {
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
        // The position doubles as the id, so an id follows the slot rather than the item if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A view is inflated only when there is nothing to recycle; a recycled row already carries
        // its ViewHolder as its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.extra_charge_table_adapter, null);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        // The element's runtime type picks which getters fill the row.
        if (datas.get(position) instanceof CaseCreditPriceMode) {
            CaseCreditPriceMode caseCreditPriceMode = (CaseCreditPriceMode) datas.get(position);
            holder.name.setText("\t" + caseCreditPriceMode.getCreditName());
            holder.money.setText("" + caseCreditPriceMode.getCreditPrice());
            // Only price type 1 shows the count and its divider line. Every other type hides both.
            // Both branches set visibility because a recycled row may still show the count from
            // the item it displayed before.
            if (caseCreditPriceMode.getCreditPriceType() == 1) {
                holder.line.setVisibility(View.VISIBLE);
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText("" + caseCreditPriceMode.getCreditCount());
            } else {
                holder.count.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            }
        } else {
            // Reached for every element that is not a credit mode, so any other type fails with
            // ClassCastException here.
            CaseCashPriceMode caseCashPriceMode = (CaseCashPriceMode) datas.get(position);
            holder.name.setText("\t" + caseCashPriceMode.getCashName());
            holder.money.setText("" + caseCashPriceMode.getCashPrice());
            if (caseCashPriceMode.getCashPriceType() == 1) {
                holder.line.setVisibility(View.VISIBLE);
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText("" + caseCashPriceMode.getCashCount());
            } else {
                holder.count.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Caches the four child views so findViewById runs once per inflated row, not on every bind.
     */
    static class ViewHolder {
        TextView name;
        TextView money;
        TextView count;
        View line;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.extra_charge_month_item);
            money = (TextView) view.findViewById(R.id.extra_charge_month_money);
            count = (TextView) view.findViewById(R.id.extra_charge_month_count);
            line = view.findViewById(R.id.extra_charge_table_line);
        }
    }
}
