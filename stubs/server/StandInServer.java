/*
 * Stand-in for the nurse app's HTTP server, used by the tests and
 * the start command. A JDK HttpServer with Gson on 127.0.0.1:18089 that answers the endpoints the app
 * calls, computing every reply from the request and its in-memory data: a fresh copy of
 * stubs/server/seed.json (or the file given to start(File)). It serves the seed's ad images (files
 * beside the seed) and uploaded files at their paths.
 *
 * Seed users (stored password = lower-case hex MD5 of username + password):
 *   nurse01 / 123456 (user 1, phone 13800000001), nurse02 / 123456 (user 2), nurse03 / 654321 (user 3).
 * A user row's passwordDate is the day of the last password change; nurse03's is old, so its login
 * answers a reminder to change the password.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18089;
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private static final Charset UTF8 = StandardCharsets.UTF_8;
    private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>(); // token -> user id
    private final Map<String, Sms> sms = new HashMap<String, Sms>();              // phone -> SMS state
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();      // served path -> bytes
    private JsonObject db;
    private HttpServer http;
    private ExecutorService pool;

    /** An error reply with this readable message. */
    private static class Fail extends Exception {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    /** The code sent to a phone (null once checked) and until when it, or the passed check, is valid. */
    private static class Sms {
        String code;
        long until;
    }

    /** One request: path, query and form parameters, body, session user, new session token. */
    private static class Req {
        String path;
        Map<String, String> p = new HashMap<String, String>();
        byte[] body;
        Integer uid;
        String newSession;
    }

    // ------------------------------------------------------------------ start, stop and test API

    /** Binds 127.0.0.1:18089 with a fresh copy of the seed (system property standin.seed or the default path). */
    public static StandInServer start() {
        return start(new File(System.getProperty("standin.seed", DEFAULT_SEED)));
    }

    public static StandInServer start(File seed) {
        try {
            StandInServer s = new StandInServer();
            Reader in = new InputStreamReader(new FileInputStream(seed), UTF8);
            s.db = s.gson.fromJson(in, JsonObject.class);
            in.close();
            for (JsonObject ad : s.table("ads")) {
                File image = new File(seed.getAbsoluteFile().getParentFile(), str(ad, "file"));
                s.files.put(str(ad, "imgUrl"), readAll(new FileInputStream(image)));
            }
            s.http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            s.http.createContext("/", s);
            s.pool = Executors.newCachedThreadPool();
            s.http.setExecutor(s.pool);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("stand-in server could not start: " + e, e);
        }
    }

    /** Stops at once and frees the port. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs the server alone until the process is stopped; an argument names another seed file. */
    public static void main(String[] args) {
        start(new File(args.length > 0 ? args[0] : DEFAULT_SEED));
        System.out.println("Stand-in server on http://" + HOST + ":" + PORT);
    }

    /** Offers this version as the latest app version. */
    public synchronized void setLatestVersion(String version, String url, String desc) {
        JsonObject v = new JsonObject();
        v.addProperty("version", version);
        v.addProperty("verDesc", desc);
        v.addProperty("url", url);
        db.add("latest_version", v);
    }

    /** Copies of the stored rows of a table. */
    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : table(table)) {
            out.add(copy(o));
        }
        return out;
    }

    /** Serves these bytes at the path from now on. */
    public synchronized void serveFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** Bytes served at a path, or null. */
    public synchronized byte[] storedFile(String path) {
        return files.get(path);
    }

    /** The SMS code last sent to a phone and not yet checked, or null. */
    public synchronized String smsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    /** Lower-case 32-character hex MD5 of the UTF-8 text (the app's form, text = name + password). */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getRawPath();
            r.body = readAll(ex.getRequestBody());
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                // The JDK server reads the request line as Latin-1, so raw UTF-8 bytes come back intact.
                parseForm(new String(query.getBytes(LATIN1), UTF8), r.p);
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("multipart/")) {
                parseForm(new String(r.body, UTF8), r.p);
            }
            byte[] file;
            JsonObject reply;
            synchronized (this) {
                r.uid = sessionUid(ex.getRequestHeaders().get("Cookie"));
                file = files.get(r.path);
                reply = file != null ? null : dispatch(r);
            }
            if (file != null) {
                send(ex, 200, "application/octet-stream", file);
            } else if (reply == null) {
                send(ex, 404, "application/json;charset=UTF-8", json(error("接口不存在：" + r.path)));
            } else {
                if (r.newSession != null) {
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.newSession + "; Path=/");
                }
                send(ex, 200, "application/json;charset=UTF-8", json(reply));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8", json(error("服务器内部错误")));
        } finally {
            ex.close();
        }
    }

    private byte[] json(JsonObject o) {
        return gson.toJson(o).getBytes(UTF8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Integer sessionUid(List<String> cookieHeaders) {
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
                        return sessions.get(kv[1]);
                    }
                }
            }
        }
        return null;
    }

    /** Answers one request; null = no such endpoint. */
    private JsonObject dispatch(Req r) {
        try {
            if (r.path.startsWith("/admin/") && r.uid == null) {
                throw new Fail("登录已失效，请重新登录");
            }
            switch (r.path) {
                case "/loginNurseMobile":
                    return login(r);
                case "/app/updateCount":
                    return updateCount(r);
                case "/getappupdate":
                    return ok(db.get("latest_version"));
                case "/getSMSCode":
                    return sendSmsCode(r);
                case "/checkSMSCode":
                    return checkSmsCode(r);
                case "/user/setting/retrievepassword":
                    return retrievePassword(r);
                case "/listAdImages":
                    return listAds(r);
                case "/api/oldiekeepwatchapp/list":
                    return keepWatchList(r);
                case "/api/oldiekeepwatchapp/add":
                    return keepWatchAdd(r);
                case "/admin/codedic/listall":
                    return ok(array(rows("dictionary")));
                case "/admin/user/setting/modifypassword":
                    return modifyPassword(r);
                case "/admin/attachment/upload":
                    return upload(r);
                case "/admin/messagecenter/listmessage":
                case "/admin/messagecenter/nurse/listmessagebytype":
                    return listMessages(r);
                case "/admin/messagecenter/setmessagestatus":
                case "/admin/messagecenter/nurse/setmessagestatus":
                    return setMessageStatus(r);
                case "/admin/oldie/app/nurse/myoldie/list":
                    return myOldies(r);
                case "/admin/oldie/app/nurse/myoldie/relations":
                    return ok(array(where("oldie_relations", "obiId", intParam(r, "obiId"))));
                case "/admin/oldie/app/nurse/project/level/config/list":
                    return ok(array(configsOfLevel(intParam(r, "nlvId"))));
                case "/admin/oldie/app/nurse/project/type/list":
                    return ok(array(rows("project_types")));
                case "/admin/oldie/app/nurse/project/listbynptid":
                    return ok(array(projectsOfType(intParam(r, "nptId"))));
                case "/admin/oldie/app/nurse/project/listbynurseuid":
                    return projectTypesWithProjects();
                case "/admin/oldie/app/nurse/record/listallbyobiid":
                    return nurseRecords(r);
                case "/admin/oldie/app/nurse/record/detail":
                    return ok(nurseRecordOut(need("nurse_records", "id", intParam(r, "id"), "护理记录不存在")));
                case "/admin/oldie/app/nurse/record/add":
                    return addNurseRecord(r);
                case "/admin/oldie/app/nurse/life/record/type/list":
                    return ok(array(rows("life_record_types")));
                case "/admin/oldie/app/nurse/life/record/listallbyobiid":
                    return lifeRecords(r);
                case "/admin/oldie/app/nurse/life/record/detail":
                    return ok(copy(need("life_records", "id", intParam(r, "id"), "生活记录不存在")));
                case "/admin/oldie/app/nurse/life/record/add":
                    return addLifeRecord(r);
                case "/admin/oldie/app/nurse/shiftduty/template/list":
                    return ok(array(rows("shift_templates")));
                case "/admin/oldie/app/nurse/shiftduty/record/add":
                    return addShiftRecord(r);
                case "/admin/oldie/app/nurse/shiftduty/record/listbypage":
                    return shiftRecords(r);
                case "/admin/oldie/app/nurse/shiftduty/record/detail":
                    return ok(copy(shiftRecord(r)));
                case "/admin/oldie/app/nurse/shiftduty/record/confirm":
                    return confirmShift(r);
                case "/admin/oldie/app/nurse/workerinfo/querybypage":
                    return queryWorkers(r);
                case "/admin/oldie/app/nurse/workerinfo/update":
                    return updateWorker(r);
                default:
                    return null;
            }
        } catch (Fail f) {
            return error(f.getMessage());
        }
    }

    // ------------------------------------------------------------------ account

    private JsonObject login(Req r) throws Fail {
        JsonObject user = first("users", "username", r.p.get("username"));
        if (user == null || !str(user, "password").equals(r.p.get("password"))) {
            throw new Fail("用户名或密码错误");
        }
        JsonObject worker = need("nurse_workers", "uid", num(user, "id"), "该账号不是护理人员账号");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, num(user, "id"));
        r.newSession = token;
        JsonObject u = copy(user);
        u.addProperty("md5PassWord", str(user, "password"));
        JsonObject res = new JsonObject();
        res.add("user", u);
        res.add("nurseWorkerInfo", copy(worker));
        res.addProperty("updatePasswordDate", passwordReminder(user));
        return ok(res);
    }

    /** A reminder when the user's password was last changed more than 90 days ago, else "". */
    private static String passwordReminder(JsonObject user) {
        String changed = str(user, "passwordDate");
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.DAY_OF_MONTH, -90);
        if (changed == null || changed.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(limit.getTime())) >= 0) {
            return "";
        }
        return "您的密码自" + changed + "起未修改，请及时修改密码";
    }

    private JsonObject updateCount(Req r) throws Fail {
        JsonObject user = need("users", "id", intParam(r, "uid"), "用户不存在");
        Integer n = num(user, "login_count");
        user.addProperty("login_count", n == null ? 1 : n + 1);
        return ok(null);
    }

    private JsonObject sendSmsCode(Req r) throws Fail {
        String phone = r.p.get("phonenum");
        need("users", "phone", phone, "该手机号未注册");
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.until = System.currentTimeMillis() + 180 * 1000L;
        sms.put(phone, s);
        // The code goes to the phone only; checkSmsCode compares it.
        return ok(new JsonPrimitive("ok"));
    }

    private JsonObject checkSmsCode(Req r) throws Fail {
        Sms s = sms.get(r.p.get("phonenum"));
        if (s == null || s.code == null || !s.code.equals(r.p.get("smsCode")) || s.until < System.currentTimeMillis()) {
            throw new Fail("验证码错误或已过期");
        }
        s.code = null;
        s.until = System.currentTimeMillis() + 10 * 60 * 1000L;
        return ok(new JsonPrimitive("ok"));
    }

    private JsonObject retrievePassword(Req r) throws Fail {
        String phone = r.p.get("phonenum");
        Sms s = sms.get(phone);
        if (s == null || s.code != null || s.until < System.currentTimeMillis()) {
            throw new Fail("请先完成短信验证");
        }
        JsonObject user = need("users", "phone", phone, "该手机号未注册");
        user.addProperty("password", md5(str(user, "username") + r.p.get("newpassword")));
        user.addProperty("passwordDate", today());
        sms.remove(phone);
        return ok(null);
    }

    private JsonObject modifyPassword(Req r) throws Fail {
        JsonObject user = need("users", "id", intParam(r, "uid"), "用户不存在");
        String name = str(user, "username");
        if (!md5(name + r.p.get("oldpassword")).equals(str(user, "password"))) {
            throw new Fail("原密码错误");
        }
        user.addProperty("password", md5(name + r.p.get("newpassword")));
        user.addProperty("passwordDate", today());
        return ok(null);
    }

    // ------------------------------------------------------------------ oldies, projects, records

    private JsonObject oldieOut(JsonObject oldie) {
        JsonObject o = copy(oldie);
        JsonObject level = first("care_levels", "nlvId", num(oldie, "nlvId"));
        if (level != null) {
            o.add("careLevel", level.get("name"));
        }
        return o;
    }

    private JsonObject myOldies(Req r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject link : where("nurse_oldie", "nurseUid", intParam(r, "nurseUid"))) {
            JsonObject oldie = first("oldies", "id", num(link, "obiId"));
            // The app groups by nlvId and fails on a null one.
            if (oldie != null && num(oldie, "nlvId") != null) {
                list.add(oldieOut(oldie));
            }
        }
        sort(list, "nlvId", false);
        return ok(array(list));
    }

    private JsonObject projectOut(JsonObject project) {
        JsonObject o = copy(project);
        JsonObject type = first("project_types", "id", num(project, "nptId"));
        if (type != null) {
            o.add("typeDto", copy(type));
            o.add("nptName", type.get("name"));
        }
        return o;
    }

    /** The enabled projects of a type. */
    private List<JsonObject> projectsOfType(Integer nptId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject project : table("projects")) {
            if (matches(project, "nptId", nptId) && matches(project, "status", 1)) {
                list.add(projectOut(project));
            }
        }
        return list;
    }

    private JsonObject projectTypesWithProjects() {
        List<JsonObject> types = rows("project_types");
        for (JsonObject type : types) {
            type.add("projectList", array(projectsOfType(num(type, "id"))));
        }
        return ok(array(types));
    }

    /** The plan configs of a care level, each with its project (the app requires projectDto). */
    private List<JsonObject> configsOfLevel(Integer nlvId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject cfg : where("level_configs", "nlvId", nlvId)) {
            JsonObject project = first("projects", "id", num(cfg, "npjId"));
            if (project != null) {
                cfg.add("projectDto", projectOut(project));
                list.add(cfg);
            }
        }
        return list;
    }

    private JsonObject nurseRecordOut(JsonObject rec) {
        JsonObject o = copy(rec);
        JsonObject project = first("projects", "id", num(rec, "npjId"));
        if (project != null) {
            o.add("projectDto", projectOut(project));
        }
        return o;
    }

    private JsonObject nurseRecords(Req r) throws Fail {
        JsonObject oldie = need("oldies", "id", intParam(r, "obiId"), "老人信息不存在");
        List<JsonObject> records = new ArrayList<JsonObject>();
        for (JsonObject rec : where("nurse_records", "obiId", num(oldie, "id"))) {
            records.add(nurseRecordOut(rec));
        }
        sort(records, "operateDate", true);
        JsonObject res = new JsonObject();
        res.add("configDtos", array(configsOfLevel(num(oldie, "nlvId"))));
        res.add("recordDtos", array(records));
        return ok(res);
    }

    private JsonObject lifeRecords(Req r) throws Fail {
        JsonObject oldie = need("oldies", "id", intParam(r, "obiId"), "老人信息不存在");
        List<JsonObject> records = where("life_records", "obiId", num(oldie, "id"));
        sort(records, "recordTime", true);
        JsonObject res = new JsonObject();
        res.add("infoDto", oldieOut(oldie));
        res.add("recordDtos", array(records));
        return ok(res);
    }

    /** The posted photopaths, stored as sent; "" becomes absent. */
    private static String photopaths(Req r) {
        String s = r.p.get("photopaths");
        return "".equals(s) ? null : s;
    }

    private JsonObject addNurseRecord(Req r) throws Fail {
        JsonObject w = need("nurse_workers", "uid", intParam(r, "nurseUid"), "护理人员不存在");
        JsonObject rec = new JsonObject();
        rec.addProperty("id", nextId("nurse_records"));
        rec.addProperty("obiId", intParam(r, "obiId"));
        rec.add("nurseUid", w.get("uid"));
        rec.addProperty("npjId", intParam(r, "npjId"));
        rec.addProperty("npjconId", intParam(r, "npjconId"));
        rec.addProperty("isOutPlan", intParam(r, "isOutPlan"));
        rec.addProperty("startTime", time(r.p.get("startTime")));
        rec.addProperty("endTime", time(r.p.get("endTime")));
        rec.addProperty("price", toDouble(r.p.get("price")));
        rec.addProperty("quantity", intParam(r, "quantity"));
        rec.addProperty("amount", toDouble(r.p.get("amount")));
        rec.addProperty("remark", r.p.get("remark"));
        rec.addProperty("photopaths", photopaths(r));
        rec.addProperty("operateDate", now());
        rec.add("nurseWorkerName", w.get("realName"));
        db.getAsJsonArray("nurse_records").add(rec);
        return ok(null);
    }

    private JsonObject addLifeRecord(Req r) throws Fail {
        JsonObject w = need("nurse_workers", "uid", intParam(r, "nurseUid"), "护理人员不存在");
        JsonObject type = need("life_record_types", "id", intParam(r, "lftId"), "生活记录类型不存在");
        JsonObject rec = new JsonObject();
        rec.addProperty("id", nextId("life_records"));
        rec.addProperty("obiId", intParam(r, "obiId"));
        rec.add("lftId", type.get("id"));
        rec.add("nurseUid", w.get("uid"));
        rec.addProperty("content", r.p.get("content"));
        rec.addProperty("recordTime", time(r.p.get("recordTime")));
        rec.addProperty("photopaths", photopaths(r));
        rec.addProperty("remark", r.p.get("remark"));
        rec.addProperty("operateDate", now());
        rec.add("nurseWorkerName", w.get("realName"));
        rec.add("lftname", type.get("name"));
        db.getAsJsonArray("life_records").add(rec);
        return ok(null);
    }

    // ------------------------------------------------------------------ shift duty, workers, messages

    private JsonObject shiftRecord(Req r) throws Fail {
        return need("shift_records", "id", intParam(r, "id"), "交班信息不存在");
    }

    /** Stores the handover and a type-2 reminder to the receiver whose title is the record id. */
    private JsonObject addShiftRecord(Req r) throws Fail {
        JsonObject sender = need("nurse_workers", "uid", intParam(r, "sendUid"), "交班人不存在");
        JsonObject receiver = need("nurse_workers", "uid", intParam(r, "receiveUid"), "接班人不存在");
        String start = time(r.p.get("dutyTimeStart"));
        String end = time(r.p.get("dutyTimeEnd"));
        int id = nextId("shift_records");
        String now = now();
        JsonObject rec = new JsonObject();
        rec.addProperty("id", id);
        rec.add("sendUid", sender.get("uid"));
        rec.add("receiveUid", receiver.get("uid"));
        rec.add("sendNurseName", sender.get("realName"));
        rec.add("receiveNurseName", receiver.get("realName"));
        rec.addProperty("dutyTimeStart", start);
        rec.addProperty("dutyTimeEnd", end);
        rec.addProperty("content", r.p.get("content"));
        rec.addProperty("remark", r.p.get("remark"));
        rec.addProperty("status", 0);
        rec.addProperty("sendTime", now);
        db.getAsJsonArray("shift_records").add(rec);

        JsonObject msg = new JsonObject();
        msg.addProperty("id", nextId("messages"));
        msg.addProperty("type", 2);
        msg.addProperty("title", String.valueOf(id));
        msg.addProperty("content",
                str(sender, "realName") + "向您交班，交班时间：" + start + " 至 " + end + "，请及时接班。");
        msg.add("fromUID", sender.get("uid"));
        msg.add("toUID", receiver.get("uid"));
        msg.addProperty("status", 0);
        msg.addProperty("operateDate", now);
        db.getAsJsonArray("messages").add(msg);
        return ok(null);
    }

    private JsonObject shiftRecords(Req r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject rec : rows("shift_records")) {
            if (r.uid.equals(num(rec, "sendUid")) || r.uid.equals(num(rec, "receiveUid"))) {
                list.add(rec);
            }
        }
        sort(list, "sendTime", true);
        return ok(page(list, r));
    }

    /** Marks the handover received and its reminders read. */
    private JsonObject confirmShift(Req r) throws Fail {
        JsonObject rec = shiftRecord(r);
        rec.addProperty("status", 1);
        rec.addProperty("receiveTime", now());
        for (JsonObject msg : table("messages")) {
            if (matches(msg, "type", 2) && matches(msg, "title", str(rec, "id"))) {
                msg.addProperty("status", 1);
                msg.addProperty("readDate", now());
            }
        }
        return ok(null);
    }

    /** {datas:[...]}: pageSize rows from the row offset pageIndex. */
    private static JsonObject page(List<JsonObject> list, Req r) {
        Integer offset = intParam(r, "pageIndex");
        int from = offset == null ? 0 : Math.min(offset, list.size());
        JsonObject res = new JsonObject();
        res.add("datas", array(list.subList(from, Math.min(list.size(), from + intParam(r, "pageSize")))));
        return res;
    }

    /** The other nurses whose name contains the search text, a page of them. */
    private JsonObject queryWorkers(Req r) {
        String name = r.p.get("name");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject w : rows("nurse_workers")) {
            if (!r.uid.equals(num(w, "uid")) && (name == null || str(w, "realName").contains(name))) {
                list.add(w);
            }
        }
        return ok(page(list, r));
    }

    private JsonObject updateWorker(Req r) throws Fail {
        JsonObject w = need("nurse_workers", "id", intParam(r, "id"), "护理人员信息不存在");
        if (!num(w, "uid").equals(intParam(r, "uid"))) {
            throw new Fail("护理人员信息不匹配");
        }
        for (String key : new String[] {"seqNO", "realName", "phoneNum", "birthday", "idCard", "address",
                "nation", "literacy", "position", "headPhotoUrl"}) {
            if (r.p.containsKey(key)) {
                w.addProperty(key, r.p.get(key));
            }
        }
        if (r.p.containsKey("sex")) {
            w.addProperty("sex", intParam(r, "sex"));
        }
        return ok(copy(w));
    }

    /** Messages to toUID with that status (and type, when asked), newest first. */
    private JsonObject listMessages(Req r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject m : where("messages", "toUID", intParam(r, "toUID"))) {
            if (matches(m, "status", intParam(r, "status"))
                    && (!r.p.containsKey("type") || matches(m, "type", intParam(r, "type")))) {
                list.add(m);
            }
        }
        sort(list, "operateDate", true);
        return ok(array(list));
    }

    private JsonObject setMessageStatus(Req r) {
        Integer status = intParam(r, "status");
        for (String id : r.p.get("msgIDs").split(",")) {
            JsonObject m = first("messages", "id", toInt(id));
            if (m != null) {
                m.addProperty("status", status);
                m.addProperty("readDate", Integer.valueOf(1).equals(status) ? now() : null);
            }
        }
        return ok(null);
    }

    // ------------------------------------------------------------------ uploads, ads, patrol

    /** Stores the multipart part named "attach" and serves it at /upload/attach/<id>.jpg. */
    private JsonObject upload(Req r) throws Fail {
        String body = new String(r.body, LATIN1); // one char per byte
        int eol = body.indexOf("\r\n");
        if (eol > 0) {
            String delimiter = "\r\n" + body.substring(0, eol);
            for (String part : ("\r\n" + body).split(Pattern.quote(delimiter))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd >= 0 && part.substring(0, headEnd).contains("form-data; name=\"attach\"")) {
                    Matcher name = FILE_NAME.matcher(new String(part.substring(0, headEnd).getBytes(LATIN1), UTF8));
                    int id = nextId("attachments");
                    JsonObject row = new JsonObject();
                    row.addProperty("id", id);
                    row.addProperty("path", "/upload/attach/" + id + ".jpg");
                    row.addProperty("fileName", name.find() ? name.group(1) : null);
                    db.getAsJsonArray("attachments").add(row);
                    files.put(str(row, "path"), part.substring(headEnd + 4).getBytes(LATIN1));
                    return ok(copy(row));
                }
            }
        }
        throw new Fail("附件不能为空");
    }

    private JsonObject listAds(Req r) {
        List<JsonObject> list = where("ads", "devType", intParam(r, "devType"));
        for (JsonObject ad : list) {
            ad.remove("file");
        }
        return ok(array(list));
    }

    private JsonObject keepWatchList(Req r) {
        String date = r.p.get("date");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject k : where("keepwatch", "nurseUid", intParam(r, "nurseUid"))) {
            if (date != null && str(k, "operateDate").startsWith(date)) {
                list.add(k);
            }
        }
        sort(list, "operateDate", true);
        return ok(array(list));
    }

    /** Stores a patrol; the reply has no results (the app's XGBean is a list type). */
    private JsonObject keepWatchAdd(Req r) throws Fail {
        JsonObject oldie = need("oldies", "id", intParam(r, "obiId"), "巡更码无效，找不到对应的老人");
        JsonObject w = need("nurse_workers", "uid", intParam(r, "nurseUid"), "护理人员不存在");
        JsonObject rec = new JsonObject();
        rec.addProperty("id", nextId("keepwatch"));
        rec.add("obiId", oldie.get("id"));
        rec.add("oldieName", oldie.get("name"));
        rec.add("nurseUid", w.get("uid"));
        rec.add("nurseName", w.get("realName"));
        rec.addProperty("content", r.p.get("content"));
        rec.addProperty("operateUid", intParam(r, "operateUid"));
        rec.addProperty("operateOrgId", intParam(r, "operateOrgId"));
        rec.addProperty("operateDate", now());
        db.getAsJsonArray("keepwatch").add(rec);
        return ok(null);
    }

    // ------------------------------------------------------------------ data helpers

    /** Success envelope, with results unless null. */
    private static JsonObject ok(JsonElement results) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("errMsg", "");
        if (results != null) {
            o.add("results", results);
        }
        return o;
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("errMsg", msg);
        return o;
    }

    /** The live rows of a table. */
    private List<JsonObject> table(String name) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : db.getAsJsonArray(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Whether the row's key holds value (an Integer or a String). */
    private static boolean matches(JsonObject o, String key, Object value) {
        String s = str(o, key);
        return value != null && s != null && (value instanceof Integer ? value.equals(toInt(s)) : value.equals(s));
    }

    /** Copies of the rows whose key holds value. */
    private List<JsonObject> where(String table, String key, Object value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : table(table)) {
            if (matches(o, key, value)) {
                out.add(copy(o));
            }
        }
        return out;
    }

    /** The first live row whose key holds value, or null. */
    private JsonObject first(String table, String key, Object value) {
        for (JsonObject o : table(table)) {
            if (matches(o, key, value)) {
                return o;
            }
        }
        return null;
    }

    private JsonObject need(String table, String key, Object value, String missing) throws Fail {
        JsonObject o = first(table, key, value);
        if (o == null) {
            throw new Fail(missing);
        }
        return o;
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonObject o : table(table)) {
            max = Math.max(max, num(o, "id"));
        }
        return max + 1;
    }

    private JsonObject copy(JsonObject o) {
        return gson.fromJson(gson.toJson(o), JsonObject.class);
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private static Integer num(JsonObject o, String key) {
        return toInt(str(o, key));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** Sorts by key (numbers by value, text in order), then by id; desc = largest or newest first. */
    private static void sort(List<JsonObject> list, final String key, final boolean desc) {
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = compareKey(a, b, key);
                if (c == 0) {
                    c = compareKey(a, b, "id");
                }
                return desc ? -c : c;
            }
        });
    }

    private static int compareKey(JsonObject a, JsonObject b, String key) {
        Integer x = num(a, key);
        Integer y = num(b, key);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        String s = str(a, key);
        String t = str(b, key);
        return (s == null ? "" : s).compareTo(t == null ? "" : t);
    }

    // ------------------------------------------------------------------ request values

    private static Integer intParam(Req r, String name) {
        return toInt(r.p.get(name));
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double toDouble(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A posted time as yyyy-MM-dd HH:mm:ss (the pickers send yyyy-MM-dd HH:mm). */
    private static String time(String s) {
        return s != null && s.length() == 16 ? s + ":00" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String today() {
        return now().substring(0, 10);
    }

    /** Splits k=v&k=v on '&' and the first '=', decoding '+' and %XX; a value with a stray '%' stays as sent. */
    private static void parseForm(String s, Map<String, String> out) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s.replace('+', ' ');
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
