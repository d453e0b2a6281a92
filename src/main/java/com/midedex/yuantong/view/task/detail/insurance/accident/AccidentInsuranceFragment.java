/*
 * Holds one insured person's entry in an accident-insurance form: name, phone, certificate type
 * and number, quantity, and one ID or licence photo kept as a file on disk. Instances are built
 * through newInstance, and the form fields are then looked up in findView, wired in initListener
 * and filled in initData, so findView must run before the other two. The photo flow goes from
 * showGetPictureDialog to a camera or picker activity, then onActivityResult, then CompressTask,
 * then initPhotoTask, which redisplays the file. All of these share currPhotoUrlJpg as the photo's
 * file path. When the fragment is destroyed, onDestroySave writes the form back to
 * SafePreferences, or removes the entry if the user deleted it.
 */
package com.midedex.yuantong.view.task.detail.insurance.accident;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseFragment;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.camera.CameraActivity;
import com.midedex.yuantong.dialog.AlertDialogHelper;
import com.midedex.yuantong.dialog.DialogTooltipHelper;
import com.midedex.yuantong.utils.CompressUtil;
import com.midedex.yuantong.utils.ImageLoadUtils;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.utils.photo.TaskPhotoUtils;
import com.midedex.yuantong.view.localphotoseleter.PhotoSelecterActivity;
import com.midedex.yuantong.view.task.detail.insurance.SafeConfig;
import com.midedex.yuantong.view.task.detail.insurance.publics.SafePublicPriceAdapter;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.UserBean;
import com.talnorex.entity.safe.SafeIdCardTypeBean;
import com.talnorex.entity.safe.SafePhotoBean;
import com.talnorex.entity.safe.SafePolicyHoldersModeBean;
import com.talnorex.preferences.SafePreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of a possibly multi-row insured list; positionView tells this row apart from its
 * siblings, and each instance keeps its own photo path and picker flag.
 */
public class AccidentInsuranceFragment extends BaseFragment {
    public EditText name;
    public EditText phone;
    public EditText cardId;
    private TextView del;
    private ImageView imageView;
    public TextView count;
    public TextView certificate_type;
    private AlertDialog dialog;
    private AlertDialog getPicDialog;
    private AlertDialog dialog_photo;
    /**
     * File path of this row's photo, used both as the compression output and as the display
     * source. It is empty until a stored photo is found or a picker option builds a path from the
     * task serial number and the holder's photo number.
     */
    public String currPhotoUrlJpg = "";
    /**
     * Row index. Values above 0 show the delete button, 0 together with "guest" pre-fills the car
     * owner's details, and the index is handed back through onDelCurrView on delete.
     */
    private int positionView = 0;
    /**
     * Compared against "guest" and "driver". Every branch except the initData pre-fill treats
     * anything other than "guest" as the driver case for photo paths and storage.
     */
    private String insuranceType;
    private SafePolicyHoldersModeBean safePolicyHoldersModeBean;
    private TaskBean taskBean;
    private boolean focused = false;//标记当前是否跳转去拍照或选择本地照片
    /**
     * Set only by the delete button; onDestroySave reads it to remove the stored entry instead of
     * saving it.
     */
    private boolean isDel;

    /**
     * Assigns the fields directly on the new instance, so the fragment has to be created through
     * this method rather than the bare constructor.
     */
    public static AccidentInsuranceFragment newInstance(int positionView, String insuranceType, SafePolicyHoldersModeBean safePolicyHoldersModeBean, TaskBean taskBean) {
        AccidentInsuranceFragment accidentInsuranceFragment = new AccidentInsuranceFragment();
        accidentInsuranceFragment.positionView = positionView;
        accidentInsuranceFragment.insuranceType = insuranceType;
        accidentInsuranceFragment.safePolicyHoldersModeBean = safePolicyHoldersModeBean;
        accidentInsuranceFragment.taskBean = taskBean;
        return accidentInsuranceFragment;
    }

    @Override
    protected void createView(Bundle savedInstanceState) {
        setContentView(R.layout.insurance);
    }

    @Override
    protected void onReceiveBroadcast(Intent intent) {

    }

