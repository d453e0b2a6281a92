package com.midedex.yuantong.view.task.detail.insurance.publics;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.midedex.yuantong.view.task.detail.insurance.InsuranceChoiceAdapter;

import java.util.List;

/**
 * Plain text choices (price bands, counts). getItem gives the text itself. A text holding a line
 * break shows the part from the break on (the English line) at 38px, as the chosen price is shown.
 */
public class SafePublicPriceAdapter extends InsuranceChoiceAdapter<String> {

    public SafePublicPriceAdapter(Context context, List<String> datas) {
        super(context, datas);
    }

    @Override
    protected CharSequence label(String text) {
        SpannableString spannableString = new SpannableString(text);
        if (text.indexOf("\n") >= 0) {
            spannableString.setSpan(new AbsoluteSizeSpan(38), text.indexOf("\n"), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
