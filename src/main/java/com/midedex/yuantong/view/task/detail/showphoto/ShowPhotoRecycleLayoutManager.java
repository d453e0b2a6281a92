package com.midedex.yuantong.view.task.detail.showphoto;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Sets its own height to the first item's height times the row count. Rows are always counted at
 * three per item row, whatever spanCount is.
 */
public class ShowPhotoRecycleLayoutManager extends GridLayoutManager {

	private int itemCount;

	public ShowPhotoRecycleLayoutManager(Context context, int itemCount,int spanCount) {
		super(context, spanCount);
		this.itemCount = itemCount;
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		super.onMeasure(recycler, state, widthSpec, heightSpec);
		View view = null;
		//如果是0就不设置view
		if(itemCount != 0 && state.getItemCount() != 0){
			// With zero items no child is measured and the size from super is kept. The list's
			// own count is still 0 on its first measure, even after dataChange.
			view = recycler.getViewForPosition(0);
		}
		//动态设置高度
		if (view != null) {
			measureChild(view, widthSpec, heightSpec);
			int measuredWidth = View.MeasureSpec.getSize(widthSpec);
			// 高度
			int measuredHeight = view.getMeasuredHeight();
			// Rounds up, e.g. 7 items gives 7/3 = 2 plus 1 for the remainder, so 3 rows.
			int size = (itemCount / 3 + ((itemCount % 3 > 0) ? 1 : 0));
			int allMeasureHeight = measuredHeight * size;
			setMeasuredDimension(measuredWidth, allMeasureHeight);
		}
	}

	/**
	 * Must be called when the data changes, or the height keeps using the old count.
	 */
	public void dataChange(int itemCount){
		this.itemCount = itemCount;
	}

}
