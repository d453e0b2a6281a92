package com.midedex.yuantong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.StandinServer;

/**
 * Drives the app as a device would: the stand-in server on this machine, a GPS fix through
 * Android's LocationManager, and each activity the app starts brought to the front in turn.
 */
public final class AppDriver {

    /** Where the app's fixed update host is pointed: the stand-in server, by the JVM's proxy setting. */
    private static StandinServer server;

    public static final double LAT = 31.2317, LNG = 121.4726;

    private AppDriver() {
    }

    /** Starts the stand-in server with a fresh seed. */
    public static StandinServer startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StandinServer().start(18080, 18090);
        // OpenHelperManager keeps its helper in a static field, which outlives the application and
        // database that Robolectric makes anew for each test: the new application gets a new helper.
        com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
        // So do the location client and the save receiver that the positioning receiver keeps.
        com.midedex.yuantong.service.PositioningBroadCastReceiver.mLocationClient = null;
        com.midedex.yuantong.service.PositioningBroadCastReceiver.mSaveGPSBroadcastReceiver = null;
        MainApplication.getInstance().databaseHelper =
                com.talnorex.ormlite.helper.DatabaseHelper.getHelper(app());
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "18080");
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The dispatcher's side: GET http://localhost:18080/dispatch/CALL (e.g. "newTask?carId=201", "state"), the answer's JSON. */
    public static com.google.gson.JsonObject dispatch(String call) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:18080/dispatch/" + call)
                .openConnection(java.net.Proxy.NO_PROXY);
        try (java.io.InputStream in = c.getInputStream()) {
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
        }
    }

    /** Waits for the app to start a service of the class and brings it up as Android would (create, start command). */
    public static <T extends android.app.Service> org.robolectric.android.controller.ServiceController<T> service(Class<T> type, long millis) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(app()).getNextStartedService()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, millis);
        return Robolectric.buildService(type, found[0]).create().startCommand(0, 1);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device: location permissions granted, its id the one the seed binds to driver1. */
    public static void device(String androidId) {
        try {
            // The user allows every permission that the app asks for.
            shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(app().getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(LAT, LNG);
    }

    /** A GPS fix, given the way the device's GPS gives one. */
    public static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
    }

    /** Runs the main looper (and the app's background threads) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + millis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Idles for the given time, letting background work finish. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end, millis + 5000);
    }

    /** Waits for the next activity the app starts, and returns its intent. */
    public static Intent nextStarted(long millis) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            found[0] = shadowOf(app()).getNextStartedActivity();
            // The permission dialog of a permission already granted asks nothing.
            return found[0] != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(found[0].getAction());
        }, millis);
        return found[0];
    }

    /** Brings the activity of the intent to the front, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T front(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity started, brings it to the front and checks its class. */
    public static <T extends Activity> T follow(Class<T> expected, long millis) {
        Intent intent = nextStarted(millis);
        if (intent.getComponent() == null
                || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " but " + intent + " was started");
        }
        return front(intent);
    }

    /** Like follow, passing over the other activities started meanwhile (e.g. a notice over the main screen). */
    public static <T extends Activity> T followPast(Class<T> expected, long millis) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        }, millis);
        return front(found[0]);
    }

    /** From the launcher activity, with a fix: the splash, then the login screen. */
    public static com.midedex.yuantong.activity.LoginActivity startToLogin() {
        device("dev-0001");
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        front(launcher);
        return follow(com.midedex.yuantong.activity.LoginActivity.class, 40000);
    }

    /** Types the name and password into the login screen and taps the login button. */
    public static void typeLogin(Activity login, String name, String password) {
        ((android.widget.EditText) login.findViewById(R.id.login_user_name)).setText(name);
        ((android.widget.EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.button).performClick();
    }

    /**
     * From the launcher activity to the main screen as driver1 (seeded with a car already
     * chosen and bound to this device): splash, login, main.
     */
    public static com.midedex.yuantong.activity.MainActivity loginToMain() {
        Activity login = startToLogin();
        typeLogin(login, "driver1", "123456");
        return follow(com.midedex.yuantong.activity.MainActivity.class, 30000);
    }

    /** From the launcher activity to the settings screen: log in as driver1, open the side menu, tap its settings item. */
    public static com.midedex.yuantong.view.setting.SettingActivity loginToSettings() {
        com.midedex.yuantong.activity.MainActivity main = loginToMain();
        main.showMenu();
        main.findViewById(R.id.home_menu_setting).performClick();
        return followPast(com.midedex.yuantong.view.setting.SettingActivity.class, 10000);
    }

    /**
     * Taps the task with this serial number in the main screen's in-progress list and waits until
     * its detail screen shows the fetched task.
     */
    public static com.midedex.yuantong.view.task.detail.TaskDetailActivity openTask(Activity main, String serialNumber) {
        android.view.ViewGroup list = main.findViewById(R.id.home_list_ing_layout).findViewById(R.id.recyclerview);
        View[] item = new View[1];
        idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.TextView sn = list.getChildAt(i).findViewById(R.id.item_task_serial_number);
                if (sn != null && serialNumber.contentEquals(sn.getText())) {
                    item[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 20000);
        item[0].performClick();
        com.midedex.yuantong.view.task.detail.TaskDetailActivity detail =
                follow(com.midedex.yuantong.view.task.detail.TaskDetailActivity.class, 10000);
        android.view.ViewGroup info = detail.findViewById(R.id.contents_info);
        idleUntil(() -> info.getChildCount() > 0, 20000);
        return detail;
    }

    /**
     * Records one clip on the record screen: taps record, waits for one voice level shown, the
     * device's recorder writes AUDIO to the file the app gave MediaRecorder, taps again and answers
     * the remark dialog (null: "不添加").
     */
    public static void record(Activity rec, byte[] audio, String remark) throws Exception {
        android.widget.ListView list = rec.findViewById(R.id.listview);
        int before = list.getAdapter().getCount();
        android.widget.ImageView voice = rec.findViewById(R.id.record_dialog_voice);
        Object shown = voice.getDrawable();
        rec.findViewById(R.id.record_but_layout).performClick();
        idleUntil(() -> voice.getDrawable() != shown, 5000);
        java.lang.reflect.Field f = rec.getClass().getDeclaredField("myAudioRecorder");
        f.setAccessible(true);
        Object audioRecorder = f.get(rec);
        f = audioRecorder.getClass().getDeclaredField("mediaRecorder");
        f.setAccessible(true);
        String output = shadowOf((android.media.MediaRecorder) f.get(audioRecorder)).getOutputPath();
        java.nio.file.Files.write(new File(output).toPath(), audio);
        rec.findViewById(R.id.record_but_layout).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (remark != null) {
            ((android.widget.EditText) dialog.findViewById(R.id.dialog_remark)).setText(remark);
        }
        dialog.findViewById(remark != null ? R.id.dialog_sure : R.id.dialog_cancel).performClick();
        // The reload of the list ends with the record button focusable again.
        idleUntil(() -> list.getAdapter().getCount() == before + 1 && rec.findViewById(R.id.record_but_layout).isFocusable(), 10000);
    }

    /**
     * Takes a picture with the in-app camera from CALLER's open photo chooser: taps "拍照", brings
     * CameraActivity up on a device whose surface is created and which is held upright (its
     * accelerometer), taps the shutter (the test's camera shadow, e.g. opt.DeviceCamera, gives the
     * frame) and waits for the file; then KEEP taps confirm, else retake and back. The result goes
     * back to CALLER as Android delivers it. Returns the path the caller asked the camera for.
     */
    public static String shoot(Activity caller, boolean keep) {
        View cameraButton = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.photo_choose_dialog_camera) != null) {
                cameraButton = d.findViewById(R.id.photo_choose_dialog_camera);
            }
        }
        cameraButton.performClick();
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Activity camera = followPast(com.midedex.yuantong.camera.CameraActivity.class, 5000);
        android.view.SurfaceView surface = camera.findViewById(R.id.main_camera_surface_view);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(surface)).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, 1080, 2160);
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder
                .newBuilder(accelerometer, new float[]{0f, 9.8f, 0f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        camera.findViewById(R.id.camera_take_photo_btn).performClick();
        android.app.Dialog compressing = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        idleUntil(() -> !compressing.isShowing(), 10000);
        if (keep) {
            camera.findViewById(R.id.camera_sure_photo_btn).performClick();
        } else {
            camera.findViewById(R.id.camera_delete_photo_btn).performClick();
            camera.findViewById(R.id.camera_back_btn).performClick();
        }
        shadowOf(caller).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return camera.getIntent().getStringExtra("currentPath");
    }

    /** Draws the activity's window into target/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
