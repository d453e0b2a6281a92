/*
 * Binds fee entries to rows of item_task_detail_free, showing a name, a price and a count for
 * each. Credit and cash price modes can share one List<Object>, and a type check picks which
 * getters to use. An empty or null list still gives one placeholder row, which getView fills with
 * fixed text and zeros.
 */
package com.midedex.yuantong.view.task.detail.free;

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

public class TaskDetailFreeAdapter extends BaseAdapter {

	private Context context;
	private List<Object> datas;

	public TaskDetailFreeAdapter(Context context, List<Object> datas) {

		this.context = context;
		this.datas = datas;

	}

	@Override
	public int getCount() {

		// Returning 1 on empty keeps a single placeholder row visible; getView checks the same
		// condition to fill that row.
		return datas == null || datas.size() == 0 ? 1 : datas.size();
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
	public View getView(int position, View v, ViewGroup arg2) {

		if (v == null) {

			v = LayoutInflater.from(context).inflate(
					R.layout.item_task_detail_free, null);
			// The holder is stored as the tag so that reused row views skip the findViewById
			// lookups.
			v.setTag(new ViewHolder(v));

		}

		ViewHolder holder = (ViewHolder) v.getTag();

		if (datas == null || datas.size() == 0) {
			holder.name.setText("无");
			holder.money.setText("0");
			holder.count.setText("0");
		} else {

			if (datas.get(position) instanceof CaseCreditPriceMode) {

				CaseCreditPriceMode caseCreditPriceMode = (CaseCreditPriceMode) datas
						.get(position);
				holder.name.setText(caseCreditPriceMode.getCreditName());
				// Appending "" turns the number into a String; an int passed to setText would be
				// read as a string resource id.
				holder.money.setText(caseCreditPriceMode.getCreditPrice() + "");
				holder.count.setText(caseCreditPriceMode.getCreditCount() + "");

			} else {

				// Any entry that is not a credit mode is cast as a cash mode.
				CaseCashPriceMode caseCashPriceMode = (CaseCashPriceMode) datas
						.get(position);
				holder.name.setText(caseCashPriceMode.getCashName());
				holder.money.setText(caseCashPriceMode.getCashPrice() + "");
				holder.count.setText(caseCashPriceMode.getCashCount() + "");

			}

		}

		return v;
	}

	static class ViewHolder {

		TextView name;
		TextView money;
		TextView count;

		public ViewHolder(View v) {

			name = (TextView) v.findViewById(R.id.free_name);
			money = (TextView) v.findViewById(R.id.free_money);
			count = (TextView) v.findViewById(R.id.free_count);

		}

	}
}
