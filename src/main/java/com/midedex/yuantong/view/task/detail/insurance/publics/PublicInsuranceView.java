/*
 * Shows and saves a form of public liability insurance details for one task: contact phone,
 * whether the car has a plate, the plate or frame number, a car price tier and one photo. initData
 * loads values saved in SafePreferences under the task serial number, falling back to the task's
 * own phone and plate, and onDestroySave writes the current fields back under that same key.
 * Picking a photo starts the camera or a local picker, and the result reaches onActivityResult,
 * which runs CompressTask to replace older photos and then initPhotoTask to show the stored one.
 * The price tier and the plate type are kept as view tags rather than parsed from text, so what is
 * saved stays a position and a type code.
 */
package com.midedex.yuantong.view.task.detail.insurance.publics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseView;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.camera.CameraActivity;
import com.midedex.yuantong.dialog.AlertDialogHelper;
import com.midedex.yuantong.utils.CompressUtil;
import com.midedex.yuantong.utils.ImageLoadUtils;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.utils.photo.TaskPhotoUtils;
import com.midedex.yuantong.view.localphotoseleter.PhotoSelecterActivity;
import com.midedex.yuantong.view.task.detail.insurance.SafeConfig;
import com.midedex.yuantong.view.task.detail.insurance.SpannableDialog;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.safe.SafeIdCardTypeBean;
import com.talnorex.entity.safe.SafePhotoBean;
import com.talnorex.entity.safe.SafePublicLiabilityModeBean;
import com.talnorex.preferences.SafePreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A form view for one task, whose car-type rows switch between a plate-number row and a
 * frame-number row depending on the chosen plate type.
 */
public class PublicInsuranceView extends BaseView{
    private EditText phone;
    private EditText material_public_frame;
    private TextView plateNumber;
    private TextView price;
    private TextView material_public_carnumber_type;
    private LinearLayout carNumberLayout;
    private LinearLayout material_public_frame_layout;
    private LinearLayout material_public_carnumber_layout;
    private LinearLayout material_public_carnumber_type_layout;
    private ImageView material_recycler_img;
    private View material_public_carnumber_line;
    private View material_public_frame_line;
    private SafeIdCardTypeBean safeIdCardTypeBean;//当前要做的照片类型
    private TaskBean taskBean;
    /**
     * Target file for the next photo; it stays empty until a picture source is chosen, and is then
     * reused so that every later photo overwrites the same path.
     */
    private String currPhotoUrlJpg = "";
    /**
     * Dialog offering camera, local picker or cancel; each of its buttons dismisses it through
     * this field.
     */
    private AlertDialog getPicDialog;
    private SafePublicLiabilityModeBean safePublicLiabilityModeBean;
    /**
     * The plate-type chooser; its item listener reads this field at click time, so it must be
     * assigned before the user can pick an item.
     */
    private AlertDialog dialog;
    /**
     * Both fields are set before create() runs, so any setup that create triggers can already read
     * the task and photo type.
     */
    public PublicInsuranceView(Context context,SafeIdCardTypeBean safeIdCardTypeBean,TaskBean taskBean) {
        super(context);
        this.safeIdCardTypeBean = safeIdCardTypeBean;
        this.taskBean = taskBean;
        super.create();
    }

    @Override
    protected void findView() {
        // Every lookup below depends on this inflated layout being set as the view first.
        setView(View.inflate(context, R.layout.insurance_public_layout,null));
        phone = (EditText) getView().findViewById(R.id.material_date_phone);
        plateNumber = (TextView) getView().findViewById(R.id.material_public_carnumber);
        price  = (TextView) getView().findViewById(R.id.material_public_worth);
        material_recycler_img = (ImageView) getView().findViewById(R.id.material_recycler_img);
        carNumberLayout =  (LinearLayout) getView().findViewById(R.id.material_public_carnumber_lay);
        material_public_carnumber_type_layout = (LinearLayout) getView().findViewById(R.id.material_public_carnumber_type_layout);
        material_public_carnumber_type = (TextView)getView().findViewById(R.id.material_public_carnumber_type);
        material_public_frame_layout = (LinearLayout) getView().findViewById(R.id.material_public_frame_layout);
        material_public_frame_line = (View) getView().findViewById(R.id.material_public_frame_line);
        material_public_carnumber_line = (View) getView().findViewById(R.id.idmaterial_public_carnumber_line);
        material_public_frame = (EditText) getView().findViewById(R.id.material_public_frame);
        material_public_carnumber_layout = (LinearLayout) getView().findViewById(R.id.material_public_carnumber_layout);
    }

