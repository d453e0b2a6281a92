/*
 * Lists the policy holders of a PremiumsBean from index FIRST on, one row per holder with its name
 * and premium in yuan. getCount, getItem and getView all shift each adapter position by FIRST
 * before it reaches the holder list, so position 0 is holder 2. Rows are inflated once and then
 * reused through a ViewHolder kept in the view's tag.
 */
package com.midedex.yuantong.view.task.detail.insurance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.talnorex.entity.safe.PolicyHoldersBean;
import com.talnorex.entity.safe.PremiumsBean;

/**
 * The insured passengers after the first one. InsuranceTableActivity shows the driver (holder 0)
 * and the first passenger (holder 1) in fixed rows, so this list starts at holder 2.
 */
public class InsurancedAdapter extends BaseAdapter {

    /**
     * Holders 0 and 1 are shown by the activity itself.
     */
    private static final int FIRST = 2;

    private Context context;
    private PremiumsBean premiumsBean;

    public InsurancedAdapter(Context context, PremiumsBean premiumsBean) {
        this.context = context;
        this.premiumsBean = premiumsBean;
    }

    @Override
    public int getCount() {
        // A null list, or one with FIRST or fewer holders, gives no rows. With 5 holders the count
        // is 5 - 2 = 3.
        if (premiumsBean.getPolicyHolders() == null || premiumsBean.getPolicyHolders().size() <= FIRST)
            return 0;
        return premiumsBean.getPolicyHolders().size() - FIRST;
    }

    @Override
    public Object getItem(int position) {
        return premiumsBean.getPolicyHolders().get(position + FIRST);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_insuranced, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_insuranced_name);
            viewHolder.money = (TextView) convertView.findViewById(R.id.item_insuranced_money);
            // The tag lets a recycled row skip the findViewById lookups in the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // This uses the same offset as getItem: with 5 holders, row 0 shows holder 2 and row 2
        // shows holder 4.
        PolicyHoldersBean policyHoldersBean = premiumsBean.getPolicyHolders().get(position + FIRST);
        viewHolder.name.setText(policyHoldersBean.getName());
        viewHolder.money.setText(policyHoldersBean.getPremium() + "元");
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView money;
    }
}
