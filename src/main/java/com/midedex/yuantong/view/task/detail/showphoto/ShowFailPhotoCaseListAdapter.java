/*
 * Shows one row per case number whose upload failed, filling a recycled row's text view from the
 * caller's list by position.
 */
package com.midedex.yuantong.view.task.detail.showphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midedex.yuantong.R;

import java.util.List;

/**
 * Case numbers whose photos (or recordings) failed to upload, one row each. The list is the
 * caller's own, refilled in place before notifyDataSetChanged.
 */
public class ShowFailPhotoCaseListAdapter extends BaseAdapter {

	private Context context;
	private List<String> caseNumbers;

	public ShowFailPhotoCaseListAdapter(Context context, List<String> caseNumbers) {
		this.context = context;
		this.caseNumbers = caseNumbers;
	}

	@Override
	public int getCount() {
		// A null list gives no rows instead of failing.
		return caseNumbers == null ? 0 : caseNumbers.size();
	}

	@Override
	public Object getItem(int position) {
		return caseNumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is none to reuse; its text view is found once and
		// kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_show_fail_photo_case_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.caseNumber = (TextView) convertView.findViewById(R.id.item_fail_case_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, since a reused row still shows the number of its former position.
		viewHolder.caseNumber.setText(caseNumbers.get(position));
		return convertView;
	}

	static class ViewHolder {
		TextView caseNumber;
	}
}
