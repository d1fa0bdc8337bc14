/*
 * Stand-in for the company server (not part of the app): a small HTTP server on 127.0.0.1, started
 * in-process, that answers the app's calls — register, QC login / download / upload, file upload,
 * record sheets, the APK, the lost-password page, the attendance check and the detection page.
 * It keeps its state (registered employees, logins, uploads) while it runs.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.ytqcwork.https.HttpSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class CompanyServer {
    /**
     * How long a login token stays valid.
     */
    private static final long TOKEN_LIFE = TimeUnit.HOURS.toMillis(2);
    /**
     * How far ahead the "mob" row's sdate (end of the data's validity) lies.
     */
    private static final long DATA_LIFE = TimeUnit.DAYS.toMillis(30);
    private static final String PATH_REGISTER = "/register";
    private static final String PATH_LOGIN = "/qc/login";
    private static final String PATH_DOWNLOAD = "/qc/download";
    private static final String PATH_UPLOAD = "/qc/upload";
    private static final String PATH_UPLOAD_FILE = "/qc/upload_file";
    private static final String PATH_PWD_LOST = "/pwd_lost";
    private static final String PATH_KY = "/ky";
    private static final String PATH_DETECT = "/detect";
    private static final String PATH_APK = "/apk/";
    private static final String PATH_SHEET = "/sheet/";
    /**
     * Name under which the work orders themselves (the objects of the upload's "field") are kept.
     */
    private static final String FIELD_ORDERS = "field";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final ServerData data = new ServerData();
    private final ServerFiles files;
    private final Map<String, Employee> employees = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /**
     * Uploaded rows per field, each keyed by its work order (mfg_no|due_date|sch_code) and _id, so
     * that sending a row again replaces it.
     */
    private final Map<String, Map<String, Map<String, Object>>> uploads = new LinkedHashMap<>();
    private volatile String publishedVersion;
    private volatile long dataLife = DATA_LIFE;

    private CompanyServer() throws Exception {
        files = new ServerFiles();
        files.makeSheets(data.rows("excel"));
        files.makeApk("");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "company-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Starts a server on a free port of 127.0.0.1.
     */
    public static CompanyServer start() {
        try {
            CompanyServer server = new CompanyServer();
            server.http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("company server did not start", e);
        }
    }

    /**
     * Points every address the app calls (HttpSettings) at this server.
     */
    public void pointApp() {
        HttpSettings.url_upload = baseUrl + PATH_REGISTER;
        HttpSettings.QC_LOGIN = baseUrl + PATH_LOGIN;
        HttpSettings.QC_DOWNLOAD = baseUrl + PATH_DOWNLOAD;
        HttpSettings.QC_UPLOAD = baseUrl + PATH_UPLOAD;
        HttpSettings.UPLOAD_FILE = baseUrl + PATH_UPLOAD_FILE;
        HttpSettings.pwd_lost = baseUrl + PATH_PWD_LOST;
        HttpSettings.apk_download = baseUrl + PATH_APK + ServerFiles.APK_NAME;
        HttpSettings.ky_url = baseUrl + PATH_KY;
        HttpSettings.detect_url = baseUrl + PATH_DETECT;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            files.delete();
        } catch (IOException ignored) {
            // the temp folder is left behind
        }
    }

    /**
     * The rows stored for one upload field as the app sends it ("check_table_01", "otheritem",
     * "spe_main", ...; "field" for the work orders themselves). Each row carries the keys the app
     * sent plus its order's mfg_no, due_date and sch_code.
     */
    public synchronized List<Map<String, Object>> uploadedRows(String field) {
        Map<String, Map<String, Object>> rows = uploads.get(field);
        List<Map<String, Object>> list = new ArrayList<>();
        if (rows != null) {
            for (Map<String, Object> row : rows.values()) {
                list.add(new LinkedHashMap<>(row));
            }
        }
        return list;
    }

    /**
     * Names of the files stored through UPLOAD_FILE.
     */
    public List<String> uploadedFileNames() {
        return files.uploadNames();
    }

    /**
     * Publishes an app version: the "mob" row then carries it (a newer one makes the app offer the
     * upgrade) and the APK is made again for it. Until set, "mob" carries the version the app sent
     * at login.
     */
    public void setPublishedVersion(String version) {
        try {
            files.makeApk(version);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        publishedVersion = version;
    }

    /**
     * Sets how far ahead of now the "mob" row's sdate lies (DATA_LIFE until set); a negative life
     * hands out data that has already expired.
     */
    public void setDataLife(long millis) {
        dataLife = millis;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            switch (path) {
                case PATH_REGISTER:
                    send(ex, 200, "text/plain;charset=UTF-8", register(form(body, true)));
                    return;
                case PATH_LOGIN:
                    sendJson(ex, login(text(body)));
                    return;
                case PATH_DOWNLOAD:
                    sendJson(ex, download(ex.getRequestHeaders().getFirst("Authorization"), text(body)));
                    return;
                case PATH_UPLOAD:
                    sendJson(ex, upload(ex.getRequestHeaders().getFirst("Authorization"), text(body)));
                    return;
                case PATH_UPLOAD_FILE:
                    boolean stored = files.storeUpload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                    send(ex, 200, "text/plain;charset=UTF-8", stored ? "PASS" : "FAIL");
                    return;
                case PATH_PWD_LOST:
                    send(ex, 200, "text/html;charset=UTF-8", pwdLost(body));
                    return;
                case PATH_KY:
                    sendJson(ex, attendance(text(body)));
                    return;
                case PATH_DETECT:
                    send(ex, 200, "text/html;charset=UTF-8", detectPage());
                    return;
            }
            if (path.startsWith(PATH_SHEET)) {
                sendFile(ex, files.sheet(path.substring(PATH_SHEET.length())), "application/vnd.ms-excel");
            } else if (path.startsWith(PATH_APK)) {
                sendFile(ex, files.apk(path.substring(PATH_APK.length())), "application/vnd.android.package-archive");
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", "not found: " + path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain;charset=UTF-8", e.toString());
        } finally {
            ex.close();
        }
    }

    /**
     * Register (url_upload, form with type=3): keeps the employee with its device (imei) and
     * password (pwd, as sent). PASS when stored, EXIST when the employee is known, FAIL1 without a
     * device id, FAIL2 without employee or password, FAIL when it is not a register call from the
     * app (type, ver).
     */
    private String register(Map<String, String> form) {
        String empl = form.getOrDefault("empl", "").trim();
        String imei = form.getOrDefault("imei", "");
        String pwd = form.getOrDefault("pwd", "");
        if (!"3".equals(form.get("type")) || form.getOrDefault("ver", "").isEmpty()) {
            return "FAIL";
        }
        if (imei.isEmpty()) {
            return "FAIL1";
        }
        if (empl.isEmpty() || pwd.isEmpty()) {
            return "FAIL2";
        }
        Employee employee = new Employee(imei, pwd);
        return employees.putIfAbsent(empl, employee) == null ? "PASS" : "EXIST";
    }

    /**
     * QC login (JSON empl, imei, cver, ...): a registered employee on its registered device gets a
     * new token and a new AES key (hex); otherwise a non-zero code.
     */
    private Map<String, Object> login(String body) {
        JSONObject req = jsonObject(body);
        if (req == null) {
            return answer(400, "请求格式错误", null);
        }
        String empl = req.getString("empl");
        Employee employee = empl == null ? null : employees.get(empl);
        if (employee == null) {
            return answer(1, "工号" + empl + "未注册", null);
        }
        if (!employee.imei.equals(req.getString("imei"))) {
            return answer(2, "设备与注册设备不符", null);
        }
        String key = ServerCrypto.newKey();
        String token = ServerCrypto.newToken();
        long expire = System.currentTimeMillis() + TOKEN_LIFE;
        sessions.put(token, new Session(empl, key, req.getString("cver"), expire));
        employee.logins.incrementAndGet();
        Map<String, Object> answer = answer(0, "登录成功", null);
        answer.put("token", token);
        answer.put("expireTime", time(expire));
        answer.put("key", ServerCrypto.keyToHex(key));
        return answer;
    }

    /**
     * QC download ({"data": AES({empl, field, ...})}, Authorization = token): answers
     * {field: rows} encrypted with the login's key.
     */
    private Map<String, Object> download(String token, String body) throws Exception {
        Session session = session(token);
        if (session == null) {
            return answer(401, "token无效或已过期，请重新登录", null);
        }
        JSONObject req = decryptRequest(session, body);
        if (req == null) {
            return answer(400, "数据无法解密", null);
        }
        if (!session.empl.equals(req.getString("empl"))) {
            return answer(403, "工号与登录工号不符", null);
        }
        String field = req.getString("field");
        Object rows;
        if (field == null) {
            rows = null;
        } else if ("mob".equals(field)) {
            rows = mob(session);
        } else if ("excel".equals(field)) {
            rows = data.excel(baseUrl);
        } else if ("ver".equals(field)) {
            rows = data.ver();
        } else if ("mfg_item".equals(field)) {
            rows = data.mfgItems(req.getJSONArray("mfg"));
        } else {
            rows = data.rows(field);
        }
        if (rows == null) {
            return answer(404, "无此资料:" + field, null);
        }
        JSONObject out = new JSONObject(true);
        out.put(field, rows);
        return answer(0, "ok", ServerCrypto.aesEncrypt(out.toJSONString(), session.key));
    }

    /**
     * The "mob" row (device authorisation) of the logged-in employee.
     */
    private JSONArray mob(Session session) {
        Employee employee = employees.get(session.empl);
        JSONObject row = new JSONObject(true);
        row.put("imei", employee.imei);
        row.put("employee_no", session.empl);
        row.put("version", publishedVersion != null ? publishedVersion : session.cver);
        row.put("cnt", String.valueOf(employee.logins.get()));
        row.put("auth", employee.pwd);
        row.put("sdate", time(System.currentTimeMillis() + dataLife));
        JSONArray rows = new JSONArray();
        rows.add(row);
        return rows;
    }

    /**
     * QC upload ({"data": AES({empl, timestamp, field: [orders]})}): stores every order and every
     * row of its sections, and answers AES([{key: section, id: row _id, r: 1}, ...]); a row without
     * a numeric _id gets r 0.
     */
    private Map<String, Object> upload(String token, String body) throws Exception {
        Session session = session(token);
        if (session == null) {
            return answer(401, "token无效或已过期，请重新登录", null);
        }
        JSONObject req = decryptRequest(session, body);
        if (req == null) {
            return answer(400, "数据无法解密", null);
        }
        if (!session.empl.equals(req.getString("empl"))) {
            return answer(403, "工号与登录工号不符", null);
        }
        JSONArray result = new JSONArray();
        JSONArray orders = req.getJSONArray("field");
        if (orders != null) {
            synchronized (this) {
                for (Object o : orders) {
                    storeOrder(session.empl, (JSONObject) o, result);
                }
            }
        }
        return answer(0, "上传成功", ServerCrypto.aesEncrypt(result.toJSONString(), session.key));
    }

    private void storeOrder(String empl, JSONObject order, JSONArray result) {
        Map<String, Object> main = new LinkedHashMap<>();
        Map<String, JSONArray> sections = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : order.entrySet()) {
            if (e.getValue() instanceof JSONArray) {
                sections.put(e.getKey(), (JSONArray) e.getValue());
            } else {
                main.put(e.getKey(), e.getValue());
            }
        }
        main.put("empl", empl);
        String orderKey = order.getString("mfg_no") + "|" + order.getString("due_date") + "|" + order.getString("sch_code");
        uploads.computeIfAbsent(FIELD_ORDERS, k -> new LinkedHashMap<>()).put(orderKey, main);
        for (Map.Entry<String, JSONArray> section : sections.entrySet()) {
            for (Object r : section.getValue()) {
                JSONObject row = (JSONObject) r;
                JSONObject ack = new JSONObject(true);
                ack.put("key", section.getKey());
                Integer id = number(row.getString("_id"));
                if (id == null) {
                    ack.put("id", 0);
                    ack.put("r", 0);
                } else {
                    Map<String, Object> stored = new LinkedHashMap<>(row);
                    stored.put("mfg_no", order.getString("mfg_no"));
                    stored.put("due_date", order.getString("due_date"));
                    stored.put("sch_code", order.getString("sch_code"));
                    uploads.computeIfAbsent(section.getKey(), k -> new LinkedHashMap<>()).put(orderKey + "|" + id, stored);
                    ack.put("id", id);
                    ack.put("r", 1);
                }
                result.add(ack);
            }
        }
    }

    /**
     * Lost password page (pwd_lost). The app posts "&empl=..&imei=.." (not url-encoded); the page's
     * own form posts empl, imei and the new password pwd (url-encoded, form=1). For a registered
     * employee on its device, the new password (at least 6 characters) replaces the stored one and
     * the page hands its stored form to the app: stub.jsMethod("P" + auth).
     */
    private String pwdLost(byte[] body) throws Exception {
        Map<String, String> raw = form(body, false);
        Map<String, String> form = "1".equals(raw.get("form")) ? form(body, true) : raw;
        String empl = form.getOrDefault("empl", "").trim();
        String imei = form.getOrDefault("imei", "");
        String pwd = form.get("pwd");
        Employee employee = employees.get(empl);
        if (employee == null) {
            return page("重置密码", "<p>工号 " + html(empl) + " 未注册</p>");
        }
        if (!employee.imei.equals(imei)) {
            return page("重置密码", "<p>设备与注册设备不符，无法重置密码</p>");
        }
        String error = "";
        if (pwd != null) {
            if (pwd.length() >= 6) {
                String auth = ServerCrypto.desAuth(pwd);
                employee.pwd = auth;
                return page("重置密码", "<p>工号 " + html(empl) + " 的密码已重置</p>"
                        + "<script>window.stub.jsMethod(" + JSON.toJSONString("P" + auth) + ");</script>");
            }
            error = "<p>密码长度少于六位，请重设！</p>";
        }
        return page("重置密码", error
                + "<form method=\"post\" action=\"" + PATH_PWD_LOST + "\">"
                + "<input type=\"hidden\" name=\"form\" value=\"1\">"
                + "<input type=\"hidden\" name=\"empl\" value=\"" + html(empl) + "\">"
                + "<input type=\"hidden\" name=\"imei\" value=\"" + html(imei) + "\">"
                + "<p>工号 " + html(empl) + "</p>"
                + "<p>新密码 <input type=\"password\" name=\"pwd\"></p>"
                + "<p><input type=\"submit\" value=\"重置密码\"></p>"
                + "</form>");
    }

    /**
     * Attendance check (KyModel, JSON {empl}): code 0 for a registered employee, 1 with a message
     * for anyone else, 2 for a request that is not JSON.
     */
    private Map<String, Object> attendance(String body) {
        JSONObject req = jsonObject(body);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (req == null) {
            answer.put("code", 2);
            answer.put("error", "考勤请求格式错误");
        } else if (employees.containsKey(req.getString("empl"))) {
            answer.put("code", 0);
            answer.put("error", "");
        } else {
            answer.put("code", 1);
            answer.put("error", "工号" + req.getString("empl") + "今日无考勤记录，请先考勤");
        }
        return answer;
    }

    /**
     * Detection page (menu 电梯检测): the work orders and whether their results have been uploaded.
     */
    private String detectPage() {
        StringBuilder sb = new StringBuilder();
        sb.append("<table border=\"1\"><tr><th>作番</th><th>检查别</th><th>梯种</th><th>客户</th><th>检测结果</th></tr>");
        Map<String, Map<String, Object>> done;
        synchronized (this) {
            done = new LinkedHashMap<>(uploads.getOrDefault(FIELD_ORDERS, new LinkedHashMap<>()));
        }
        for (Object o : data.rows("plan")) {
            JSONObject plan = (JSONObject) o;
            String state = "未上传";
            for (Map<String, Object> order : done.values()) {
                if (plan.getString("mfg_no").equals(order.get("mfg_no")) && plan.getString("kind").equals(order.get("sch_code"))) {
                    state = "已上传: 结果 " + order.get("checked_rst") + ", 分数 " + order.get("score");
                }
            }
            sb.append("<tr><td>").append(html(plan.getString("mfg_no")))
                    .append("</td><td>").append(html(plan.getString("kind")))
                    .append("</td><td>").append(html(plan.getString("el_type")))
                    .append("</td><td>").append(html(plan.getString("customer")))
                    .append("</td><td>").append(html(state)).append("</td></tr>");
        }
        sb.append("</table>");
        return page("电梯检测", sb.toString());
    }

    private Session session(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            return null;
        }
        if (session.expire < System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        return session;
    }

    /**
     * The plain request inside {"data": AES(...)}, or null when it can't be read.
     */
    private static JSONObject decryptRequest(Session session, String body) {
        JSONObject wrapper = jsonObject(body);
        if (wrapper == null || wrapper.getString("data") == null) {
            return null;
        }
        try {
            return jsonObject(ServerCrypto.aesDecrypt(wrapper.getString("data"), session.key));
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, Object> answer(int code, String message, String data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static JSONObject jsonObject(String text) {
        try {
            Object o = JSON.parse(text);
            return o instanceof JSONObject ? (JSONObject) o : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Integer number(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Form fields of a body "a=1&b=2". decode: url-decoded as a browser or MyHTTPSCon sends them;
     * otherwise taken as they are (PwdWebActivity posts its values without encoding, and its
     * Base64 device id keeps its '+').
     */
    private static Map<String, String> form(byte[] body, boolean decode) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text(body).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (decode) {
                key = URLDecoder.decode(key, StandardCharsets.UTF_8);
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            }
            map.put(key, value);
        }
        return map;
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + content + "</body></html>";
    }

    private static String html(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendJson(HttpExchange ex, Map<String, Object> answer) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(answer));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendFile(HttpExchange ex, File file, String type) throws IOException {
        if (file == null) {
            send(ex, 404, "text/plain;charset=UTF-8", "not found: " + ex.getRequestURI().getPath());
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /**
     * A registered employee: device id and stored password as the app sent them (MyDES form).
     */
    private static final class Employee {
        final String imei;
        volatile String pwd;
        final AtomicInteger logins = new AtomicInteger();

        Employee(String imei, String pwd) {
            this.imei = imei;
            this.pwd = pwd;
        }
    }

    /**
     * One login: its employee, AES key, the app version sent, and when its token expires.
     */
    private static final class Session {
        final String empl;
        final String key;
        final String cver;
        final long expire;

        Session(String empl, String key, String cver, long expire) {
            this.empl = empl;
            this.key = key;
            this.cver = cver;
            this.expire = expire;
        }
    }
}
