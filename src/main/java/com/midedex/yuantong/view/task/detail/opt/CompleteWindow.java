/*
 * Shows a full-screen popup listing the credit and cash service fees. When a payment code address
 * was given, it also shows the platform settlement amount and the code image. The constructor
 * builds and wires the views once. show fills the fee texts and picks the pay section each time
 * the popup opens, while the address and amount stay the ones given to the constructor. A tap on
 * either button calls the subclass's callback and then dismisses the popup. The code image is
 * loaded through the shared Universal Image Loader instance, and the address is shown as text if
 * loading fails.
 */
package com.midedex.yuantong.view.task.detail.opt;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.DimensionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 完成任务 费用确认层：月结与现金费用，平台结算金额和支付二维码
 *
 */
public abstract class CompleteWindow implements View.OnClickListener {

    private Context context;

    private PopupWindow popupWindow;

    /**
     * Address of the payment code image; "" when the server sent no platform settlement.
     */
    private String payCodesUrl;
    /**
     * This is shown only with a payment code. It is joined to the text as a double, so 12 appears
     * as "12.0".
     */
    private double payFee;

    private LinearLayout contentLayout;
    private TextView credit;
    private TextView cash;
    private View payLayout;
    private TextView payFeeText;
    private ImageView payCode;
    private TextView payUrl;
    private TextView btnBack;
    private TextView btnSure;

    public CompleteWindow(Context context, String payCodesUrl, double payFee) {
        this.context = context;
        this.payCodesUrl = payCodesUrl;
        this.payFee = payFee;
        initWindow();
    }

    private void initWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.window_complete, null);
        contentLayout = (LinearLayout) view.findViewById(R.id.complete_window_content_layout);
        credit = (TextView) view.findViewById(R.id.complete_window_credit);
        cash = (TextView) view.findViewById(R.id.complete_window_cash);
        payLayout = view.findViewById(R.id.complete_window_pay_layout);
        payFeeText = (TextView) view.findViewById(R.id.complete_window_pay_fee);
        payCode = (ImageView) view.findViewById(R.id.complete_window_pay_code);
        payUrl = (TextView) view.findViewById(R.id.complete_window_pay_url);
        btnBack = (TextView) view.findViewById(R.id.complete_window_back);
        btnSure = (TextView) view.findViewById(R.id.complete_window_sure);

        btnBack.setOnClickListener(this);
        btnSure.setOnClickListener(this);

        // Same share of the screen width as TaskNoticeWindow (420/480); the height follows the
        // content.
        int w = DimensionUtils.getScreenWidthPix(context) * 420 / 480;
        // On a 1080-pixel-wide screen the card is 1080 * 420 / 480 = 945 pixels wide. Multiplying
        // first keeps the integer division from dropping the fraction early, which would give 1080
        // / 480 * 420 = 840.
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.width = w;
        contentLayout.setLayoutParams(params);

        // The popup spans the whole screen and centres the narrower card inside it. Because it is
        // focusable, it can take focus from the window behind it.
        popupWindow = new PopupWindow(view, DimensionUtils.getScreenWidthPix(context), DimensionUtils.getScreenHeightPix(context));
        popupWindow.setFocusable(true);
    }

    /**
     * Shows the credit (monthly) and cash service fees, and the payment code when the server gave
     * one. A second call while showing changes nothing.
     */
    public void show(View parent, String serviceFeesCredit, String serviceFeesCash) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            credit.setText("月结费用：" + serviceFeesCredit + "元");
            cash.setText("现金费用：" + serviceFeesCash + "元");
            // A null or empty address hides the whole pay section, amount included.
            if (payCodesUrl == null || payCodesUrl.equals("")) {
                payLayout.setVisibility(View.GONE);
            } else {
                payLayout.setVisibility(View.VISIBLE);
                payFeeText.setText("平台结算金额：" + payFee + "元（请扫码支付）");
                loadPayCode();
            }
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Loads the payment code image; when it cannot be had the address is shown as text instead.
     */
    private void loadPayCode() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The shared loader is initialised with default settings only if nothing has done so yet.
        // It uses the application context rather than the window's.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        // Visibility is reset before each load, because a failure on an earlier show leaves the
        // image hidden and the address shown.
        payCode.setVisibility(View.VISIBLE);
        payUrl.setVisibility(View.GONE);
        imageLoader.displayImage(payCodesUrl, payCode, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                payCode.setVisibility(View.GONE);
                payUrl.setText(payCodesUrl);
                payUrl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A finished load with no bitmap is treated as a failure. Passing a null
                // FailReason works because onLoadingFailed does not read it.
                if (loadedImage == null) {
                    onLoadingFailed(imageUri, view, null);
                }
            }
        });
    }

    /**
     * Does nothing when the popup is already closed.
     */
    private void hidden() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each callback runs before hiding, as in TaskNoticeWindow.
            case R.id.complete_window_sure: {
                crfim();
                hidden();
            }
            break;
            case R.id.complete_window_back: {
                back();
                hidden();
            }
            break;
        }
    }

    /**
     * Called from the confirm button.
     */
    protected abstract void crfim();

    /**
     * Called from the back button.
     */
    protected abstract void back();
}
