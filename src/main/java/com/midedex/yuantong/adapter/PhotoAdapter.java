/*
 * Shows a grid of photos, one per PhotoBean, followed by a single add tile. Tapping the add tile
 * calls onAddPhoto, and long-pressing a photo calls onDelItem with its position. Photo cells have
 * no click action. The subclass owns all changes to the list.
 */
package com.midedex.yuantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.midedex.yuantong.R;
import com.talnorex.entity.PhotoBean;

import java.util.ArrayList;
import java.util.List;

public abstract class PhotoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced in the constructor by the caller's shared list, which must not be null because
     * getCount reads its size.
     */
    private List<PhotoBean> list = new ArrayList<>();
    private String photoType;

    public PhotoAdapter(Context context, List<PhotoBean> list, String photoType) {
        super();
        this.context = context;
        this.list = list;
        this.photoType = photoType;
    }

    @Override
    public int getCount() {
        // The extra cell is the add tile, for example 2 photos give 3 cells with the add tile at
        // position 2.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_take_photo, null);

            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.item_photo_pic);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        try {
            // The add tile sits at the position just past the last photo.
            if (position == list.size()) {
                holder.photo.setImageResource(R.drawable.icon_add_photo);
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddPhoto(position);
                    }
                });
                // Clears any delete listener the recycled cell kept from showing a photo.
                holder.photo.setOnLongClickListener(null);
            } else {
                PhotoBean photoBean = list.get(position);
                holder.photo.setImageBitmap(photoBean.getPhoto());
                holder.photo.invalidate();
                // Clears any add listener the recycled cell kept from being the add tile, so
                // tapping a photo does nothing.
                holder.photo.setOnClickListener(null);

                //长按删除
                holder.photo.setTag(holder);
                holder.photo.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onDelItem(position);
                        // Returning true consumes the long press so no click is delivered
                        // afterwards.
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            // Binding errors are only logged; the cell is returned as it stands.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Both callbacks receive the grid position; for onDelItem it is also the bean's index in the
     * list.
     */
    public abstract void onAddPhoto(int position);

    public abstract void onDelItem(int position);

    static class ViewHolder {
        ImageView photo;
    }
}
