/*
 * Wraps the HTTP endpoints that live under the safe root URL and returns each server reply as a
 * parsed ApiJsonResult. Each method builds either a form field list or a multipart part list,
 * appends a fixed endpoint name to getROOT_SAFE(), and posts through the inherited httpPost or
 * httpMultipartPost. The URL is plain string concatenation, so the ROOT_SAFE value given to the
 * constructor must already end where an endpoint name can be appended directly. The three photo
 * uploads catch any exception from the post and return a code of -1 instead. The form posts let
 * exceptions reach the caller.
 */
package com.talnorex.api.mgr;

import com.google.gson.reflect.TypeToken;
import com.talnorex.api.HttpApi;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.safe.PremiumsBean;
import com.talnorex.entity.safe.SafeIdCardTypeBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SafeApiMgr extends HttpApi {

    /**
     * Passes all three root URLs to HttpApi, but the methods in this class only build URLs from
     * getROOT_SAFE().
     */
    public SafeApiMgr(String ROOT, String ROOT_SAFE, String ROOT_APK) {
        super(ROOT, ROOT_SAFE, ROOT_APK);
    }

    /**
     * Sends one form field, safedata, holding safePiccInfoMode as given. The reply is parsed as a
     * raw ApiJsonResult with no typed data.
     */
    public ApiJsonResult submitSafe( final String tokenCode, final String facid,final String safePiccInfoMode){
        List<NameValuePair> nvlist = new ArrayList<>();
        nvlist.add(new BasicNameValuePair("safedata", safePiccInfoMode));
        String url = getROOT_SAFE() + "postNewSafePiccInfo";
        // The anonymous TypeToken subclass keeps the full generic type at runtime, which erasure
        // would otherwise drop, so Gson knows what to build from the JSON.
        ApiJsonResult response = httpPost(url, nvlist, new TypeToken<ApiJsonResult>(){}.getType(),null);
        return response;
    }

    /**
     * Posts tokenCode, facid and case_number under snake_case and lower-case keys. The reply's
     * data is parsed as a PremiumsBean.
     */
    public ApiJsonResult<PremiumsBean> getSafePiccInfoPremiums(final String tokenCode, final String facid, final String case_number){
        List<NameValuePair> nvlist = new ArrayList<>();
        nvlist.add(new BasicNameValuePair("tokenCode",tokenCode));
        nvlist.add(new BasicNameValuePair("facid", facid));
        nvlist.add(new BasicNameValuePair("case_number", case_number));
        String url = getROOT_SAFE() + "getSafePiccInfoPremiums";
        ApiJsonResult<PremiumsBean> response = httpPost(url, nvlist, new TypeToken<ApiJsonResult<PremiumsBean>>(){}.getType(),null);
        return response;
    }

    /**
     * Uses the camelCase keys facId and caseNumber plus claimsStatus, posts to the endpoint named
     * finsh, and expects a String as the reply data.
     */
    public ApiJsonResult<String> postSafeArrival(final String tokenCode, final String facid, final String case_number, final String claimsStatus){
        List<NameValuePair> nvlist = new ArrayList<>();
        nvlist.add(new BasicNameValuePair("facId", facid));
        nvlist.add(new BasicNameValuePair("caseNumber", case_number));
        nvlist.add(new BasicNameValuePair("claimsStatus",claimsStatus));
        String url = getROOT_SAFE() + "finsh";
        ApiJsonResult<String> response = httpPost(url, nvlist, new TypeToken<ApiJsonResult<String>>(){}.getType(),null);
        return response;
    }

    /**
     * Posts an empty field list, so the server gets no parameters. The reply's data is parsed as a
     * list of SafeIdCardTypeBean.
     */
    public ApiJsonResult<List<SafeIdCardTypeBean>> getArrivalPhotoType(){
        List<NameValuePair> nvList = new ArrayList<>();
        String url = getROOT_SAFE() + "getArrivalPhotoType";
        ApiJsonResult<List<SafeIdCardTypeBean>> response = httpPost(url, nvList, new TypeToken<ApiJsonResult<List<SafeIdCardTypeBean>>>(){}.getType(),null);
        return response;
    }

    /**
     * Works the same way as getArrivalPhotoType, with an empty body and a list reply, but targets
     * the policy-holder photo type endpoint.
     */
    public ApiJsonResult<List<SafeIdCardTypeBean>> getPolicyHoldersPhotoType(){
        List<NameValuePair> nvList = new ArrayList<>();
        String url = getROOT_SAFE() + "getPolicyHoldersPhotoType";
        ApiJsonResult<List<SafeIdCardTypeBean>> response = httpPost(url, nvList, new TypeToken<ApiJsonResult<List<SafeIdCardTypeBean>>>(){}.getType(),null);
        return response;
    }

    /**
     * Posts an empty field list to the before-trailer photo type endpoint and parses a list of
     * SafeIdCardTypeBean.
     */
    public ApiJsonResult<List<SafeIdCardTypeBean>> getBeforeTrailerPhotoType(final String tokenCode, final String facid){
        List<NameValuePair> nvList = new ArrayList<>();
        String url = getROOT_SAFE() + "getBeforeTrailerPhotoType";
        ApiJsonResult<List<SafeIdCardTypeBean>> response = httpPost(url, nvList, new TypeToken<ApiJsonResult<List<SafeIdCardTypeBean>>>(){}.getType(),null);
        return response;
    }

    /**
     * Builds a multipart upload in which each text field becomes its own part and the photo is the
     * last part. file is a local path that is used both to open the file and as the part's
     * filename. The photo is always labelled image/png.
     */
    public ApiJsonResult<Object> uploadArrivalPhoto(final String user_id, final String case_number, final String picturetype,
                                         final String picturedate, final String file) {
        List<MultipartBody.Part> nvpart = new ArrayList<>();
        nvpart.add(MultipartBody.Part.createFormData("user_id",null,RequestBody.create(null, user_id)));
        nvpart.add(MultipartBody.Part.createFormData("case_number",null,RequestBody.create(null, case_number)));
        // picturetype is the only optional field: when it is null the part is left out entirely
        // rather than sent empty.
        if(picturetype != null)
            nvpart.add(MultipartBody.Part.createFormData("picturetype",null,RequestBody.create(null, picturetype)));
        nvpart.add(MultipartBody.Part.createFormData("picturedate",null,RequestBody.create(null, picturedate)));
        // The whole path string, directory included, becomes the filename in the part header, for
        // example a file at /sdcard/a.png is sent with that full name.
        nvpart.add(MultipartBody.Part.createFormData("file", file, RequestBody.create(MediaType.parse("image/png"), new File(file))));
        String url = getROOT_SAFE() + "uploadArrivalPhoto";
        ApiJsonResult<Object> response;
        try {
            response = httpMultipartPost(url, nvpart, new TypeToken<ApiJsonResult<Object>>() {
            }.getType(), null);
        }catch (Exception e){
            e.printStackTrace();
            // Any failure, whether building the request or posting it, becomes code -1 with an
            // empty message, so callers check the code rather than catching.
            response = new ApiJsonResult<>(-1, "");
        }

        return response;
    }

    /**
     * Same multipart shape as uploadArrivalPhoto but with camelCase keys, extra tokenCode, facId,
     * name and phone parts, and the picturedate argument sent under the key photoNumber.
     */
    public ApiJsonResult<Object> uploadPolicyHoldersPhoto(final String tokenCode, final String facid, final String user_id,final String case_number,
                                         final String picturetype,final String picturedate, final String name, final String phone, final String file) {
        List<MultipartBody.Part> nvpart = new ArrayList<>();
        nvpart.add(MultipartBody.Part.createFormData("tokenCode",null,RequestBody.create(null, tokenCode)));
        nvpart.add(MultipartBody.Part.createFormData("facId",null,RequestBody.create(null, facid)));
        nvpart.add(MultipartBody.Part.createFormData("userId",null,RequestBody.create(null, user_id)));
        nvpart.add(MultipartBody.Part.createFormData("caseNumber",null,RequestBody.create(null, case_number)));
        if(picturetype != null)
            nvpart.add(MultipartBody.Part.createFormData("pictureType",null,RequestBody.create(null, picturetype)));
        nvpart.add(MultipartBody.Part.createFormData("photoNumber",null,RequestBody.create(null, picturedate)));
        nvpart.add(MultipartBody.Part.createFormData("name",null,RequestBody.create(null, name)));
        nvpart.add(MultipartBody.Part.createFormData("phone",null,RequestBody.create(null, phone)));
        nvpart.add(MultipartBody.Part.createFormData("file", file, RequestBody.create(MediaType.parse("image/png"), new File(file))));
        String url = getROOT_SAFE() + "uploadPolicyHoldersPhoto";
        // Logs the URL and the part list's string form before sending. The file itself is not read
        // here.
        logger.debug("http url:{},data:{}", url, "" + nvpart);
        ApiJsonResult<Object> response;
        try {
            response = httpMultipartPost(url, nvpart, new TypeToken<ApiJsonResult<Object>>() {
            }.getType(), null);

        }catch (Exception e){
            e.printStackTrace();
            response = new ApiJsonResult<>(-1, "");
        }
        return response;
    }

    /**
     * Same as uploadPolicyHoldersPhoto without the name and phone parts. picturedate is again sent
     * as photoNumber.
     */
    public ApiJsonResult<Object> uploadBeforeTrailerPhoto(final String tokenCode, final String facid, final String user_id,final String case_number,
                                         final String picturetype,final String picturedate, final String file) {

        List<MultipartBody.Part> nvpart = new ArrayList<>();
        nvpart.add(MultipartBody.Part.createFormData("tokenCode",null,RequestBody.create(null, tokenCode)));
        nvpart.add(MultipartBody.Part.createFormData("facId",null,RequestBody.create(null, facid)));
        nvpart.add(MultipartBody.Part.createFormData("userId",null,RequestBody.create(null, user_id)));
        nvpart.add(MultipartBody.Part.createFormData("caseNumber",null,RequestBody.create(null, case_number)));
        if(picturetype != null)
            nvpart.add(MultipartBody.Part.createFormData("pictureType",null,RequestBody.create(null, picturetype)));
        nvpart.add(MultipartBody.Part.createFormData("photoNumber",null,RequestBody.create(null, picturedate)));
        nvpart.add(MultipartBody.Part.createFormData("file", file, RequestBody.create(MediaType.parse("image/png"), new File(file))));
        String url = getROOT_SAFE() + "uploadBeforeTrailerPhoto";
        ApiJsonResult<Object> response;
        try {
            response = httpMultipartPost(url, nvpart, new TypeToken<ApiJsonResult<Object>>() {
            }.getType(), null);
        }catch (Exception e){
            e.printStackTrace();
            response = new ApiJsonResult<>(-1, "");
        }

        return response;
    }
}
