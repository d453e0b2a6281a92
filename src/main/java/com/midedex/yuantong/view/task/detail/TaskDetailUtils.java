/*
 * Groups the two option keys, detial and mapView, as string constants in a nested holder class.
 */
package com.midedex.yuantong.view.task.detail;

public class TaskDetailUtils {

    public final static class topRightOpt{
        //详情
        public final static String detial="detial";
        //地图
        public final static String mapView = "mapView";
    }
}
