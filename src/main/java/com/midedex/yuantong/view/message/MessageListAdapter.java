/*
 * Abstract RecyclerView adapter that shows a list of MessageBean rows followed by one footer row
 * that is always present. The row type depends only on position: the last position is the footer,
 * and every other position indexes the list. When the footer is bound, the noMore flag picks one
 * of two states. One is a tappable load-more button that hands off to the subclass's loadMore and
 * switches itself to a progress view. The other is a fixed end message with no listener.
 * Subclasses supply item clicks and loading, and must call setNoMore and then notify the adapter
 * for the footer to change.
 */
package com.midedex.yuantong.view.message;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.talnorex.entity.MessageBean;
import com.talnorex.utils.TimeUtil;

import java.util.List;

public abstract class MessageListAdapter extends RecyclerView.Adapter<ViewHolder>{
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Read only when the footer is bound, so a change shows only after the adapter is notified.
     */
    private boolean noMore = false;// 没有更多了
    private Context context;
    /**
     * Holds the caller's list object itself, read on every count and bind, so the owner's changes
     * appear once it notifies.
     */
    private List<MessageBean> list;

    public MessageListAdapter(Context context, List<MessageBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so a null or empty list still gives a count of 1 and
        // shows only the footer; a list of 3 gives 4, with the footer at position 3.
        return list == null ? 1
                : list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为footerView
        return position + 1 == getItemCount() ? TYPE_FOOTER
                : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only the two types from getItemViewType arrive here; any other value leaves the holder
        // null.
        ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM:
                // Layouts are inflated without a parent, which is why each holder sets its own
                // layout params.
                holder = new ItemViewHolder(View.inflate(context,
                        R.layout.item_message_list_layout, null));
                break;

            case TYPE_FOOTER:
                holder = new FooterViewHolder(View.inflate(context,
                        R.layout.item_list_footer_layout, null));
                break;

            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Positions below the footer map straight to list indexes.
            MessageBean messageBean = list.get(position);
            itemViewHolder.createTime.setText(TimeUtil.mills2Mins(messageBean.getCreateTime(), true));
            itemViewHolder.message.setText(messageBean.getMsgContent());
            itemViewHolder.taskNumber.setText(messageBean.getTaskNumber());
            // OnClickItem receives the position captured at bind time.
            itemViewHolder.view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    OnClickItem(position);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            if (noMore) {
                loadMoreEnd((FooterViewHolder) holder);
            } else {
                footerView((FooterViewHolder) holder);
            }
        }
    }

    // 点击加载更多视图
    public void footerView(final FooterViewHolder holder) {
        if (holder != null) {
            holder.footerButton.setText("点击加载更多数据");
            holder.footerButton.setTextColor(Color.parseColor("#29bb9b"));

            holder.footerPg.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.footerButton.setVisibility(View.VISIBLE);
            // On tap the subclass starts loading first, then the footer swaps to progress and
            // image; it stays that way until the footer is rebound, normally after the subclass
            // notifies the adapter.
            holder.footerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore(holder);
                    holder.footerPg.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.footerButton.setVisibility(View.GONE);
                }
            });
        }
    }

    public void loadMoreEnd(FooterViewHolder holder) {// 加载完所有数据
        if (holder != null) {
            holder.footerButton.setText("已加载完所有数据");
            holder.footerButton.setTextColor(Color.parseColor("#88888888"));
            // Clearing the listener that footerView set keeps a recycled footer from starting
            // another load.
            holder.footerButton.setOnClickListener(null);
            holder.footerPg.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.footerButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * Receives the adapter position of the tapped item, which equals its index in the list.
     */
    protected abstract void OnClickItem(int index);

    /**
     * Called from the footer tap with the footer's holder; the subclass decides how to fetch and
     * when to call setNoMore.
     */
    public abstract void loadMore(final FooterViewHolder holder);

    /**
     * Not static because it reads the adapter's context to choose the footer image.
     */
    class FooterViewHolder extends ViewHolder {

        public TextView footerButton;
        public ProgressBar footerPg;
        public ImageView imageView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            footerButton = (TextView) itemView.findViewById(R.id.item_list_footer_more);
            footerPg = (ProgressBar) itemView.findViewById(R.id.item_list_footer_progressbar);
            imageView = (ImageView) itemView.findViewById(R.id.item_list_footer_img);

            // The footer image follows the R.string.domain resource; the two checks are
            // independent, and when neither matches, the layout's own image stays.
            if("yuantongerp".equals(context.getResources().getString(R.string.domain))){
                imageView.setImageResource(R.drawable.yuantong_icon);
            }
            if("大陆".equals(context.getResources().getString(R.string.domain))){
                imageView.setImageResource(R.drawable.dl_img_home_menu_logo);
            }
        }

    }

    public static class ItemViewHolder extends ViewHolder {
        public View view;
        public TextView taskNumber;
        public TextView createTime;
        public TextView message;


        public ItemViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            taskNumber = (TextView) itemView.findViewById(R.id.item_message_task_number);
            createTime = (TextView) itemView.findViewById(R.id.item_message_create_time);
            message = (TextView) itemView.findViewById(R.id.item_message_content);
        }
    }


}
