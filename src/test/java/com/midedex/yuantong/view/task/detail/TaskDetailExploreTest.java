package com.midedex.yuantong.view.task.detail;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailExploreTest {

    @Before
    public void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        ViewGroup ing = main.findViewById(R.id.home_list_ing_layout);
        RecyclerView list = (RecyclerView) ing.findViewById(R.id.recyclerview);
        View[] item = new View[1];
        AppDriver.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView sn = list.getChildAt(i).findViewById(R.id.item_task_serial_number);
                if (sn != null && "SN1002".contentEquals(sn.getText())) {
                    item[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 20000);
        item[0].performClick();
        TaskDetailActivity detail = AppDriver.follow(TaskDetailActivity.class, 10000);
        AppDriver.idleUntil(() -> "开始".contentEquals(((TextView) detail.findViewById(R.id.task_detail_agree)).getText()), 20000);
        AppDriver.idle(1000);
        dump(detail.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        String id = "";
        if (v.getId() > 0) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = "#" + v.getId();
            }
        }
        System.out.println("EXPLORE " + indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
