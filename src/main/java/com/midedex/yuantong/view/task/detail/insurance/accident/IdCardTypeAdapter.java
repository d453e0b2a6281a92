package com.midedex.yuantong.view.task.detail.insurance.accident;

import android.content.Context;

import com.midedex.yuantong.view.task.detail.insurance.InsuranceChoiceAdapter;
import com.talnorex.entity.safe.SafeIdCardTypeBean;

import java.util.List;

/**
 * ID document types to choose from; each row shows the type's label.
 */
public class IdCardTypeAdapter extends InsuranceChoiceAdapter<SafeIdCardTypeBean> {

    public IdCardTypeAdapter(Context context, List<SafeIdCardTypeBean> datas) {
        super(context, datas);
    }

    @Override
    protected CharSequence label(SafeIdCardTypeBean item) {
        return item.getContent();
    }
}
