/*
 * A popup in which the user picks one objection reason from a list under a title, and a subclass
 * gets the pick through onSelect. The constructor builds the screen-sized popup once. Each show
 * refills the reasons list and the text adapter side by side, so a tapped row's position finds the
 * matching bean. Tapping cancel only hides the window; hiding after a pick is left to the
 * subclass.
 */
package com.midedex.yuantong.view.task.detail.opt;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.DimensionUtils;
import com.talnorex.entity.ObjectionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 拒绝/中止原因选择层
 *
 */
public abstract class RefuseWindow implements View.OnClickListener {

    private Context context;

    private PopupWindow popupWindow;

    private LinearLayout contentLayout;
    private TextView title;
    private ListView listView;
    private TextView cancel;

    /**
     * The reasons on show, in the order given to show; a row's position indexes this list.
     */
    private final List<ObjectionBean> objections = new ArrayList<ObjectionBean>();
    /**
     * Holds each reason's content text in the same order as objections; show rebuilds both
     * together, which keeps their positions aligned.
     */
    private ArrayAdapter<String> adapter;

    public RefuseWindow(Context context) {
        this.context = context;
        initWindow();
    }

    private void initWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.window_refuse, null);
        contentLayout = (LinearLayout) view.findViewById(R.id.refuse_window_content_layout);
        title = (TextView) view.findViewById(R.id.refuse_window_title);
        listView = (ListView) view.findViewById(R.id.refuse_window_list);
        cancel = (TextView) view.findViewById(R.id.refuse_window_cancel);

        // Starts empty; rows are added only by show.
        adapter = new ArrayAdapter<String>(context, R.layout.item_refuse_reason, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window stays open; the subclass hides it once it accepts the reason.
                onSelect(objections.get(position));
            }
        });
        cancel.setOnClickListener(this);

        // Same share of the screen width as TaskNoticeWindow (420/480); the height follows the
        // number of reasons.
        int w = DimensionUtils.getScreenWidthPix(context) * 420 / 480;
        // Only the content panel is narrowed: on a 1080-pixel-wide screen w is 1080 * 420 / 480 =
        // 945 pixels, while the popup itself spans the whole screen.
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.width = w;
        contentLayout.setLayoutParams(params);

        popupWindow = new PopupWindow(view, DimensionUtils.getScreenWidthPix(context), DimensionUtils.getScreenHeightPix(context));
        // Focusable, so the popup rather than the page beneath takes input while it shows.
        popupWindow.setFocusable(true);
    }

    /**
     * Shows the reasons under the given title. While the window is showing a second call changes
     * nothing.
     */
    public void show(View parent, String titleText, List<ObjectionBean> objectionBeans) {
        // While the window shows, the reasons are not replaced, so rows already on screen keep
        // pointing at the right beans.
        if (popupWindow != null && !popupWindow.isShowing()) {
            title.setText(titleText);
            objections.clear();
            objections.addAll(objectionBeans);
            adapter.clear();
            for (ObjectionBean objectionBean : objections) {
                adapter.add(objectionBean.getContent());
            }
            adapter.notifyDataSetChanged();
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Does nothing when the window is not showing, so it can be called more than once.
     */
    public void hidden() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view has this object as its click listener.
        switch (v.getId()) {
            case R.id.refuse_window_cancel: {
                hidden();
            }
            break;
        }
    }

    /**
     * Called with the reason the user tapped.
     */
    protected abstract void onSelect(ObjectionBean objectionBean);
}
