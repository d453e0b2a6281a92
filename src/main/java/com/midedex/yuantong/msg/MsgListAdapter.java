/*
 * Adapter that renders a list of MsgBean into msgs_floating_item rows in reverse order, so the
 * last list element appears first. Each row shows a read or unread label in grey or green, a
 * formatted time, the type as the title, and the content. Rows are reused through a view holder
 * stored in the view's tag.
 */
package com.midedex.yuantong.msg;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.talnorex.ormlite.bean.MsgBean;
import com.talnorex.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgListAdapter extends BaseAdapter {

    private Context context;
    private List<MsgBean> msgBeenList = new ArrayList<>();
    private ViewHodler viewHodler;

    public MsgListAdapter(Context context, List<MsgBean> msgBeans) {
        this.context = context;
        // The caller's list is kept by reference, replacing the empty initial list, so the rows
        // reflect whatever that list holds when the view is redrawn.
        this.msgBeenList = msgBeans;
    }

    @Override
    public int getCount() {
        return msgBeenList.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.msgs_floating_item, null);
            viewHodler = new ViewHodler(convertView);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        // size - position - 1 reverses the order: with 3 messages, position 0 shows index 2 and
        // position 2 shows index 0.
        String type = msgBeenList.get(msgBeenList.size() - position - 1).getType();
        long time = msgBeenList.get(msgBeenList.size() - position - 1).getTime();
        if (msgBeenList.get(msgBeenList.size() - position - 1).isReaded()) {
            viewHodler.type.setText("（已读）");
            viewHodler.type.setTextColor(Color.parseColor("#AAAAAA"));
        } else {
            viewHodler.type.setText("（未读）");
            viewHodler.type.setTextColor(Color.parseColor("#4da396"));
        }
        // Time 0 marks the placeholder entry, which gets an empty time field.
        if (time == 0) {
            viewHodler.time.setText("");
        } else {
            viewHodler.time.setText(TimeUtil.mills2Mins(time, true));
        }
        viewHodler.title.setText(type);
        viewHodler.content.setText(msgBeenList.get(msgBeenList.size() - position - 1).getContent());

        return convertView;
    }

    /**
     * Finds the four text views once per inflated row, so recycled rows skip the lookups.
     */
    class ViewHodler {
        public TextView time, content, title, type;

        public ViewHodler(View convertView) {
            time = (TextView) convertView.findViewById(R.id.msg_time);
            title = (TextView) convertView.findViewById(R.id.msg_title);
            content = (TextView) convertView.findViewById(R.id.msg_content);
            type = (TextView) convertView.findViewById(R.id.msg_type);
        }
    }
}