    @Override
    protected void findView() {
        name = (EditText) view.findViewById(R.id.material_acc_name);
        phone = (EditText) view.findViewById(R.id.material_acc_phone);
        cardId = (EditText) view.findViewById(R.id.material_acc_idcard);
        del = (TextView) view.findViewById(R.id.del);
        imageView = (ImageView) view.findViewById(R.id.material_recycler_img);
        count = (TextView) view.findViewById(R.id.count);
        certificate_type = (TextView) view.findViewById(R.id.certificate_type);
        // Default certificate type. The tag carries the type id that onDestroySave stores, and
        // initData replaces both label and tag when a saved type id matches a SafeConfig entry.
        certificate_type.setText("身份证\nID card");
        certificate_type.setTag("2");

        // The first row cannot be deleted; only later rows show the delete control.
        if (positionView > 0) {
            view.findViewById(R.id.del).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initListener() {
        // The fragment itself is the click listener, and onClick dispatches on the view id.
        del.setOnClickListener(this);
        imageView.setOnClickListener(this);
        count.setOnClickListener(this);
        certificate_type.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Each bilingual label shrinks only its English line: the span starts just past the
        // newline. For "姓名\nDriver Name" that is index 3 (two characters plus the newline), so 38
        // px applies from "Driver" to the end. Later offsets follow the same rule, for example 13
        // for the twelve-character upload prompt.
        SpannableString spannableString = new SpannableString("姓名\nDriver Name");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.material_acc_name_tv)).setText(spannableString);

        spannableString = new SpannableString("输入姓名\nEnter name");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        name.setHint(spannableString);

        spannableString = new SpannableString("联系电话\nContact Phone");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.material_acc_phone_tv)).setText(spannableString);

        spannableString = new SpannableString("输入联系电话\nEnter phone number");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 7, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        phone.setHint(spannableString);

        spannableString = new SpannableString("购买份数\nQuantity");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.count_tv)).setText(spannableString);

        spannableString = new SpannableString("选择份数\nSelect Copy Number");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        count.setHint(spannableString);

        spannableString = new SpannableString("证件类型\nCertificate Type");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.certificate_type_tv)).setText(spannableString);

        spannableString = new SpannableString("选择证件类型\nSelect the type of document");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 7, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        certificate_type.setHint(spannableString);

        spannableString = new SpannableString("证件号\nCertificate No");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.material_acc_idcard_tv)).setText(spannableString);

        spannableString = new SpannableString("输入证件号码\nEnter ID number");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 7, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        cardId.setHint(spannableString);

        spannableString = new SpannableString("请上传身份证或驾驶证照片\nPlease upload your ID card or driver's license photo");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 13, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.material_recycler_tv)).setText(spannableString);

        // Pre-fill comes first, and any non-empty saved value below overwrites it. A first guest
        // row therefore shows the owner's name only until a name has been saved for it.
        if (("guest".equals(insuranceType)) && positionView == 0) {
            //乘客第一条自动获取车主的姓名、手机号
            name.setText(taskBean.getCar_owner_name());
            phone.setText(taskBean.getCar_owner_phone());
        } else if ("driver".equals(insuranceType)) {
            // Driver rows default to the logged-in user's profile, including the card number that
            // guest rows never pre-fill.
            UserBean userBean = UserInfoPreferences.getmUserInfo(getActivity());
            name.setText(userBean.getTrue_name());
            phone.setText(userBean.getPhone());
            cardId.setText(userBean.getCard_no());
        }

        //回显数据
        if (safePolicyHoldersModeBean.getName() != null && !"".equals(safePolicyHoldersModeBean.getName())) {
            name.setText(safePolicyHoldersModeBean.getName());
        }
        if (safePolicyHoldersModeBean.getPhone() != null && !"".equals(safePolicyHoldersModeBean.getPhone())) {
            phone.setText(safePolicyHoldersModeBean.getPhone());
        }
        if (safePolicyHoldersModeBean.getIdCard() != null && !"".equals(safePolicyHoldersModeBean.getIdCard())) {
            cardId.setText(safePolicyHoldersModeBean.getIdCard());
        }
        if (safePolicyHoldersModeBean.getCount() != null && !"".equals(safePolicyHoldersModeBean.getCount())) {
            count.setText(safePolicyHoldersModeBean.getCount());
        }
        // The loop has no break, so the last matching id wins. If nothing matches, the default
        // label and tag from findView stay.
        for (SafeIdCardTypeBean safeIdCardTypeBean : SafeConfig.safeIdCardTypeBeanList) {
            if (safeIdCardTypeBean.getNodeId().equals(safePolicyHoldersModeBean.getIdCardType())) {
                certificate_type.setText(safeIdCardTypeBean.getContent());
                certificate_type.setTag(safeIdCardTypeBean.getNodeId());
            }
        }

        // Loads any photo already stored for this row, or falls back to the user's profile photo
        // for non-guest rows.
        new initPhotoTask(getActivity()).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del://删除当前布局
                // The photo file is deleted and isDel is set before the fragment is removed, so
                // the onDestroy that follows takes the delete branch of onDestroySave. The parent
                // is then told which position went away.
                delPhoto();
                isDel = true;
                getFragmentManager().beginTransaction().remove(this).commit();
                if (onDelCurrView != null)
                    onDelCurrView.onCallBack(positionView);
                break;
            case R.id.count://份数
                // The quantity and certificate dialogs both use the shared dialog field; each item
                // listener dismisses whichever dialog was opened last.
                FrameLayout base_dialog_custom = (FrameLayout) View.inflate(getActivity(), R.layout.insurance_public_price_dialog, null);
                ListView lv = (ListView) base_dialog_custom.findViewById(R.id.insurance_public_price_dialog_lv);
                final SafePublicPriceAdapter adapter = new SafePublicPriceAdapter(getActivity(), SafeConfig.incusranceCountItems);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        count.setText(adapter.getItem(position).toString());
                        dialog.dismiss();
                    }
                });
                dialog = new AlertDialogHelper(getActivity()).show();
                // Not cancelable, so the only way to close it is to pick an item.
                dialog.setCancelable(false);
                dialog.getWindow().setContentView(base_dialog_custom);
                break;
            case R.id.certificate_type://证件类型
                FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.insurance_public_price_dialog, null);
                final ListView typeLv = (ListView) frameLayout.findViewById(R.id.insurance_public_price_dialog_lv);
                final IdCardTypeAdapter certificateTypeAdapter = new IdCardTypeAdapter(getActivity(), SafeConfig.safeIdCardTypeBeanList);
                typeLv.setAdapter(certificateTypeAdapter);
                typeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the same list the adapter was built from, so the clicked position
                        // maps one-to-one onto SafeConfig entries.
                        certificate_type.setText(SafeConfig.safeIdCardTypeBeanList.get(position).getContent());
                        certificate_type.setTag(SafeConfig.safeIdCardTypeBeanList.get(position).getNodeId());
                        dialog.dismiss();
                    }
                });
                dialog = new AlertDialogHelper(getActivity()).show();
                dialog.setCancelable(false);
                dialog.getWindow().setContentView(frameLayout);
                break;
            case R.id.material_recycler_img://上传照片
                // A phone number has to be entered before the photo picker opens; with an empty
                // field the click only shows a tip.
                if (TextUtils.isEmpty(phone.getText())) {
                    ToastUtils.showTips(getActivity(), "请输入手机号码!\nPlease enter your phone number!");
                    return;
                }
                //显示选择照片框
                showGetPictureDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Several rows may be open and all use request codes 0 and 1. Only the instance that
        // launched a picker has focused set, and clearing it right away makes a repeated delivery
        // fall through.
        if (focused) {
            focused = false;
            // Gallery result: the picker is limited to one image, so only the first returned path
            // is used. It is turned into a file Uri and resolved back to a filesystem path before
            // compression.
            if (requestCode == 1) {
                //相册
                if (data == null) {
                    return;
                }
                ArrayList<String> array_path = data.getStringArrayListExtra("imagesPath");
                if (array_path == null || array_path.size() == 0) {
                    return;
                }
                Uri uri = Uri.fromFile(new File(array_path.get(0)));
                // 获取本地图片的路径
                String path = ImageLoadUtils.getPath(getActivity(), uri);
                // 压缩图片
                new CompressTask(getActivity(), path).execute();


            } else if (requestCode == 0) {
                //照相机图片
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                new CompressTask(getActivity(), currPhotoUrlJpg).execute();
            }
        }
    }

    private void showGetPictureDialog() {
        // Resets the shared static compression flag when the dialog opens; CompressTask sets it to
        // true before processing.
        CompressUtil.compress_high = false;
        FrameLayout base_dialog_custom = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.photo_choose_dialog, null);
        SpannableString spannableString = new SpannableString("上传图像\nUpload image");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) base_dialog_custom.findViewById(R.id.photo_choose_dialog_title)).setText(spannableString);

        spannableString = new SpannableString("相机\nCamera");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) base_dialog_custom.findViewById(R.id.photo_choose_dialog_camera)).setText(spannableString);

        base_dialog_custom.findViewById(R.id.photo_choose_dialog_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target path is built once per row from the task serial number and the
                // holder's photo number. Later picks reuse it, so a new photo overwrites the old
                // file.
                if (currPhotoUrlJpg == null || "".equals(currPhotoUrlJpg)) {
                    if ("guest".equals(insuranceType)) {
                        currPhotoUrlJpg = TaskPhotoUtils.createGuestInsuranceImageUrlJpg(taskBean.getSerial_number(), safePolicyHoldersModeBean.getPhotoNumber());
                    } else {
                        currPhotoUrlJpg = TaskPhotoUtils.createDriverInsuranceImageUrlJpg(taskBean.getSerial_number(), safePolicyHoldersModeBean.getPhotoNumber());
                    }
                }
                // Must be set before launching, otherwise onActivityResult ignores the result for
                // this row.
                focused = true;
                Intent toCameraIntent = new Intent(getActivity(), CameraActivity.class);
                toCameraIntent.putExtra("currentPath", currPhotoUrlJpg);
                // Request code 0 selects the camera branch in onActivityResult; the path is passed
                // so the camera writes straight to this row's file.
                getActivity().startActivityForResult(toCameraIntent, 0);
                getActivity().overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);

                getPicDialog.dismiss();
            }
        });

        spannableString = new SpannableString("本地\nLocal");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) base_dialog_custom.findViewById(R.id.photo_choose_dialog_local)).setText(spannableString);

        base_dialog_custom.findViewById(R.id.photo_choose_dialog_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currPhotoUrlJpg == null || "".equals(currPhotoUrlJpg)) {
                    if ("guest".equals(insuranceType)) {
                        currPhotoUrlJpg = TaskPhotoUtils.createGuestInsuranceImageUrlJpg(taskBean.getSerial_number(), safePolicyHoldersModeBean.getPhotoNumber());
                    } else {
                        currPhotoUrlJpg = TaskPhotoUtils.createDriverInsuranceImageUrlJpg(taskBean.getSerial_number(), safePolicyHoldersModeBean.getPhotoNumber());
                    }
                }
                focused = true;
                // 打开本地图片
                Intent intentPic = new Intent(getActivity(), PhotoSelecterActivity.class);
                // One image at most, which matches onActivityResult reading only index 0.
                intentPic.putExtra("maxCount", 1);
                intentPic.putExtra("showContent", "只能选择一张照片！");
                // Request code 1 selects the gallery branch in onActivityResult.
                getActivity().startActivityForResult(intentPic, 1);
                getActivity().overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);

                getPicDialog.dismiss();
            }
        });

        spannableString = new SpannableString("取消\nCancel");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) base_dialog_custom.findViewById(R.id.photo_choose_dialog_cancel)).setText(spannableString);

        base_dialog_custom.findViewById(R.id.photo_choose_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getPicDialog.dismiss();
            }
        });
        // The listeners above refer to getPicDialog, which is assigned here; that works because
        // clicks can only arrive after the dialog is shown.
        getPicDialog = new AlertDialogHelper(getActivity()).show();
        Window window = getPicDialog.getWindow();
        window.setContentView(base_dialog_custom);
    }

    //压缩图片
    class CompressTask extends LoadingInfoDiaLogTask<String, Void, Boolean> {
        private Context context;
        private String path;

        /**
         * Compresses an image in the background and writes the result to currPhotoUrlJpg; on
         * success it starts initPhotoTask to show the new file. The source path is the gallery
         * file or, for the camera, the target file itself.
         */
        public CompressTask(Context context, String path) {
            super(context, "正在处理照片...\nDealing with photos...");
            this.context = context;
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Switches the shared static flag back to true before processing; showGetPictureDialog
            // had set it to false.
            CompressUtil.compress_high = true;
            Bitmap bm = CompressUtil.process(path);

            // A null bitmap means processing failed. Nothing is written, and onPostExecute shows a
            // retake prompt.
            if (bm == null) {
                return false;
            }

            // The output always goes to this row's own path, not to the source path, so a gallery
            // pick is copied into the task's photo location.
            FileUtil.writeImage(bm, currPhotoUrlJpg, 10);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                ToastUtils.showTips(context, "图片压缩失败，请重新拍照！\nPicture compression failed, please take pictures again!");
            } else {
                // Reloads through initPhotoTask instead of setting the bitmap directly, so display
                // always comes from the stored file.
                new initPhotoTask(getActivity()).execute();
            }

        }

    }

    //获取照片
    class initPhotoTask extends LoadingInfoDiaLogTask<Void, Void, Boolean> {

        /**
         * Finds this row's stored photo off the main thread and displays it. If none exists and
         * the row is not a guest, it loads the user's profile photo and saves it as this row's
         * driver photo.
         */
        public initPhotoTask(Context context) {
            super(context, "正在获取照片...\nGetting photos...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // If the lookup returns nothing, currPhotoUrlJpg keeps its earlier value, which may be
            // a path built by the picker dialog.
            if ("guest".equals(insuranceType)) {
                List<SafePhotoBean> safePhotoBeans = TaskPhotoUtils.getGuestInsurancePhotoList(taskBean.getSerial_number(), safePolicyHoldersModeBean.getPhotoNumber());
                if (safePhotoBeans != null && safePhotoBeans.size() > 0) {
                    currPhotoUrlJpg = safePhotoBeans.get(0).getPhotoPath();
                }
            } else {
                List<SafePhotoBean> safePhotoBeans = TaskPhotoUtils.getDriverInsurancePhotoList(taskBean.getSerial_number(), safePolicyHoldersModeBean.getPhotoNumber());
                if (safePhotoBeans != null && safePhotoBeans.size() > 0) {
                    currPhotoUrlJpg = safePhotoBeans.get(0).getPhotoPath();
                }
            }
            // Both caches are cleared because a retaken photo overwrites the same file path;
            // otherwise the loader would keep serving the old image for that URI.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiscCache();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (currPhotoUrlJpg != null && !"".equals(currPhotoUrlJpg)) {
                ImageLoader.getInstance().displayImage("file://" + currPhotoUrlJpg, imageView);
            } else {
                //没有照片且不是乘客时，默认使用当前用户的照片
                if (!("guest").equals(insuranceType)) {
                    // The tooltip stays up until one of the three terminal callbacks dismisses it.
                    String photo_url = UserInfoPreferences.getmUserInfo(getActivity()).getPhoto_url();
                    final DialogTooltipHelper dialogTooltipHelper = new DialogTooltipHelper(getActivity());
                    dialogTooltipHelper.show("正在初始化...");
                    ImageLoader.getInstance().displayImage(photo_url, imageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            dialogTooltipHelper.dismiss();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            dialogTooltipHelper.dismiss();
                            // A missing bitmap shows the add-photo placeholder, and no file is
                            // written, so the row still counts as having no photo.
                            if (loadedImage == null) {
                                imageView.setImageResource(R.drawable.icon_add_photo);
                                return;
                            }
                            // This branch is reached only for non-guest rows, so the driver path
                            // is used. Writing the profile photo there means later lookups and
                            // isTakePhotos find it as this row's stored photo.
                            currPhotoUrlJpg = TaskPhotoUtils.createDriverInsuranceImageUrlJpg(taskBean.getSerial_number(), safePolicyHoldersModeBean.getPhotoNumber());
                            FileUtil.writeImage(loadedImage, currPhotoUrlJpg, 30);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            dialogTooltipHelper.dismiss();
                        }
                    });
                }

            }
        }

    }

    //删除图片
    public void delPhoto() {
        // Deletes the first stored photo for this row. When no stored photo is found, it deletes
        // whatever path currPhotoUrlJpg already holds.
        List<SafePhotoBean> safePhotoBeans = null;
        if ("guest".equals(insuranceType)) {
            safePhotoBeans = TaskPhotoUtils.getGuestInsurancePhotoList(taskBean.getSerial_number(), safePolicyHoldersModeBean.getPhotoNumber());
        } else {
            safePhotoBeans = TaskPhotoUtils.getDriverInsurancePhotoList(taskBean.getSerial_number(), safePolicyHoldersModeBean.getPhotoNumber());
        }


        if (safePhotoBeans != null && safePhotoBeans.size() > 0) {
            currPhotoUrlJpg = safePhotoBeans.get(0).getPhotoPath();
        }
        FileUtil.deleteFile(currPhotoUrlJpg);
    }

    /**
     * Lets the parent drop a deleted row; it receives the row's positionView.
     */
    public interface OnDelCurrView {
        void onCallBack(int positionView);
    }

    private OnDelCurrView onDelCurrView;

    //是否拍过照
    public boolean isTakePhotos() {
        // Returns true only when the certificate tag is set and the stored photo list for this row
        // is non-empty.
        boolean isTakePhoto = false;
        if (certificate_type.getTag() != null) {
            List<SafePhotoBean> safePhotoBeans = null;
            if ("guest".equals(insuranceType)) {
                safePhotoBeans = TaskPhotoUtils.getGuestInsurancePhotoList(taskBean.getSerial_number(), safePolicyHoldersModeBean.getPhotoNumber());
            } else {
                safePhotoBeans = TaskPhotoUtils.getDriverInsurancePhotoList(taskBean.getSerial_number(), safePolicyHoldersModeBean.getPhotoNumber());
            }
            if (safePhotoBeans != null && safePhotoBeans.size() > 0)
                isTakePhoto = true;
        }
        return isTakePhoto;
    }

    @Override
    public void onDestroy() {
        // Saving runs on every destroy, so leaving the screen keeps unsaved edits without any
        // explicit save step.
        super.onDestroy();
        onDestroySave();
    }

    public SafePolicyHoldersModeBean onDestroySave() {
        // Only deleted guest rows are removed from storage; a deleted driver row falls through and
        // is saved like any other. The null return tells callers there is no bean left.
        if (isDel && ("guest").equals(insuranceType)) {
            List<SafePolicyHoldersModeBean> datas = SafePreferences.getSafePolicyHoldersMode_passenger(getActivity(), taskBean.getSerial_number());
            // Breaking right after remove ends the for-each loop before its iterator advances,
            // which would otherwise fail on the modified list.
            for (SafePolicyHoldersModeBean data : datas) {
                if (data.getPhotoNumber().equals(safePolicyHoldersModeBean.getPhotoNumber())) {
                    datas.remove(data);
                    break;
                }
            }
            //删除完毕之后，重新保存保单持有人列表
            SafePreferences.putSafePolicyHoldersMode_passenger(getActivity(), taskBean.getSerial_number(), datas);
            return null;
        }
        // Copies the current field text into the shared bean, so the caller's bean reflects the
        // form even when the method is called outside onDestroy.
        safePolicyHoldersModeBean.setName(name.getText().toString());
        safePolicyHoldersModeBean.setPhone(phone.getText().toString());
        safePolicyHoldersModeBean.setIdCard(cardId.getText().toString());
        safePolicyHoldersModeBean.setCount(count.getText().toString());
        // The certificate type is updated only when a non-empty tag is set; otherwise the bean
        // keeps its earlier type id.
        if (certificate_type.getTag() != null && !"".equals(certificate_type.getTag())) {
            safePolicyHoldersModeBean.setIdCardType(certificate_type.getTag().toString());
        }

        // Guest rows go into the per-task passenger list, and all other rows go to the driver
        // slot.
        if ("guest".equals(insuranceType)) {
            SafePreferences.putSafePolicyHoldersMode_passenger(getActivity(), taskBean.getSerial_number(), safePolicyHoldersModeBean);
        } else {
            SafePreferences.putSafePolicyHoldersMode_driver(getActivity(), taskBean.getSerial_number(), safePolicyHoldersModeBean);
        }
        return safePolicyHoldersModeBean;
    }

    public void setOnDelCurrView(OnDelCurrView onDelCurrView) {
        this.onDelCurrView = onDelCurrView;
    }

    /**
     * 是否正在跳转去拍照或选择本地照片
     */
    public boolean isFocused() {
        return focused;
    }
}
