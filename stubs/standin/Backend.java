// Stand-in for the backend's business side: drivers, cars, tasks, messages, notices, price lists, photo types and uploads kept in memory (seeded from seed.json), one answer per endpoint.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The methods the servers call are synchronized: HTTP threads and the push socket's threads share
 * this state. Answers are maps in the ApiJsonResult shape (result, message, data, msg); null
 * means "no such endpoint".
 */
final class Backend {
    static final String[] STATES = {"已派遣", "已接受", "前往中", "沟通中", "作业中", "已完成", "已拒绝", "已中止", "已取消"};
    /** User keys that never go out in the login answer. */
    private static final List<String> PRIVATE = Arrays.asList("password", "deviceno", "role");
    /** App endpoints that carry a tokenCode (checked before anything else is done). */
    private static final List<String> TOKEN_CALLS = Arrays.asList("apptaskcount", "taskinfo", "appworkinfo", "getmessagedata",
            "getAppApiInfo", "queryAppVersion", "checknewversion", "getCustomerPhotoType", "gettaskkm", "getCasePriceList", "comtaskkm",
            "upCaseCarNumber", "upFrameNumber", "upCaseRemark", "upCustomerCaseNo", "uploadCustomeLinkTime");
    /** Speed used for the expected arrival times, km/h. */
    private static final double SPEED = 40;

    /** An uploaded multipart file. */
    static final class FilePart {
        String name;
        String filename;
        byte[] data;
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> cars = new ArrayList<>();
    private final List<JsonObject> tasks = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final List<JsonObject> workEvents = new ArrayList<>();
    private final JsonArray objections;
    private final Map<String, JsonObject> prices = new HashMap<>();
    private final Map<String, JsonObject> safeInfos = new TreeMap<>();
    private final Map<String, Map<String, Integer>> uploads = new TreeMap<>();
    /** Recordings of each case: the stored file with the remark and the record date sent with it. */
    private final Map<String, List<JsonObject>> records = new TreeMap<>();
    private final Map<String, String> reasons = new TreeMap<>();
    private final List<JsonObject> gps = new ArrayList<>();
    private final List<String> readReceipts = new ArrayList<>();
    private final List<JsonObject> callTimes = new ArrayList<>();
    private final File uploadDir;
    private int nextTaskId = 2000;
    private int nextMsgId = 5000;
    private int nextFile;
    /** The name the last upload was stored under. */
    private String lastFile;
    private int httpPort;
    private int pushPort;
    PushServer push;

