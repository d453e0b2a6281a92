/*
 * A popup listing image folders as rows built in code: cover thumbnail, folder name and image
 * count. The row adapter and the tap listener read the same list of folder beans, so a tapped
 * position maps to the bean that row shows. A tap is only passed to the listener set by
 * setOnImageDirSelected; the popup does not dismiss itself.
 */
package com.photoselecter.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.photoselecter.adapter.PhotoSelecterGridViewAdapter;
import com.photoselecter.bean.PhotoSeleterImageBean;

import java.util.List;

/**
 * The list of image folders, shown as a popup over the picker. Each row shows the folder's first
 * image, its name and its image count; a tap reports the folder to the OnImageDirSelected set.
 */
public class PhotoSelecterImageDirPopupWindow extends PopupWindow {

    private List<PhotoSeleterImageBean> datas;
    private OnImageDirSelected onImageDirSelected;

    /**
     * @param contentView the popup's layout, holding the list id_list_dir
     */
    public PhotoSelecterImageDirPopupWindow(int width, int height,
                                            List<PhotoSeleterImageBean> datas, View contentView) {
        // The last argument makes the popup focusable.
        super(contentView, width, height, true);
        this.datas = datas;
        // A background lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);

        // The content view must hold a ListView with this id, or the next line fails.
        ListView listView = (ListView) contentView.findViewById(R.id.id_list_dir);
        listView.setAdapter(new DirAdapter(contentView.getContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap does nothing.
                if (onImageDirSelected != null) {
                    onImageDirSelected.selected(PhotoSelecterImageDirPopupWindow.this.datas.get(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected onImageDirSelected) {
        this.onImageDirSelected = onImageDirSelected;
    }

    /**
     * 选择文件夹的回调
     */
    public interface OnImageDirSelected {
        void selected(PhotoSeleterImageBean floder);
    }

    private class DirAdapter extends BaseAdapter {

        private Context context;

        DirAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The row is built here: the cover image, then the name over the count.
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                int padding = dp(8);
                row.setPadding(padding, padding, padding, padding);
                // AbsListView params, since the row is a direct child of the ListView; full width,
                // height from its content.
                row.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new ViewHolder();
                holder.cover = new ImageView(context);
                holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A fixed 64 dp square; centre-crop fills it without distortion by cutting off the
                // cover's longer side.
                row.addView(holder.cover, new LinearLayout.LayoutParams(dp(64), dp(64)));

                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(LinearLayout.VERTICAL);
                // Left padding keeps the text 12 dp away from the cover.
                texts.setPadding(dp(12), 0, 0, 0);
                holder.name = new TextView(context);
                holder.name.setTextColor(Color.parseColor("#333333"));
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                texts.addView(holder.name);
                holder.count = new TextView(context);
                holder.count.setTextColor(Color.parseColor("#999999"));
                holder.count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                texts.addView(holder.count);
                row.addView(texts);
                row.setTag(holder);
                convertView = row;
            } else {
                // A reused row already carries its views in the tag, so nothing is rebuilt.
                holder = (ViewHolder) convertView.getTag();
            }
            PhotoSeleterImageBean bean = datas.get(position);
            // Uses the grid's shared cache and loader; the loader tags the view with the path, so
            // a reused row never shows a late image of the folder it showed before.
            PhotoSelecterGridViewAdapter.loadThumbnail(holder.cover, bean.getFirstImagePath());
            holder.name.setText(bean.getName());
            // The count is followed by a unit word, e.g. 12 gives "12张".
            holder.count.setText(bean.getCount() + "张");
            return convertView;
        }

        /**
         * Converts dp to pixels for this display, and the cast drops the fraction: at density 1.5,
         * dp(8) is 12 and dp(64) is 96; at 1.33125, dp(8) = 10.65 becomes 10.
         */
        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Holds a row's three views so getView can refill them without searching the row.
     */
    private static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
    }
}
