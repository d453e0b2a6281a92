/*
 * Persists the signed-in user and the saved logins as Gson JSON text in Android SharedPreferences.
 * The user is one JSON value under "userinfo", while each saved login is its own entry keyed by
 * user name, so the login file is read whole with getAll() and decoded value by value.
 * setLoginList depends on getLoginList to rewrite each earlier login with its default flag cleared
 * before adding the new one, all in one commit.
 */
package com.talnorex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnorex.entity.LoginBean;
import com.talnorex.entity.UserBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * Every read and write here goes to one of two preference files: "com_talnorex_driver_user" holds
 * the current user and "com_talnorex_driver_login" holds the saved logins.
 */
public class UserInfoPreferences extends BasePreferences {

    /**
     * 获取用户信息
     *
     * @param context context
     **/
    public static UserBean getmUserInfo(Context context) {
        SharedPreferences share = context.getSharedPreferences(
                "com_talnorex_driver_user", Context.MODE_PRIVATE);
        String userinfo = share.getString("userinfo", "");
        // A missing key yields the "" default and a whitespace-only value counts as empty, so both
        // return null without reaching Gson.
        if ("".equals(userinfo.trim())) {
            return null;
        }
        return new Gson().fromJson(userinfo,
                new TypeToken<UserBean>() {
                }.getType());
    }

    /**
     * 存储用户信息
     **/
    public static void setmUserInfo(Context context, UserBean mUserInfo) {
        SharedPreferences share = context.getSharedPreferences(
                "com_talnorex_driver_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Gson writes a null user as the JSON text null, which getmUserInfo later decodes back to
        // null.
        edit.putString("userinfo", new Gson().toJson(mUserInfo));
        edit.commit();
    }

    /**
     * 删除用户信息
     **/
    public static void delmUserInfo(Context context) {
        SharedPreferences share = context.getSharedPreferences(
                "com_talnorex_driver_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Only the current user is removed; the saved logins in the other preference file stay.
        edit.remove("userinfo");
        edit.commit();
    }

    /**
     * 获取已经登录过的用户信息列表
     * @param context  context
     */
    public static ArrayList<LoginBean> getLoginList(Context context) {
        ArrayList<LoginBean> list = new ArrayList<>();
        SharedPreferences share = context.getSharedPreferences(
                "com_talnorex_driver_login", Context.MODE_PRIVATE);
        // The cast assumes every entry in the login file holds a JSON string; the keys are ignored
        // when decoding.
        Map<String, String> data = (Map<String, String>) share.getAll();
        if (data != null && data.size() > 0) {
            for (String json : data.values()) {
                list.add(new Gson().fromJson(json, LoginBean.class));
            }
        }
        return list;
    }

    /**
     * 存入登录的用户信息，并取消其他已登录用户的默认状态
     * @param context context
     */
    public static void setLoginList(Context context, LoginBean loginBean) {
        SharedPreferences share = context.getSharedPreferences(
                "com_talnorex_driver_login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        try {
            // Puts made on this editor are not visible until commit, so the list reflects what was
            // stored before this call.
            ArrayList<LoginBean> list = getLoginList(context);
            for (LoginBean temlogin : list) {
                temlogin.setDefault(false);
                edit.putString(temlogin.getUserName(),
                        new Gson().toJson(temlogin));
            }
            // Written after the loop, so a new login sharing a user name with a stored one
            // replaces its cleared copy and keeps the default flag it was passed with.
            edit.putString(loginBean.getUserName(),
                    new Gson().toJson(loginBean));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Committing in finally stores whatever puts were made before an exception, so a
            // failure partway can leave earlier logins cleared while the new one is unsaved.
            edit.commit();
        }
    }
}
