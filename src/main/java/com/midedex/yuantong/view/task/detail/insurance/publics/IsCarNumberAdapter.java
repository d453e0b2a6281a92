package com.midedex.yuantong.view.task.detail.insurance.publics;

import android.content.Context;

import com.midedex.yuantong.view.task.detail.insurance.InsuranceChoiceAdapter;
import com.talnorex.entity.IsCarNumberBean;

import java.util.List;

/**
 * "With plate" / "without plate" choices. The item id is the position, which PublicInsuranceView
 * reads (0 is the plate row).
 */
public class IsCarNumberAdapter extends InsuranceChoiceAdapter<IsCarNumberBean> {

    public IsCarNumberAdapter(Context context, List<IsCarNumberBean> datas) {
        super(context, datas);
    }

    @Override
    protected CharSequence label(IsCarNumberBean item) {
        return item.getName();
    }
}
