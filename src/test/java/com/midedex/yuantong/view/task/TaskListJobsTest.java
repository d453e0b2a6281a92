package com.midedex.yuantong.view.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.service.MainService;
import com.talnorex.preferences.TaskPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The task lists of the main screen from the app's start: in progress (cards, badge, pull to
 * refresh, refresh on the task broadcasts) and finished (paged with load more).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListJobsTest {

    private ServiceController<MainService> service;

    @Before
    public void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        AppDriver.stopServer();
    }

    @Test
    public void inProgressListShowsCardsBadgeAndRefreshes() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        service = AppDriver.service(MainService.class, 10000);
        AppDriver.idleUntil(() -> online("101"), 20000);
        RecyclerView list = list(main, R.id.home_list_ing_layout);
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 4, 20000);

        // Newest first: the new task (priority 4, "客"), one accepted, one talking to the client.
        View first = card(list, 0);
        assertEquals("SN1001", text(first, R.id.item_task_serial_number));
        assertEquals("客", text(first, R.id.item_task_priority));
        assertEquals("已派遣", text(first, R.id.item_task_current_state));
        assertEquals("5分钟前", text(first, R.id.item_task_create_time));
        View third = card(list, 2);
        assertEquals("SN1003", text(third, R.id.item_task_serial_number));
        assertEquals("沟通中", text(third, R.id.item_task_current_state));
        assertEquals(R.drawable.dida_fadcdc_dian, image(third, R.id.task_arrive));
        assertEquals(R.drawable.zuoye_hui, image(third, R.id.task_work));
        // Only tasks under way (states 2-4) are kept as the tasks in progress.
        Map<String, String> ing = TaskPreferences.getIngTask_map(main);
        assertEquals(1, ing.size());
        assertEquals("1003#3", ing.get("1003"));

        // One new task: the badge in the title bar, on the tab and in the menu.
        assertEquals("1", text(main.findViewById(R.id.contents), R.id.home_content_task_num));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tasklist_news).getVisibility());
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.home_menu_task_number));

        // An edit reaches the list on a pull to refresh.
        AppDriver.dispatch("editTask?taskId=1002&remark=Bring-a-jack");
        AppDriver.idle(2000);
        assertEquals("无", text(card(list, 1), R.id.item_task_remark));
        pull((SwipeRefreshLayout) list.getParent());
        AppDriver.idleUntil(() -> "Bring-a-jack".equals(text(card(list, 1), R.id.item_task_remark)), 20000);

        // A new task pushed by the dispatcher reloads the list and raises the badge.
        AppDriver.dispatch("newTask?carId=201&priorityLevel=3");
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 5, 20000);
        assertEquals("SN2000", text(card(list, 0), R.id.item_task_serial_number));
        assertEquals("急", text(card(list, 0), R.id.item_task_priority));
        AppDriver.idleUntil(() -> "2".equals(text(main.findViewById(R.id.contents), R.id.home_content_task_num)), 10000);
    }

    @Test
    public void newTaskBadgeShowsNAbove99AndGoesAtZero() throws Exception {
        // A hundred new tasks: the menu shows "N", the title bar the count.
        for (int i = 0; i < 99; i++) {
            AppDriver.dispatch("newTask?carId=201");
        }
        MainActivity main = AppDriver.loginToMain();
        RecyclerView list = list(main, R.id.home_list_ing_layout);
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 103, 20000);
        assertEquals("N", text(main.getWindow().getDecorView(), R.id.home_menu_task_number));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_menu_task_number_layout).getVisibility());
        assertEquals("100", text(main.findViewById(R.id.contents), R.id.home_content_task_num));

        // All refused: with no new task left the badges go.
        AppDriver.dispatch("changeTask?taskId=1001&state=6");
        for (int id = 2000; id < 2099; id++) {
            AppDriver.dispatch("changeTask?taskId=" + id + "&state=6");
        }
        pull((SwipeRefreshLayout) list.getParent());
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 3, 20000);
        assertEquals(View.GONE, main.findViewById(R.id.home_menu_task_number_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.contents).findViewById(R.id.home_content_task_num).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tasklist_news).getVisibility());
    }

    @Test
    public void finishedListLoadsMorePages() throws Exception {
        // Three more finished tasks: seven in all, two pages of four.
        for (String id : new String[]{"1001", "1002", "1003"}) {
            AppDriver.dispatch("changeTask?taskId=" + id + "&state=5");
        }
        MainActivity main = AppDriver.loginToMain();
        main.findViewById(R.id.tasklist_end).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_list_end_layout).getVisibility());
        RecyclerView list = list(main, R.id.home_list_end_layout);
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 5, 20000);
        assertEquals("SN1001", text(card(list, 0), R.id.item_task_serial_number));
        assertEquals("已完成", text(card(list, 0), R.id.item_task_current_state));
        View footer = card(list, 4);
        assertEquals("点击加载更多数据", text(footer, R.id.item_list_footer_more));

        footer.findViewById(R.id.item_list_footer_more).performClick();
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 8, 20000);
        assertEquals("SN1007", text(card(list, 6), R.id.item_task_serial_number));
        assertEquals("已加载完所有数据", text(card(list, 7), R.id.item_list_footer_more));
        assertFalse(card(list, 7).findViewById(R.id.item_list_footer_more).hasOnClickListeners());
    }

    private static boolean online(String userId) {
        try {
            return AppDriver.dispatch("state").getAsJsonObject("data").getAsJsonArray("online").toString().contains(userId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static RecyclerView list(MainActivity main, int layout) {
        return (RecyclerView) main.findViewById(layout).findViewById(R.id.recyclerview);
    }

    /** The card at the position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View card(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger drawn down the list from its top. */
    private static void pull(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
        // Robolectric steps the spinner's animation through the looper but leaves out the view's
        // own onAnimationEnd, which a device's drawing calls on the last frame and where the
        // spinner starts the refresh.
        View circle = layout.getChildAt(layout.getChildAt(0) instanceof RecyclerView ? 1 : 0);
        AppDriver.idleUntil(() -> circle.getAnimation() == null, 5000);
        try {
            Method end = circle.getClass().getMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(circle);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
