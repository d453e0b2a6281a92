/*
 * Shows a task on an AMap map with buttons over it. It builds the work, relay and unloading points
 * from the task and turns address-only points into coordinates. It also draws markers and a truck
 * route. Points that already have text coordinates are parsed at once. Each of the others goes
 * through a geocoding chain that runs one address at a time: onGetInputtips retries shorter and
 * shorter address prefixes, then falls back to a POI search answered in onPoiSearched, then takes
 * the next address from waitToProgressPostions. Whenever the chain moves on from an address it
 * calls upLoadview, which refreshes the buttons, redraws markers and may request a route that
 * arrives in onTruckRouteSearched. A negative latitude or longitude means a point has no known
 * coordinates yet.
 */
package com.midedex.yuantong.view.task.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.TruckPath;
import com.amap.api.services.route.TruckRouteRestult;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseView;
import com.midedex.yuantong.dialog.DialogTooltipHelper;
import com.midedex.yuantong.utils.StringUtils;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.utils.VerifyUtils;
import com.midedex.yuantong.view.task.detail.opt.TaskPhotoActivity;
import com.midedex.yuantong.view.task.navigation.NavigationActivity;
import com.talnorex.api.entity.PathModel;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.taskmap.TaskInfoMapPostionBean;
import com.talnorex.preferences.SettingPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 新地图页面
 *
 */
