/*
 * Builds a two-column photo grid, backed by an InsurancePhotoAdapter over a list that starts empty
 * and is not filled anywhere in this class. The context field is assigned before create() so that
 * it is set when the inflating and grid setup code reads it; the inflated root is handed to
 * setView and is also returned by getHumanCarPhoto.
 */
package com.midedex.yuantong.view.task.detail;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseView;
import com.midedex.yuantong.view.task.detail.insurance.publics.InsurancePhotoAdapter;
import com.talnorex.entity.safe.SafePhotoBean;

import java.util.ArrayList;
import java.util.List;

public class HumanCarPhotoView extends BaseView {

    private View view;

    private Context context;

    private RecyclerView recyclerView;

    private InsurancePhotoAdapter adapter;

    private List<SafePhotoBean> datas = new ArrayList<>();

    public HumanCarPhotoView(Context context) {
        super(context);
        this.context = context;
        this.create();
    }

    @Override
    protected void findView() {
        // Inflating with a null parent means the root's layout attributes are not applied until
        // the activity adds this view to its container.
        view = LayoutInflater.from(context).inflate(R.layout.item_human_car_photo, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.item_human_car_photo_layout);
    }

    @Override
    protected void initView() {
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(manager);

        // The adapter shares the datas list itself, and the anonymous subclass supplies its click
        // hook, which ignores taps on a photo.
        adapter = new InsurancePhotoAdapter(context, datas) {
            @Override
            public void onItemClickListener(int pos) {

            }
        };
        recyclerView.setAdapter(adapter);

        setView(view);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    public View getHumanCarPhoto() {
        return view;
    }
}
