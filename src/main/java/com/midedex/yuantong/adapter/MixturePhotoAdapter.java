/*
 * Shows a grid of photo slots followed by one extra add tile labelled "其它". A slot whose PhotoBean
 * has no bitmap shows the add icon and its sub-name. A slot with a bitmap shows the picture and
 * can be long-pressed to delete it. The adapter never changes the list itself: clicks and long
 * presses go to abstract callbacks with the cell position, and the subclass decides what to do
 * with the list.
 */
package com.midedex.yuantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.talnorex.entity.PhotoBean;

import java.util.ArrayList;
import java.util.List;

public abstract class MixturePhotoAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which is shared, not
     * copied. It must not be null, because getCount calls size() on it.
     */
    private List<PhotoBean> list = new ArrayList<>();
    private String photoType;

    public MixturePhotoAdapter(Context context, List<PhotoBean> list, String photoType) {
        super();
        this.context = context;
        this.list = list;
        this.photoType = photoType;
    }

    @Override
    public int getCount() {
        // One cell per bean plus the add tile: 3 beans give 4 cells, and position 3 is the add
        // tile.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add tile has no bean behind it, so it maps to null.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_take_mixture_photo, null);

            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.item_mixture_photo_pic);
            holder.title = (TextView) convertView.findViewById(R.id.item_mixture_photo_title);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        try {
            // The position just past the last bean is the add tile.
            if (position == list.size()) {
                holder.photo.setImageResource(R.drawable.icon_add_photo);
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddPhoto(position);
                    }
                });
                // A recycled cell may still carry a delete listener from a photo cell, so long
                // press is cleared here.
                holder.photo.setOnLongClickListener(null);
                holder.title.setText("其它");
            } else {
                PhotoBean photoBean = list.get(position);
                // A bean without a bitmap is an empty named slot waiting for its photo.
                if (photoBean.getPhoto() == null) {
                    holder.photo.setImageResource(R.drawable.icon_add_photo);
                    holder.photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAddSinglePhoto(position);
                        }
                    });
                    // Empty slots have nothing to delete, so a recycled long-press listener is
                    // cleared.
                    holder.photo.setOnLongClickListener(null);
                    holder.title.setText(photoBean.getPhotoSubName());
                } else {
                    holder.photo.setImageBitmap(photoBean.getPhoto());
                    holder.photo.invalidate();
                    // Tapping a slot that already has a photo also goes to onAddSinglePhoto with
                    // its position.
                    holder.photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAddSinglePhoto(position);
                        }
                    });

                    //长按删除
                    holder.photo.setTag(holder);
                    holder.photo.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onDelItem(position);
                            // Returning true consumes the long press, so no click follows it.
                            return true;
                        }
                    });
                    holder.title.setText(photoBean.getPhotoSubName());
                }
            }
        } catch (Exception e) {
            // Any failure while binding is only logged; the cell is still returned with whatever
            // it showed before.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Called for the trailing add tile; onAddSinglePhoto is called for a specific slot and
     * onDelItem for a long-pressed photo.
     */
    public abstract void onAddPhoto(int position);

    public abstract void onDelItem(int position);

    public abstract void onAddSinglePhoto(int position);

    static class ViewHolder {
        ImageView photo;
        TextView title;
    }
}
