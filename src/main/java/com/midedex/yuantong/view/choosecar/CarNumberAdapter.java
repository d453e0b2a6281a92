/*
 * Fills a list with the given CarNumberBean list, one row per plate, with a marker shown only for
 * selected beans. Tapping a row clears selection on every bean except the tapped one and refreshes
 * the list so all rows rebind. Selection state lives in the beans themselves, and the adapter
 * keeps the caller's list rather than a copy, so the caller sees the change.
 */
package com.midedex.yuantong.view.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.talnorex.entity.CarNumberBean;

import java.util.List;

/**
 * The user's plates. Tapping a row makes its bean the only selected one, which CarNumberWindow
 * reads on submit.
 */
public class CarNumberAdapter extends BaseAdapter {

	private Context context;
	private List<CarNumberBean> data;

	public CarNumberAdapter(Context context, List<CarNumberBean> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids; they are not stable across data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_number, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.carNo = (TextView) convertView.findViewById(R.id.item_car_number_text);
			// The holder caches both lookups, so a recycled row skips findViewById.
			viewHolder.selected = convertView.findViewById(R.id.item_car_number_selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CarNumberBean bean = data.get(position);
		viewHolder.carNo.setText(bean.getCarNo());
		// INVISIBLE rather than GONE keeps the marker's space, so rows keep the same layout.
		viewHolder.selected.setVisibility(bean.isSelected() ? View.VISIBLE : View.INVISIBLE);
		// The listener is set on every bind, so a recycled row selects its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < data.size(); i++) {
					// Exactly one bean ends up selected, the one at the tapped position.
					data.get(i).setSelected(i == position);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView carNo;
		View selected;
	}
}
