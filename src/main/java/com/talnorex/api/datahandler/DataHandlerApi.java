/*
 * Builds one ordinary-data manager, one safety-data manager and one upload-state package, and
 * keeps them for the life of this object. The constructor creates all three at once. Each getter
 * returns that same instance on every call, so all callers share one set of managers and one
 * upload state.
 */
package com.talnorex.api.datahandler;

import com.talnorex.api.entity.AppDataPackage;
import com.talnorex.api.mgr.AppApiMgr;
import com.talnorex.api.mgr.SafeApiMgr;

/**
 * 主要的数据处理接口
 *
 */
public class DataHandlerApi {

    private AppApiMgr appApiSer;    // 普通数据处理服务
    private AppDataPackage appDataPackage;  // 拖挂车数据包
    private SafeApiMgr safeApiMgr;  // 安全数据处理服务

    /**
     * @desc 数据处理，初始化。
     * @param root  拖挂车数据根目录。
     * @param root_safe 拖挂车安全数据根目录。
     * @param root_apk app更新程序根目录。
     */
    public DataHandlerApi(String root, String root_safe, String root_apk) {
        initDataHandlerApi(root, root_safe, root_apk);
    }

    private void initDataHandlerApi(String root, String root_safe, String root_apk) {
        // Both managers get the same three root directories, in the same order as the constructor
        // received them.
        appApiSer = new AppApiMgr(root, root_safe, root_apk);
        safeApiMgr = new SafeApiMgr(root, root_safe, root_apk);
        // The package starts empty: every upload flag false and no path model.
        appDataPackage = new AppDataPackage();
    }

    /**
     * @return 获取行车数据处理接口。
     */
    public AppApiMgr getAppApiSer() { return appApiSer; }

    /**
     * @return 获取安全数据处理接口。
     */
    public SafeApiMgr getSafeApiMgr() { return safeApiMgr; }

    /**
     * @return 获取拖挂车数据包（管理各类数据的上传状态及路径）。
     */
    public AppDataPackage getAppDataPackage() { return appDataPackage; }

}
