/*
 * Shows a list of strings in a dialog, passes the tapped position to the subclass's onItemCilck,
 * then closes. The layout and list are set up in onCreate, so the list exists only once the dialog
 * has been created on first show.
 */
package com.midedex.yuantong.view.task.detail.insurance;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.view.task.detail.insurance.publics.SafePublicPriceAdapter;

import java.util.List;

public abstract class SpannableDialog extends AlertDialog {
    private List<String> datas;
    private ListView listView;
    private SafePublicPriceAdapter safePublicPriceAdapter;

    public SpannableDialog(Context context, List<String> datas) {
        super(context, R.style.baseDialog);
        this.datas = datas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setContentView(R.layout.insurance_public_price_dialog);
        findView();
        initView();
    }

    private void findView() {
        listView = (ListView) findViewById(R.id.insurance_public_price_dialog_lv);
    }

    private void initView() {
        safePublicPriceAdapter = new SafePublicPriceAdapter(getContext(), datas);
        listView.setAdapter(safePublicPriceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs before dismiss, so the dialog is still open while it runs.
                onItemCilck(position);
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() closes the dialog only when it is cancelable; the dismiss() that
        // follows closes it in either case.
        super.onBackPressed();
        dismiss();
    }

    /**
     * Receives the index into the list that was passed to the constructor.
     */
    public abstract void onItemCilck(int position);

}
