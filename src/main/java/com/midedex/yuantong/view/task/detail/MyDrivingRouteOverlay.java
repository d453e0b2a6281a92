/*
 * Draws a truck route on an AMap through DrivingRouteOverlay and chooses the start and end marker
 * icons from the task's current state combined with VerifyUtils.isDesService on its point count.
 * Each icon override reads the task again when the overlay asks for it, so it reflects the state
 * at that moment. Every other override only delegates to the parent, leaving route drawing,
 * colors, bounds and map add or remove unchanged.
 */
package com.midedex.yuantong.view.task.detail;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.TruckPath;
import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.VerifyUtils;
import com.midedex.yuantong.view.task.amap.DrivingRouteOverlay;
import com.talnorex.entity.TaskBean;

public class MyDrivingRouteOverlay extends DrivingRouteOverlay {

    private Context context;
    private TaskBean task;

    public MyDrivingRouteOverlay(Context context, TaskBean task, AMap aMap, TruckPath drivePath,
                                 LatLonPoint start, LatLonPoint end) {
        // Route geometry goes to the parent; the task is kept for the marker icon overrides below.
        super(context, aMap, drivePath, start, end, null);
        this.context = context;
        this.task = task;
    }

    @Override
    protected int getDriveColor() {
        return super.getDriveColor();
    }

    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
        // getCurrent_state must be a decimal integer string; Integer.parseInt throws
        // NumberFormatException for null or non-numeric text, which aborts the marker lookup.
        int stats = Integer.parseInt(task.getCurrent_state());
        BitmapDescriptor bitmapDescriptor;
        // States 0 to 2 always use icon_strat; states 3 and 4 switch icons only when isDesService
        // returns true for the point count; any other number, such as 7, keeps the parent's start
        // icon.
        switch (stats) {
            case 0:
            case 1:
            case 2:
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_strat);
                break;
            case 3:
                // With isDesService true, state 3 gives icon_fault at the start while state 4
                // gives icdefuat, so the two states differ only in this branch.
                if (VerifyUtils.isDesService(task.getPointCount())) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_fault);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_strat);
                }
                break;
            case 4:
                if (VerifyUtils.isDesService(task.getPointCount())) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icdefuat);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_strat);
                }
                break;
            default:
                bitmapDescriptor = super.getStartBitmapDescriptor();
                break;
        }
        return bitmapDescriptor;
    }

    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
        int stats = Integer.parseInt(task.getCurrent_state());
        BitmapDescriptor bitmapDescriptor;
        // States 0, 1, 3 and 4 show icon_des when isDesService is true and icon_fault otherwise,
        // state 2 always shows icon_fault, and unknown states such as 5 get icon_des instead of
        // the parent's end icon.
        switch (stats) {
            case 0:
                if (VerifyUtils.isDesService(task.getPointCount())) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_des);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_fault);
                }
                break;
            case 3:
                if (VerifyUtils.isDesService(task.getPointCount())) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_des);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_fault);
                }
                break;
            case 4:
                if (VerifyUtils.isDesService(task.getPointCount())) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_des);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_fault);
                }
                break;
            // State 2 skips the isDesService check, so even a task for which it returns true ends
            // on icon_fault.
            case 2:
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_fault);
                break;
            case 1:
                if (VerifyUtils.isDesService(task.getPointCount())) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_des);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_fault);
                }

                break;
            default:
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_des);
                break;
        }
        return bitmapDescriptor;
    }

    @Override
    protected BitmapDescriptor getBusBitmapDescriptor() {
        return super.getBusBitmapDescriptor();
    }

    @Override
    protected BitmapDescriptor getWalkBitmapDescriptor() {
        return super.getWalkBitmapDescriptor();
    }

    @Override
    protected BitmapDescriptor getDriveBitmapDescriptor() {
        return super.getDriveBitmapDescriptor();
    }

    @Override
    protected void addStartAndEndMarker() {
        super.addStartAndEndMarker();
    }

    @Override
    public void zoomToSpan() {
        super.zoomToSpan();
    }

    @Override
    public void setNodeIconVisibility(boolean visible) {
        super.setNodeIconVisibility(visible);
    }

    @Override
    protected int getWalkColor() {
        return super.getWalkColor();
    }

    @Override
    protected int getBusColor() {
        return super.getBusColor();
    }

    @Override
    public void addToMap() {
        super.addToMap();
    }

    @Override
    protected LatLngBounds getLatLngBounds() {
        return super.getLatLngBounds();
    }

    @Override
    public void setThroughPointIconVisibility(boolean b) {
        super.setThroughPointIconVisibility(b);
    }

    @Override
    public void removeFromMap() {
        super.removeFromMap();
    }
}
