/*
 * RecyclerView adapter that shows one row per `SafePhotoBean`, labelled with its type, and
 * forwards row taps to the abstract `onItemClickListener` for subclasses to handle. It keeps the
 * list reference it was given, and reports zero rows when that list is null.
 */
package com.midedex.yuantong.view.task.detail.insurance.publics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midedex.yuantong.R;
import com.talnorex.entity.safe.SafePhotoBean;

import java.util.List;

public abstract class InsurancePhotoAdapter extends RecyclerView.Adapter<InsurancePhotoAdapter.HolderView> {

    private Context context;
    private List<SafePhotoBean> datas;

    public InsurancePhotoAdapter(Context context, List<SafePhotoBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the item root's `layout_*` attributes are not applied
        // against the RecyclerView.
        View view = View.inflate(context, R.layout.insurance_recycler_item,null);
        HolderView holderView = new HolderView(view);
        return holderView;
    }
    @Override
    public void onBindViewHolder(HolderView holderView, final int position) {
        SafePhotoBean safePhotoBean = datas.get(position);
        holderView.material_recycler_tv.setText(safePhotoBean.getType());
        ImageLoader.getInstance().displayImage("", holderView.material_recycler_img);
        holderView.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was bound, so the list should be
                // rebound after its contents change.
                onItemClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty view rather than an exception.
        return datas==null ? 0:datas.size();
    }

    /**
     * Subclasses decide what a row tap does. The adapter only supplies the row index.
     */
    public abstract void onItemClickListener(int position);

    public static class HolderView extends RecyclerView.ViewHolder {
        private View view;
        private ImageView material_recycler_img;
        private TextView material_recycler_tv;
        public HolderView(View view) {
            super(view);
            this.view = view;
            material_recycler_img = (ImageView) view.findViewById(R.id.material_recycler_img);
            material_recycler_tv = (TextView) view.findViewById(R.id.material_recycler_tv);
        }
    }
}
