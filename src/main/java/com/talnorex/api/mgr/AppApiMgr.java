/*
 * Wraps the mobile app's HTTP endpoints, one method per call, on top of the transport inherited
 * from HttpApi. Almost every method builds an ordered list of form fields, appends a fixed
 * endpoint name to getROOT(), logs the URL and fields through the inherited logger, and hands both
 * to httpPost. A Gson TypeToken tells httpPost which ApiJsonResult shape to decode. submitPhoto
 * and uploadCaseRecord instead build multipart parts for httpMultipartPost and turn any exception
 * from it into a result with code -1. The class keeps no state of its own beyond what HttpApi
 * holds, so the methods can be called in any order.
 */
package com.talnorex.api.mgr;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.talnorex.ConfigError;
import com.talnorex.api.HttpApi;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.ApkBean;
import com.talnorex.entity.AskKmBean;
import com.talnorex.entity.CarNumberBean;
import com.talnorex.entity.CasePriceList;
import com.talnorex.entity.ComTaskKmBean;
import com.talnorex.entity.CurrTaskBean;
import com.talnorex.entity.CustomePhotoTypeList;
import com.talnorex.entity.MessageBean;
import com.talnorex.entity.Page;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.TaskPageBean;
import com.talnorex.entity.UserBean;
import com.talnorex.entity.WorkDetail;
import com.talnorex.entity.WorkEventBean;
import com.talnorex.entity.notic.NoticBean;
import com.talnorex.entity.set.QueryAppVersionBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 移动端接口
 *
 */
public class AppApiMgr extends HttpApi {
    /**
     * All three roots go to HttpApi unchanged; every request URL in this class is built only from
     * getROOT(), so that root must end in a separator that lets an endpoint name be appended
     * directly.
     */
    public AppApiMgr(String api_root, String api_root_safe, String api_root_apk) {
        super(api_root, api_root_safe, api_root_apk);
    }

