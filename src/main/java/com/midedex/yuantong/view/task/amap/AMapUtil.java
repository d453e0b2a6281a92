package com.midedex.yuantong.view.task.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.midedex.yuantong.view.task.detail.opt.TaskPhotoActivity;

/**
 * Conversions between the map's and the search service's point types.
 */
public class AMapUtil {

    /**
     * 点转化; the conversion itself is TaskPhotoActivity.convertToLatLonPoint, kept in one place.
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        return TaskPhotoActivity.convertToLatLonPoint(latlon);
    }
}