    @Override
    protected void initView() {
        // Each label pairs a Chinese line with an English line, and the span resizes only the
        // English part. For example, "联系人电话\n" is six characters, so the span runs from index 6 to
        // the end.
        SpannableString contactPhoneString = new SpannableString("联系人电话\nContact Phone");
        contactPhoneString.setSpan(new AbsoluteSizeSpan(38),6,contactPhoneString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) getView().findViewById(R.id.material_date_phone_tv)).setText(contactPhoneString);
        SpannableString contactPhoneEtString = new SpannableString("输入联系人电话\nEnter contact phone number");
        // The start index here is computed from the Chinese prefix instead of being a fixed
        // number; it equals 8.
        contactPhoneEtString.setSpan(new AbsoluteSizeSpan(38),"输入联系人电话\n".length(),contactPhoneEtString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        phone.setHint(contactPhoneEtString);

        SpannableString hasCarnumberString = new SpannableString("是否有车牌\nIs there a license plate");
        hasCarnumberString.setSpan(new AbsoluteSizeSpan(38),6,hasCarnumberString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) getView().findViewById(R.id.material_public_carnumber_type_lay_tv)).setText(hasCarnumberString);
        SpannableString hasCarnumberEtString = new SpannableString("请选择\nPlease select");
        hasCarnumberEtString.setSpan(new AbsoluteSizeSpan(38),4,hasCarnumberEtString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        material_public_carnumber_type.setHint(hasCarnumberEtString);

        SpannableString frameString = new SpannableString("车架号\nFrame No");
        frameString.setSpan(new AbsoluteSizeSpan(38),4,frameString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) getView().findViewById(R.id.material_public_frame_lay_tv)).setText(frameString);
        SpannableString frameEtString = new SpannableString("输入车架号\nEnter the license Plate No");
        frameEtString.setSpan(new AbsoluteSizeSpan(38),6,frameEtString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        material_public_frame.setHint(frameEtString);

        SpannableString plateNoString = new SpannableString("车牌号\nPlate No");
        plateNoString.setSpan(new AbsoluteSizeSpan(38),4,plateNoString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) getView().findViewById(R.id.material_public_carnumber_lay_tv)).setText(plateNoString);
        SpannableString plateNumberString = new SpannableString("输入车牌号\nEnter the license Plate No");
        plateNumberString.setSpan(new AbsoluteSizeSpan(38),6,plateNumberString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        plateNumber.setHint(plateNumberString);

        SpannableString carPriceString = new SpannableString("投保车身价格\nCar Price");
        // "投保车身价格\n" is seven characters long, so the English text begins at index 7.
        carPriceString.setSpan(new AbsoluteSizeSpan(38),7,carPriceString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) getView().findViewById(R.id.material_public_worth_tv)).setText(carPriceString);
        SpannableString priceString = new SpannableString("选择投保车身价位\nChoose the car price");
        // The Chinese line and its newline take nine characters, which puts the start at 9.
        priceString.setSpan(new AbsoluteSizeSpan(38),9,priceString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        price.setHint(priceString);

        SpannableString vinString = new SpannableString("车架号\nVIN");
        vinString.setSpan(new AbsoluteSizeSpan(38),4,vinString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) getView().findViewById(R.id.material_recycler_tv)).setText(vinString);
    }

    @Override
    protected void initData() {
        // Values saved under this serial number take priority; a null or empty saved value falls
        // back to the task's own data.
        safePublicLiabilityModeBean = SafePreferences.getSafePolicyHoldersMode_public(context,taskBean.getSerial_number());
        if(safePublicLiabilityModeBean.getPhone()!=null&&!"".equals(safePublicLiabilityModeBean.getPhone())){
            phone.setText(safePublicLiabilityModeBean.getPhone());
        }else{
            phone.setText(taskBean.getCar_owner_phone());
        }

        if(safePublicLiabilityModeBean.getPlateNumber() !=null&&!"".equals(safePublicLiabilityModeBean.getPlateNumber())){
            plateNumber.setText(safePublicLiabilityModeBean.getPlateNumber());
        }else {
            plateNumber.setText(taskBean.getPlate_number());
        }
        // The frame number has no task fallback, so when nothing was saved the field keeps its
        // empty hint.
        if(safePublicLiabilityModeBean.getFrameNumber()!=null&&!"".equals(safePublicLiabilityModeBean.getFrameNumber())){
            material_public_frame.setText(safePublicLiabilityModeBean.getFrameNumber());
        }
        if(safePublicLiabilityModeBean.getPrice()!=null&&!"".equals(safePublicLiabilityModeBean.getPrice())){
            // The saved price is a 1-based tier number, matching the tag set in onClick. For
            // example, "2" selects item index 1, the tag becomes 2, and the span starts at the
            // item's newline so it covers the English part.
            int pricePos = Integer.parseInt(safePublicLiabilityModeBean.getPrice());
            SpannableString priceString = new SpannableString(SafeConfig.publicInsurancePriceItems.get(pricePos-1));
            priceString.setSpan(new AbsoluteSizeSpan(38),SafeConfig.publicInsurancePriceItems.get(pricePos-1).indexOf("\n"),SafeConfig.publicInsurancePriceItems.get(pricePos-1).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            price.setText(priceString);
            price.setTag(pricePos);
        }
        // The plate type is always reset to the first entry, with the plate row shown and the
        // frame row hidden. A saved number type is not restored here.
        material_public_carnumber_type.setText(SafeConfig.isCarNumberBeanList.get(0).getName());
        material_public_carnumber_type.setTag(SafeConfig.isCarNumberBeanList.get(0).getType());
        material_public_carnumber_layout.setVisibility(View.VISIBLE);
        material_public_frame_layout.setVisibility(View.GONE);
        material_public_frame_line.setVisibility(View.GONE);
        // Loads the stored photo in the background and shows it in the image view.
        new initPhotoTask(context).execute();
    }

    /**
     * True when at least one public duty insurance photo is listed for this task.
     */
    public boolean isTakePhotos(){
        List<SafePhotoBean> safePhotoBeans = TaskPhotoUtils.getPublicDutyInsurancePhotoList(taskBean.getSerial_number());
        return safePhotoBeans.size()>0;
    }
    @Override
    protected void initListener() {
        price.setOnClickListener(this);
        carNumberLayout.setOnClickListener(this);
        material_recycler_img.setOnClickListener(this);
        material_public_carnumber_type_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.material_recycler_img:
                showGetPictureDialog();
                break;
            case R.id.material_public_carnumber_type_layout:
                // Reuses the price-dialog layout to hold the list of plate-type choices.
                FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.insurance_public_price_dialog,null);
                ListView listView = (ListView) layout.findViewById(R.id.insurance_public_price_dialog_lv);
                IsCarNumberAdapter adapter = new IsCarNumberAdapter(context,SafeConfig.isCarNumberBeanList);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        material_public_carnumber_type.setText(SafeConfig.isCarNumberBeanList.get(position).getName());
                        material_public_carnumber_type.setTag(SafeConfig.isCarNumberBeanList.get(position).getType());
                        // Branches on the item id from the adapter, not the position: 0 shows the
                        // plate row and hides the frame row, and any other id does the reverse.
                        if(id == 0){
                            material_public_frame_layout.setVisibility(View.GONE);
                            material_public_frame_line.setVisibility(View.GONE);
                            material_public_carnumber_layout.setVisibility(View.VISIBLE);
                            material_public_carnumber_line.setVisibility(View.VISIBLE);
                        }else{
                            material_public_carnumber_layout.setVisibility(View.GONE);
                            material_public_carnumber_line.setVisibility(View.GONE);
                            material_public_frame_layout.setVisibility(View.VISIBLE);
                            material_public_frame_line.setVisibility(View.VISIBLE);
                        }
                        // The dialog is made non-cancelable below, so picking an item is the only
                        // way this code closes it.
                        dialog.dismiss();
                    }
                });
                dialog = new AlertDialogHelper(context).show();
                dialog.setCancelable(false);
                // The content is replaced after show(), so the helper's default layout is swapped
                // for the list.
                dialog.getWindow().setContentView(layout);
                break;
            case R.id.material_public_carnumber_lay:
                // The current plate is passed in so the edit screen can start from it; the edited
                // value returns under request code 3.
                Intent intent = new Intent(context,EditInsuranceCarNumberActivity.class);
                intent.putExtra("plate_number",plateNumber.getText().toString());
                ((FragmentActivity)context).startActivityForResult(intent,3);
                PublicInsuranceActivity.publicInsuranceContext.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            case R.id.material_public_worth:
                SpannableDialog spannableDialog = new SpannableDialog(context,SafeConfig.publicInsurancePriceItems){
                    @Override
                    public void onItemCilck(int position) {
                        SpannableString priceString = new SpannableString(SafeConfig.publicInsurancePriceItems.get(position));
                        priceString.setSpan(new AbsoluteSizeSpan(38),SafeConfig.publicInsurancePriceItems.get(position).indexOf("\n"),SafeConfig.publicInsurancePriceItems.get(position).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        price.setText(priceString);
                        // The tag stores position+1, giving the same 1-based tier that initData
                        // reads back with pricePos-1.
                        price.setTag(position+1);
                    }
                };
                spannableDialog.show();
                break;
        }
    }
    /**
     * The code branches on the request code alone, so resultCode is not checked before a result is
     * used.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch(requestCode){
            case 0:
                // The camera wrote to currPhotoUrlJpg, so that file is the source to compress.
                new CompressTask(context,currPhotoUrlJpg).execute();
                break;
            case 1:
                // The picker returns its choices under "imagesPath". Only the first path is used,
                // and an empty or missing list ends handling with no change.
                ArrayList<String> imgs = data.getStringArrayListExtra("imagesPath");
                if (imgs == null || imgs.size() == 0)
                    return;

                Uri uri= Uri.fromFile(new File(imgs.get(0)));
                // The picked file is turned into a Uri and resolved back to a path before being
                // compressed.
                String path = ImageLoadUtils.getPath(context, uri);
                new CompressTask((Context)context,path).execute();
                break;
            case 2:
                // Request code 2 only reloads the displayed photo from storage.
                new initPhotoTask(context).execute();
                break;
            case 3:
                // Puts the plate returned by EditInsuranceCarNumberActivity into the plate field.
                plateNumber.setText(data.getStringExtra("carNumber").toString());
                break;
        }
    }

    /**
     * Builds the photo source dialog; the camera and local options share one target path.
     */
    private void showGetPictureDialog(){
        // Clears the shared static compress flag, which CompressTask sets back to true before
        // processing.
        CompressUtil.compress_high = false;
        FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.photo_choose_dialog,null);
        SpannableString titleString = new SpannableString("上传图像\nUpload image");
        // "上传图像\n" is five characters long, so the English title starts at index 5.
        titleString.setSpan(new AbsoluteSizeSpan(38),5,titleString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView)layout.findViewById(R.id.photo_choose_dialog_title)).setText(titleString);

        SpannableString cameraString = new SpannableString("相机\nCamera");
        cameraString.setSpan(new AbsoluteSizeSpan(38),3,cameraString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) layout.findViewById(R.id.photo_choose_dialog_camera)).setText(cameraString);
        layout.findViewById(R.id.photo_choose_dialog_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is created only once, so later photos reuse it and overwrite the
                // previous file.
                if(currPhotoUrlJpg==null||"".equals(currPhotoUrlJpg))
                    currPhotoUrlJpg = TaskPhotoUtils.createPublicDutyInsuranceImageUrlJpg(taskBean.getSerial_number());
                Intent toCameraIntent = new Intent(context,CameraActivity.class);
                toCameraIntent.putExtra("currentPath",currPhotoUrlJpg);
                // Request code 0 returns to onActivityResult, which compresses the file written at
                // currentPath.
                PublicInsuranceActivity.publicInsuranceContext.startActivityForResult(toCameraIntent,0);
                PublicInsuranceActivity.publicInsuranceContext.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                getPicDialog.dismiss();
            }
        });
        SpannableString localString = new SpannableString("本地\nLocal");
        localString.setSpan(new AbsoluteSizeSpan(38),3,localString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) layout.findViewById(R.id.photo_choose_dialog_local)).setText(localString);
        layout.findViewById(R.id.photo_choose_dialog_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currPhotoUrlJpg==null||"".equals(currPhotoUrlJpg))
                    currPhotoUrlJpg = TaskPhotoUtils.createPublicDutyInsuranceImageUrlJpg(taskBean.getSerial_number());
                Intent intentPic = new Intent(context, PhotoSelecterActivity.class);
                // Limits the picker to a single image; the result comes back under request code 1.
                intentPic.putExtra("maxCount", 1);
                intentPic.putExtra("showContent", "只能选择一张照片！");
                PublicInsuranceActivity.publicInsuranceContext.startActivityForResult(intentPic, 1);
                PublicInsuranceActivity.publicInsuranceContext.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                getPicDialog.dismiss();
            }
        });
        SpannableString cancelString = new SpannableString("取消\nCancel");
        cancelString.setSpan(new AbsoluteSizeSpan(38),3,cancelString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) layout.findViewById(R.id.photo_choose_dialog_cancel)).setText(cancelString);
        layout.findViewById(R.id.photo_choose_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPicDialog.dismiss();
            }
        });
        // Shows the dialog, then replaces its content with the custom layout built above.
        getPicDialog = new AlertDialogHelper(context).show();

        getPicDialog.getWindow().setContentView(layout);
    }

    /**
     * Compresses a picture off the main thread, stores it as the task's only photo, then refreshes
     * the preview.
     */
    class CompressTask extends LoadingInfoDiaLogTask<String, Void, Boolean> {
        private Context context;
        private String path;
        public CompressTask(Context context, String path) {
            super(context,"正在处理照片...\nDealing with photos...");
            this.context = context;
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            CompressUtil.compress_high = true;
            // A null bitmap means processing failed; returning false makes onPostExecute show the
            // retry message.
            Bitmap bm = CompressUtil.process(path);
            if (bm == null)
                return false;

            //删除之前的照片
            List<SafePhotoBean> photoBeens = TaskPhotoUtils.getPublicDutyInsurancePhotoList(taskBean.getSerial_number());
            // Every listed photo is deleted before the write, so the new file is not removed even
            // when its path is one of them. Afterwards the task holds a single photo.
            for(SafePhotoBean safePhotoBean :photoBeens){
                FileUtil.deleteFile(safePhotoBean.getPhotoPath());
            }
            // The bitmap is written to currPhotoUrlJpg, not to the source path, so a picker source
            // file is left in place.
            FileUtil.writeImage(bm, currPhotoUrlJpg, 30);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result){
                ToastUtils.showTips(context, "图片压缩失败，请重新拍照！\nPicture compression failed, please take pictures again!!");
            }else{
                // Only a successful write triggers the reload that displays the new photo.
                new initPhotoTask(context).execute();
            }
        }
    }

    /**
     * Reads the task's first stored photo in the background and shows it in the image view.
     */
    class initPhotoTask extends LoadingInfoDiaLogTask<Void, Void, SafePhotoBean> {
        public initPhotoTask(Context context) {
            super(context,"正在获取照片...\nGetting photos...");
        }

        @Override
        protected SafePhotoBean doInBackground(Void... params) {
            // The photo path is reused, so both caches are cleared to keep a stale cached bitmap
            // from being shown for a rewritten file.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiscCache();
            List<SafePhotoBean> photoBeens = TaskPhotoUtils.getPublicDutyInsurancePhotoList(taskBean.getSerial_number());
            // Returns null when no photo exists, so the image view keeps whatever it already
            // shows.
            return photoBeens.size()<=0?null:photoBeens.get(0);
        }
        @Override
        protected void onPostExecute(SafePhotoBean result) {
            super.onPostExecute(result);
            if (result != null)
                ImageLoader.getInstance().displayImage("file://"+result.getPhotoPath(), material_recycler_img);
        }
    }

    /**
     * Builds a new bean from the current field values, saves it under the task serial number, and
     * returns it.
     */
    public SafePublicLiabilityModeBean onDestroySave(){
        SafePublicLiabilityModeBean safePublicLiabilityModeBean = new SafePublicLiabilityModeBean();
        safePublicLiabilityModeBean.setPhone(phone.getText().toString());
        safePublicLiabilityModeBean.setPlateNumber(plateNumber.getText().toString());
        // The photo type comes from the node id of the card type passed in at construction.
        safePublicLiabilityModeBean.setPhotoType(safeIdCardTypeBean.getNodeId());
        safePublicLiabilityModeBean.setFrameNumber(material_public_frame.getText().toString());
        // The tag is always set, since initData gives it the first list entry and the chooser
        // replaces it on each pick.
        safePublicLiabilityModeBean.setNumberType(material_public_carnumber_type.getTag().toString());
        // The price is saved only once a tier was chosen or restored; otherwise it is left unset
        // in the new bean.
        if(price.getTag()!=null)
            safePublicLiabilityModeBean.setPrice(price.getTag().toString());
        SafePreferences.putSafePolicyHoldersMode_public(context,taskBean.getSerial_number(),safePublicLiabilityModeBean);
        return safePublicLiabilityModeBean;
    }
}