    Backend(JsonObject seed) throws IOException {
        this.seed = seed;
        this.uploadDir = Files.createTempDirectory("standin-uploads").toFile();
        long now = System.currentTimeMillis();
        objections = seed.getAsJsonArray("objections");
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("cars")) {
            JsonObject car = e.getAsJsonObject().deepCopy();
            cars.add(put(car, "curLat", car.get("lat"), "curLng", car.get("lng")));
        }
        for (JsonElement e : seed.getAsJsonArray("tasks")) {
            JsonObject t = seed.getAsJsonObject("taskTemplate").deepCopy();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) t.add(f.getKey(), f.getValue());
            tasks.add(stamp(t, now - ago(t)));
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            addMessage(s(m, "userId"), s(m, "msgContent"), s(m, "taskNumber"), now - ago(m));
        }
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            notices.add(put(n, "apiTime", fmt(now - ago(n))));
        }
        for (JsonElement e : seed.getAsJsonArray("workEvents")) {
            JsonObject w = e.getAsJsonObject();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, w.get("dayOffset").getAsInt());
            String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
            workEvents.add(obj("userId", s(w, "userId"), "title", s(w, "title"), "start", date + " " + s(w, "from"), "end", date + " " + s(w, "to")));
        }
    }

    /** The seed: the file named by -Dstandin.seed, else /standin/seed.json on the class path, else stubs/standin/seed.json. */
    static JsonObject loadSeed() throws IOException {
        String file = System.getProperty("standin.seed");
        if (file == null) {
            try (InputStream in = Backend.class.getResourceAsStream("/standin/seed.json")) {
                if (in != null) return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            file = "stubs/standin/seed.json";
        }
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    synchronized void ports(int httpPort, int pushPort) {
        this.httpPort = httpPort;
        this.pushPort = pushPort;
    }

    // ---------------------------------------------------------------- root: /app/

    synchronized Map<String, Object> app(String name, Map<String, String> p, List<FilePart> files) throws IOException {
        switch (name) {
            case "applogin": return login(p.get("loginname"), p.get("password"), nz(p.get("deviceno")));
            case "apploginOut": return logout(p.get("carId"), p.get("userId"));
            case "selectedCarNo": return selectCar(p.get("carId"), p.get("userId"));
            case "appRemoveBinding": {
                JsonObject u = user(p.get("userId"));
                if (u == null) return fail(-1, "用户不存在");
                put(u, "deviceno", "", "bind_status", "0", "tokenCode", "");
                return ok(true);
            }
            case "apptaskdata": return currentTasks(p);
            case "appendtasklist": return endedTasks(p);
            case "appwork": return work(p);
            case "uploadCasePhoto": return uploadPhoto(p, files);
            case "uploadCaseRecord": return uploadRecord(p, files);
            default: break;
        }
        if (!TOKEN_CALLS.contains(name)) return null;
        if (p.containsKey("userId") && empty(p.get("userId"))) return fail("taskinfo".equals(name) ? -1 : -2, "用户id不能为空");
        JsonObject u = auth(p, "userId");
        if (u == null) return relogin();
        String userId = s(u, "user_id");
        switch (name) {
            case "apptaskcount": {
                int count = 0;
                for (JsonObject t : tasks) if (state(t) == 0 && mine(t, userId, s(u, "car_id"))) count++;
                return ok(count);
            }
            case "taskinfo": {
                if (empty(p.get("taskNumber"))) return fail(-2, "任务编号不能为空");
                JsonObject t = task(p.get("taskNumber"));
                return t == null ? fail(-3, "任务不存在") : ok(view(t));
            }
            case "appworkinfo": return p.containsKey("year") ? workDetail(userId, p.get("year"), p.get("month")) : events(userId, p.get("start"), p.get("end"));
            case "getmessagedata": return messagePage(userId, p.get("pageNo"), p.get("pageSize"));
            case "getAppApiInfo": return ok(obj("apiInfos", notices));
            // The older version check sends no appType: it asks for the driver app.
            case "checknewversion":
            case "queryAppVersion": {
                JsonObject versions = seed.getAsJsonObject("appVersions");
                String type = empty(p.get("appType")) ? "driver" : p.get("appType");
                return versions.has(type) ? ok(versions.get(type)) : fail(-1, "没有该类型的版本信息");
            }
            case "getCustomerPhotoType": {
                JsonObject all = seed.getAsJsonObject("customerPhotoTypes");
                JsonObject types = all.getAsJsonObject(all.has(nz(p.get("customerId"))) ? p.get("customerId") : "default");
                return ok(obj("customePhotoTypeList", types.has(nz(p.get("photoType"))) ? types.get(p.get("photoType")) : new JsonArray()));
            }
            default: break;
        }
        // The rest act on one task.
        JsonObject t = task(p.containsKey("taskid") ? p.get("taskid") : p.get("taskId"));
        if (t == null) return fail(-1, "任务不存在");
        switch (name) {
            case "gettaskkm": return ok(km(t));
            case "getCasePriceList": return ok(priceList(t));
            case "comtaskkm": return completeKm(t, p);
            case "upCaseCarNumber": return edit(t, "plate_number", nz(p.get("pshortName")) + nz(p.get("carNumber")));
            case "upFrameNumber": return edit(t, "frameNumber", nz(p.get("frameNumber")));
            case "upCaseRemark": return edit(t, "remark", nz(p.get("remark")));
            case "upCustomerCaseNo": return edit(t, "source_number", nz(p.get("customerCaseNo")));
            default: // uploadCustomeLinkTime
                callTimes.add(obj("taskId", s(t, "id"), "userId", userId, "callDate", nz(p.get("callDate"))));
                return ok(true);
        }
    }

    private Map<String, Object> login(String name, String password, String device) {
        JsonObject u = find(users, "loginname", name);
        if (u == null || !s(u, "password").equals(password)) return fail(-1, "登录账户名或密码不正确");
        if (!"driver".equals(s(u, "role"))) return fail(-3, "岗位不匹配");
        String bound = s(u, "deviceno");
        if (!bound.isEmpty() && !bound.equals(device)) return fail(-2, "设备号不匹配");
        // The first login binds the phone; appRemoveBinding frees it again.
        if (bound.isEmpty() && !device.isEmpty()) put(u, "deviceno", device, "bind_status", "1");
        put(u, "tokenCode", UUID.randomUUID().toString().replace("-", ""));
        JsonObject b = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) if (!PRIVATE.contains(e.getKey())) b.add(e.getKey(), e.getValue().deepCopy());
        JsonArray carList = new JsonArray();
        for (JsonObject c : cars) {
            if (s(c, "facid").equals(s(u, "facid"))) carList.add(obj("carId", s(c, "carId"), "carNo", s(c, "carNo"), "selected", s(c, "carId").equals(s(u, "car_id"))));
        }
        JsonObject car = car(s(u, "car_id"));
        JsonObject version = seed.getAsJsonObject("appVersions").getAsJsonObject("driver");
        put(b, "plate_number", car == null ? "" : s(car, "carNo"), "objection", objections, "carList", carList,
                "ipPortBean", obj("ip", "localhost", "port", pushPort),
                "appVersion", s(version, "appVersion"), "updateStatus", s(version, "updateStatus"));
        return result(1, "登录成功", b);
    }

    private Map<String, Object> logout(String carId, String userId) {
        if (empty(carId) || empty(userId)) return fail(-4, "缺少登录必须参数");
        JsonObject u = user(userId);
        if (u == null || car(carId) == null) return fail(-3, "车辆或驾驶员用户不存在");
        if (!carId.equals(s(u, "car_id"))) return fail(-2, "车辆当前驾驶员为空");
        for (JsonObject t : tasks) if (carId.equals(s(t, "car_id")) && state(t) >= 1 && state(t) <= 4) return fail(-1, "车辆有未完成任务无法退出");
        put(u, "car_id", "", "tokenCode", "");
        return result(1, "退出成功", true);
    }

    private Map<String, Object> selectCar(String carId, String userId) {
        if (empty(carId)) return fail(-1, "车辆id不能为空");
        if (empty(userId)) return fail(-2, "用户id不能为空");
        JsonObject u = user(userId);
        if (u == null) return fail(-3, "用户id无效");
        JsonObject car = car(carId);
        if (car == null) return fail(-4, "车辆id无效");
        // A car has one driver: whoever had it before gives it up.
        for (JsonObject other : users) if (carId.equals(s(other, "car_id"))) put(other, "car_id", "");
        put(u, "car_id", carId);
        return result(1, "设置成功", obj("carId", carId, "carNo", s(car, "carNo"), "selected", true));
    }

    /** Tasks not yet finished (states 0-4) of the car, newest first; status "0" or empty means all of them. */
    private Map<String, Object> currentTasks(Map<String, String> p) {
        String userId = p.get("userId");
        if (empty(userId)) return fail(-2, "用户id不能为空");
        JsonObject u = user(userId);
        if (u == null) return fail(-5, "用户id无效");
        String carId = empty(p.get("car_id")) ? s(u, "car_id") : p.get("car_id");
        String status = nz(p.get("status"));
        JsonArray list = new JsonArray();
        int fresh = 0;
        for (JsonObject t : sorted(tasks)) {
            int st = state(t);
            if (st > 4 || !mine(t, userId, carId)) continue;
            if (st == 0) fresh++;
            if (status.isEmpty() || "0".equals(status) || status.equals(String.valueOf(st))) list.add(view(t));
        }
        return ok(obj("list", list, "newTask_count", fresh));
    }

    /** Finished, refused, stopped and cancelled tasks of the driver (states 5-8), a page at a time. */
    private Map<String, Object> endedTasks(Map<String, String> p) {
        String userId = p.get("userId");
        if (empty(userId)) return fail(-2, "用户id不能为空");
        if (empty(p.get("page_index"))) return fail(-3, "分页索引不能为空");
        if (empty(p.get("page_size"))) return fail(-4, "请求页面数据量不能为空");
        int size = Math.max(1, Integer.parseInt(p.get("page_size")));
        int index = Math.max(1, Integer.parseInt(p.get("page_index")));
        List<JsonObject> ended = new ArrayList<>();
        for (JsonObject t : sorted(tasks)) if (state(t) >= 5 && userId.equals(s(t, "user_id"))) ended.add(view(t));
        return ok(obj("page_index", index, "page_count", pages(ended.size(), size), "list", page(ended, index, size)));
    }

    private Map<String, Object> messagePage(String userId, String pageNo, String pageSize) {
        if (empty(pageNo)) return fail(-3, "分页索引不能为空");
        if (empty(pageSize)) return fail(-4, "请求页面数据量不能为空");
        int size = Math.max(1, Integer.parseInt(pageSize));
        int index = Math.max(1, Integer.parseInt(pageNo));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : messages) {
            if (userId.equals(s(m, "userId"))) mine.add(obj("createTime", m.get("createTime"), "msgContent", m.get("msgContent"), "taskNumber", m.get("taskNumber")));
        }
        mine.sort(Comparator.comparingLong((JsonObject m) -> m.get("createTime").getAsLong()).reversed());
        return ok(obj("pageNo", index, "totalPages", pages(mine.size(), size), "data", page(mine, index, size)));
    }

    /**
     * Moves a task one state on (action = state + 1, up to 5 "done"), refuses a new one (6, from
     * state 0) or stops one under way (7, from 1-4), each with an objection id as reason. Refused
     * as ConfigError.ChangeTaskStatus lists: -1 no task, -2 cancelled, -3 state changed meanwhile,
     * -4 another task already in work (state 4), -5 two tasks already under way (states 2-4).
     */
    private Map<String, Object> work(Map<String, String> p) {
        if (empty(p.get("task_id"))) return fail(-1, "任务id不能为空");
        JsonObject u = auth(p, "user_id");
        if (u == null) return relogin();
        JsonObject t = task(p.get("task_id"));
        if (t == null) return fail(-1, "任务不存在");
        String userId = s(u, "user_id");
        String carId = empty(p.get("car_id")) ? s(u, "car_id") : p.get("car_id");
        int st = state(t);
        if (st == 8) return fail(-2, "案件已经取消了");
        int action;
        try {
            action = Integer.parseInt(nz(p.get("action")).trim());
        } catch (NumberFormatException e) {
            return fail(-3, "任务状态已变更,请返回任务列表");
        }
        boolean step = action == st + 1 && action <= 5;
        boolean refuse = action == 6 && st == 0;
        boolean stop = action == 7 && st >= 1 && st <= 4;
        if (!mine(t, userId, carId) || !(step || refuse || stop)) return fail(-3, "任务状态已变更,请返回任务列表");
        if (action == 2 && busy(userId, t, 2) >= 2) return fail(-5, "已有2个任务正在进行，无法同时进行3个任务");
        if (action == 4 && busy(userId, t, 4) >= 1) return fail(-4, "正在做其它任务回到主界面");
        if (refuse || stop) {
            JsonObject why = null;
            for (JsonElement e : objections) {
                JsonObject o = e.getAsJsonObject();
                if (s(o, "id").equals(p.get("reason")) && s(o, "rtype").equals(refuse ? "1" : "2")) why = o;
            }
            if (why == null) return fail(-6, refuse ? "请选择拒绝理由" : "请选择中止理由");
            reasons.put(s(t, "id"), STATES[action] + ":" + s(why, "content"));
        }
        put(t, "current_state", String.valueOf(action), "user_id", userId);
        return ok(view(t));
    }

    /** How many other tasks of the driver are in a state from {@code from} to 4. */
    private int busy(String userId, JsonObject except, int from) {
        int n = 0;
        for (JsonObject t : tasks) if (t != except && userId.equals(s(t, "user_id")) && state(t) >= from && state(t) <= 4) n++;
        return n;
    }

    private Map<String, Object> uploadPhoto(Map<String, String> p, List<FilePart> files) throws IOException {
        if (empty(p.get("userId"))) return fail(-1, "用户id不能为空");
        if (empty(p.get("caseNumber"))) return fail(-2, "案件编号不能为空");
        if (empty(p.get("pictureType"))) return fail(-3, "照片类型不正确");
        if (empty(p.get("pictureDate"))) return fail(-4, "拍照时间不能为空");
        if (user(p.get("userId")) == null) return fail(-5, "用户id不正确");
        return upload(p, files, "userId", "caseNumber", "photo");
    }

    private Map<String, Object> uploadRecord(Map<String, String> p, List<FilePart> files) throws IOException {
        if (empty(p.get("userId"))) return fail(-1, "用户id不能为空");
        if (empty(p.get("caseNumber"))) return fail(-2, "案件编号不能为空");
        Map<String, Object> answer = upload(p, files, "userId", "caseNumber", "record");
        if (answer.containsKey("data")) {
            records.computeIfAbsent(p.get("caseNumber"), k -> new ArrayList<>())
                    .add(obj("file", lastFile, "remark", nz(p.get("remark")), "recordDate", nz(p.get("recordDate"))));
        }
        return answer;
    }

    /** Checks the token (when the form sends one) and the case, then keeps the file in the upload folder and counts it. */
    private Map<String, Object> upload(Map<String, String> p, List<FilePart> files, String userKey, String caseKey, String kind) throws IOException {
        if (userKey != null && auth(p, userKey) == null) return relogin();
        String caseNumber = p.get(caseKey);
        if (task(caseNumber) == null) return fail(-6, "案件编号无效");
        FilePart f = null;
        for (FilePart part : files) if ("file".equals(part.name) && part.data.length > 0) f = part;
        if (f == null) return fail(-7, "record".equals(kind) ? "上传的录音文件不正确" : "上传的照片格式不正确");
        File dir = new File(new File(uploadDir, kind), caseNumber.replaceAll("[^A-Za-z0-9._-]", "_"));
        dir.mkdirs();
        String base = new File(f.filename == null ? "file" : f.filename).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        lastFile = (++nextFile) + "_" + base;
        Files.write(new File(dir, lastFile).toPath(), f.data);
        uploads.computeIfAbsent(caseNumber, k -> new TreeMap<>()).merge(kind, 1, Integer::sum);
        return ok(true);
    }

    /** Kilometres of a task: the driver's own figures once sent, else from the car's base to the fault, on to the destination and back. */
    private JsonObject km(JsonObject t) {
        JsonObject car = car(s(t, "car_id"));
        double baseLat = car == null ? d(t, "fault_lat") : car.get("lat").getAsDouble();
        double baseLng = car == null ? d(t, "fault_lng") : car.get("lng").getAsDouble();
        boolean towing = t.get("pointCount").getAsInt() != 2;
        double endLat = d(t, towing ? "dest_lat" : "fault_lat"), endLng = d(t, towing ? "dest_lng" : "fault_lng");
        JsonObject pct = seed.getAsJsonObject("kmPct");
        return obj("gokm", t.has("gokm") ? s(t, "gokm") : one(distance(baseLat, baseLng, d(t, "fault_lat"), d(t, "fault_lng"))),
                "workkm", t.has("workkm") ? s(t, "workkm") : one(distance(d(t, "fault_lat"), d(t, "fault_lng"), endLat, endLng)),
                "backkm", t.has("backkm") ? s(t, "backkm") : one(distance(endLat, endLng, baseLat, baseLng)),
                "goMileagePct", s(pct, "go"), "workMileagePct", s(pct, "work"), "backMileagePct", s(pct, "back"));
    }

    private JsonObject priceList(JsonObject t) {
        return prices.computeIfAbsent(s(t, "id"), k -> seed.getAsJsonObject("priceList").deepCopy());
    }

    /**
     * The driver's kilometres and chosen extras: a list sent for a kind replaces the ticks of that
     * kind in the task's price list (by id), and each fee is the sum of price x count over the
     * checked (2) items.
     */
    private Map<String, Object> completeKm(JsonObject t, Map<String, String> p) {
        for (String key : new String[]{"gokm", "workkm", "backkm", "workNo", "roundStatus"}) put(t, key, nz(p.get(key)));
        JsonObject list = priceList(t);
        String sent = p.get("casePriceListJson");
        JsonObject chosen = empty(sent) ? new JsonObject() : JsonParser.parseString(sent).getAsJsonObject();
        double cash = merge(list, chosen, "caseCashPriceModeList", "cash");
        double credit = merge(list, chosen, "caseCreditPriceModeList", "credit");
        put(t, "serviceFeesCash", two(cash), "serviceFeesCredit", two(credit));
        JsonObject data = obj("serviceFeesCash", two(cash), "serviceFeesCredit", two(credit));
        if (cash > 0) {
            String number = "PS" + s(t, "id") + "-" + (++nextFile);
            put(data, "platSettlementCash", obj("cashNumber", number, "payFee", cash,
                    "payCodesUrl", "http://localhost:" + httpPort + "/app/paycode?cashNumber=" + number));
        }
        return ok(data);
    }

    private static double merge(JsonObject list, JsonObject chosen, String key, String prefix) {
        JsonArray items = list.getAsJsonArray(key);
        if (chosen.has(key) && chosen.get(key).isJsonArray()) {
            // The items sent are the ones the driver has ticked: any other item of this kind is not.
            for (JsonElement i : items) i.getAsJsonObject().addProperty(prefix + "Checked", 1);
            for (JsonElement e : chosen.getAsJsonArray(key)) {
                JsonObject c = e.getAsJsonObject();
                for (JsonElement i : items) {
                    JsonObject item = i.getAsJsonObject();
                    if (!item.get("id").getAsString().equals(c.get("id").getAsString())) continue;
                    for (String f : new String[]{"Checked", "Price", "Count"}) if (c.has(prefix + f)) item.add(prefix + f, c.get(prefix + f));
                }
            }
        }
        double sum = 0;
        for (JsonElement i : items) {
            JsonObject item = i.getAsJsonObject();
            double fee = item.get(prefix + "Checked").getAsInt() == 2 ? item.get(prefix + "Price").getAsDouble() * item.get(prefix + "Count").getAsInt() : 0;
            item.addProperty(prefix + "Fee", fee);
            sum += fee;
        }
        return sum;
    }

    private Map<String, Object> edit(JsonObject t, String field, String value) {
        put(t, field, value);
        return result(1, "修改成功", value);
    }

    /** The month's figures of the driver's tasks (by request time). */
    private Map<String, Object> workDetail(String userId, String year, String month) {
        String ym = String.format(Locale.ROOT, "%04d-%02d", Integer.parseInt(year.trim()), Integer.parseInt(month.trim()));
        int assigned = 0, refused = 0, done = 0;
        double mileage = 0, cost = 0;
        for (JsonObject t : tasks) {
            if (!userId.equals(s(t, "user_id")) || !s(t, "requestTime").startsWith(ym)) continue;
            assigned++;
            if (state(t) == 6) refused++;
            if (state(t) == 5) {
                done++;
                mileage += d(t, "gokm") + d(t, "workkm") + d(t, "backkm");
                cost += d(t, "serviceFeesCash");
            }
        }
        return ok(obj("total_mileage", one(mileage), "assign_tasks", String.valueOf(assigned), "reject_tasks", String.valueOf(refused),
                "complete_tasks", String.valueOf(done), "total_cost", two(cost),
                "receive_rate", assigned == 0 ? "0%" : Math.round(100.0 * (assigned - refused) / assigned) + "%",
                "complete_rate", assigned == 0 ? "0%" : Math.round(100.0 * done / assigned) + "%"));
    }

    /** Work events of the driver whose day lies from start to end (dates like 2024-3-01), both included. */
    private Map<String, Object> events(String userId, String start, String end) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");
        JsonArray list = new JsonArray();
        try {
            Date from = day.parse(nz(start).trim()), to = day.parse(nz(end).trim());
            for (JsonObject w : workEvents) {
                Date on = day.parse(s(w, "start").substring(0, 10));
                if (userId.equals(s(w, "userId")) && !on.before(from) && !on.after(to)) list.add(obj("title", w.get("title"), "start", w.get("start"), "end", w.get("end")));
            }
        } catch (ParseException e) {
            return fail(-1, "日期格式不正确");
        }
        return ok(list);
    }

    // ---------------------------------------------------------------- root_safe: /safe/

    synchronized Map<String, Object> safe(String name, Map<String, String> p, List<FilePart> files) throws IOException {
        JsonObject types = seed.getAsJsonObject("safePhotoTypes");
        switch (name) {
            case "getArrivalPhotoType": return ok(types.get("arrival"));
            case "getPolicyHoldersPhotoType": return ok(types.get("policyHolders"));
            case "getBeforeTrailerPhotoType": return ok(types.get("beforeTrailer"));
            case "postNewSafePiccInfo": {
                JsonObject info = JsonParser.parseString(nz(p.get("safedata"))).getAsJsonObject();
                JsonObject t = task(s(info, "caseNum"));
                if (t == null) return fail(-1, "案件不存在");
                safeInfos.put(s(t, "serial_number"), info);
                put(t, "safeok", true);
                return result(1, "投保成功", true);
            }
            case "getSafePiccInfoPremiums": {
                if (auth(p, null) == null) return relogin();
                JsonObject t = task(p.get("case_number"));
                if (t == null) return fail(-1, "案件不存在");
                JsonObject info = safeInfos.get(s(t, "serial_number"));
                return info == null ? fail(-2, "该案件未投保") : ok(premiums(info));
            }
            case "finsh": {
                JsonObject t = task(p.get("caseNumber"));
                if (t == null) return fail(-1, "案件不存在");
                put(t, "safeArrival", true, "claimsStatus", nz(p.get("claimsStatus")));
                return ok("1");
            }
            case "uploadArrivalPhoto": return upload(p, files, null, "case_number", "safe");
            case "uploadPolicyHoldersPhoto":
            case "uploadBeforeTrailerPhoto": return upload(p, files, "userId", "caseNumber", "safe");
            default: return null;
        }
    }

    /**
     * The premiums of what postNewSafePiccInfo stored for a case (rates in the seed): the rescue
     * liability by its price band (1-based), each holder by its type's rate times its copies.
     */
    private JsonObject premiums(JsonObject info) {
        JsonObject rates = seed.getAsJsonObject("premiumRates");
        JsonObject publics = info.has("publicLiabilityInsurance") ? info.getAsJsonObject("publicLiabilityInsurance") : null;
        double liability = publics == null || empty(s(publics, "price")) ? 0
                : rates.getAsJsonArray("publicLiability").get(Integer.parseInt(s(publics, "price")) - 1).getAsDouble();
        JsonObject premiums = obj("publicLiabilityInsurance", two(liability));
        JsonArray holders = new JsonArray();
        if (info.has("policyHolders")) {
            for (JsonElement e : info.getAsJsonArray("policyHolders")) {
                JsonObject h = e.getAsJsonObject();
                double rate = rates.getAsJsonObject("policyHolder").get(s(h, "type")).getAsDouble();
                holders.add(obj("name", s(h, "name"), "premium", two(rate * Integer.parseInt(s(h, "count")))));
            }
        }
        // No holder insured: no holder rows.
        return holders.size() == 0 ? premiums : put(premiums, "policyHolders", holders);
    }

    /** The update check's answer (SplashActivity): versionCode, description, updateNow. */
    synchronized JsonObject update() {
        return seed.getAsJsonObject("update");
    }

    // ---------------------------------------------------------------- push socket

    synchronized Map<String, Object> pushLogin(String userId, String carId) {
        return user(userId) == null ? fail(-1, "用户不存在") : result(1, "登录成功", obj("userId", userId, "carId", carId));
    }

    /** A GPS point (PathModel JSON): kept, and it moves the driver's car. */
    synchronized void gps(JsonObject point) {
        gps.add(point);
        JsonObject car = car(s(point, "car_id"));
        if (car == null && user(s(point, "user_id")) != null) car = car(s(user(s(point, "user_id")), "car_id"));
        if (car != null && point.has("latitude") && point.has("longitude")) put(car, "curLat", point.get("latitude"), "curLng", point.get("longitude"));
    }

    synchronized void read(String msgId) {
        readReceipts.add(msgId);
        for (JsonObject m : messages) if (s(m, "msgId").equals(msgId)) put(m, "read", true);
    }

    // ---------------------------------------------------------------- dispatcher: /dispatch/

    synchronized Map<String, Object> dispatch(String name, Map<String, String> p) {
        switch (name) {
            case "state": return ok(state());
            case "newTask": return newTask(p);
            case "update": {
                // A new package on the update host: the version file then names it.
                if (empty(p.get("versionCode"))) return fail(-1, "versionCode is required");
                JsonObject update = seed.getAsJsonObject("update");
                put(update, "versionCode", Integer.parseInt(p.get("versionCode").trim()), "description", nz(p.get("description")),
                        "updateNow", "1".equals(p.get("updateNow")) ? 1 : 0);
                return ok(update);
            }
            case "appVersion": {
                // A new version of the driver app: queryAppVersion and the login answer then name it.
                if (empty(p.get("appVersion"))) return fail(-1, "appVersion is required");
                JsonObject driver = seed.getAsJsonObject("appVersions").getAsJsonObject("driver");
                put(driver, "appVersion", p.get("appVersion").trim(), "updateStatus", "Y".equals(p.get("updateStatus")) ? "Y" : "N");
                return ok(driver);
            }
            case "notice": {
                if (empty(p.get("apiName")) || empty(p.get("apiContent"))) return fail(-1, "apiName and apiContent are required");
                long now = System.currentTimeMillis();
                JsonObject n = obj("apiName", p.get("apiName"), "apiContent", p.get("apiContent"), "apiTime", fmt(now));
                notices.add(0, n);
                // The pushed notice carries its time in milliseconds (PublicNoticActivity formats it).
                JsonObject pushed = put(n.deepCopy(), "apiTime", String.valueOf(now));
                Map<String, Object> answer = ok(n);
                answer.put("pushed", push == null ? 0 : push.broadcast(136, gson.toJson(result(1, "新公告", pushed))));
                return answer;
            }
            case "relogin": {
                JsonObject u = user(p.get("userId"));
                if (u == null) return fail(-1, "unknown userId");
                put(u, "tokenCode", "");
                JsonObject data = obj("userId", s(u, "user_id"));
                Map<String, Object> answer = ok(data);
                answer.put("pushed", push != null && push.send(s(u, "user_id"), 153, gson.toJson(result(-99, "您的登录状态已改变,请重新登录", data))));
                return answer;
            }
            case "cancelTask": case "editTask": case "timeoutTask": case "changeTask": break;
            default: return null;
        }
        JsonObject t = task(p.get("taskId"));
        if (t == null) return fail(-1, "unknown taskId");
        String no = s(t, "taskNumber");
        int command;
        String message;
        if ("cancelTask".equals(name)) {
            put(t, "current_state", "8");
            command = "passive".equals(p.get("mode")) ? 7 : 8;
            message = "<strong>" + no + "</strong>&nbsp;&nbsp;任务已取消";
        } else if ("editTask".equals(name)) {
            for (Map.Entry<String, String> e : p.entrySet()) if (!"taskId".equals(e.getKey())) put(t, e.getKey(), e.getValue());
            command = 18;
            message = "任务" + no + "的信息已变更";
        } else if ("timeoutTask".equals(name)) {
            command = 16;
            message = "任务" + no + "已超时，请尽快处理";
        } else {
            int st = Integer.parseInt(nz(p.get("state")).trim());
            if (st < 0 || st > 8) return fail(-1, "state must be 0-8");
            put(t, "current_state", String.valueOf(st));
            command = 119;
            // DataHandler reads "key=value, key=value": the task number, then the state's label.
            message = "taskNumber=" + no + ", state=" + STATES[st];
        }
        Map<String, Object> answer = ok(view(t));
        answer.put("pushed", notifyDriver(t, command, message));
        return answer;
    }

    /** A new task (state 0) on a car, from the template with the given fields; the car's driver gets command 6. */
    private Map<String, Object> newTask(Map<String, String> p) {
        String carId = p.get("carId");
        if (empty(carId) && user(p.get("userId")) != null) carId = s(user(p.get("userId")), "car_id");
        if (car(carId) == null) return fail(-1, "carId (or userId of a driver with a car) is required");
        JsonObject t = seed.getAsJsonObject("taskTemplate").deepCopy();
        for (Map.Entry<String, String> e : p.entrySet()) if (!"carId".equals(e.getKey()) && !"userId".equals(e.getKey())) put(t, e.getKey(), e.getValue());
        String id = String.valueOf(nextTaskId++);
        put(t, "id", id, "taskNumber", "TN" + id, "serial_number", "SN" + id, "car_id", carId, "user_id", driverOf(carId), "current_state", "0");
        tasks.add(stamp(t, System.currentTimeMillis()));
        Map<String, Object> answer = ok(view(t));
        answer.put("pushed", notifyDriver(t, 6, "您有新任务" + s(t, "taskNumber")));
        return answer;
    }

    /** Stores a message for the task's driver and pushes it with the HataHanderBean data the app reads. */
    private boolean notifyDriver(JsonObject t, int command, String message) {
        String driver = empty(s(t, "user_id")) ? driverOf(s(t, "car_id")) : s(t, "user_id");
        if (driver.isEmpty()) return false;
        long now = System.currentTimeMillis();
        String msgId = addMessage(driver, message.replace("<strong>", "").replace("</strong>&nbsp;&nbsp;", ""), s(t, "taskNumber"), now);
        JsonObject data = obj("taskId", s(t, "id"), "msgId", msgId, "driverId", driver, "msgCreateTime", now);
        return push != null && push.send(driver, command, gson.toJson(result(1, message, data)));
    }

    private Map<String, Object> state() {
        Map<String, String> states = new TreeMap<>(), devices = new TreeMap<>(), carsOf = new TreeMap<>();
        for (JsonObject t : tasks) states.put(s(t, "id"), s(t, "current_state"));
        for (JsonObject u : users) {
            devices.put(s(u, "loginname"), s(u, "deviceno"));
            carsOf.put(s(u, "loginname"), s(u, "car_id"));
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("uploads", uploads);
        s.put("uploadDir", uploadDir.getAbsolutePath());
        s.put("records", records);
        s.put("gpsPoints", gps.size());
        s.put("lastGps", gps.isEmpty() ? null : gps.get(gps.size() - 1));
        s.put("readReceipts", readReceipts);
        s.put("callTimes", callTimes.size());
        s.put("tasks", states);
        s.put("reasons", reasons);
        s.put("devices", devices);
        s.put("cars", carsOf);
        s.put("insured", safeInfos.keySet());
        s.put("messages", messages.size());
        s.put("notices", notices.size());
        s.put("online", push == null ? new ArrayList<>() : push.online());
        return s;
    }

    // ---------------------------------------------------------------- helpers

    private String addMessage(String userId, String content, String taskNumber, long at) {
        String msgId = String.valueOf(nextMsgId++);
        messages.add(obj("msgId", msgId, "userId", userId, "createTime", at, "msgContent", content, "taskNumber", taskNumber));
        return msgId;
    }

    /** The task as the app gets it: with the car's position and the expected distance and time (in minutes, as the detail screen reads them) to the fault and on to the destination. */
    private JsonObject view(JsonObject t) {
        JsonObject v = t.deepCopy();
        JsonObject car = car(s(t, "car_id"));
        if (car == null) return v;
        double lat = car.get("curLat").getAsDouble(), lng = car.get("curLng").getAsDouble();
        double toFault = distance(lat, lng, d(t, "fault_lat"), d(t, "fault_lng"));
        double toDest = distance(d(t, "fault_lat"), d(t, "fault_lng"), d(t, "dest_lat"), d(t, "dest_lng"));
        return put(v, "currLatitude", String.valueOf(lat), "currLongitude", String.valueOf(lng),
                "expectFirsthalfMileage", one(toFault), "expectTime", String.valueOf(Math.round(toFault / SPEED * 60)),
                "expectDesFristhalfMileage", one(toDest), "expectDesTime", String.valueOf(Math.round(toDest / SPEED * 60)));
    }

    /** The user holding the request's tokenCode (and, if the request names one under userKey, that user), else null. */
    private JsonObject auth(Map<String, String> p, String userKey) {
        JsonObject u = find(users, "tokenCode", p.get("tokenCode"));
        if (u == null || userKey == null || empty(p.get(userKey))) return u;
        return p.get(userKey).equals(s(u, "user_id")) ? u : null;
    }

    private static boolean mine(JsonObject t, String userId, String carId) {
        return (!empty(carId) && carId.equals(s(t, "car_id"))) || (!empty(userId) && userId.equals(s(t, "user_id")));
    }

    private String driverOf(String carId) {
        JsonObject u = find(users, "car_id", carId);
        return u == null ? "" : s(u, "user_id");
    }

    private JsonObject user(String id) {
        return find(users, "user_id", id);
    }

    private JsonObject car(String id) {
        return find(cars, "carId", id);
    }

    /** A task by its id, task number or case (serial) number. */
    private JsonObject task(String key) {
        if (empty(key)) return null;
        for (JsonObject t : tasks) if (key.equals(s(t, "id")) || key.equals(s(t, "taskNumber")) || key.equals(s(t, "serial_number"))) return t;
        return null;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        if (empty(value)) return null;
        for (JsonObject o : list) if (value.equals(s(o, key))) return o;
        return null;
    }

    private static List<JsonObject> sorted(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>(list);
        copy.sort(Comparator.comparingLong((JsonObject t) -> Long.parseLong(s(t, "send_time"))).reversed());
        return copy;
    }

    private static <T> List<T> page(List<T> all, int index, int size) {
        int from = Math.min((index - 1) * size, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
    }

    private static int pages(int count, int size) {
        return Math.max(1, (count + size - 1) / size);
    }

    private JsonObject stamp(JsonObject t, long at) {
        // send_time goes out in seconds: the task list shows it as time ago in seconds.
        return put(t, "send_time", String.valueOf(at / 1000), "requestTime", fmt(at));
    }

    /** minutesAgo / daysAgo of a seed entry in milliseconds (the key is removed). */
    private static long ago(JsonObject o) {
        if (o.has("minutesAgo")) return o.remove("minutesAgo").getAsLong() * 60_000L;
        return o.has("daysAgo") ? o.remove("daysAgo").getAsLong() * 86_400_000L : 0;
    }

    private static int state(JsonObject t) {
        return Integer.parseInt(s(t, "current_state"));
    }

    /** A new JSON object from key, value pairs. */
    private JsonObject obj(Object... keyValues) {
        return put(new JsonObject(), keyValues);
    }

    /** Sets key, value pairs on o (values through Gson) and returns o. */
    private JsonObject put(JsonObject o, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double d(JsonObject o, String key) {
        try {
            return s(o, key).isEmpty() ? 0 : Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String one(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static String two(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String fmt(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    static Map<String, Object> ok(Object data) {
        return result(1, "成功", data);
    }

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = result(code, message, null);
        m.put("msg", message);
        return m;
    }

    private static Map<String, Object> relogin() {
        return fail(-99, "您的登录状态已改变,请重新登录");
    }

    static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", code);
        m.put("message", message);
        if (data != null) m.put("data", data);
        return m;
    }
}
