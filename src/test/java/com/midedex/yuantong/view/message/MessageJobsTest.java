package com.midedex.yuantong.view.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.view.task.detail.TaskDetailActivity;
import com.talnorex.entity.TaskBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message list of the side menu from the app's start: pages of fifteen with load more, and a
 * message about a task opening that task's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @Before
    public void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void messagesPageAndOneAboutATaskOpensItsDetail() throws Exception {
        // Thirteen time-out messages on top of the three seeded: sixteen, two pages.
        for (int i = 0; i < 13; i++) {
            AppDriver.dispatch("timeoutTask?taskId=1002");
        }
        RecyclerView list = openMessages(AppDriver.loginToMain());
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 16, 20000);
        assertEquals("任务TN1002已超时，请尽快处理", text(row(list, 0), R.id.item_message_content));
        assertEquals("TN1002", text(row(list, 0), R.id.item_message_task_number));
        View footer = row(list, 15);
        assertEquals("点击加载更多数据", text(footer, R.id.item_list_footer_more));

        footer.findViewById(R.id.item_list_footer_more).performClick();
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 17, 20000);
        assertEquals("任务TN1006已被客户取消", text(row(list, 15), R.id.item_message_content));
        assertEquals("已加载完所有数据", text(row(list, 16), R.id.item_list_footer_more));

        // The message about TN1004 opens that task's detail.
        assertEquals("TN1004", text(row(list, 14), R.id.item_message_task_number));
        row(list, 14).performClick();
        Intent detail = AppDriver.nextStarted(20000);
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("TN1004", ((TaskBean) detail.getSerializableExtra("task")).getTaskNumber());
    }

    private static RecyclerView openMessages(MainActivity main) {
        AppDriver.idle(2000);
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // the notice board of the start
        }
        main.showMenu();
        main.findViewById(R.id.home_menu_message_layout).performClick();
        return (RecyclerView) main.findViewById(R.id.contents).findViewById(R.id.recyclerview);
    }

    /** The row at the position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
