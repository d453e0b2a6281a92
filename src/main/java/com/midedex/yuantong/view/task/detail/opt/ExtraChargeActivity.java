/*
 * Lets the user pick extra charges for a case and sends the picked ones back by broadcast. create
 * parses the JSON list into cash or credit price models. initView lays out one row per item from
 * ExtraChargeUnfixedAdapter into a plain LinearLayout. sendSelected filters the checked items when
 * the user confirms. isCash, set in create, decides both which model type is parsed and which type
 * is later cast and broadcast, so the two must stay in step. The back button, the system back key
 * and confirm all close the page with the same transition.
 */
package com.midedex.yuantong.view.task.detail.opt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midedex.yuantong.Config;
import com.midedex.yuantong.R;
import com.midedex.yuantong.adapter.ExtraChargeUnfixedAdapter;
import com.midedex.yuantong.base.BaseActivity;
import com.talnorex.entity.CaseCashPriceMode;
import com.talnorex.entity.CaseCreditPriceMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 附加费选择页面
 *
 * Extras: "title", "casePriceList" (JSON list of CaseCashPriceMode or CaseCreditPriceMode) and
 * "casePriceType" ("cash" or "creadit"). On confirm the checked items (checked flag 2) go back as
 * JSON under "datas" on the casePriceCash or casePriceCreadit broadcast, and the page closes.
 */
public class ExtraChargeActivity extends BaseActivity {

    private TextView back;
    private TextView title;
    private TextView sure;
    private TextView empty;
    private LinearLayout itemsLayout;

    private boolean isCash;
    private List<Object> datas = new ArrayList<Object>();
    private ExtraChargeUnfixedAdapter adapter;

    @Override
    protected boolean create(Bundle savedInstanceState) {
        setContentView(R.layout.activity_extra_charge);
        // Any other value, a missing extra included, is read as the credit list.
        isCash = "cash".equals(getIntent().getStringExtra("casePriceType"));
        String json = getIntent().getStringExtra("casePriceList");
        // This is typed as List<?> so either parsed list can go into datas, which holds the items
        // as Object.
        List<?> items;
        if (isCash) {
            // Malformed JSON makes Gson throw here, and nothing catches it.
            items = new Gson().fromJson(json, new TypeToken<List<CaseCashPriceMode>>(){}.getType());
        } else {
            items = new Gson().fromJson(json, new TypeToken<List<CaseCreditPriceMode>>(){}.getType());
        }
        // A missing list ("null" or no extra) shows an empty page.
        if (items != null)
            datas.addAll(items);
        return true;
    }

    @Override
    protected void findView() {
        back = (TextView) findViewById(R.id.extra_charge_back);
        title = (TextView) findViewById(R.id.extra_charge_title);
        sure = (TextView) findViewById(R.id.extra_charge_sure);
        empty = (TextView) findViewById(R.id.extra_charge_empty);
        itemsLayout = (LinearLayout) findViewById(R.id.extra_charge_items);
    }

    @Override
    protected void initView() {
        // initView reads the views set by findView, so findView must run before it.
        title.setText(getIntent().getStringExtra("title"));
        adapter = new ExtraChargeUnfixedAdapter(this, datas);
        // Rows are built once each and kept, so no row is reused for another item and the
        // adapter's text watchers always write to their own item.
        for (int i = 0; i < adapter.getCount(); i++) {
            itemsLayout.addView(adapter.getView(i, null, itemsLayout));
        }
        empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
    }

    @Override
    protected void receiveBroadcast(Intent intent) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.extra_charge_back:
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            // Confirm sends before closing. The back button and the back key close the page
            // without sending anything.
            case R.id.extra_charge_sure:
                sendSelected();
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
    }

    /**
     * Broadcasts the checked items, with the prices typed in the rows, as a JSON list.
     */
    private void sendSelected() {
        if (isCash) {
            List<CaseCashPriceMode> selected = new ArrayList<CaseCashPriceMode>();
            // The cast holds because datas was parsed with the same isCash choice that picks this
            // branch.
            for (Object item : adapter.getDatas()) {
                CaseCashPriceMode caseCashPriceMode = (CaseCashPriceMode) item;
                // Only flag 2 counts: with flags 1, 2, 2, two items are sent. With none checked,
                // an empty list "[]" is still broadcast.
                if (caseCashPriceMode.getCashChecked() == 2)
                    selected.add(caseCashPriceMode);
            }
            sendBroadcast(new Intent(Config.broadcast.casePriceCash).putExtra("datas", new Gson().toJson(selected)));
        } else {
            List<CaseCreditPriceMode> selected = new ArrayList<CaseCreditPriceMode>();
            for (Object item : adapter.getDatas()) {
                CaseCreditPriceMode caseCreditPriceMode = (CaseCreditPriceMode) item;
                if (caseCreditPriceMode.getCreditChecked() == 2)
                    selected.add(caseCreditPriceMode);
            }
            // Credit items go under the same "datas" extra, only on a different action, so
            // receivers tell the two lists apart by action.
            sendBroadcast(new Intent(Config.broadcast.casePriceCreadit).putExtra("datas", new Gson().toJson(selected)));
        }
    }
}