public class NewTaskInfoMapView extends BaseView implements AMap.OnMarkerClickListener, AMap.OnMapTouchListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
        AMap.InfoWindowAdapter, PoiSearch.OnPoiSearchListener, RouteSearch.OnTruckRouteSearchListener, Inputtips.InputtipsListener{
    //  ---------------------- 地图相关 ----------------
    private MapView mapView;
    private AMap aMap;
//  --------------------------- 地图功能位标 ---------------------
    /** 救援车按钮 */
    private ImageView rescueFocus;
    /** 工作点按钮 */
    private ImageView faultFocus;
    /** 卸车点按钮 */
    private ImageView desFocus;
    /** 还原按钮 */
    private ImageView reductionFocus;
    /**中继点按钮 */
    private ImageView midFocus;
    /** 规划路线按钮 */
    private ImageView route;

    /** 拍照按钮 */
    private ImageView takePhoto;
    /** 跳转到导航 */
    private  ImageView navigation;
//    -----------------------------------------------

    /** 自定义弹出框  */
    private DialogTooltipHelper dialogTooltipHelper;

//    -----------------------------------------------


    /** 任务对象 */
    private TaskBean taskBean;

    /** 正在处理的作业点 */
    private int curProcessSearching = -1;

    /**
     * Full address of the point being geocoded. onGetInputtips matches tips against this whole
     * string even while searchIndex shortens the query text, and doDeepSearchQuery sends it
     * unchanged.
     */
    private String curSearchAddress = "";
    /** 输入提示时裁剪的关键字索引 */
    private int searchIndex = -1;
    /** 作业点 */
    private TaskInfoMapPostionBean faultPostionBean;
    /** 卸车点 */
    private TaskInfoMapPostionBean desPostionBean;
    /** 中继点 */
    private TaskInfoMapPostionBean midPostionBean;
    /** 正在处理点数据 */
    private boolean isProcessSearching = false;
    /** 临时标识 */
    private boolean curProcessIsFinding = false;
    /** 等待处理 */
    private List<TaskInfoMapPostionBean> waitToProgressPostions = new ArrayList<TaskInfoMapPostionBean>();



    /**
     * Vehicle marker at the PathModel position. showMyPostion removes it before adding a new one
     * so only one is kept, and aMap.clear() also takes it off the map.
     */
    private Marker currLocMark;//当前车辆位置


    /** 数据查询类 */
    private PoiSearch poiSearch;
    /**
     * The last POI query sent. onPoiSearched only applies a result whose query equals this one, so
     * a reply to an earlier query is not written into the current point.
     */
    private PoiSearch.Query query;
    /**
     * Created once in findView with this view as its truck-route listener, so each
     * calculateTruckRouteAsyn answer reaches onTruckRouteSearched.
     */
    private RouteSearch routeSearch;


    /**
     * Codes shared by curChooseBtn and changeBtnView. Codes 1 to 3 also name the point that
     * curProcessSearching and a queued bean's getPotionItem refer to, so the switches in both
     * search callbacks use them to pick which bean to update.
     */
    private final int MyPostion = 0;
    private final int FaultPostion = 1;
    private final int DesPostion = 2;
    private final int MidPostion = 3;
    private final int ReductionPostion = 4;
    private final int RouteSearchPostion = 5;
    private final int Photo = 6;
    private final int Navigation = 7;


 /**
  * Code of the last pressed button, -1 until any button is clicked. showMyPostion moves the camera
  * only while this equals MyPostion, so after the rescue-vehicle button each location broadcast
  * re-centers the map.
  */
 private int curChooseBtn = -1;
    /**
     * The task is stored before create() so anything create() triggers can already read it;
     * initData builds the three point beans from it.
     */
    public NewTaskInfoMapView(Context context, TaskBean taskBean) {
        super(context);
        this.taskBean = taskBean;
        create();
    }

    /**
     * Inflates the layout, looks up the eight buttons and the map view, and prepares the route
     * search. mapView.onCreate gets no saved state, so the map starts without restored camera or
     * layers.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void findView() {
        setView(View.inflate(context, R.layout.task_info_map_view_new,null));

        rescueFocus = (ImageView) getView().findViewById(R.id.task_detail_rescue_vehicle);
        faultFocus = (ImageView) getView().findViewById(R.id.task_detail_fault_vehicle);
        desFocus = (ImageView) getView().findViewById(R.id.task_detail_destination);
        reductionFocus = (ImageView) getView().findViewById(R.id.task_detail_reduction);
        midFocus = (ImageView) getView().findViewById(R.id.task_detail_destion_mid);
        route = (ImageView) getView().findViewById(R.id.task_detail_route);
        takePhoto = (ImageView) getView().findViewById(R.id.task_detail_take_photo);
        navigation = (ImageView) getView().findViewById(R.id.task_detail_to_navigation);


        mapView = (MapView) getView().findViewById(R.id.amap);
        mapView.onCreate(null);

        routeSearch = new RouteSearch(context);
        routeSearch.setOnTruckRouteSearchListener(this);

    }

    @Override
    protected void initView() {
        // Later code assumes aMap is set: initListener registers map listeners on it, and every
        // marker and route step draws on it.
        aMap = mapView.getMap();
        dialogTooltipHelper = new DialogTooltipHelper(context);
    }



    @Override
    protected void initListener() {
        // Each button reports to onClick on this view; map taps go to onMapClick.
        rescueFocus.setOnClickListener(this);
        faultFocus.setOnClickListener(this);
        desFocus.setOnClickListener(this);
        reductionFocus.setOnClickListener(this);
        midFocus.setOnClickListener(this);
        route.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        aMap.setOnMapTouchListener(this);
        aMap.setOnMapClickListener(this);
        navigation.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // Each call either parses stored coordinates or, when the task has only an address, starts
        // or queues a lookup; null comes back when the task has neither. The search callbacks
        // write coordinates through these fields, so each field must hold the same bean that was
        // queued.
        faultPostionBean = processingPostionData(taskBean.getFault_address(),
                taskBean.getFault_lat(),taskBean.getFault_lng(),FaultPostion);
        midPostionBean = processingPostionData(taskBean.getMiddle_address(),
                taskBean.getMiddle_lat(),taskBean.getMiddle_lng(),MidPostion);
        desPostionBean = processingPostionData(taskBean.getDest_address(),
                taskBean.getDest_lat(),taskBean.getDest_lng(),DesPostion);
        // Refreshes once with the points known so far; lookups that finish later refresh again.
        upLoadview();
    }

    /**
     * Left empty: doDeepSearchQuery runs a keyword search, and its result arrives in onPoiSearched
     * instead.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    /**
     * 接收到广播
     */
    @Override
    public void receiveBroadcast(Intent intent) {
        // Only the driver location action is handled. While isRealTimeMapStatus is true, each
        // update redraws the vehicle marker and, if the rescue-vehicle button was the last one
        // pressed, re-centers on it. A null action makes the String switch throw
        // NullPointerException.
        super.receiveBroadcast(intent);
        switch (intent.getAction()) {
            case "com.talnorex.driver_map_location":
                if(isRealTimeMapStatus){
                    showMyPostion();
                }
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        // Each button records itself in curChooseBtn, highlights itself via changeBtnView, then
        // acts. The position, photo and navigation buttons turn live refresh back on. The restore
        // and route buttons turn it off, so location broadcasts stop redrawing the vehicle marker.
        switch (v.getId()){
            case R.id.task_detail_rescue_vehicle:  //跳转到救援车位置
                curChooseBtn = MyPostion;
                isRealTimeMapStatus = true;
                changeBtnView(curChooseBtn);
                turnToMyPostion();
                break;
            case R.id.task_detail_fault_vehicle:  //工作点
                curChooseBtn = FaultPostion;
                isRealTimeMapStatus = true;
                changeBtnView(curChooseBtn);
                turnToFaultPostion();
                break;
            case R.id.task_detail_destination:  //卸车点
                curChooseBtn = DesPostion;
                isRealTimeMapStatus = true;
                changeBtnView(curChooseBtn);
                turnToDesPostion();
                break;
            case  R.id.task_detail_reduction:  //还原
                curChooseBtn =ReductionPostion;
                isRealTimeMapStatus = false;
                changeBtnView(curChooseBtn);
                // Zooms back to the last drawn route; before any route has been drawn, only the
                // button image changes.
                if(drivingRouteOverlay != null){
                    drivingRouteOverlay.zoomToSpan();
                }
                break;
            case R.id.task_detail_route:  //规划路线
                curChooseBtn =RouteSearchPostion;
                isRealTimeMapStatus = false;
                changeBtnView(curChooseBtn);
                // Requests a fresh route even when one is shown; onTruckRouteSearched then
                // replaces all map content.
                SearchAllProcess();
                break;
            case R.id.task_detail_take_photo: //拍照
                curChooseBtn =Photo;
                isRealTimeMapStatus = true;
                changeBtnView(curChooseBtn);
                turnToTakePhoto();
                break;
            case R.id.task_detail_to_navigation: //跳转到导航页面
                curChooseBtn =Navigation;
                isRealTimeMapStatus = true;
                changeBtnView(curChooseBtn);
                turnToNavigation();
                break;
            case R.id.task_detail_destion_mid:  //中继点
                curChooseBtn =MidPostion;
                isRealTimeMapStatus = true;
                changeBtnView(curChooseBtn);
                turnToMiddlePostion();
                break;
        }

    }

    @Override
    public void onTouch(MotionEvent motionEvent) {

    }




    /**
     * Returning null from both adapter methods supplies no custom view for info windows.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on the map stops location broadcasts from redrawing the vehicle marker until a
        // button, upLoadview or mapAllNodeOverlay sets the flag again.
        isRealTimeMapStatus = false;
    }
// --------------------------- Amap 地图接口回调 ---------------------------------
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Marker taps also stop live redraws; returning false leaves the map's default
        // marker-click handling in place.
        isRealTimeMapStatus = false;
        return false;
    }

    /**
     * 查询到位置或多个位置回调（用于得到地址坐标）
     * @param poiResult
     * @param rCode
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Final step of the chain for one address. The first POI's coordinates fill the bean named
        // by curProcessSearching, and an empty result shows a failure toast for that point. A
        // failed code, or a reply to an older query, changes nothing. In every case the chain then
        // moves to the next queued address or ends, and the view is refreshed.
        curProcessIsFinding = false;
        if (rCode == 1000) {//返回成功
            // Compares with the query field so that only the reply to the most recent
            // doDeepSearchQuery is applied.
            if (poiResult != null && poiResult.getQuery() != null && poiResult.getQuery().equals(query)) {
                List<PoiItem> poiItems = poiResult.getPois();

                if(poiItems != null && poiItems.size()>0){
                    // Only the first hit is used, even when the page of up to ten holds more.
                    double lat = poiItems.get(0).getLatLonPoint().getLatitude();
                    double lng = poiItems.get(0).getLatLonPoint().getLongitude();
                    curProcessIsFinding = true;
                    switch (curProcessSearching){
                        case FaultPostion:  //作业点
                            faultPostionBean.setLatitude(lat);
                            faultPostionBean.setLongitude(lng);

                            break;
                        case DesPostion:    //卸车点
                            desPostionBean.setLatitude(lat);
                            desPostionBean.setLongitude(lng);

                            break;

                        case MidPostion:  //中继点
                            midPostionBean .setLatitude(lat);
                            midPostionBean .setLongitude(lng);

                            break;
                    }

                } else {// 搜不到任务的地址信息
                    switch (curProcessSearching){
                        case FaultPostion:  //作业点
                            ToastUtils.showTips(context, "作业点数据获取失败");

                            break;
                        case DesPostion:    //卸车点
                            ToastUtils.showTips(context, "卸车点数据获取失败");

                            break;

                        case MidPostion:  //中继点
                            ToastUtils.showTips(context, "中继点数据获取失败");

                            break;
                    }

                }
            }
        }

        // Starts the next queued address. searchIndex is set to length+1 so that doSearchQuery's
        // decrement sends the full address first. The entry is removed after its query is sent,
        // and isProcessSearching stays true until the queue is empty.
        if(waitToProgressPostions.size() >0){
            curProcessIsFinding = false;
            curProcessSearching = waitToProgressPostions.get(0).getPotionItem();
            curSearchAddress = waitToProgressPostions.get(0).getAddress();
            searchIndex = curSearchAddress.length()+1;
             doSearchQuery(curSearchAddress);
            waitToProgressPostions.remove(0);
        }else{
            // Reached only with an empty queue, so a later processingPostionData call starts its
            // lookup directly instead of queuing it.
            isProcessSearching = false;
        }
        // Redraws with whatever coordinates are now known; with auto-route on, this may also
        // request a route.
        upLoadview();
    }

    // -----------------------------路径规划接口回调------------------------
    @Override
    public void onTruckRouteSearched(TruckRouteRestult result, int rCode) {
        // Handles the route requested by SearchAllProcess and first closes the progress dialog
        // opened there. On success it broadcasts the first path's distance and duration under the
        // action map_distance_duration, then draws that path. Every other code only shows a toast
        // and leaves the map as it was.
        dialogTooltipHelper.dismiss();
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                TruckPath drivePath = result.getPaths().get(0);
                Intent intentRach = new Intent("map_distance_duration");
                intentRach.putExtra("distance",drivePath.getDistance());
                intentRach.putExtra("duration",drivePath.getDuration());
                context.sendBroadcast(intentRach);

                // Clearing drops earlier routes and all markers, which is why mapAllNodeOverlay
                // and showMyPostion run again below. The new overlay is kept in
                // drivingRouteOverlay for the restore button.
                aMap.clear();
                drivingRouteOverlay = new MyDrivingRouteOverlay(
                        context, taskBean, aMap, drivePath,
                        result.getStartPos(),
                        result.getTargetPos());
                // The overlay's own through-point and node icons are hidden; mapAllNodeOverlay
                // supplies the point markers instead.
                drivingRouteOverlay.setThroughPointIconVisibility(false);
                drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                drivingRouteOverlay.addToMap();
                // Fits the camera to the route; mapAllNodeOverlay runs afterwards, and its
                // addMarkers call is also asked to move the camera.
                drivingRouteOverlay.zoomToSpan();
                mapAllNodeOverlay();//添加节点marker
                showMyPostion();//需要重新显示车辆信息
            } else {
                ToastUtils.showTips(context, "规划路线失败1");
            }
        } else if (rCode == 27) {
            ToastUtils.showTips(context, "请检查网络");
        } else if (rCode == 32) {
            ToastUtils.showTips(context, "规划路线失败2");
        } else {
            System.out.println("result---"+rCode);
            ToastUtils.showTips(context, "规划路线失败"+rCode);
        }
    }



    /**
     * Passes the destroy lifecycle on to the map view; aMap must not be drawn on after this.
     */
    protected void onDestroy() {
        mapView.onDestroy();
    }





    /**
     * Refresh entry point used after initData, after each geocoding step and by setTaskBean. It
     * recomputes button visibility from the task state and known coordinates, and redraws markers,
     * plus a route when auto-route is on, through upLoadAutoRouteEvent. It then redraws the
     * vehicle marker. Finally it turns live refresh back on, undoing any earlier map tap.
     */
    public void upLoadview(){
        upLoadPostionBtnView();
        upLoadNavigationBtn();
        upLoadTakePhoto();
        upLoadAutoRouteEvent();
        showMyPostion();
        isRealTimeMapStatus = true;
    }

    /** 更新顶部按钮显示 */
    private void upLoadPostionBtnView(){
        // A point's button is shown only when its bean exists with non-negative latitude and
        // longitude. The unloading button also needs VerifyUtils.isDesService on the point count,
        // and the later check decides its final state. The rescue, restore and route buttons are
        // not touched here.
        if(!VerifyUtils.isDesService(taskBean.getPointCount())){
            desFocus.setVisibility(View.GONE);
        }else{
            desFocus.setVisibility(View.VISIBLE);
        }
        if(faultPostionBean == null || faultPostionBean.getLatitude() <0 || faultPostionBean.getLongitude() <0){
            faultFocus.setVisibility(View.GONE);
        }else {
            faultFocus.setVisibility(View.VISIBLE);
        }
        if(midPostionBean == null || midPostionBean.getLatitude() <0 || midPostionBean.getLongitude() <0){
            midFocus.setVisibility(View.GONE);
        }else {
            midFocus.setVisibility(View.VISIBLE);
        }
        if(!VerifyUtils.isDesService(taskBean.getPointCount()) || desPostionBean == null || desPostionBean.getLatitude() <0 || desPostionBean.getLongitude() <0){
            desFocus.setVisibility(View.GONE);
        }else {
            desFocus.setVisibility(View.VISIBLE);
        }

    }
    private void upLoadNavigationBtn(){
        // Navigation is hidden in states 0 and 1, or when the navi resource flag is false. State 2
        // shows it only with a known work point, and state 4 only with a known unloading point.
        // Any other state keeps the previous visibility.
        if( "0".equals(this.taskBean.getCurrent_state()) || "1".equals(this.taskBean.getCurrent_state())){
            navigation.setVisibility(View.GONE);
            return;
        }
        if(!context.getResources().getBoolean(R.bool.navi)){
            navigation.setVisibility(View.GONE);
            return;
        }
        // 其他状态保持原有显示
        if("2".equals(this.taskBean.getCurrent_state())){
            if(faultPostionBean == null || faultPostionBean.getLatitude() <0 || faultPostionBean.getLongitude() <0){
                navigation.setVisibility(View.GONE);
            }else{
                navigation.setVisibility(View.VISIBLE);
            }

        }else if("4".equals(this.taskBean.getCurrent_state())){
            if(desPostionBean == null || desPostionBean.getLatitude() <0 || desPostionBean.getLongitude() <0){
                navigation.setVisibility(View.GONE);
            }else{
                navigation.setVisibility(View.VISIBLE);
            }
        }
    }

    private void upLoadTakePhoto(){
        // The photo button depends only on the task state: hidden in 0 and 1, shown in every other
        // state.
        if("0".equals(taskBean.getCurrent_state()) || "1".equals(this.taskBean.getCurrent_state())){
            takePhoto.setVisibility(View.GONE);
        }else {
            takePhoto.setVisibility(View.VISIBLE);
        }
    }

    /** 更新是否自动规划路线 */
    private void upLoadAutoRouteEvent(){
        // Only states 0 to 4 touch the map here. The map is cleared now; with auto route on, the
        // route callback later clears and redraws it. Markers are drawn in both cases.
        if ("0".equals(taskBean.getCurrent_state()) || "1".equals(taskBean.getCurrent_state())
                || "2".equals(taskBean.getCurrent_state()) || "3".equals(taskBean.getCurrent_state())
                || "4".equals(taskBean.getCurrent_state())) { //这些状态下获取规划路线
            if (SettingPreferences.getIsAutoRoute(context)) {
                aMap.clear();
                SearchAllProcess();
            }else{
                aMap.clear();
            }
            mapAllNodeOverlay();
            showMyPostion();
        }
    }

    /** 改变按钮状态显示
     * @param curChooseBtn
     */
    private  void changeBtnView(int curChooseBtn){
        // Sets all six point and route button images together, so at most one shows as pressed.
        // Photo, Navigation and -1 fall to the default case, which shows none pressed. The relay
        // button uses the _s image when selected and _q otherwise.
        switch (curChooseBtn) {
            case MyPostion : //我的位置
                rescueFocus.setImageResource(R.drawable.icon_btn_rescue_vehicle_pressed);
                faultFocus.setImageResource(R.drawable.icon_btn_fault_vehicle_normal);
                desFocus.setImageResource(R.drawable.icon_btn_destination_normal);
                reductionFocus.setImageResource(R.drawable.icon_btn_reduction_normal);
                route.setImageResource(R.drawable.icon_btn_route_normal);
                midFocus.setImageResource(R.drawable.icon_btn_destination_mid_q);
                break;
            case FaultPostion: //工作点
                rescueFocus.setImageResource(R.drawable.icon_btn_rescue_vehicle_normal);
                faultFocus.setImageResource(R.drawable.icon_btn_fault_vehicle_pressed);
                desFocus.setImageResource(R.drawable.icon_btn_destination_normal);
                reductionFocus.setImageResource(R.drawable.icon_btn_reduction_normal);
                route.setImageResource(R.drawable.icon_btn_route_normal);
                midFocus.setImageResource(R.drawable.icon_btn_destination_mid_q);
                break;
            case DesPostion: //卸车点
                rescueFocus.setImageResource(R.drawable.icon_btn_rescue_vehicle_normal);
                faultFocus.setImageResource(R.drawable.icon_btn_fault_vehicle_normal);
                desFocus.setImageResource(R.drawable.icon_btn_destination_pressed);
                reductionFocus.setImageResource(R.drawable.icon_btn_reduction_normal);
                route.setImageResource(R.drawable.icon_btn_route_normal);
                midFocus.setImageResource(R.drawable.icon_btn_destination_mid_q);
                break;
            case MidPostion: //中继点
                rescueFocus.setImageResource(R.drawable.icon_btn_rescue_vehicle_normal);
                faultFocus.setImageResource(R.drawable.icon_btn_fault_vehicle_normal);
                desFocus.setImageResource(R.drawable.icon_btn_destination_normal);
                reductionFocus.setImageResource(R.drawable.icon_btn_reduction_normal);
                route.setImageResource(R.drawable.icon_btn_route_normal);
                midFocus.setImageResource(R.drawable.icon_btn_destination_mid_s);
                break;
            case ReductionPostion: //还原
                rescueFocus.setImageResource(R.drawable.icon_btn_rescue_vehicle_normal);
                faultFocus.setImageResource(R.drawable.icon_btn_fault_vehicle_normal);
                desFocus.setImageResource(R.drawable.icon_btn_destination_normal);
                reductionFocus.setImageResource(R.drawable.icon_btn_reduction_pressed);
                route.setImageResource(R.drawable.icon_btn_route_normal);
                midFocus.setImageResource(R.drawable.icon_btn_destination_mid_q);
                break;
            case RouteSearchPostion: //路线规划
                rescueFocus.setImageResource(R.drawable.icon_btn_rescue_vehicle_normal);
                faultFocus.setImageResource(R.drawable.icon_btn_fault_vehicle_normal);
                desFocus.setImageResource(R.drawable.icon_btn_destination_normal);
                reductionFocus.setImageResource(R.drawable.icon_btn_reduction_normal);
                route.setImageResource(R.drawable.icon_btn_route_pressed);
                midFocus.setImageResource(R.drawable.icon_btn_destination_mid_q);
                break;
            default:  //清空所有选中
                rescueFocus.setImageResource(R.drawable.icon_btn_rescue_vehicle_normal);
                faultFocus.setImageResource(R.drawable.icon_btn_fault_vehicle_normal);
                desFocus.setImageResource(R.drawable.icon_btn_destination_normal);
                reductionFocus.setImageResource(R.drawable.icon_btn_reduction_normal);
                route.setImageResource(R.drawable.icon_btn_route_normal);
                midFocus.setImageResource(R.drawable.icon_btn_destination_mid_q);
                break;
        }
    }

    /**
     * 查询全流程线路
     */
    public void SearchAllProcess(){

        // Builds a truck route starting from the PathModel position. The end is the work point, or
        // the unloading point when isDesService holds and the state is 0, 3 or 4. For example, in
        // state 0 with isDesService true, the route runs start, work point, relay point if known,
        // then unloading point; in state 2 it goes straight to the work point. The answer comes to
        // onTruckRouteSearched, which closes the dialog opened here.
        dialogTooltipHelper.show("正在规划路线...");
        PathModel pathModel = appDataPackage.getPathModel();
        LatLonPoint startLatLng = new LatLonPoint(pathModel.getLatitude(),pathModel.getLongitude());
        LatLonPoint enLatLng;

        // Without a work point no route is requested. The toast is skipped while geocoding is
        // still running, because a finished lookup calls upLoadview, which may try again.
        if(faultPostionBean == null || faultPostionBean.getLatitude() <0 || faultPostionBean.getLongitude() <0){
            dialogTooltipHelper.dismiss();
            if(!isProcessSearching){
                ToastUtils.showTips(context,"缺少数据，无法规划路线");
            }
            return;
        }
        enLatLng = new LatLonPoint(faultPostionBean.getLatitude(), faultPostionBean.getLongitude());

        if(VerifyUtils.isDesService(taskBean.getPointCount()) && ("0".equals(taskBean.getCurrent_state()) || "3".equals(taskBean.getCurrent_state()) || "4".equals(taskBean.getCurrent_state()))){
            if(desPostionBean == null || desPostionBean.getLatitude() <0 || desPostionBean.getLongitude() <0){
                dialogTooltipHelper.dismiss();
                if(!isProcessSearching){
                    ToastUtils.showTips(context,"缺少数据，无法规划路线");
                }
                return;
            }
            enLatLng = new LatLonPoint(desPostionBean.getLatitude(),desPostionBean.getLongitude());
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startLatLng, enLatLng);
        List<LatLonPoint> attList = new ArrayList<>();

        // In state 0 the route ends at the unloading point, so the work point becomes the first
        // through point.
        if(VerifyUtils.isDesService(taskBean.getPointCount()) && "0".equals(taskBean.getCurrent_state())) {
            LatLonPoint att = new LatLonPoint(faultPostionBean.getLatitude(), faultPostionBean.getLongitude());
            attList.add(att);
        }

        // The relay point is added after the work point, so in state 0 the through points run work
        // point then relay.
        if (VerifyUtils.isDesService(taskBean.getPointCount()) && midPostionBean != null && midPostionBean.getLatitude()>=0 && midPostionBean.getLongitude()>=0) {
            if ("0".equals(taskBean.getCurrent_state()) || "3".equals(taskBean.getCurrent_state()) || "4".equals(taskBean.getCurrent_state())) {
                LatLonPoint  att = new LatLonPoint(midPostionBean.getLatitude(), midPostionBean.getLongitude());
                attList.add(att);
            }
        }
        RouteSearch.TruckRouteQuery query = new RouteSearch.TruckRouteQuery(fromAndTo, 5,
                attList/*途经点的经纬度集合*/,1);
        routeSearch.calculateTruckRouteAsyn(query);

    }

    /**
     * 添加节点信息
     */
    public void mapAllNodeOverlay(){
        // Adds the start, work, relay and unloading markers in one addMarkers call. When
        // isDesService is false, only the work point is drawn, with the unloading icon, as the
        // single target. If that point has no coordinates the method returns before adding
        // anything, so not even the start marker appears. The method also turns live refresh back
        // on.
        isRealTimeMapStatus = true;

        ArrayList<MarkerOptions> markerOptionlst=new ArrayList<MarkerOptions>();
        PathModel pathModel=appDataPackage.getPathModel();

        MarkerOptions mymarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon_strat));
        mymarkerOptions.draggable(false);
        mymarkerOptions.position(new LatLng(pathModel.getLatitude(),pathModel.getLongitude()));
        markerOptionlst.add(mymarkerOptions);

        if (VerifyUtils.isDesService(taskBean.getPointCount())) {
            //添加作业点
            if (faultPostionBean != null && faultPostionBean.getLatitude()>=0 && faultPostionBean.getLongitude()>=0) {
                LatLng endLatLng=null;
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_fault);
                endLatLng = new LatLng(faultPostionBean.getLatitude(), faultPostionBean.getLongitude());

                // In states 3 and 4, when the task has current coordinates, the work marker moves
                // there and uses the _ed icon. testCurPoint only checks that the strings are
                // non-blank, so a non-numeric value makes parseDouble throw NumberFormatException.
                if(("4".equals(taskBean.getCurrent_state()) || "3".equals(taskBean.getCurrent_state())) && testCurPoint()){
                    bitmapDescriptor =  BitmapDescriptorFactory.fromResource(R.drawable.icon_fault_ed);
                    endLatLng = new LatLng(Double.parseDouble(taskBean.getCurrLatitude()), Double.parseDouble(taskBean.getCurrLongitude()));
                }

                MarkerOptions endMarkerOptions = new MarkerOptions().icon(bitmapDescriptor);
                endMarkerOptions.draggable(false);
                endMarkerOptions.position(endLatLng);
                markerOptionlst.add(endMarkerOptions);
            }
            //添加中继点
            if (midPostionBean != null && midPostionBean.getLatitude()>=0 && midPostionBean.getLongitude()>=0) {

                LatLng endLatLng=null;
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_mid);
                endLatLng = new LatLng(midPostionBean.getLatitude(), midPostionBean.getLongitude());
                MarkerOptions endMarkerOptions = new MarkerOptions().icon(bitmapDescriptor);
                endMarkerOptions.draggable(false);  //如果要可拖拽(被选中)，请设置为true,默认是不可拖动的
                endMarkerOptions.position(endLatLng);
                markerOptionlst.add(endMarkerOptions);
            }
            //添加卸车点/目标点
            if (desPostionBean != null && desPostionBean.getLatitude()>=0 && desPostionBean.getLongitude()>=0) {
                LatLng endLatLng=null;
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_des);
                endLatLng = new LatLng(desPostionBean.getLatitude(), desPostionBean.getLongitude());
                MarkerOptions  endMarkerOptions = new MarkerOptions().icon(bitmapDescriptor);
                endMarkerOptions.draggable(false);  //如果要可拖拽(被选中)，请设置为true,默认是不可拖动的
                endMarkerOptions.position(endLatLng);
                markerOptionlst.add(endMarkerOptions);
            }

        }else{
            //添加卸车点/目标点
            if (faultPostionBean != null && faultPostionBean.getLatitude()>=0 && faultPostionBean.getLongitude()>=0) {

                LatLng endLatLng=null;
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_des);
                endLatLng = new LatLng(faultPostionBean.getLatitude(), faultPostionBean.getLongitude());
                MarkerOptions  endMarkerOptions = new MarkerOptions().icon(bitmapDescriptor);
                endMarkerOptions.draggable(false);  //如果要可拖拽(被选中)，请设置为true,默认是不可拖动的
                endMarkerOptions.position(endLatLng);
                markerOptionlst.add(endMarkerOptions);
            } else{
                return;
            }
        }


        // The true flag asks the map to move the camera so the added markers are in view.
        aMap.addMarkers(markerOptionlst, true);

    }




    /**
     * Only the task is replaced. The three point beans built in initData stay as they were, so new
     * addresses or coordinates in the task are not read. State-dependent buttons, markers and
     * auto-route follow the new task through upLoadview.
     */
    public void setTaskBean(TaskBean taskBean) {
        this.taskBean = taskBean;
        upLoadview();
    }

    // 当前作业点验证
    private Boolean testCurPoint(){

        // True only when both current-position strings are non-null and not blank after
        // StringUtils.removeAllSpace; it does not check that they parse as numbers.
        if(taskBean.getCurrLatitude() == null || taskBean.getCurrLongitude() == null|| "".equals(StringUtils.removeAllSpace(taskBean.getCurrLatitude())) || "".equals(StringUtils.removeAllSpace(taskBean.getCurrLongitude()))){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Overlay of the last drawn route, null until onTruckRouteSearched succeeds; the restore
     * button zooms back to its span.
     */
    MyDrivingRouteOverlay drivingRouteOverlay = null;

    /**
     * When true, location broadcasts redraw the vehicle marker. Map or marker taps and the restore
     * and route buttons set it false; the other buttons, upLoadview and mapAllNodeOverlay set it
     * true.
     */
    private boolean isRealTimeMapStatus = true;

    /** 显示我的位置 */
    private void showMyPostion(){
        // Replaces the vehicle marker with one at the current PathModel position; negative
        // coordinates count as unknown and draw nothing. The camera follows, at zoom 15, only when
        // the last pressed button was the rescue-vehicle one.
        PathModel pathModel=appDataPackage.getPathModel();
        if(pathModel.getLatitude() >=0 && pathModel.getLongitude()>=0){

            if(currLocMark != null){
                currLocMark.remove();
            }

            LatLng latLng = new LatLng(pathModel.getLatitude(),pathModel.getLongitude());
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_res);
            MarkerOptions myMarkerOptions = new MarkerOptions().icon(bitmapDescriptor);
            myMarkerOptions.draggable(false);
            myMarkerOptions.position(latLng);
            currLocMark = aMap.addMarker(myMarkerOptions);

            if(curChooseBtn == MyPostion){
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        }
    }
    /** 转到我的位置 */
    private void turnToMyPostion(){

        // Moves the camera once to the PathModel position at zoom 15 without redrawing the marker.
        // Later broadcasts keep the map centered through showMyPostion.
        PathModel pathModel=appDataPackage.getPathModel();
        if(pathModel.getLatitude() >=0 && pathModel.getLongitude()>=0){
            LatLng latLng = new LatLng(pathModel.getLatitude(),pathModel.getLongitude());
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }
    /** 转到作业点位置 */
    private void turnToFaultPostion(){
        // Needs strictly positive coordinates, so a value of exactly 0 leaves the camera still
        // even though the marker and button checks accept 0. With isDesService true in state 3 or
        // 4 and current coordinates on the task, it centers on those, where mapAllNodeOverlay
        // draws the work marker.
        if(faultPostionBean != null && faultPostionBean.getLatitude() >0  && faultPostionBean.getLongitude()>0){
            LatLng faultLatLng = new LatLng(faultPostionBean.getLatitude(),faultPostionBean.getLongitude());
            if(VerifyUtils.isDesService(taskBean.getPointCount()) && ("3".equals(taskBean.getCurrent_state()) || "4".equals(taskBean.getCurrent_state())) && testCurPoint()){
                faultLatLng = new LatLng(Double.parseDouble(taskBean.getCurrLatitude()),Double.parseDouble(taskBean.getCurrLongitude()));

            }
            if(curChooseBtn == FaultPostion){
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(faultLatLng, 15));
            }
        }
    }
    /** 转到卸车点位置 */
    private void turnToDesPostion(){
        // Same strictly positive check as turnToFaultPostion; it moves only while the unloading
        // button is the current choice.
        if(desPostionBean != null && desPostionBean.getLatitude() >0  && desPostionBean.getLongitude()>0){
            LatLng desLatLng = new LatLng(desPostionBean.getLatitude(),desPostionBean.getLongitude());
            if(curChooseBtn == DesPostion){
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(desLatLng, 15));
            }
        }
    }
    /** 转到中继点位置 */
    private void turnToMiddlePostion(){
        // Same strictly positive check; it moves only while the relay button is the current
        // choice.
        if(midPostionBean != null && midPostionBean.getLatitude() >0  && midPostionBean.getLongitude()>0){
            LatLng midLatLng = new LatLng(midPostionBean.getLatitude(),midPostionBean.getLongitude());
            if(curChooseBtn == MidPostion){
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(midLatLng, 15));
            }
        }
    }

    /** 跳转到拍照页面 */
    private void turnToTakePhoto(){
        // Opens the photo screen with the task as the task extra. The transition is set on the
        // static TaskDetailActivity.taskDetailActivity, so that reference must be set when this
        // runs.
        Intent  record1 = new Intent(context, TaskPhotoActivity.class);
        record1.putExtra("task", taskBean);
        context.startActivity(record1);
        TaskDetailActivity.taskDetailActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
    }

    /** 跳转导航页面 */
    private void turnToNavigation(){
        // In state 2 the navigation screen gets the work point as faultLat and faultLng. In any
        // other state it needs the unloading point as desLat and desLng, plus the relay point as
        // midLat and midLng when both are positive. A relay bean whose coordinates are both still
        // negative, meaning geocoding has not filled them, stops navigation with a toast; having
        // no relay bean at all does not.
        Intent intentToNavi = new Intent(context, NavigationActivity.class);
        if("2".equals(this.taskBean.getCurrent_state())){
            if(faultPostionBean == null || !(faultPostionBean.getLatitude() >0) || !(faultPostionBean.getLongitude() >0)){
                ToastUtils.showTips(context, "数据不全，无法进入导航");
                return;
            }else{
                intentToNavi.putExtra("faultLat", faultPostionBean.getLatitude());
                intentToNavi.putExtra("faultLng", faultPostionBean.getLongitude());
            }

        }else{
            if(desPostionBean == null || !(desPostionBean.getLatitude() >0) || !(desPostionBean.getLongitude() >0)){
                ToastUtils.showTips(context, "数据不全，无法进入导航");
                return;
            }else{
                intentToNavi.putExtra("desLat", desPostionBean.getLatitude() );
                intentToNavi.putExtra("desLng", desPostionBean.getLongitude());
                if (midPostionBean != null &&midPostionBean.getLatitude() >0 && midPostionBean.getLongitude() >0 ) {
                    intentToNavi.putExtra("midLat", midPostionBean.getLatitude() );
                    intentToNavi.putExtra("midLng", midPostionBean.getLongitude());
                }else if(midPostionBean != null && midPostionBean.getLatitude() <0 && midPostionBean.getLongitude() <0){
                    ToastUtils.showTips(context, "数据不全，无法进入导航");
                    return;
                }
            }

        }
        intentToNavi.putExtra("task",taskBean);
        context.startActivity(intentToNavi);
        TaskDetailActivity.taskDetailActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
    }



    /**
     * 处理坐标点
     * @param address
     * @param latitudeStr
     * @param longitudeStr
     */
    private TaskInfoMapPostionBean processingPostionData(String address, String latitudeStr, String longitudeStr,int processingPostion){
        // Builds the bean for one point. When both coordinate strings are present it parses them,
        // and a non-numeric string throws NumberFormatException. With only an address it returns a
        // bean at -1, -1, then starts the lookup chain or, if one is running, queues the bean for
        // the callbacks to fill in. With neither it returns null, which the visibility, marker and
        // route checks treat as an unknown point.
        TaskInfoMapPostionBean taskInfoMapPostionBean = null;
        if(latitudeStr != null && !TextUtils.isEmpty(latitudeStr) && longitudeStr != null && !TextUtils.isEmpty(longitudeStr)){
            double latitude =Double.parseDouble(latitudeStr);
            double longitude = Double.parseDouble(longitudeStr);
            taskInfoMapPostionBean = new TaskInfoMapPostionBean(address,latitude,longitude,processingPostion);
        }else if(address != null && !TextUtils.isEmpty(address)){//地址转坐标
            taskInfoMapPostionBean = new TaskInfoMapPostionBean(address,-1,-1,processingPostion);

            if(!isProcessSearching){

                // Set to length+1 because doSearchQuery decrements before cutting, so the first
                // query sends the whole address.
                searchIndex = address.length()+1;
                isProcessSearching = true;
                curProcessSearching = processingPostion;
                curSearchAddress = address;
                // Without a city doSearchQuery sends nothing. The chain is then reset, and the
                // bean stays at -1, -1 without being queued.
                if(!doSearchQuery(curSearchAddress)){
                    isProcessSearching = false;
                    curSearchAddress = "";
                }
            }else{
                // Queued beans are the same objects stored in the fields, so the callbacks' writes
                // through faultPostionBean and the other point fields reach them.
                waitToProgressPostions.add(taskInfoMapPostionBean);
            }
        }
        return taskInfoMapPostionBean;
    }


    /**
     * Sends an input-tips query for the first searchIndex-1 characters of the address in the
     * PathModel city, lowering searchIndex each time. For a three-character address starting at
     * searchIndex 4, successive calls send prefixes of length 3, 2, 1 and 0, and the next call
     * returns false, which sends onGetInputtips to the POI search. It also returns false when the
     * city is null or empty.
     */
    private boolean doSearchQuery(String address){
        boolean isProcess = false;
        String searchCity = appDataPackage.getPathModel().getCity();
        if(searchCity != null && !TextUtils.isEmpty(searchCity) && searchIndex >0){
            searchIndex--;
            InputtipsQuery inputquery = new InputtipsQuery(address.substring(0,searchIndex), searchCity);
            Inputtips inputTips = new Inputtips(context, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
            isProcess = true;
        }

        return  isProcess;
    }

    /**
     * Fallback keyword POI search for the full curSearchAddress in the PathModel city, asking for
     * the first page of up to ten items. The query is kept in the field so onPoiSearched can
     * ignore replies to older queries. Returns false and sends nothing when the city or address is
     * empty.
     */
    private boolean doDeepSearchQuery(){
        boolean isProcess = false;
        String address = curSearchAddress;
        String searchCity = appDataPackage.getPathModel().getCity();
        if(searchCity != null && !TextUtils.isEmpty(searchCity)&& !TextUtils.isEmpty(address)){
            query = new PoiSearch.Query(address, "", searchCity);
            query.setPageSize(10);// 设置每页最多返回多少条poiitem
            query.setPageNum(1);// 设置查第一页
            poiSearch = new PoiSearch(context, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();// 异步搜索
            isProcess = true;
        }
        return isProcess;
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // One step of the chain. A tip counts only when its address or name contains the whole
        // curSearchAddress; its point then fills the bean for curProcessSearching and the chain
        // moves on. With no match it retries one character shorter, and once the prefixes run out
        // it hands over to doDeepSearchQuery and returns. On an error code, with
        // curProcessIsFinding unset, it tries the POI search and moves on only if that cannot
        // start.
        if (rCode == 1000) {//返回成功
            // size() >= 0 holds for any list, so this only filters out a null list.
            if(tipList != null && tipList.size() >= 0){
                String address = curSearchAddress;
                curProcessIsFinding = false;
                double lat = -1;double lng = -1;
                for(Tip tip : tipList){
                    // The full address is compared, not the shortened query, so a shorter prefix
                    // only helps if it brings back a tip that still contains the whole address.
                    if(tip.getAddress().contains(address) || tip.getName().contains(address)){
                        lat =(tip.getPoint().getLatitude());
                        lng = (tip.getPoint().getLongitude());
                        curProcessIsFinding = true;
                        break;
                    }
                }

                if(!curProcessIsFinding){
                    if(doSearchQuery(address)){
                        return;
                    }else{
                        doDeepSearchQuery();
                        return;
                    }
                } else{
                    switch (curProcessSearching){
                        case FaultPostion:  //作业点
                            faultPostionBean.setLatitude(lat);
                            faultPostionBean.setLongitude(lng);

                            break;
                        case DesPostion:    //卸车点
                            desPostionBean.setLatitude(lat);
                            desPostionBean.setLongitude(lng);

                            break;

                        case MidPostion:  //中继点
                            midPostionBean .setLatitude(lat);
                            midPostionBean .setLongitude(lng);

                            break;
                    }
                }

            }else{
                // A null tip list, with nothing found yet, retries a shorter prefix and then the
                // POI search, returning in both cases.
                if(curProcessIsFinding){

                }else{
                    if(!doSearchQuery(curSearchAddress)){
                        doDeepSearchQuery();
                        return;
                    }
                    return;
                }
            }
        }else{
            if(curProcessIsFinding){

            }else{
              if(doDeepSearchQuery()){
                  return;
              }
            }
        }

        // Same queue step as in onPoiSearched, except that here curSearchAddress is cleared when
        // the queue empties and curProcessIsFinding is not reset.
        if(waitToProgressPostions.size() >0){
            curProcessSearching = waitToProgressPostions.get(0).getPotionItem();
            curSearchAddress = waitToProgressPostions.get(0).getAddress();
            searchIndex = curSearchAddress.length()+1;
            doSearchQuery(curSearchAddress);
            waitToProgressPostions.remove(0);

        }else{
            curSearchAddress = "";
            isProcessSearching = false;
        }
        // Reached after a point is settled or given up, so the refresh can now show its button and
        // draw its marker.
        upLoadview();
    }


}
