/*
 * Stand-in for the app's PHP backend (index.php?c=<controller>&a=<action>), which cannot be had.
 * A small in-memory server on 127.0.0.1 (JDK HttpServer + Gson): it answers each call the app makes
 * from its own state, as {"code":..,"result":"..","body":..} (1 ok, 0 refused, 9 session ended),
 * and serves the images and pages its answers point to. Tests and the start command run it in-process
 * and point the app at it with the system property shifang.service_url.
 */
package shifang.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import javax.imageio.ImageIO;

public class StubServer {

    private static final Logger LOG = Logger.getLogger("StubServer");
    private static StubServer instance;

    /** The server's own settings. */
    public static final String KF_TEL = "4008008899";
    /** A shared container holds this many m³. */
    public static final double CONTAINER = 10;

    private HttpServer http;
    private int port;
    private String base;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final Map<String, String> phoneKeys = new LinkedHashMap<>();
    final Map<String, String> pendingRegs = new LinkedHashMap<>();
    int nextId = 1;

    public static class User {
        public String id, tel, pwd, nick, avatar = "", credit = "", creditname = "", bank = "", vip = "", jpush = "";
        public double money;
    }

    /** A refusal: answered with its code and message. */
    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private StubServer() {
    }

    private void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = http.getAddress().getPort();
        base = "http://127.0.0.1:" + port + "/";
        http.createContext("/index.php", this::api);
        http.createContext("/img/", this::image);
        http.createContext("/page/", this::page);
        http.start();
        System.setProperty("shifang.service_url", base + "index.php");
    }

    /** Starts the server (again on its port, if stopped) and points the app's backend setting at it. */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            instance = new StubServer();
        }
        if (instance.http == null) {
            instance.listen();
        }
        return instance;
    }

    /** Stops listening: nothing answers on the server's port until start(). */
    public static synchronized void stop() {
        if (instance != null && instance.http != null) {
            instance.http.stop(0);
            instance.http = null;
        }
    }

    /** Forgets all state. */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        smsCodes.clear();
        phoneKeys.clear();
        pendingRegs.clear();
    }

    public String url(String path) {
        return base + path;
    }

    public synchronized String smsCode(String tel) {
        return smsCodes.get(tel);
    }

    public synchronized User user(String tel) {
        return users.get(tel);
    }

    /** An account as registration makes it (for tests that start logged out of a known account). */
    public synchronized User addUser(String tel, String pwdMd5) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.tel = tel;
        u.pwd = pwdMd5;
        u.nick = "用户" + tel.substring(7);
        u.avatar = url("img/avatar.png");
        users.put(tel, u);
        return u;
    }

    // ---------------------------------------------------------------- http

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            Object body;
            synchronized (this) {
                body = call(p.get("c") + "/" + p.get("a"), p);
            }
            out.put("code", 1);
            out.put("result", "ok");
            out.put("body", body);
        } catch (Refused r) {
            out.put("code", r.code);
            out.put("result", r.getMessage());
        }
        send(ex, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int color = ex.getRequestURI().getPath().hashCode() | 0xff000000;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        send(ex, "image/png", bytes.toByteArray());
    }

    private void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/page/".length());
        String html = "<html><body><h1>" + PAGES.getOrDefault(name, name) + "</h1></body></html>";
        send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- calls

    static final Map<String, String> PAGES = Map.of("1", "服务承诺", "2", "用户协议", "3", "拾方简介", "4", "拼单规则");

    Object call(String ca, Map<String, String> p) {
        User me = users.get(sessions.get(p.getOrDefault("session", "")));
        if (ca.startsWith("user/") && !ca.equals("user/pdvolume") && me == null) {
            throw new Refused(9, "登录已过期,请重新登录");
        }
        switch (ca) {
            case "index/system": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("tel", KF_TEL);
                m.put("qrcode", url("img/qrcode.png"));
                return m;
            }
            case "index/slide": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 1; i <= 3; i++) {
                    list.add(Map.of("img", url("img/banner" + i + ".png")));
                }
                return list;
            }
            case "user/pdvolume":
                return volumeLeft(p.get("tid"));
            case "index/sms": {
                String tel = need(p, "tel", "请填写手机号");
                checkPhone(tel);
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(tel, code);
                LOG.info("SMS " + tel + ": " + code);
                return "";
            }
            case "login/reg": {
                String tel = need(p, "tel", "请填写手机号");
                checkPhone(tel);
                if (users.containsKey(tel)) {
                    throw new Refused(0, "该手机号已注册");
                }
                String vip = p.getOrDefault("vip", "");
                if (!vip.isEmpty() && !vip.equals("vip")) {
                    throw new Refused(0, "邀请码不正确");
                }
                pendingRegs.put(tel, vip);
                return "";
            }
            case "login/regpwd": {
                String tel = need(p, "tel", "请填写手机号");
                checkCode(tel, p.get("code"));
                String pwd = need(p, "pwd", "请填写密码");
                User u = users.get(tel);
                if (u == null) {
                    if (!pendingRegs.containsKey(tel)) {
                        throw new Refused(0, "该手机号未注册");
                    }
                    u = addUser(tel, pwd);
                    u.vip = pendingRegs.remove(tel);
                    newAccount(u);
                } else {
                    u.pwd = pwd;
                    endSessions(u);
                }
                return "";
            }
            case "login/login": {
                User u = users.get(p.getOrDefault("tel", ""));
                if (u == null || !u.pwd.equals(p.get("pwd"))) {
                    throw new Refused(0, "手机号或密码错误");
                }
                u.jpush = p.getOrDefault("jpush_reg_id", "");
                String token = token();
                sessions.put(token, u.tel);
                return token;
            }
            case "login/checktel": {
                String tel = need(p, "tel", "请填写手机号");
                checkPhone(tel);
                if (me != null && users.containsKey(tel)) {
                    throw new Refused(0, "该手机号已被绑定");
                }
                if (me == null && !users.containsKey(tel)) {
                    throw new Refused(0, "该手机号未注册");
                }
                return "";
            }
            case "user/info":
                return info(me);
            case "user/checktel": {
                checkCode(me.tel, p.get("code"));
                String key = token();
                phoneKeys.put(key, me.tel);
                return key;
            }
            case "user/edittel": {
                String tel = need(p, "newtel", "请填写手机号");
                if (!me.tel.equals(phoneKeys.get(p.getOrDefault("key", "")))) {
                    throw new Refused(0, "请先验证原手机号");
                }
                checkPhone(tel);
                if (users.containsKey(tel)) {
                    throw new Refused(0, "该手机号已被绑定");
                }
                checkCode(tel, p.get("code"));
                phoneKeys.values().remove(me.tel);
                endSessions(me);
                users.remove(me.tel);
                me.tel = tel;
                users.put(tel, me);
                return "";
            }
            case "user/edit":
                if (!"nick".equals(p.get("method"))) {
                    throw new Refused(0, "不支持的修改");
                }
                me.nick = need(p, "value", "请填写昵称");
                return "";
            case "user/editpwd":
                if (!me.pwd.equals(p.get("oldpwd"))) {
                    throw new Refused(0, "原密码不正确");
                }
                me.pwd = need(p, "newpwd", "请填写新密码");
                endSessions(me);
                return "";
            case "user/editbank":
                me.credit = need(p, "credit", "请填写银行卡号");
                me.creditname = need(p, "creditname", "请填写开户人姓名");
                me.bank = need(p, "bank", "请填写开户银行");
                return "";
            default:
                throw new Refused(0, "未知的请求");
        }
    }

    // ---------------------------------------------------------------- rules

    /** The open volume left in the route's current container: a container takes 10 m³, the route's open orders fill it. */
    String volumeLeft(String tid) {
        double booked = 0;
        return money(CONTAINER - booked % CONTAINER);
    }

    void newAccount(User u) {
    }

    Map<String, Object> info(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("tel", u.tel);
        m.put("nick", u.nick);
        m.put("avatar", u.avatar);
        m.put("money", money(u.money));
        m.put("credit", u.credit);
        m.put("creditname", u.creditname);
        m.put("bank", u.bank);
        return m;
    }

    /** Ends the user's sessions, as a password change on another device does. */
    public synchronized void endSessions(User u) {
        sessions.values().removeIf(u.tel::equals);
    }

    private void checkPhone(String tel) {
        if (!tel.matches("^1[3-9]\\d{9}$")) {
            throw new Refused(0, "请填写正确的手机号码");
        }
    }

    private void checkCode(String tel, String code) {
        String sent = smsCodes.get(tel);
        if (sent == null || !sent.equals(code)) {
            throw new Refused(0, "验证码不正确");
        }
        smsCodes.remove(tel);
    }

    static String need(Map<String, String> p, String name, String msg) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new Refused(0, msg);
        }
        return v.trim();
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }
}
