/*
 * Stands in for the app's HTTP server (contract: shared/spec/server-api.md).
 *
 * A small JSON server on 127.0.0.1:18089 built on the JDK's com.sun.net.httpserver and Gson. It answers
 * every endpoint the nurse app calls, computing each reply from its in-memory data, which starts as a
 * fresh copy of stubs/server/seed.json (override with the system property "standin.seed" or start(File)).
 * Files named by seed rows (the two advertisement images) are read from the seed file's folder.
 *
 * Seed users (password = lower-case hex MD5 of username + password, UTF-8):
 *   nurse01 / 123456   (user id 1, nurse-worker row 11, phone 13800000001, oldies 1001-1004)
 *   nurse02 / 123456   (user id 2, nurse-worker row 12, phone 13800000002, oldies 1003 and 1005)
 *   nurse03 / 654321   (user id 3, nurse-worker row 13, phone 13800000003, no oldies)
 *
 * Every reply is HTTP 200 with {"status":"success"|"error","errMsg":"..."} (plus "results" where the
 * contract has one); unknown paths and files get HTTP 404. Paths under /admin need the JSESSIONID
 * cookie that a successful login sets. Uploaded files stay in memory and are served at the path the
 * upload reply returned.
 *
 * Use: StandInServer s = StandInServer.start(); ... s.stop();  or run main() alone.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18089;
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final long SMS_CODE_MILLIS = 180 * 1000L;
    private static final long SMS_VERIFIED_MILLIS = 10 * 60 * 1000L;
    private static final String NO_SESSION = "登录已失效，请重新登录";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final File seedFile;
    private JsonObject db;
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Map<String, String[]> smsCodes = new HashMap<String, String[]>(); // phone -> code, expiry
    private final Map<String, Long> smsVerified = new HashMap<String, Long>();     // phone -> valid until
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();        // served path -> bytes
    private HttpServer http;
    private ExecutorService pool;

    /** Error reply with a readable message. */
    private static class Fail extends Exception {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    /** One request: path, merged query/form parameters, body, session user. */
    private static class Req {
        String method;
        String path;
        Map<String, String> p = new HashMap<String, String>();
        byte[] body;
        String contentType;
        Integer uid;
        String newSession;
    }

    public StandInServer(File seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
    }

    // ------------------------------------------------------------------ lifecycle and test API

    /** Binds 127.0.0.1:18089 with a fresh copy of the seed (system property standin.seed or the default path). */
    public static StandInServer start() {
        return start(new File(System.getProperty("standin.seed", DEFAULT_SEED)));
    }

    public static StandInServer start(File seed) {
        try {
            StandInServer s = new StandInServer(seed);
            s.http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            s.http.createContext("/", s);
            s.pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.http.setExecutor(s.pool);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("stand-in server could not start: " + e, e);
        }
    }

    /** Stops at once and frees the port. */
    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /** Reloads the seed: all stored data, sessions and SMS codes are dropped. */
    public synchronized void reset() throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(seedFile), UTF8);
        try {
            db = gson.fromJson(in, JsonObject.class);
        } finally {
            in.close();
        }
        sessions.clear();
        smsCodes.clear();
        smsVerified.clear();
        files.clear();
        File dir = seedFile.getAbsoluteFile().getParentFile();
        for (String table : new String[] {"ads", "attachments"}) {
            for (JsonObject row : rows(table)) {
                String file = str(row, "file");
                String path = str(row, row.has("imgUrl") ? "imgUrl" : "path");
                if (file != null && path != null) {
                    files.put(path, readAll(new FileInputStream(new File(dir, file))));
                }
            }
        }
    }

    /** Sets the configured latest app version (ostype 6); a null version means "no update". */
    public synchronized void setLatestVersion(String version, String url, String desc) {
        if (version == null) {
            db.add("latest_version", JsonNull.INSTANCE);
            return;
        }
        JsonObject v = new JsonObject();
        v.addProperty("version", version);
        v.addProperty("url", url);
        v.addProperty("verDesc", desc);
        db.add("latest_version", v);
    }

    /** Copies of the stored rows of a table (users, nurse_records, life_records, shift_records, messages, ...). */
    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : table(table)) {
            out.add(copy(o));
        }
        return out;
    }

    /** Serves the bytes at a path from now on (e.g. the update APK named by setLatestVersion). */
    public synchronized void serveFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** The SMS code last sent to a phone and not yet used, or null (what the user reads on the phone). */
    public synchronized String smsCode(String phone) {
        String[] stored = smsCodes.get(phone);
        return stored == null ? null : stored[0];
    }

    /** Bytes served at a path ("/upload/attach/1.jpg", "/upload/ad/ad1.png"), or null. */
    public synchronized byte[] storedFile(String path) {
        return files.get(path);
    }

    public static void main(String[] args) throws Exception {
        File seed = new File(args.length > 0 ? args[0] : System.getProperty("standin.seed", DEFAULT_SEED));
        start(seed);
        System.out.println("Stand-in server on http://" + HOST + ":" + PORT + " (seed " + seed + ")");
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = readAll(ex.getRequestBody());
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                parseForm(rawBytes(q), r.p);
            }
            boolean multipart = r.contentType != null && r.contentType.toLowerCase().startsWith("multipart/");
            if (!multipart && r.body.length > 0) {
                parseForm(r.body, r.p);
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            byte[] file;
            JsonObject reply;
            synchronized (this) {
                r.uid = sessionUid(cookies);
                file = files.get(r.path);
                reply = file != null ? null : dispatch(r);
            }
            if (file != null) {
                ex.getResponseHeaders().set("Content-Type", mime(r.path));
                send(ex, 200, file);
            } else if (reply == null) {
                send(ex, 404, json(error("接口不存在：" + r.path)));
            } else {
                if (r.newSession != null) {
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.newSession + "; Path=/");
                }
                send(ex, 200, json(reply));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, json(error("服务器内部错误")));
        } finally {
            ex.close();
        }
    }

    private byte[] json(JsonObject o) {
        return gson.toJson(o).getBytes(UTF8);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        if (!ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String mime(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".gif")) {
            return "image/gif";
        } else if (p.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private Integer sessionUid(List<String> cookieHeaders) {
        if (cookieHeaders == null) {
            return null;
        }
        for (String header : cookieHeaders) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && "JSESSIONID".equals(kv[0].trim()) && sessions.containsKey(kv[1].trim())) {
                    return sessions.get(kv[1].trim());
                }
            }
        }
        return null;
    }

    /** Routes one request; null = no such endpoint. */
    private JsonObject dispatch(Req r) {
        String path = r.path;
        try {
            if (path.startsWith("/admin/")) {
                if (!ADMIN_PATHS.contains(path)) {
                    return null;
                }
                if (r.uid == null) {
                    throw new Fail(NO_SESSION);
                }
            }
            if ("/loginNurseMobile".equals(path)) {
                return login(r);
            } else if ("/app/updateCount".equals(path)) {
                return updateCount(r);
            } else if ("/getappupdate".equals(path)) {
                return appUpdate(r);
            } else if ("/getSMSCode".equals(path)) {
                return getSmsCode(r);
            } else if ("/checkSMSCode".equals(path)) {
                return checkSmsCode(r);
            } else if ("/user/setting/retrievepassword".equals(path)) {
                return retrievePassword(r);
            } else if ("/listAdImages".equals(path)) {
                return listAds(r);
            } else if ("/api/oldiekeepwatchapp/list".equals(path)) {
                return keepWatchList(r);
            } else if ("/api/oldiekeepwatchapp/add".equals(path)) {
                return keepWatchAdd(r);
            } else if (path.startsWith("/admin/")) {
                return admin(r, path.substring("/admin".length()));
            }
            return null;
        } catch (Fail f) {
            return error(f.getMessage());
        }
    }

    private static final List<String> ADMIN_PATHS = Arrays.asList(
            "/admin/codedic/listall",
            "/admin/user/setting/modifypassword",
            "/admin/attachment/upload",
            "/admin/messagecenter/listmessage",
            "/admin/messagecenter/setmessagestatus",
            "/admin/messagecenter/nurse/listmessagebytype",
            "/admin/messagecenter/nurse/setmessagestatus",
            "/admin/oldie/app/nurse/myoldie/list",
            "/admin/oldie/app/nurse/myoldie/relations",
            "/admin/oldie/app/nurse/project/level/config/list",
            "/admin/oldie/app/nurse/project/type/list",
            "/admin/oldie/app/nurse/project/listbynptid",
            "/admin/oldie/app/nurse/project/listbynurseuid",
            "/admin/oldie/app/nurse/record/listallbyobiid",
            "/admin/oldie/app/nurse/record/detail",
            "/admin/oldie/app/nurse/record/add",
            "/admin/oldie/app/nurse/life/record/type/list",
            "/admin/oldie/app/nurse/life/record/listallbyobiid",
            "/admin/oldie/app/nurse/life/record/detail",
            "/admin/oldie/app/nurse/life/record/add",
            "/admin/oldie/app/nurse/shiftduty/template/list",
            "/admin/oldie/app/nurse/shiftduty/record/add",
            "/admin/oldie/app/nurse/shiftduty/record/listbypage",
            "/admin/oldie/app/nurse/shiftduty/record/detail",
            "/admin/oldie/app/nurse/shiftduty/record/confirm",
            "/admin/oldie/app/nurse/workerinfo/querybypage",
            "/admin/oldie/app/nurse/workerinfo/update");

    private JsonObject admin(Req r, String p) throws Fail {
        if ("/codedic/listall".equals(p)) {
            List<JsonObject> list = rows("dictionary");
            sort(list, false, "codeTitle", "seqNo", "id");
            return ok(array(list));
        } else if ("/user/setting/modifypassword".equals(p)) {
            return modifyPassword(r);
        } else if ("/attachment/upload".equals(p)) {
            return upload(r);
        } else if ("/messagecenter/listmessage".equals(p)) {
            return listMessages(r, false);
        } else if ("/messagecenter/nurse/listmessagebytype".equals(p)) {
            return listMessages(r, true);
        } else if (p.endsWith("/setmessagestatus")) {
            return setMessageStatus(r);
        } else if ("/oldie/app/nurse/myoldie/list".equals(p)) {
            return myOldies(r);
        } else if ("/oldie/app/nurse/myoldie/relations".equals(p)) {
            JsonObject oldie = oldie(needInt(r, "obiId"));
            List<JsonObject> list = where("oldie_relations", "obiId", num(oldie, "id"));
            sort(list, false, "id");
            return ok(array(list));
        } else if ("/oldie/app/nurse/project/level/config/list".equals(p)) {
            Integer nlvId = toInt(r.p.get("nlvId"));
            return ok(array(configsOfLevel(nlvId)));
        } else if ("/oldie/app/nurse/project/type/list".equals(p)) {
            List<JsonObject> list = rows("project_types");
            sort(list, false, "id");
            return ok(array(list));
        } else if ("/oldie/app/nurse/project/listbynptid".equals(p)) {
            return projectsByType(r);
        } else if ("/oldie/app/nurse/project/listbynurseuid".equals(p)) {
            return projectsOfNurse(r);
        } else if ("/oldie/app/nurse/record/listallbyobiid".equals(p)) {
            JsonObject oldie = oldie(needInt(r, "obiId"));
            List<JsonObject> records = new ArrayList<JsonObject>();
            for (JsonObject rec : where("nurse_records", "obiId", num(oldie, "id"))) {
                records.add(nurseRecordOut(rec));
            }
            sort(records, true, "operateDate", "id");
            JsonObject res = new JsonObject();
            res.add("configDtos", array(configsOfLevel(num(oldie, "nlvId"))));
            res.add("recordDtos", array(records));
            res.add("infoDto", oldieOut(oldie));
            return ok(res);
        } else if ("/oldie/app/nurse/record/detail".equals(p)) {
            JsonObject rec = byId("nurse_records", toInt(r.p.get("id")));
            if (rec == null) {
                throw new Fail("护理记录不存在");
            }
            return ok(nurseRecordOut(rec));
        } else if ("/oldie/app/nurse/record/add".equals(p)) {
            return addNurseRecord(r);
        } else if ("/oldie/app/nurse/life/record/type/list".equals(p)) {
            List<JsonObject> list = rows("life_record_types");
            sort(list, false, "id");
            return ok(array(list));
        } else if ("/oldie/app/nurse/life/record/listallbyobiid".equals(p)) {
            JsonObject oldie = oldie(needInt(r, "obiId"));
            List<JsonObject> records = where("life_records", "obiId", num(oldie, "id"));
            sort(records, true, "recordTime", "id");
            JsonObject res = new JsonObject();
            res.add("infoDto", oldieOut(oldie));
            res.add("recordDtos", array(records));
            return ok(res);
        } else if ("/oldie/app/nurse/life/record/detail".equals(p)) {
            JsonObject rec = byId("life_records", toInt(r.p.get("id")));
            if (rec == null) {
                throw new Fail("生活记录不存在");
            }
            return ok(copy(rec));
        } else if ("/oldie/app/nurse/life/record/add".equals(p)) {
            return addLifeRecord(r);
        } else if ("/oldie/app/nurse/shiftduty/template/list".equals(p)) {
            List<JsonObject> list = rows("shift_templates");
            sort(list, false, "id");
            return ok(array(list));
        } else if ("/oldie/app/nurse/shiftduty/record/add".equals(p)) {
            return addShiftRecord(r);
        } else if ("/oldie/app/nurse/shiftduty/record/listbypage".equals(p)) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject o : rows("shift_records")) {
                if (r.uid.equals(num(o, "sendUid")) || r.uid.equals(num(o, "receiveUid"))) {
                    list.add(o);
                }
            }
            sort(list, true, "sendTime", "id");
            return ok(page(list, r));
        } else if ("/oldie/app/nurse/shiftduty/record/detail".equals(p)) {
            return ok(copy(shiftRecord(r)));
        } else if ("/oldie/app/nurse/shiftduty/record/confirm".equals(p)) {
            return confirmShift(r);
        } else if ("/oldie/app/nurse/workerinfo/querybypage".equals(p)) {
            return queryWorkers(r);
        } else if ("/oldie/app/nurse/workerinfo/update".equals(p)) {
            return updateWorker(r);
        }
        return null;
    }

    // ------------------------------------------------------------------ account endpoints

    private JsonObject login(Req r) throws Fail {
        String name = r.p.get("username");
        String pwd = r.p.get("password");
        if (isEmpty(name) || isEmpty(pwd)) {
            throw new Fail("用户名和密码不能为空");
        }
        JsonObject user = first("users", "username", name);
        if (user == null || !pwd.equals(str(user, "password"))) {
            throw new Fail("用户名或密码错误");
        }
        Integer status = num(user, "status");
        if (status != null && status != 1) {
            throw new Fail("该账号已停用，请联系管理员");
        }
        JsonObject worker = first("nurse_workers", "uid", num(user, "id"));
        if (worker == null) {
            throw new Fail("该账号不是护理人员账号");
        }
        String token = hex(randomBytes(16));
        sessions.put(token, num(user, "id"));
        r.newSession = token;

        JsonObject u = copy(user);
        u.remove("login_count");
        u.addProperty("md5PassWord", str(user, "password"));
        JsonObject res = new JsonObject();
        res.add("user", u);
        res.add("nurseWorkerInfo", copy(worker));
        res.addProperty("updatePasswordDate", "");
        return ok(res);
    }

    private JsonObject updateCount(Req r) throws Fail {
        JsonObject user = byId("users", needInt(r, "uid"));
        if (user == null) {
            throw new Fail("用户不存在");
        }
        Integer n = num(user, "login_count");
        user.addProperty("login_count", (n == null ? 0 : n) + 1);
        return ok(null);
    }

    private JsonObject appUpdate(Req r) throws Fail {
        Integer os = needInt(r, "ostype");
        JsonElement latest = db.get("latest_version");
        if (os != 6 || latest == null || !latest.isJsonObject()) {
            return ok(null);
        }
        JsonObject v = latest.getAsJsonObject();
        String version = str(v, "version");
        if (version == null || version.equals(str(db, "app_version"))) {
            return ok(null);
        }
        JsonObject res = new JsonObject();
        res.addProperty("version", version);
        res.addProperty("verDesc", str(v, "verDesc"));
        res.addProperty("url", str(v, "url"));
        return ok(res);
    }

    private JsonObject userByPhone(String phone) throws Fail {
        if (isEmpty(phone)) {
            throw new Fail("请输入手机号");
        }
        JsonObject user = first("users", "phone", phone);
        if (user == null) {
            JsonObject worker = first("nurse_workers", "phoneNum", phone);
            user = worker == null ? null : byId("users", num(worker, "uid"));
        }
        if (user == null) {
            throw new Fail("该手机号未注册");
        }
        return user;
    }

    private JsonObject getSmsCode(Req r) throws Fail {
        String phone = trim(r.p.get("phonenum"));
        userByPhone(phone);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis() + SMS_CODE_MILLIS)});
        JsonObject o = ok(null);
        o.addProperty("results", code);
        return o;
    }

    private JsonObject checkSmsCode(Req r) throws Fail {
        String phone = trim(r.p.get("phonenum"));
        String code = trim(r.p.get("smsCode"));
        userByPhone(phone);
        String[] stored = smsCodes.get(phone);
        if (stored == null) {
            throw new Fail("请先获取短信验证码");
        }
        if (Long.parseLong(stored[1]) < System.currentTimeMillis()) {
            smsCodes.remove(phone);
            throw new Fail("验证码已过期，请重新获取");
        }
        if (isEmpty(code) || !code.equals(stored[0])) {
            throw new Fail("验证码错误");
        }
        smsCodes.remove(phone);
        smsVerified.put(phone, System.currentTimeMillis() + SMS_VERIFIED_MILLIS);
        JsonObject o = ok(null);
        o.addProperty("results", "ok");
        return o;
    }

    private JsonObject retrievePassword(Req r) throws Fail {
        String phone = trim(r.p.get("phonenum"));
        String pwd = r.p.get("newpassword");
        JsonObject user = userByPhone(phone);
        Long until = smsVerified.get(phone);
        if (until == null || until < System.currentTimeMillis()) {
            throw new Fail("请先完成短信验证");
        }
        if (isEmpty(pwd)) {
            throw new Fail("新密码不能为空");
        }
        user.addProperty("password", md5(str(user, "username") + pwd));
        smsVerified.remove(phone);
        return ok(null);
    }

    private JsonObject modifyPassword(Req r) throws Fail {
        JsonObject user = byId("users", needInt(r, "uid"));
        if (user == null) {
            throw new Fail("用户不存在");
        }
        if (!num(user, "id").equals(r.uid)) {
            throw new Fail("只能修改自己的密码");
        }
        String oldPwd = r.p.get("oldpassword");
        String newPwd = r.p.get("newpassword");
        if (oldPwd == null || !md5(str(user, "username") + oldPwd).equals(str(user, "password"))) {
            throw new Fail("原密码错误");
        }
        if (isEmpty(newPwd)) {
            throw new Fail("新密码不能为空");
        }
        user.addProperty("password", md5(str(user, "username") + newPwd));
        return ok(null);
    }

    // ------------------------------------------------------------------ oldies, projects, records

    private JsonObject oldie(Integer id) throws Fail {
        JsonObject o = byId("oldies", id);
        if (o == null) {
            throw new Fail("老人信息不存在");
        }
        return o;
    }

    private JsonObject oldieOut(JsonObject oldie) {
        JsonObject o = copy(oldie);
        JsonObject level = first("care_levels", "nlvId", num(oldie, "nlvId"));
        if (level != null) {
            o.addProperty("careLevel", str(level, "name"));
        }
        Date birthday = parse(str(oldie, "birthday"), "yyyy-MM-dd");
        if (birthday != null) {
            Calendar b = Calendar.getInstance();
            b.setTime(birthday);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            o.addProperty("age", String.valueOf(age));
        }
        return o;
    }

    private JsonObject myOldies(Req r) throws Fail {
        Integer nurseUid = needInt(r, "nurseUid");
        if (first("nurse_workers", "uid", nurseUid) == null) {
            throw new Fail("护理人员不存在");
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject link : where("nurse_oldie", "nurseUid", nurseUid)) {
            JsonObject oldie = byId("oldies", num(link, "obiId"));
            if (oldie != null && num(oldie, "nlvId") != null) {
                list.add(oldieOut(oldie));
            }
        }
        sort(list, false, "nlvId", "id");
        return ok(array(list));
    }

    private JsonObject projectOut(JsonObject project) {
        JsonObject o = copy(project);
        JsonObject type = byId("project_types", num(project, "nptId"));
        if (type != null) {
            JsonObject t = new JsonObject();
            t.add("id", type.get("id"));
            t.add("name", type.get("name"));
            o.add("typeDto", t);
            o.add("nptName", type.get("name"));
        }
        return o;
    }

    private List<JsonObject> configsOfLevel(Integer nlvId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (nlvId == null) {
            return list;
        }
        for (JsonObject cfg : where("level_configs", "nlvId", nlvId)) {
            JsonObject project = byId("projects", num(cfg, "npjId"));
            if (project != null) {
                JsonObject o = copy(cfg);
                o.add("projectDto", projectOut(project));
                list.add(o);
            }
        }
        sort(list, false, "seqNo", "id");
        return list;
    }

    private boolean enabled(JsonObject project, Integer orgId) {
        Integer status = num(project, "status");
        Integer org = num(project, "orgId");
        return (status == null || status == 1) && (orgId == null || org == null || org.equals(orgId));
    }

    private JsonObject projectsByType(Req r) throws Fail {
        JsonObject type = byId("project_types", needInt(r, "nptId"));
        if (type == null) {
            throw new Fail("护理类型不存在");
        }
        Integer orgId = null;
        JsonObject oldie = first("oldies", "uid", toInt(r.p.get("oid")));
        if (oldie != null) {
            orgId = num(oldie, "orgId");
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject project : where("projects", "nptId", num(type, "id"))) {
            if (enabled(project, orgId)) {
                list.add(projectOut(project));
            }
        }
        sort(list, false, "id");
        return ok(array(list));
    }

    private JsonObject projectsOfNurse(Req r) {
        JsonObject worker = first("nurse_workers", "uid", r.uid);
        Integer orgId = worker == null ? null : num(worker, "operateOrgId");
        List<JsonObject> types = rows("project_types");
        sort(types, false, "id");
        for (JsonObject type : types) {
            List<JsonObject> projects = new ArrayList<JsonObject>();
            for (JsonObject project : where("projects", "nptId", num(type, "id"))) {
                if (enabled(project, orgId)) {
                    projects.add(projectOut(project));
                }
            }
            sort(projects, false, "id");
            type.add("projectList", array(projects));
        }
        return ok(array(types));
    }

    private JsonObject nurseRecordOut(JsonObject rec) {
        JsonObject o = copy(rec);
        JsonObject project = byId("projects", num(rec, "npjId"));
        if (project != null) {
            o.add("projectDto", projectOut(project));
        }
        return o;
    }

    private JsonObject worker(Integer uid, String missing) throws Fail {
        JsonObject w = uid == null ? null : first("nurse_workers", "uid", uid);
        if (w == null) {
            throw new Fail(missing);
        }
        return w;
    }

    /** Validated photopaths: null when absent or empty, else the exact JSON-array text. */
    private String photopaths(Req r) throws Fail {
        String s = r.p.get("photopaths");
        if (s == null || s.trim().length() == 0 || "null".equals(s.trim())) {
            return null;
        }
        try {
            JsonElement e = gson.fromJson(s, JsonElement.class);
            if (e != null && e.isJsonArray()) {
                return s;
            }
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw new Fail("照片信息格式错误");
    }

    private JsonObject addNurseRecord(Req r) throws Fail {
        JsonObject w = worker(needInt(r, "nurseUid"), "护理人员不存在");
        JsonObject oldie = oldie(needInt(r, "obiId"));
        Integer isOutPlan = toInt(r.p.get("isOutPlan"));
        int outPlan = isOutPlan == null ? 0 : isOutPlan;
        JsonObject project = byId("projects", toInt(r.p.get("npjId")));
        if (project == null) {
            throw new Fail("护理项目不存在");
        }
        Integer npjconId = toInt(r.p.get("npjconId"));
        if (outPlan == 0) {
            JsonObject cfg = byId("level_configs", npjconId);
            if (cfg == null || !num(project, "id").equals(num(cfg, "npjId"))) {
                throw new Fail("护理计划不存在");
            }
        }
        String start = time(r.p.get("startTime"), "请选择开始时间");
        String end = time(r.p.get("endTime"), "请选择结束时间");
        Integer quantity = toInt(r.p.get("quantity"));
        JsonObject rec = new JsonObject();
        rec.addProperty("id", nextId("nurse_records"));
        rec.add("obiId", oldie.get("id"));
        rec.add("nurseUid", w.get("uid"));
        rec.add("npjId", project.get("id"));
        rec.addProperty("npjconId", npjconId != null ? npjconId : num(project, "id"));
        rec.addProperty("isOutPlan", outPlan);
        rec.addProperty("startTime", start);
        rec.addProperty("endTime", end);
        rec.addProperty("price", toDouble(r.p.get("price")));
        rec.addProperty("quantity", quantity == null ? 1 : quantity);
        rec.addProperty("amount", toDouble(r.p.get("amount")));
        rec.addProperty("remark", r.p.get("remark"));
        rec.addProperty("photopaths", photopaths(r));
        rec.addProperty("operateUid", r.uid);
        rec.add("operateOrgId", w.get("operateOrgId"));
        rec.addProperty("operateDate", now());
        rec.add("nurseWorkerName", w.get("realName"));
        tableAdd("nurse_records", strip(rec));
        return ok(null);
    }

    private JsonObject addLifeRecord(Req r) throws Fail {
        JsonObject w = worker(needInt(r, "nurseUid"), "护理人员不存在");
        JsonObject oldie = oldie(needInt(r, "obiId"));
        JsonObject type = byId("life_record_types", toInt(r.p.get("lftId")));
        if (type == null) {
            throw new Fail("生活记录类型不存在");
        }
        String recordTime = time(r.p.get("recordTime"), "请选择记录时间");
        String content = r.p.get("content");
        if (isEmpty(trim(content))) {
            throw new Fail("请输入生活记录内容");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("id", nextId("life_records"));
        rec.add("obiId", oldie.get("id"));
        rec.add("lftId", type.get("id"));
        rec.add("nurseUid", w.get("uid"));
        rec.addProperty("content", content);
        rec.addProperty("recordTime", recordTime);
        rec.addProperty("photopaths", photopaths(r));
        rec.addProperty("remark", r.p.get("remark"));
        rec.addProperty("operateUid", r.uid);
        rec.add("operateOrgId", w.get("operateOrgId"));
        rec.addProperty("operateDate", now());
        rec.add("nurseWorkerName", w.get("realName"));
        rec.add("lftname", type.get("name"));
        tableAdd("life_records", strip(rec));
        return ok(null);
    }

    // ------------------------------------------------------------------ shift duty, workers, messages

    private JsonObject shiftRecord(Req r) throws Fail {
        JsonObject rec = byId("shift_records", toInt(r.p.get("id")));
        if (rec == null) {
            throw new Fail("交班信息不存在");
        }
        return rec;
    }

    private JsonObject addShiftRecord(Req r) throws Fail {
        JsonObject receiver = worker(needInt(r, "receiveUid"), "接班人不存在");
        JsonObject sender = worker(needInt(r, "sendUid"), "交班人不存在");
        if (num(receiver, "uid").equals(num(sender, "uid"))) {
            throw new Fail("不能交班给自己");
        }
        String start = time(r.p.get("dutyTimeStart"), "请选择交班开始时间");
        String end = time(r.p.get("dutyTimeEnd"), "请选择交班结束时间");
        String content = r.p.get("content");
        if (isEmpty(trim(content))) {
            throw new Fail("请输入内容");
        }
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
        rec.addProperty("content", content);
        rec.addProperty("remark", r.p.get("remark"));
        rec.addProperty("status", 0);
        rec.addProperty("sendTime", now);
        tableAdd("shift_records", strip(rec));

        JsonObject msg = new JsonObject();
        msg.addProperty("id", nextId("messages"));
        msg.addProperty("type", 2);
        msg.addProperty("title", String.valueOf(id));
        msg.addProperty("content", str(sender, "realName") + "向您交班，交班时间：" + start + " 至 " + end + "，请及时接班。");
        msg.add("fromUID", sender.get("uid"));
        msg.add("toUID", receiver.get("uid"));
        msg.addProperty("status", 0);
        msg.addProperty("operateDate", now);
        tableAdd("messages", msg);
        return ok(null);
    }

    private JsonObject confirmShift(Req r) throws Fail {
        JsonObject rec = shiftRecord(r);
        if (!Integer.valueOf(1).equals(num(rec, "status"))) {
            rec.addProperty("status", 1);
            rec.addProperty("receiveTime", now());
        }
        String id = String.valueOf(num(rec, "id"));
        for (JsonObject msg : table("messages")) {
            if (Integer.valueOf(2).equals(num(msg, "type")) && id.equals(str(msg, "title"))) {
                msg.addProperty("status", 1);
                msg.addProperty("readDate", now());
            }
        }
        return ok(null);
    }

    /** {datas:[...], total, pageIndex, pageSize}; pageIndex is a row offset. */
    private JsonObject page(List<JsonObject> list, Req r) throws Fail {
        int size = needInt(r, "pageSize");
        Integer offset = toInt(r.p.get("pageIndex"));
        int from = offset == null ? 0 : offset;
        if (size <= 0 || from < 0) {
            throw new Fail("分页参数错误");
        }
        List<JsonObject> slice = from >= list.size()
                ? new ArrayList<JsonObject>() : list.subList(from, Math.min(list.size(), from + size));
        JsonObject res = new JsonObject();
        res.add("datas", array(slice));
        res.addProperty("total", list.size());
        res.addProperty("pageIndex", from);
        res.addProperty("pageSize", size);
        return res;
    }

    private JsonObject queryWorkers(Req r) throws Fail {
        JsonObject me = first("nurse_workers", "uid", r.uid);
        Integer orgId = me == null ? null : num(me, "operateOrgId");
        String name = trim(r.p.get("name"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject w : rows("nurse_workers")) {
            String realName = str(w, "realName");
            if (r.uid.equals(num(w, "uid")) || (orgId != null && !orgId.equals(num(w, "operateOrgId")))) {
                continue;
            }
            if (isEmpty(name) || (realName != null && realName.contains(name))) {
                list.add(w);
            }
        }
        sort(list, false, "id");
        return ok(page(list, r));
    }

    private JsonObject updateWorker(Req r) throws Fail {
        JsonObject w = byId("nurse_workers", needInt(r, "id"));
        if (w == null) {
            throw new Fail("护理人员信息不存在");
        }
        if (!num(w, "uid").equals(toInt(r.p.get("uid")))) {
            throw new Fail("护理人员信息不匹配");
        }
        Map<String, String> p = r.p;
        if (p.containsKey("seqNO") && isEmpty(trim(p.get("seqNO")))) {
            throw new Fail("护理人员编号不能为空");
        }
        if (p.containsKey("realName") && isEmpty(trim(p.get("realName")))) {
            throw new Fail("护理人员姓名不能为空");
        }
        Integer sex = toInt(p.get("sex"));
        if (p.containsKey("sex") && (sex == null || (sex != 0 && sex != 1))) {
            throw new Fail("性别参数错误");
        }
        if (p.containsKey("birthday") && parse(p.get("birthday"), "yyyy-MM-dd") == null) {
            throw new Fail("出生日期格式错误");
        }
        checkCode(p, "position", "HLYZW", "职位代码无效");
        checkCode(p, "nation", "MZ", "民族代码无效");
        checkCode(p, "literacy", "WHJYCD", "文化程度代码无效");
        if (p.containsKey("headPhotoUrl") && !p.get("headPhotoUrl").startsWith("/")) {
            throw new Fail("头像路径无效");
        }
        for (String key : new String[] {"seqNO", "realName", "phoneNum", "birthday", "idCard", "address",
                "nation", "literacy", "position", "headPhotoUrl"}) {
            if (p.containsKey(key)) {
                w.addProperty(key, trim(p.get(key)));
            }
        }
        if (sex != null) {
            w.addProperty("sex", sex);
        }
        return ok(copy(w));
    }

    private void checkCode(Map<String, String> p, String key, String title, String msg) throws Fail {
        if (!p.containsKey(key)) {
            return;
        }
        for (JsonObject d : where("dictionary", "codeTitle", title)) {
            if (p.get(key).equals(str(d, "codeNo"))) {
                return;
            }
        }
        throw new Fail(msg);
    }

    private JsonObject listMessages(Req r, boolean byType) throws Fail {
        Integer toUid = needInt(r, "toUID");
        Integer status = r.p.containsKey("status") ? needInt(r, "status") : null;
        Integer type = byType ? needInt(r, "type") : null;
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject m : where("messages", "toUID", toUid)) {
            if ((status == null || status.equals(num(m, "status"))) && (type == null || type.equals(num(m, "type")))) {
                list.add(m);
            }
        }
        sort(list, true, "operateDate", "id");
        return ok(array(list));
    }

    private JsonObject setMessageStatus(Req r) throws Fail {
        String ids = r.p.get("msgIDs");
        int status = needInt(r, "status");
        if (isEmpty(ids)) {
            throw new Fail("参数错误（msgIDs）");
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (String s : ids.split(",")) {
            JsonObject m = byId("messages", toInt(s));
            if (m == null) {
                throw new Fail("消息不存在：" + s.trim());
            }
            found.add(m);
        }
        for (JsonObject m : found) {
            m.addProperty("status", status);
            m.addProperty("readDate", status == 1 ? now() : null);
        }
        return ok(null);
    }

    // ------------------------------------------------------------------ uploads, ads, patrol

    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private JsonObject upload(Req r) throws Fail {
        String ct = r.contentType == null ? "" : r.contentType;
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!ct.toLowerCase().startsWith("multipart/") || !bm.find()) {
            throw new Fail("附件不能为空");
        }
        byte[] body = r.body;
        byte[] delim = ("--" + bm.group(1)).getBytes(LATIN1);
        byte[] data = null;
        String fileName = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && data == null) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
            if (headerEnd >= 0 && headerEnd + 4 <= end) {
                String headers = new String(body, start, headerEnd - start, UTF8);
                Matcher nm = PART_NAME.matcher(headers);
                Matcher fm = PART_FILE.matcher(headers);
                if (nm.find() && "attach".equals(nm.group(1))) {
                    data = Arrays.copyOfRange(body, headerEnd + 4, end);
                    fileName = fm.find() ? fm.group(1) : "";
                }
            }
            pos = next;
        }
        if (data == null || data.length == 0) {
            throw new Fail("附件不能为空");
        }
        String ext = "jpg";
        Matcher em = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(fileName);
        if (em.find()) {
            ext = em.group(1).toLowerCase();
        }
        int id = nextId("attachments");
        String path = "/upload/attach/" + id + "." + ext;
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("path", path);
        row.addProperty("fileName", fileName);
        row.addProperty("size", data.length);
        row.addProperty("uid", r.uid);
        row.addProperty("operateDate", now());
        tableAdd("attachments", row);
        files.put(path, data);
        JsonObject res = new JsonObject();
        res.addProperty("id", id);
        res.addProperty("path", path);
        return ok(res);
    }

    private JsonObject listAds(Req r) throws Fail {
        Integer devType = r.p.containsKey("devType") ? needInt(r, "devType") : null;
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject ad : rows("ads")) {
            if (devType == null || num(ad, "devType") == null || devType.equals(num(ad, "devType"))) {
                ad.remove("file");
                list.add(ad);
            }
        }
        sort(list, false, "id");
        return ok(array(list));
    }

    private JsonObject keepWatchList(Req r) throws Fail {
        Integer nurseUid = needInt(r, "nurseUid");
        String date = trim(r.p.get("date"));
        if (parse(date, "yyyy-MM-dd") == null) {
            throw new Fail("日期格式错误");
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject k : where("keepwatch", "nurseUid", nurseUid)) {
            String when = str(k, "operateDate");
            if (when != null && when.startsWith(date)) {
                list.add(k);
            }
        }
        sort(list, true, "operateDate", "id");
        return ok(array(list));
    }

    private JsonObject keepWatchAdd(Req r) throws Fail {
        Integer obiId = toInt(r.p.get("obiId"));
        JsonObject oldie = byId("oldies", obiId);
        if (oldie == null) {
            throw new Fail("巡更码无效，找不到对应的老人");
        }
        JsonObject w = worker(needInt(r, "nurseUid"), "护理人员不存在");
        JsonObject rec = new JsonObject();
        rec.addProperty("id", nextId("keepwatch"));
        rec.add("obiId", oldie.get("id"));
        rec.add("oldieName", oldie.get("name"));
        rec.add("nurseUid", w.get("uid"));
        rec.add("nurseName", w.get("realName"));
        String content = r.p.get("content");
        rec.addProperty("content", content == null ? "" : content);
        rec.addProperty("operateUid", toInt(r.p.get("operateUid")));
        rec.addProperty("operateOrgId", toInt(r.p.get("operateOrgId")));
        rec.addProperty("operateDate", now());
        tableAdd("keepwatch", strip(rec));
        return ok(null);
    }

    // ------------------------------------------------------------------ data helpers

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

    private JsonArray arrayOf(String name) {
        JsonElement e = db.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            db.add(name, e);
        }
        return e.getAsJsonArray();
    }

    /** The live rows of a table. */
    private List<JsonObject> table(String name) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : arrayOf(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private void tableAdd(String name, JsonObject row) {
        arrayOf(name).add(row);
    }

    private static boolean matches(JsonObject o, String key, Object value) {
        JsonElement e = o.get(key);
        if (value == null || e == null || !e.isJsonPrimitive()) {
            return false;
        }
        return value instanceof Integer
                ? value.equals(toInt(e.getAsString()))
                : value.toString().equals(e.getAsString());
    }

    /** Copies of the rows whose key equals value. */
    private List<JsonObject> where(String table, String key, Object value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : table(table)) {
            if (matches(o, key, value)) {
                out.add(copy(o));
            }
        }
        return out;
    }

    /** The live row whose key equals value, or null. */
    private JsonObject first(String table, String key, Object value) {
        for (JsonObject o : table(table)) {
            if (matches(o, key, value)) {
                return o;
            }
        }
        return null;
    }

    private JsonObject byId(String table, Integer id) {
        return first(table, "id", id);
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonObject o : table(table)) {
            Integer id = num(o, "id");
            if (id != null && id > max) {
                max = id;
            }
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

    /** Drops null members, so stored rows only hold what is known. */
    private static JsonObject strip(JsonObject o) {
        List<String> nulls = new ArrayList<String>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue() == null || e.getValue().isJsonNull()) {
                nulls.add(e.getKey());
            }
        }
        for (String k : nulls) {
            o.remove(k);
        }
        return o;
    }

    private static Integer num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        return toInt(e.getAsString());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** Sorts by the keys in turn (numbers numerically, text lexically, missing values first). */
    private static void sort(List<JsonObject> list, final boolean desc, final String... keys) {
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                for (String k : keys) {
                    int c = cmp(a.get(k), b.get(k));
                    if (c != 0) {
                        return desc ? -c : c;
                    }
                }
                return 0;
            }
        });
    }

    private static int cmp(JsonElement a, JsonElement b) {
        boolean na = a == null || !a.isJsonPrimitive();
        boolean nb = b == null || !b.isJsonPrimitive();
        if (na || nb) {
            return na == nb ? 0 : (na ? -1 : 1);
        }
        JsonPrimitive pa = a.getAsJsonPrimitive();
        JsonPrimitive pb = b.getAsJsonPrimitive();
        if (pa.isNumber() && pb.isNumber()) {
            return Double.compare(pa.getAsDouble(), pb.getAsDouble());
        }
        return pa.getAsString().compareTo(pb.getAsString());
    }

    // ------------------------------------------------------------------ parameter helpers

    private static Integer needInt(Req r, String name) throws Fail {
        Integer v = toInt(r.p.get(name));
        if (v == null) {
            throw new Fail("参数错误（" + name + "）");
        }
        return v;
    }

    private static Integer toInt(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(s.trim());
                return d == Math.rint(d) && !Double.isInfinite(d) ? Integer.valueOf((int) d) : null;
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    private static Double toDouble(String s) {
        if (s == null) {
            return null;
        }
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static Date parse(String s, String pattern) {
        if (s == null || s.trim().length() != pattern.length()) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        try {
            return f.parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** A time as yyyy-MM-dd HH:mm:ss; accepts yyyy-MM-dd HH:mm too. */
    private static String time(String s, String missing) throws Fail {
        if (s == null || s.trim().length() == 0 || "null".equals(s.trim())) {
            throw new Fail(missing);
        }
        Date d = parse(s, "yyyy-MM-dd HH:mm:ss");
        if (d == null) {
            d = parse(s, "yyyy-MM-dd HH:mm");
        }
        if (d == null) {
            throw new Fail("时间格式错误：" + s.trim());
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Query text as bytes: the JDK server reads the request line as Latin-1, so raw UTF-8 comes back intact. */
    private static byte[] rawBytes(String q) {
        for (int i = 0; i < q.length(); i++) {
            if (q.charAt(i) > 0xff) {
                return q.getBytes(UTF8);
            }
        }
        return q.getBytes(LATIN1);
    }

    /** Splits k=v&k=v on '&' and the first '='; '+' is a space, %XX a byte, a stray '%' stays. UTF-8. */
    private static void parseForm(byte[] raw, Map<String, String> out) {
        int start = 0;
        for (int i = 0; i <= raw.length; i++) {
            if (i == raw.length || raw[i] == '&') {
                if (i > start) {
                    int eq = -1;
                    for (int j = start; j < i; j++) {
                        if (raw[j] == '=') {
                            eq = j;
                            break;
                        }
                    }
                    String k = decode(raw, start, eq < 0 ? i : eq);
                    String v = eq < 0 ? "" : decode(raw, eq + 1, i);
                    if (k.length() > 0) {
                        out.put(k, v);
                    }
                }
                start = i + 1;
            }
        }
    }

    private static String decode(byte[] raw, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = from; i < to; i++) {
            byte b = raw[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && i + 2 < to && hexVal(raw[i + 1]) >= 0 && hexVal(raw[i + 2]) >= 0) {
                out.write(hexVal(raw[i + 1]) * 16 + hexVal(raw[i + 2]));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), UTF8);
    }

    private static int hexVal(byte b) {
        if (b >= '0' && b <= '9') {
            return b - '0';
        } else if (b >= 'a' && b <= 'f') {
            return b - 'a' + 10;
        } else if (b >= 'A' && b <= 'F') {
            return b - 'A' + 10;
        }
        return -1;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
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

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Lower-case 32-character hex MD5 of the UTF-8 text (the app's SecurityUtil form, text = name + password). */
    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
