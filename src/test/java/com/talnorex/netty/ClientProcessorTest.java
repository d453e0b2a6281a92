package com.talnorex.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonObject;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.netty.Client;
import com.midedex.yuantong.netty.DataHandler;
import com.talnorex.api.entity.PathModel;
import com.talnorex.entity.UserBean;
import com.talnorex.ormlite.bean.MsgBean;
import com.talnorex.ormlite.dao.MsgDao;
import com.talnorex.preferences.UserInfoPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push socket as MainService wires it: ClientProcessor(new Client(new DataHandler())) connects
 * to the login answer's ipPortBean, logs in, and hands the stand-in's pushes to DataHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientProcessorTest {

    /** The last intent of each action the app broadcast. */
    private final Map<String, Intent> heard = new ConcurrentHashMap<>();
    private ClientProcessor processor;

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String login = intent.getStringExtra("login");
                heard.put(intent.getAction() + (login == null ? "" : login), intent);
            }
        };
        IntentFilter filter = new IntentFilter("com.midedex.yuantong.service.ClientProcessorReceiver");
        filter.addAction("com.talnorex.driver_new_task");
        filter.addAction("com.talnorex.driver_task_has_been_done_by_server");
        AppDriver.app().registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        if (processor != null) processor.close();
        AppDriver.stopServer();
    }

    private Intent await(String action) {
        AppDriver.idleUntil(() -> heard.containsKey(action), 15000);
        return heard.get(action);
    }

    private static JsonObject state() throws Exception {
        return AppDriver.dispatch("state").getAsJsonObject("data");
    }

    @Test
    public void connectsLogsInReceivesPushesAndReports() throws Exception {
        // The logged-in driver, stored as the login screen stores it (DataHandler reads it).
        UserBean user = MainApplication.getInstance().dataHandlerApi.getAppApiSer()
                .login("driver1", "123456", "dev-0001").getData();
        UserInfoPreferences.setmUserInfo(AppDriver.app(), user);
        processor = new ClientProcessor(new Client(new DataHandler()));
        processor.connectServer(user.getIpPortBean().getIp(), user.getIpPortBean().getPort());
        assertEquals(1, processor.getConnectState());

        // A refused login reports "1", an accepted one "2".
        processor.loginServer(user.getCar_id(), "999");
        await("com.midedex.yuantong.service.ClientProcessorReceiver1");
        processor.loginServer(user.getCar_id(), user.getUser_id());
        await("com.midedex.yuantong.service.ClientProcessorReceiver2");
        assertEquals("101", state().getAsJsonArray("online").get(0).getAsString());

        // 6: a new task; the app asks how many new tasks there are (1001 and the new one).
        AppDriver.dispatch("newTask?carId=201");
        assertEquals(2, await("com.talnorex.driver_new_task").getIntExtra("result", 0));

        // 119: the dispatcher finished task 1003; the app stores the message and tells the screens.
        AppDriver.dispatch("changeTask?taskId=1003&state=5");
        Intent done = await("com.talnorex.driver_task_has_been_done_by_server");
        assertEquals("TN1003", done.getStringExtra("taskNumber"));
        assertEquals("已完成", done.getStringExtra("currTaskState"));
        String msgId = done.getStringExtra("msgId");
        List<MsgBean> stored = new MsgDao(AppDriver.app()).queryUnRead();
        assertEquals(msgId, stored.get(0).getMsgId());
        assertEquals("【任务状态变更】", stored.get(0).getType());

        // Read receipt and a GPS point go up the same socket.
        processor.sendHasBeenReadMsg(msgId, user.getUser_id());
        PathModel point = new PathModel();
        point.setLatitude(31.24);
        point.setLongitude(121.48);
        point.setUser_id(user.getUser_id());
        point.setCar_id(user.getCar_id());
        point.setDatetime(System.currentTimeMillis());
        processor.uploadGPS(point);
        AppDriver.idleUntil(() -> {
            try {
                JsonObject s = state();
                return s.get("gpsPoints").getAsInt() == 1 && s.getAsJsonArray("readReceipts").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
        JsonObject s = state();
        assertEquals(msgId, s.getAsJsonArray("readReceipts").get(0).getAsString());
        assertEquals(31.24, s.getAsJsonObject("lastGps").get("latitude").getAsDouble(), 1e-9);

        // A dropped channel reports "0" so that MainService connects again.
        processor.close();
        processor = null;
        assertTrue(await("com.midedex.yuantong.service.ClientProcessorReceiver0") != null);
    }
}
