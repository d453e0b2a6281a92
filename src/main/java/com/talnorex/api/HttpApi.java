/*
 * Sends form, multipart and GET requests synchronously through OkHttp and turns each JSON reply
 * into an ApiJsonResult of the caller's Type using Gson. Every public http method builds a Request
 * and hands it to the typed onResult. That method calls execute, parses the body, and can swap the
 * message for an entry from the caller's error table. Failed connections, non-2xx statuses and
 * unreadable bodies are returned as an ApiJsonResult with ERROR_CODE and a fixed message instead
 * of being thrown. All clients come from one static builder with 100 second timeouts.
 */
package com.talnorex.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnorex.entity.ApiJsonResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpApi extends BaseApi {
    public static Logger logger = LoggerFactory.getLogger("HttpApi");
    /**
     * The same date pattern is used both to parse replies and to re-serialize results for the
     * debug log.
     */
    public Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private static final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // 继承这个HttpAPI可以更方便请求
    protected final OkHttpClient mBuild = builder.build();
    private static final String CHARSET_NAME = "UTF-8";

    static {
        builder.connectTimeout(100, TimeUnit.SECONDS);
        builder.writeTimeout(100, TimeUnit.SECONDS);
        builder.readTimeout(100, TimeUnit.SECONDS);
    }

    public HttpApi(String ROOT, String ROOT_SAFE, String ROOT_APK) {
        super(ROOT, ROOT_SAFE, ROOT_APK);
    }

    /**
     * post方式请求服务器
     *
     * @param url
     * @param parameters
     */
    public <T> ApiJsonResult<T> httpMultipartPost(String url, List<MultipartBody.Part> parameters, Type type, Map<String, String> errorTable) throws Exception {
        // Parts are added in list order; an empty list makes OkHttp's build() throw, and that
        // exception reaches the caller through the throws clause because it happens outside
        // onResult's catch.
        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody.setType(MultipartBody.FORM);
        for (MultipartBody.Part s : parameters) {
            multipartBody.addPart(s);
        }
        Request request = new Request.Builder().url(url).post(multipartBody.build()).build();
        ApiJsonResult<T> Json = onResult(request, type, errorTable);
        String result = gson.toJson(Json);
        logger.debug("http url:{},data:{}", url, "" + result);
        return Json;
    }

    /**
     * post方式请求服务器
     *
     * @param url
     * @param parameters
     */
    public <T> ApiJsonResult<T> httpPost(String url, List<NameValuePair> parameters, Type type, Map<String, String> errorTable) {
        FormBody.Builder formBody = new FormBody.Builder();
        for (NameValuePair nameValuePair : parameters) {
            // Null values are sent as empty strings, so the field is still present in the body.
            formBody.add(nameValuePair.getName(), nameValuePair.getValue() == null ? "" : nameValuePair.getValue());
        }
        Request request = new Request.Builder().url(url).post(formBody.build()).build();
        ApiJsonResult<T> Json = onResult(request, type, errorTable);
        String result = gson.toJson(Json);
        Log.e("11======>", result + url);
        logger.debug("http url:{},data:{}", url, "" + result);
        return Json;
    }

    /**
     * post方式请求服务器
     *
     * @param url
     * @param parameters
     */
    public <T> ApiJsonResult<T> httpPost(String url, Map<String, String> parameters, Type type, Map<String, String> errorTable) {
        logger.info("环境url" + url);
        FormBody.Builder formBody = new FormBody.Builder();
        // Entries go out in the map's iteration order, and values are passed as they are, without
        // the empty-string substitution of the list overload.
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            formBody.add(parameter.getKey(), parameter.getValue());
        }
        Request request = new Request.Builder().url(url).post(formBody.build()).build();
        ApiJsonResult<T> Json = onResult(request, type, errorTable);
        String result = gson.toJson(Json);
        logger.debug("http url:{},data:{}", url, "" + result);
        return Json;
    }

    /**
     * get方式请求服务器
     *
     * @param
     */
    public <T> ApiJsonResult<T> httpGet(String url, Type type, Map<String, String> errorTable) {
        // Parameters must already be in the URL; attachHttpGetParams builds such a URL.
        Request request = new Request.Builder().url(url).get().build();
        ApiJsonResult<T> Json = onResult(request, type, errorTable);
        String result = gson.toJson(Json);
        logger.debug("http url:{},data:{}", url, "" + result);
        return Json;
    }


    //返回String
    private String onResult(Request request, Map<String, String> errorTable) {
        String Json = null;
        try {
            Response response = execute(request);
            if (response.isSuccessful()) {
                try {
                    Json = response.body().string();
                    Log.e("======>", Json);
                    System.out.println(request.url() + "<->" + Json);
                } catch (Exception e) {
                    Json = "数据解析错误，请联系管理员！";
                    e.printStackTrace();
                }
                return Json;
            } else {
                // Closing first frees the connection; code() still works because the status is
                // held on the Response object.
                response.close();
                switch (response.code()) {
                    case 404:
                        Log.e("=====>", "404,服务器没有此接口");
                        Json = "数据解析错误，请联系管理员！";
                        break;
                    case 408:
                        Log.e("=====>", "408,网络超时");
                        Json = "数据解析错误，请联系管理员！";
                        break;
                    case 500:
                        Log.e("=====>", "500,系统错误");
                        Json = "数据解析错误，请联系管理员！";
                        break;
                    default:
                        Json = "数据解析错误，请联系管理员！";
                        break;
                }
                return Json;
            }
        } catch (Exception e) {
            Json = "数据解析错误，请联系管理员！";
            e.printStackTrace();
        }
        return Json;
    }

    /**
     * Never throws. It always returns a result, either parsed from the body or built with
     * ERROR_CODE and a message that depends on the failure.
     */
    private <T> ApiJsonResult<T> onResult(Request request, Type type, Map<String, String> errorTable) {
        ApiJsonResult<T> json = null;
        try {
            Response response = execute(request);
            if (response.isSuccessful()) {
                String result = null;
                try {

                    result = response.body().string();
                    Log.e("======>", result);
                    System.out.println(request.url() + "<->" + result);
                    // An empty body parses to null, so the getResult call below fails and the
                    // catch turns it into ERROR_CODE.
                    json = gson.fromJson(result, type);

                    // With a table present and a result other than 1, the message is replaced by
                    // the table entry for that code. For example, result -3 looks up "-3". A code
                    // the table lacks sets the message to null, dropping the server's own text.
                    if (errorTable != null && json.getResult() != 1 || errorTable != null && json.getResult() != 1) {
                        String errorString = errorTable.get(String.valueOf(json.getResult()));
                        json.setMessage(errorString);
                        return json;
                    }
                    if (json.getMessage() != null) {
                        json.setMessage(json.getMessage());
                    }
                    return json;
                } catch (Exception e) {
                    // Parse or type errors end here, and control falls through to the final
                    // return.
                    json = new ApiJsonResult<>(ERROR_CODE, "数据解析错误，请联系管理员！");
                    e.printStackTrace();
                }
            } else {
                // 404 and 500 give the system-connection message and 408 the timeout message. Any
                // other status gives the network message, all with code -888.
                response.close();
                switch (response.code()) {
                    case 404:
                        Log.e("<->", "404,服务器没有此接口");
                        json = new ApiJsonResult<>(ERROR_CODE, "系统连接异常，请联系管理员!");
                        break;
                    case 408:
                        Log.e("=====>", "408,网络超时");
                        json = new ApiJsonResult<>(ERROR_CODE, "网络超时,稍后重试!");
                        break;
                    case 500:
                        Log.e("=====>", "500,系统错误");
                        json = new ApiJsonResult<>(ERROR_CODE, "系统连接异常，请联系管理员!");
                        break;
                    default:
                        json = new ApiJsonResult<>(ERROR_CODE, "网络连接异常，稍后重试!");
                        break;
                }
            }
        } catch (Exception e) {
            // Covers failures inside execute, such as a refused connection or a read past the 100
            // second timeout.
            json = new ApiJsonResult<>(ERROR_CODE, "系统连接异常，请联系管理员!");
            e.printStackTrace();
        }
        return json;
    }


    /**
     * 获取泛型的class对象
     *
     * @param clazz
     * @param index 泛型声明的位置
     * @return
     * @throws IndexOutOfBoundsException
     */
    public static Class getSuperClassGenricType(final Class clazz, final int index)
            throws IndexOutOfBoundsException {
        // Reads the index-th type argument of the class's direct generic superclass. For class A
        // extends B<String, Integer>, index 1 gives Integer.class. A raw superclass, an
        // out-of-range index, or an argument that is not a plain Class (a type variable or
        // List<String>) gives Object.class instead of throwing.
        Type genType = clazz.getGenericSuperclass();
        if (!(genType instanceof ParameterizedType)) {
            return Object.class;
        }
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        if (index >= params.length || index < 0) {
            return Object.class;
        }
        if (!(params[index] instanceof Class)) {
            return Object.class;
        }
        return (Class) params[index];
    }

    public Response execute(Request request) throws Exception {
        // header() replaces any User-Agent already set, while Accept is appended. A new client is
        // built from the shared builder on every call. The call blocks, and Android rejects it on
        // the main thread.
        Request tmpRequest = request.newBuilder().header("User-Agent", "OkHttp Headers.java").addHeader("Accept", "application/json; q=0.5")
                .build();
        return builder.build().newCall(tmpRequest).execute();
    }

    /**
     * 使用 new 方式扩张
     *
     * @param request
     * @param responseCallback
     */
    public void enqueue(Request request, Callback responseCallback) {
        // Unlike execute, User-Agent is appended, so a request that already had one sends two. The
        // callback runs on OkHttp's dispatcher thread, using this instance's client.
        Request tmpRequest = request.newBuilder().headers(request.headers()).addHeader("User-Agent", "OkHttp Headers.java").addHeader("Accept", "application/json; q=0.5")
                .build();

        mBuild.newCall(tmpRequest).enqueue(responseCallback);
    }

    public Map<String, String> getMap(List<NameValuePair> parameters) {
        // Repeated names keep only the last value: [a=1, a=2] gives {a=2}.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < parameters.size(); i++) {
            map.put(parameters.get(i).getName(), parameters.get(i).getValue());
        }
        return map;
    }

    public String attachHttpGetParams(String url, List<NameValuePair> parameters) {
        // The "?" is added even for an empty list, giving "url?".
        return url + "?" + formatParams(parameters);
    }

    private String formatParams(List<NameValuePair> parameters) {
        // Form-encodes each pair and joins the pairs with "&": [a=1, b=x y] gives "a=1&b=x+y"; a
        // null value writes the name alone.
        return (URLEncodedUtils.format(parameters, CHARSET_NAME));
    }
}
