/*
 * Feeds a ListView with up to three notice rows, inflating one row layout per visible row and
 * filling its time, title and HTML-rendered body from the list passed in. The adapter keeps the
 * caller's list by reference, so the owning activity changes that list and then calls
 * notifyDataSetChanged to redraw.
 */
package com.midedex.yuantong.view.notice;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.talnorex.entity.notic.NoticBean;

import java.util.List;

/**
 * 
 * 弹出公告窗口适配器
 * @className NoticeListAdapter
 */
public class NoticeListAdapter extends BaseAdapter{
	private Context context;
	private List<NoticBean> noticList;
	private LayoutInflater inflater;
	

	public NoticeListAdapter(Context context, List<NoticBean> noticList) {
		this.context = context;
		this.noticList = noticList;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Caps the row count at three: a list of 5 notices gives 3 rows, a list of 2 gives 2, and
		// an empty list gives none.
		return noticList.size() < 3 ? noticList.size() : 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_notic_window_lv, null);
			viewHolder.apiTime = (TextView) convertView.findViewById(R.id.apiTime);
			viewHolder.apiName = (TextView) convertView.findViewById(R.id.apiName);
			viewHolder.apiContent = (TextView) convertView.findViewById(R.id.apiContent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Any exception while binding is printed and the row is still returned, keeping whatever
		// text its views held before.
		try {
			viewHolder.apiTime.setText(noticList.get(position).getApiTime());
			viewHolder.apiName.setText(noticList.get(position).getApiName());
			// The body is parsed as HTML so markup in the notice content shows as styled text.
			viewHolder.apiContent.setText(Html.fromHtml(noticList.get(position).getApiContent()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches one row's three text views and is stored in that row's tag.
	 */
	static class ViewHolder {
		private TextView apiTime,apiName,apiContent;
		
	}

}
