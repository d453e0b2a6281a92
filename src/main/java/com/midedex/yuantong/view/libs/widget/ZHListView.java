package com.midedex.yuantong.view.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures itself to the full height of all its rows, so it can sit inside a
 * ScrollView or another scrolling parent and show every row without scrolling on its own.
 */
public class ZHListView extends ListView {

    public ZHListView(Context context) {
        super(context);
    }

    public ZHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZHListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry: the list measures every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
