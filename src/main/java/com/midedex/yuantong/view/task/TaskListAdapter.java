/*
 * Feeds a RecyclerView with task rows followed by one footer row that either offers to load more
 * or reports that everything is loaded. Each task row shows priority, send time, distance,
 * addresses, source, remark and state, embeds a TaskTrackingView and opens TaskDetailActivity on
 * tap. Subclasses supply loadMore, which the footer's button calls; setNoMore switches the footer
 * to its end state the next time it is bound.
 */
package com.midedex.yuantong.view.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.utils.StringUtils;
import com.midedex.yuantong.view.task.detail.TaskDetailActivity;
import com.talnorex.entity.TaskBean;
import com.talnorex.utils.TimeUtil;

import java.util.List;

/**
 * 任务列表适配器
 */
public abstract class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View types: every position except the last is a task row.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	/**
	 * When true, the footer is bound in its finished state instead of showing the load-more
	 * button.
	 */
	private boolean noMore = false;
	
	private Context context;
	
	private List<TaskBean> list;
	
	public TaskListAdapter(Context context, List<TaskBean> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getItemCount() {
		// One extra slot for the footer, so a null list still yields the footer alone; e.g. 3
		// tasks give 4 rows, with the footer at position 3.
		return list == null ? 1 : list.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions are zero-based, so position+1 equals the count only for the last row.
		int dataItemCount = position + 1;
		return (dataItemCount == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
		case TYPE_ITEM:
			// Inflated with no parent, so each holder sets its own layout params.
			holder = new ItemViewHolder(View.inflate(context, R.layout.item_ttasklist_layout, null));
			break;
		case TYPE_FOOTER:
			holder = new FooterViewHolder(View.inflate(context, R.layout.item_list_footer_layout, null), context);
			break;
		}
		return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The holder type follows getItemViewType, so task data is read only for positions below
		// list.size().
		if (holder instanceof ItemViewHolder) {
			itemView((ItemViewHolder) holder, position);
		} else if (holder instanceof FooterViewHolder) {
			if (noMore) {
				loadMoreEnd((FooterViewHolder) holder);
			} else {
				FooterViewHolder fholder = (FooterViewHolder) holder;
				footerView(fholder);
			}
		}
	}
	
	private void itemView(ItemViewHolder holder, final int position) {
		// task is captured for the rest of this binding and for the click listener set at the end.
		final TaskBean task = list.get(position);
		holder.convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, TaskDetailActivity.class);
				intent.putExtra("task", list.get(position));
				context.startActivity(intent);
				MainActivity.mainActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			}
		});
		// Selecting these text views lets marquee scrolling run on long text when their layout
		// sets marquee ellipsizing.
		holder.fault_address.setSelected(true);
		holder.dest_address.setSelected(true);
		holder.remark.setSelected(true);
		// 优先级颜色判断
		if ("1".equals(task.getPriorityLevel())) {
			// Levels 1 to 4 each set an HTML-formatted label and a pair of backgrounds, one for
			// the layout view and one for the label. A level outside 1 to 4 sets neither.
			holder.priority.setText(Html.fromHtml(context.getResources().getString(R.string.priority_zero)));
			// setBackground exists from API 16; older versions need setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >=16) {
				holder.priority_layout.setBackground(context.getResources().getDrawable(R.drawable.item_ttasklist_pu_fang));
				holder.priority.setBackground(context.getResources().getDrawable(R.drawable.item_ttasklist_pu_yuan));
			}else{
				holder.priority_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_ttasklist_pu_fang));
				holder.priority.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_ttasklist_pu_yuan));
			}
		} else if ("2".equals(task.getPriorityLevel())) {
			holder.priority.setText(Html.fromHtml(context.getResources().getString(R.string.priority_one)));
			if (Build.VERSION.SDK_INT >=16) {
				holder.priority_layout.setBackground(context.getResources().getDrawable(R.drawable.item_ttasklist_huan_fang));
				holder.priority.setBackground(context.getResources().getDrawable(R.drawable.item_ttasklist_huan_yuan));
			}else{
				holder.priority_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_ttasklist_huan_fang));
				holder.priority.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_ttasklist_huan_yuan));
			}
		} else if ("3".equals(task.getPriorityLevel())) {
			holder.priority.setText(Html.fromHtml(context.getResources().getString(R.string.priority_two)));
			if (Build.VERSION.SDK_INT >=16) {
				holder.priority_layout.setBackground(context.getResources().getDrawable(R.drawable.item_ttasklist_ji_fang));
				holder.priority.setBackground(context.getResources().getDrawable(R.drawable.item_ttasklist_ji_yuan));
			}else{
				holder.priority_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_ttasklist_ji_fang));
				holder.priority.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_ttasklist_ji_yuan));
			}
		} else if ("4".equals(task.getPriorityLevel())) {
			holder.priority.setText(Html.fromHtml(context.getResources().getString(R.string.priority_ten)));
			if (Build.VERSION.SDK_INT >=16) {
				holder.priority_layout.setBackground(context.getResources().getDrawable(R.drawable.item_ttasklist_ke_fang));
				holder.priority.setBackground(context.getResources().getDrawable(R.drawable.item_ttasklist_ke_yuan));
			}else{
				holder.priority_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_ttasklist_ke_fang));
				holder.priority.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_ttasklist_ke_yuan));
			}
		}
		//发送时间
		if (task.getSend_time() != null && !"".equals(task.getSend_time())) {
			// send_time is a millisecond count stored as text; a non-numeric value throws
			// NumberFormatException.
			holder.create_time.setText(TimeUtil.mills2Mins(
					Long.parseLong(task.getSend_time()), false));
		} else {
			holder.create_time.setText("");
		}
		// 救援半程
		if (task.getExpectFirsthalfMileage() != null
				&& !"".equals(task.getExpectFirsthalfMileage())) {
			// Going through float adds a decimal part, e.g. "12" shows as 12.0公里.
			holder.distance.setText(Float.parseFloat(task
					.getExpectFirsthalfMileage()) + "公里");
		} else {
			holder.distance.setText("");
		}
		//服务项目
		holder.service_item.setText(task.getServiceitem());
		// 任务号
		holder.serial_number.setText(task.getSerial_number());
		// 目的地址
		holder.dest_address.setText(task.getDest_address());
		// 事发地点
		holder.fault_address.setText(task.getFault_address());
		// 来源
		holder.source.setText(task.getSource() + "救援");
		holder.source.setSelected(true);
		// 特殊要求
		if (task.getRemark() != null
				&& !TextUtils.isEmpty(StringUtils.removeAllSpace(task
						.getRemark().toString()))) {
			// A remark counts as empty when nothing is left after all spaces are removed, and an
			// empty remark shows 无.
			holder.remark.setText(task.getRemark());
		} else {
			holder.remark.setText("无");
		}
		//当前状态
		holder.current_state.setText(TaskBean.STATUS.get(task.getCurrent_state()));
		// Visibility and background are reset on every bind because rows are recycled. A row last
		// used for states 5 to 8 would otherwise keep its grey background and its hidden tracking
		// area.
		holder.item_task_tracking_layout.setVisibility(View.VISIBLE);
		// newDrawable builds a fresh drawable from the state captured when the holder was created,
		// so rows do not share one drawable instance.
		holder.convertView.setBackgroundDrawable(holder.defaultBackground == null ? null : holder.defaultBackground.newDrawable());
		if("0".equals(task.getCurrent_state())){//待调度
			// State 0 gets red text. States 5 to 8 get grey text on a light background with
			// tracking hidden. Every other state gets green text.
			holder.current_state.setTextColor(0xFFFF4D4D);
		}else if("5".equals(task.getCurrent_state()) || "6".equals(task.getCurrent_state()) || "7".equals(task.getCurrent_state()) ||"8".equals(task.getCurrent_state())){
			holder.current_state.setTextColor(0xFFAAAAAA);
			holder.convertView.setBackgroundColor(0xFFFAFAFA);
			holder.item_task_tracking_layout.setVisibility(View.GONE);
		}else{
			holder.current_state.setTextColor(0xFF33B294);
		}
		// Cleared first so the recycled row holds only this task's tracking view.
		holder.item_task_tracking_layout.removeAllViews();
		//添加追踪View
		holder.item_task_tracking_layout.addView((new TaskTrackingView(context, task)).getView());
		// Tapping the row opens TaskDetailActivity with this task under the "task" extra and
		// applies the main activity's transition.
		holder.convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TaskDetailActivity.class);
				intent.putExtra("task", task);
				context.startActivity(intent);
				MainActivity.mainActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			}
		});
	}

	/**
	 * 页尾
	 * @param holder
	 */
	public void footerView(final FooterViewHolder holder) {
		// Puts the footer in its idle, clickable state; a null holder is ignored.
		if(holder != null){
			holder.footerButton.setText("点击加载更多数据");
			holder.footerButton.setTextColor(Color.parseColor("#29bb9b"));
			holder.footerPg.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
			holder.footerButton.setVisibility(View.VISIBLE);
			holder.footerButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// After the holder is passed to loadMore, the footer swaps the button for the
					// progress bar and image until it is bound again.
					loadMore(holder);
					holder.footerPg.setVisibility(View.VISIBLE);
					holder.imageView.setVisibility(View.VISIBLE);
					holder.footerButton.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 *	加载更多
	 * @param holder
	 */
	public abstract void loadMore(final FooterViewHolder holder);
	
	/**
	 * Shows the end message and removes the click handler, so tapping the footer no longer loads
	 * anything.
	 */
	public void loadMoreEnd(FooterViewHolder holder) {
		if(holder != null){
			holder.footerButton.setText("已加载完所有数据");
			// The eight hex digits are read as alpha followed by RGB, which gives a translucent
			// grey.
			holder.footerButton.setTextColor(Color.parseColor("#88888888"));
			holder.footerButton.setOnClickListener(null);
			holder.footerPg.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
			holder.footerButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 是否加载完
	 * 
	 * @return
	 */
	public boolean isNoMore() {
		return noMore;
	}

	/**
	 * 设置加载完成
	 * 
	 * @param noMore
	 */
	public void setNoMore(boolean noMore) {
		// Only stores the flag; the footer changes the next time it is bound.
		this.noMore = noMore;
	}

	/**
	 * Looks up the row's child views once per holder so that binding does not search the view tree
	 * again.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		
		private View convertView;
		private LinearLayout tooltip;
		private LinearLayout bottomLine;
		// 优先级
		private TextView priority;
		// 优先级布局
		private TextView priority_layout;
		// 发布时间
		private TextView create_time;
		// 救援半程
		private TextView distance;
		// 任务号
		private TextView serial_number;
		// 任务来源
		private TextView source;
		// 服务项目
		private TextView service_item;
		// 当前状态
		private TextView current_state;
		// 事故地址
		private TextView fault_address;
		// 目的地
		private TextView dest_address;
		// 备注
		private TextView remark;
		// 加载任务追踪view
		private LinearLayout item_task_tracking_layout;
		/**
		 * Background of the inflated row, kept as a ConstantState so each bind can rebuild it; it
		 * is null if the row has no background.
		 */
		private Drawable.ConstantState defaultBackground;

		public ItemViewHolder(View convertView) {
			super(convertView);
			// Needed because the row was inflated without a parent and so has no layout params.
			convertView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			this.convertView = convertView;
			Drawable background = convertView.getBackground();
			defaultBackground = background == null ? null : background.getConstantState();
			tooltip = (LinearLayout) convertView
					.findViewById(R.id.item_task_list_tooltip);
			bottomLine = (LinearLayout) convertView
					.findViewById(R.id.item_task_bottom_line);
			priority = (TextView) convertView
					.findViewById(R.id.item_task_priority);
			priority_layout = (TextView) convertView
					.findViewById(R.id.item_task_priority_layout);
			create_time = (TextView) convertView
					.findViewById(R.id.item_task_create_time);
			distance = (TextView) convertView
					.findViewById(R.id.item_task_distance);
			serial_number = (TextView) convertView
					.findViewById(R.id.item_task_serial_number);
			source = (TextView) convertView.findViewById(R.id.item_task_source);
			service_item = (TextView) convertView
					.findViewById(R.id.item_task_service_item);
			current_state = (TextView) convertView
					.findViewById(R.id.item_task_current_state);
			fault_address = (TextView) convertView
					.findViewById(R.id.item_task_fault_address);
			dest_address = (TextView) convertView
					.findViewById(R.id.item_task_dest_address);
			remark = (TextView) convertView.findViewById(R.id.item_task_remark);
			item_task_tracking_layout = (LinearLayout) convertView
					.findViewById(R.id.item_task_tracking_layout);
		}
	}

	/**
	 * Footer views are public fields because the subclass's loadMore receives this holder.
	 */
	public static class FooterViewHolder extends RecyclerView.ViewHolder {
		public TextView footerButton;
		public ProgressBar footerPg;
		public ImageView imageView;

		public FooterViewHolder(View footerView, Context context) {
			super(footerView);
			footerView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			footerButton = (TextView) footerView
					.findViewById(R.id.item_list_footer_more);
			footerPg = (ProgressBar) footerView
					.findViewById(R.id.item_list_footer_progressbar);
			imageView = (ImageView) footerView
					.findViewById(R.id.item_list_footer_img);
			// The logo depends on the domain string resource; for any other value the layout's own
			// image stays.
			if (context.getResources().getString(R.string.domain).equals("yuantongerp")) {
				imageView.setImageResource(R.drawable.yuantong_icon);
			}
			if(context.getResources().getString(R.string.domain).equals("dalu")){
				imageView.setImageResource(R.drawable.dl_img_home_menu_logo);
			}
		}
		
	}

}