    /**
     * 获取个人任务数量
     *
     * @return
     */
    public ApiJsonResult<Integer> getForTaskCount(String user_id, String facid, String tokenCode) {
        // Field names are the exact keys the server reads, and spelling and case differ between
        // endpoints (facid vs facId, userId vs user_id), so copy them per endpoint rather than
        // unifying them.
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("userId", user_id));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        String url = getROOT() + "apptaskcount";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        // The anonymous TypeToken subclass keeps the full generic type ApiJsonResult<Integer> at
        // runtime, which plain class literals lose to erasure; the last argument is null here,
        // while some other calls pass a ConfigError value.
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<Integer>>() {
        }.getType(), null);
    }

    /**
     * 获取任务信息
     *
     * @param user_id
     * @param taskid
     * @param facid
     * @return
     */
    public ApiJsonResult<TaskBean> getTaskInfo(String user_id, String taskid, String facid, String tokenCode) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("userId", user_id));
        // The method's taskid argument is sent under the key taskNumber, not taskid as the km and
        // price endpoints use.
        formparams.add(new BasicNameValuePair("taskNumber", taskid));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));
        String url = getROOT() + "taskinfo";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        // The result is kept in a local only so the URL can be printed to standard output before
        // it is returned; ConfigError.TaskInfoStatus is handed to httpPost as its last argument.
        ApiJsonResult<TaskBean> apiJsonResult = httpPost(url, formparams, new TypeToken<ApiJsonResult<TaskBean>>() {
        }.getType(), ConfigError.TaskInfoStatus);
        System.out.println("url---" + url);
        return apiJsonResult;
    }

    /**
     * 获取车辆任务列表
     *
     * @param user_id
     * @param facid
     * @param status
     * @return
     */
    public ApiJsonResult<CurrTaskBean> getTaskList(String user_id, String facid, String tokenCode, String status, String car_id) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        // Fields go in the order status, userId, car_id, facid; car_id uses an underscore while
        // most other endpoints use carId.
        formparams.add(new BasicNameValuePair("status", status));
        formparams.add(new BasicNameValuePair("userId", user_id));
        formparams.add(new BasicNameValuePair("car_id", car_id));
        formparams.add(new BasicNameValuePair("facid", facid));

        String url = getROOT() + "apptaskdata";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        // This call passes ConfigError.MessageListStatus, the same value getMessageList and
        // getEndTaskList pass, not one of its own.
        ApiJsonResult<CurrTaskBean> apiJsonResult = httpPost(url, formparams, new TypeToken<ApiJsonResult<CurrTaskBean>>() {
        }.getType(), ConfigError.MessageListStatus);
        return apiJsonResult;
    }

    /**
     * 结束任务
     *
     * @param user_id
     * @param facid
     * @return
     */
    public ApiJsonResult<TaskPageBean> getEndTaskList(String user_id, String facid, int number, int beginResult) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("userId", user_id));
        // The ints become strings by concatenation, so number 20 and beginResult 2 are sent as
        // page_size=20 and page_index=2; whether the index counts from 0 or 1 is left to the
        // caller and server.
        formparams.add(new BasicNameValuePair("page_size", number + ""));
        formparams.add(new BasicNameValuePair("page_index", beginResult + ""));
        formparams.add(new BasicNameValuePair("facid", facid));
        String url = getROOT() + "appendtasklist";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        ApiJsonResult<TaskPageBean> apiJsonResult = httpPost(url, formparams, new TypeToken<ApiJsonResult<TaskPageBean>>() {
        }.getType(), ConfigError.MessageListStatus);
        return apiJsonResult;
    }

    /**
     * 获取日历内任务信息
     *
     * @param user_id
     * @param start
     * @param end
     * @param facid
     * @return
     */
    public ApiJsonResult<List<WorkEventBean>> getWorkEventData(String user_id, String start, String end, String facid, String tokencode) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("userId", user_id));
        formparams.add(new BasicNameValuePair("start", start));
        formparams.add(new BasicNameValuePair("end", end));
        // This endpoint reads facId with a capital I, unlike the lowercase facid used by most
        // other calls.
        formparams.add(new BasicNameValuePair("facId", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokencode));

        String url = getROOT() + "appworkinfo";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        // The payload is decoded as a list of WorkEventBean; HttpReqForGetWork posts to the same
        // appworkinfo endpoint but decodes a single WorkDetail.
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<List<WorkEventBean>>>() {
        }.getType(), null);
    }

    /**
     * 登录
     *
     * @param UserName
     * @param Password
     * @param deviceId
     * @return
     */
    public ApiJsonResult<UserBean> login(String UserName, String Password, String deviceId) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        // The password is placed in the form body as given, under the key password, with no
        // hashing in this method.
        formparams.add(new BasicNameValuePair("loginname", UserName));
        formparams.add(new BasicNameValuePair("password", Password));
        formparams.add(new BasicNameValuePair("deviceno", deviceId));

        String url = getROOT() + "applogin";
        // 日志中不输出密码
        logger.debug("http url:{},data:{}", url, "loginname=" + UserName + ", deviceno=" + deviceId);
        // ConfigError.loginStatus goes to httpPost as its last argument; only the URL, not the
        // credentials, is echoed afterwards.
        ApiJsonResult<UserBean> apiJsonResult = httpPost(url, formparams, new TypeToken<ApiJsonResult<UserBean>>() {
        }.getType(), ConfigError.loginStatus);
        System.out.println("url----" + url);
        return apiJsonResult;
    }

    /**
     * 退出
     *
     * @param carid
     * @param userId
     * @param facid
     * @return
     */
    public ApiJsonResult<Boolean> logout(String carid, String userId, String facid) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        // The logout form carries carId, userId and facid and no token field.
        formparams.add(new BasicNameValuePair("carId", carid));
        formparams.add(new BasicNameValuePair("userId", userId));
        formparams.add(new BasicNameValuePair("facid", facid));

        String url = getROOT() + "apploginOut";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        // ConfigError.logoutStatus is handed to httpPost; the Boolean payload is whatever the
        // server returns for the logout.
        ApiJsonResult<Boolean> apiJsonResult = httpPost(url, formparams, new TypeToken<ApiJsonResult<Boolean>>() {
        }.getType(), ConfigError.logoutStatus);
        return apiJsonResult;
    }

    /**
     * 获取消息列表
     *
     * @param user_id
     * @param page
     * @param rows
     * @param facid
     * @return
     */
    public ApiJsonResult<Page<MessageBean>> getMessageList(String user_id, int page, int rows, String facid, String tokencode) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("userId", user_id));
        // Paging here uses pageNo and pageSize, not the page_index and page_size keys of
        // getEndTaskList; page 1 with rows 10 is sent as pageNo=1 and pageSize=10.
        formparams.add(new BasicNameValuePair("pageNo", page + ""));
        formparams.add(new BasicNameValuePair("pageSize", rows + ""));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokencode));

        String url = getROOT() + "getmessagedata";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        ApiJsonResult<Page<MessageBean>> apiJsonResult = httpPost(url, formparams, new TypeToken<ApiJsonResult<Page<MessageBean>>>() {
        }.getType(), ConfigError.MessageListStatus);
        return apiJsonResult;
    }

    /**
     * 上传车辆信息
     *
     * @param carId
     * @param facid
     * @param user_id
     * @return
     */

    public ApiJsonResult<CarNumberBean> saveSelectedCarNo(String carId, String facid, String tokenCode, String user_id) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        // carId comes first, then userId, facid and tokenCode, although the method takes user_id
        // as its last argument; callers must keep the argument order straight.
        formparams.add(new BasicNameValuePair("carId", carId));
        formparams.add(new BasicNameValuePair("userId", user_id));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        String url = getROOT() + "selectedCarNo";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        ApiJsonResult<CarNumberBean> apiJsonResult = httpPost(url, formparams, new TypeToken<ApiJsonResult<CarNumberBean>>() {
        }.getType(), ConfigError.saveSelectedCarNo);
        return apiJsonResult;
    }

    /**
     * 查询当月任务内容
     *
     * @param user_id
     * @param year
     * @param mouth
     * @param facid
     * @param tokenCode
     * @return
     */
    public ApiJsonResult<WorkDetail> HttpReqForGetWork(String user_id, String year, String mouth, String facid, String tokenCode) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("userId", user_id));
        formparams.add(new BasicNameValuePair("year", year));
        formparams.add(new BasicNameValuePair("month", mouth));
        formparams.add(new BasicNameValuePair("facId", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        // The URL is the same appworkinfo endpoint getWorkEventData uses; here the request is told
        // apart by year and month fields instead of start and end.
        String url = getROOT() + "appworkinfo";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<WorkDetail>>() {
        }.getType(), null);
    }

    /**
     * 修改任务状态
     *
     * @param user_id
     * @param task_id
     * @param car_id
     * @param action
     * @param reason
     * @param facid
     * @return
     */
    public ApiJsonResult<TaskBean> changeTaskStatus(String user_id, String task_id, String car_id, String action, String reason, String facid, String tokenCode) {

        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        // This endpoint takes snake_case keys user_id, task_id and car_id, unlike userId
        // elsewhere.
        formparams.add(new BasicNameValuePair("user_id", user_id));
        formparams.add(new BasicNameValuePair("task_id", task_id));
        formparams.add(new BasicNameValuePair("car_id", car_id));
        formparams.add(new BasicNameValuePair("action", action));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        // A reason is attached only for action "7" or "6". For example, action "6" sends seven
        // fields including reason, while action "5" sends six and drops any reason passed in.
        // Calling equals on the literals means a null action adds no reason instead of throwing
        // here.
        if ("7".equals(action) || "6".equals(action)) {
            formparams.add(new BasicNameValuePair("reason", reason));
        }

        String url = getROOT() + "appwork";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        // The decoded payload is the TaskBean the server returns for the changed task;
        // ConfigError.ChangeTaskStatus is passed as the last argument.
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<TaskBean>>() {
        }.getType(), ConfigError.ChangeTaskStatus);
    }

    /**
     * 检查最新版本
     *
     * @param facid
     * @return
     */
    public ApiJsonResult<ApkBean> checkNewVersion(String facid, String tokenCode) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        // checknewversion is a separate endpoint from queryAppVersion; this one sends only facid
        // and tokenCode and decodes an ApkBean.
        String url = getROOT() + "checknewversion";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<ApkBean>>() {
        }.getType(), null);
    }

    /**
     * 提交案件照片
     *
     * @param file
     * @param case_number
     * @param facid
     * @param user_id
     * @return
     */
    public ApiJsonResult<Boolean> submitPhoto(String user_id, String facid, String tokenCode, String case_number, String picturetype, String picturedate, String file, String PhotoSubType) {

        // Multipart parts are used instead of NameValuePair so the image file can travel in the
        // same request as the text fields.
        final ArrayList<MultipartBody.Part> formparams = new ArrayList<>();

        // Each text part is created with a null media type and a null file name, so it is sent as
        // a plain form field.
        formparams.add(MultipartBody.Part.createFormData("userId", null, RequestBody.create(null, user_id)));
        formparams.add(MultipartBody.Part.createFormData("facId", null, RequestBody.create(null, facid)));
        formparams.add(MultipartBody.Part.createFormData("tokenCode", null, RequestBody.create(null, tokenCode)));
        formparams.add(MultipartBody.Part.createFormData("caseNumber", null, RequestBody.create(null, case_number)));
        formparams.add(MultipartBody.Part.createFormData("pictureType", null, RequestBody.create(null, picturetype)));
        formparams.add(MultipartBody.Part.createFormData("pictureDate", null, RequestBody.create(null, picturedate)));
        // The whole path string is used as the part's file name, and OkHttp's file body reads the
        // file contents when the request is written, not when the part is built.
        formparams.add(MultipartBody.Part.createFormData("file", file, RequestBody.create(MediaType.parse("image/png"), new File(file))));


        Log.e("user_id==>", user_id);
        Log.e("case_number==>", case_number);
        Log.e("picturetype==>", picturetype);
        Log.e("picturedate==>", picturedate);

        System.out.println("PhotoSubType2---" + PhotoSubType);
        // photoSubType is optional: with a null PhotoSubType the part is left out entirely, and
        // the request carries only the seven parts above.
        if (PhotoSubType != null) {
            formparams.add(MultipartBody.Part.createFormData("photoSubType", null, RequestBody.create(null, PhotoSubType)));
            Log.e("photoSubType==>", PhotoSubType);
            System.out.println("PhotoSubType3---" + PhotoSubType);
        }

        String url = getROOT() + "uploadCasePhoto";
        ApiJsonResult<Boolean> apiJsonResult;
        // Only the request is wrapped; the parts above are built before the try, so a failure
        // there still propagates to the caller.
        try {
            apiJsonResult = httpMultipartPost(url, formparams, new TypeToken<ApiJsonResult<Boolean>>() {
            }.getType(), null);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the multipart call is replaced by a result with code -1 and an
            // empty message, so callers must check the code rather than catch.
            apiJsonResult = new ApiJsonResult(-1, "");
        }

        return apiJsonResult;
    }

    /**
     * 获取案件公里数
     *
     * @param taskid
     * @param facid
     * @return
     */
    public ApiJsonResult<AskKmBean> getTaskKm(String taskid, String facid, String tokenCode) {
        List<NameValuePair> formparams = new ArrayList<>();
        // taskid is lowercase here, and the same three fields are sent by getCasePriceList.
        formparams.add(new BasicNameValuePair("taskid", taskid));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        String url = getROOT() + "gettaskkm";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<AskKmBean>>() {
        }.getType(), null);
    }

    /**
     * 获取案件施救信息
     *
     * @param taskid
     * @param facid
     * @param tokenCode
     * @return
     */
    public ApiJsonResult<CasePriceList> getCasePriceList(String taskid, String facid, String tokenCode) {
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("taskid", taskid));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        // Same form as getTaskKm, posted to a different endpoint and decoded as a CasePriceList.
        String url = getROOT() + "getCasePriceList";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<CasePriceList>>() {
        }.getType(), null);
    }

    /**
     * 上传公里数
     *
     * @param taskid  任务ID
     * @param gokm    出发时里程
     * @param workkm  任务完成时里程
     * @param backkm  如果往返，返回时里程
     * @param workNo  车辆编号
     * @param seritem 服务项目
     * @param facid
     * @return
     */
    public ApiJsonResult<ComTaskKmBean> comtaskkm(String taskid, String gokm, String workkm, String backkm, String workNo, String seritem, String casePriceListJson,  String facid, String tokenCode) {
        // All readings are passed as strings without parsing, so the format is up to the caller;
        // seritem is sent under roundStatus, and casePriceListJson must already be serialized JSON
        // text, since it goes in as a single form value.
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("taskid", taskid));
        formparams.add(new BasicNameValuePair("gokm", gokm));
        formparams.add(new BasicNameValuePair("workkm", workkm));
        formparams.add(new BasicNameValuePair("backkm", backkm));
        formparams.add(new BasicNameValuePair("workNo", workNo));
        formparams.add(new BasicNameValuePair("roundStatus", seritem));
        formparams.add(new BasicNameValuePair("casePriceListJson", casePriceListJson));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        String url = getROOT() + "comtaskkm";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<ComTaskKmBean>>() {
        }.getType(), null);
    }

    /**
     * 更新案件车牌号
     *
     * @param taskId    任务ID
     * @param facid
     * @param carNumber
     * @return
     */
    public ApiJsonResult<String> upCaseCarNumber(String taskId, String facid, String tokenCode, String carNumber, String pshortName) {
        // Along with the plate, pshortName is sent under the same name; the payload comes back as
        // a bare String.
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("taskid", taskId));
        formparams.add(new BasicNameValuePair("carNumber", carNumber));
        formparams.add(new BasicNameValuePair("pshortName", pshortName));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        String url = getROOT() + "upCaseCarNumber";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<String>>() {
        }.getType(), null);
    }

    /**
     * 更新车辆车架号
     *
     * @param taskId
     * @param frameNumber
     * @param facid
     * @return
     */
    public ApiJsonResult<String> upFrameNumber(String taskId, String frameNumber, String facid, String tokenCode) {
        // The frame number is forwarded as given under frameNumber, keyed to the task by taskid.
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("taskid", taskId));
        formparams.add(new BasicNameValuePair("frameNumber", frameNumber));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        String url = getROOT() + "upFrameNumber";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<String>>() {
        }.getType(), null);
    }


    /**
     * 提交录音文件
     *
     * @param user_id
     * @param facid
     * @param tokenCode
     * @param case_number
     * @param file
     * @param remark
     * @param recordDate
     * @return
     */
    public ApiJsonResult<Boolean> uploadCaseRecord(String user_id, String facid, String tokenCode, String case_number, String file, String remark, String recordDate) {
        // Some text parts here use the two-argument createFormData(name, value) form while facId
        // and tokenCode use explicit bodies with a null media type; both produce plain form
        // fields.
        final ArrayList<MultipartBody.Part> formparams = new ArrayList<>();
        formparams.add(MultipartBody.Part.createFormData("userId", user_id));
        formparams.add(MultipartBody.Part.createFormData("facId", null, RequestBody.create(null, facid)));
        formparams.add(MultipartBody.Part.createFormData("tokenCode", null, RequestBody.create(null, tokenCode)));
        formparams.add(MultipartBody.Part.createFormData("caseNumber", case_number));
        formparams.add(MultipartBody.Part.createFormData("recordDate", recordDate));
        formparams.add(MultipartBody.Part.createFormData("remark", remark));
        // The recording is sent with the media type declared here, and, as in submitPhoto, the
        // full path string doubles as the part's file name.
        formparams.add(MultipartBody.Part.createFormData("file", file, RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), new File(file))));

        String url = getROOT() + "uploadCaseRecord";
        // The parts are logged as JSON through the inherited gson instance rather than through
        // toString as the form-field methods do.
        logger.debug("http url:{},data:{}", url, gson.toJson(formparams));
        ApiJsonResult<Boolean> apiJsonResult;
        try {
            // Same fallback as submitPhoto: any exception from the request becomes a result with
            // code -1 and an empty message.
            apiJsonResult = httpMultipartPost(url, formparams, new TypeToken<ApiJsonResult<Boolean>>() {
            }.getType(), null);
        } catch (Exception e) {
            e.printStackTrace();
            apiJsonResult = new ApiJsonResult(-1, "");
        }
        return apiJsonResult;
    }

    /**
     * 获取系统公告，消息骨头
     *
     * @param facid
     * @param tokencode
     * @return
     */
    public ApiJsonResult<Map<String, List<NoticBean>>> getAppApiInfo(String facid, String tokencode) {
        // The payload decodes into a map from String keys to lists of NoticBean, so one call can
        // return several groups of entries.
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokencode));

        String url = getROOT() + "getAppApiInfo";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<Map<String, List<NoticBean>>>>() {
        }.getType(), null);
    }

    /**
     * 修改备注
     *
     * @param taskid
     * @param facid
     * @param remark
     * @return
     */
    public ApiJsonResult<String> modifyRemark(String taskid, String facid, String tokenCode, String remark) {
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("taskid", taskid));
        // The remark is sent as given, and the request goes to upCaseRemark, whose name differs
        // from this method's.
        formparams.add(new BasicNameValuePair("remark", remark));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        String url = getROOT() + "upCaseRemark";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<String>>() {
        }.getType(), null);
    }

    /**
     * Stores a customer's case number on a task, sending taskid, customerCaseNo, facid and
     * tokenCode to upCustomerCaseNo and returning the server's String payload.
     */
    public ApiJsonResult<String> upCustomerCaseNo(String taskid, String facid, String tokenCode, String customerCaseNo) {
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("taskid", taskid));
        formparams.add(new BasicNameValuePair("customerCaseNo", customerCaseNo));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        String url = getROOT() + "upCustomerCaseNo";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<String>>() {
        }.getType(), null);
    }

    /**
     * 检查apk新版本
     *
     * @param facid
     * @param tokenCode
     * @return
     */
    public ApiJsonResult<QueryAppVersionBean> queryAppVersion(String facid, String tokenCode) {
        List<NameValuePair> formparams = new ArrayList<>();
        // appType is fixed to driver here, so this call always asks about that app type regardless
        // of the caller.
        formparams.add(new BasicNameValuePair("appType", "driver"));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokenCode));

        String url = getROOT() + "queryAppVersion";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        ApiJsonResult<QueryAppVersionBean> apiJsonResult = httpPost(url, formparams, new TypeToken<ApiJsonResult<QueryAppVersionBean>>() {
        }.getType(), null);
        System.out.println("url----" + url);
        return apiJsonResult;
    }

    /***
     * 强制退出，移除当前用户与手机绑定
     * @param user_id
     * @param facid
     * @return
     */
    public ApiJsonResult<Object> appRemoveBinding(String user_id, String facid) {
        // Only userId and facid are sent, with no token field, and the payload is decoded loosely
        // as Object.
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("userId", user_id));
        formparams.add(new BasicNameValuePair("facid", facid));

        String url = getROOT() + "appRemoveBinding";
        logger.debug("http url:{},data:{}", url, "" + formparams);
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<Object>>() {
        }.getType(), null);
    }


    /***
     * 获取车辆照片列表 根据类别
     * @param customerId
     * @param photoType 照片类别
     * @param facid
     * @param tokencode
     * @return
     */
    public ApiJsonResult<CustomePhotoTypeList> getCustomerPhotoType(String customerId, String photoType, String facid, String tokencode) {
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("customerId", customerId));
        formparams.add(new BasicNameValuePair("photoType", photoType));
        formparams.add(new BasicNameValuePair("facid", facid));
        formparams.add(new BasicNameValuePair("tokenCode", tokencode));

        String url = getROOT() + "getCustomerPhotoType";
        // Fields are logged as JSON through gson instead of the list's toString.
        logger.debug("http url:{},data:{}", url, "" + gson.toJson(formparams));
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<CustomePhotoTypeList>>() {
        }.getType(), null);
    }

    /**
     * Reports a call time for a task by posting taskId, userId, callDate, tokenCode and facId,
     * with camel-case taskId and facId, to uploadCustomeLinkTime, and decodes the payload as
     * Object.
     */
    public ApiJsonResult<Object> uploadCustomeLinkTime(String taskId, String userId, String callDate, String tokencode, String facId) {
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("taskId", taskId));
        formparams.add(new BasicNameValuePair("userId", userId));
        formparams.add(new BasicNameValuePair("callDate", callDate));
        formparams.add(new BasicNameValuePair("tokenCode", tokencode));
        formparams.add(new BasicNameValuePair("facId", facId));

        String url = getROOT() + "uploadCustomeLinkTime";
        logger.debug("http url:{},data:{}", url, "" + gson.toJson(formparams));
        return httpPost(url, formparams, new TypeToken<ApiJsonResult<Object>>() {
        }.getType(), null);
    }

}
