/*
 * Stand-in for the app's PHP backend (index.php?c=<controller>&a=<action>), which cannot be had.
 * A small in-memory server on 127.0.0.1 (JDK HttpServer + Gson): it answers each call the app makes
 * from its own state, as {"code":..,"result":"..","body":..} (1 ok, 0 refused, 9 session ended),
 * and serves the images and pages its answers point to. Tests and the start command run it in-process
 * and point the app at it with the system property shifang.service_url.
 *
 * Tariff: billable volume b = max(volume m³, weight kg / 500); freight 150 元/m³·b when the shared
 * container fills (moneymin) and 200 元/m³·b when it does not (moneybz); sorting (分货) 10 元/m³·b and
 * warehouse entry (进仓) 20 元/m³·b, long-distance (远程) and door (进门) 0; realmoney and money are
 * each freight plus those fees.
 * Logistics: an order starts with the step 已下单; the company's staff add 已提货 and 已进仓
 * (addStep); an order is done once its goods are in the warehouse.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
    public static final String SHARE_TXT = "拾方拼货: 义乌到上海、宁波, 拼箱省运费";
    /** A shared container holds this many m³. */
    public static final double CONTAINER = 10;
    /** The newest app version code the server knows; it offers the download when the app's is older. */
    public int latestVersion = 1;
    static final Map<String, String> PAGES = Map.of("1", "服务承诺", "2", "用户协议", "3", "拾方简介", "4", "拼单规则");
    static final String[][] COMMON_ADDRESSES = {
            {"上海市浦东新区外高桥保税区港城路", "0"}, {"上海市宝山区泰和路集装箱堆场", "0"},
            {"上海市浦东新区洋山港区仓库", "0"}, {"宁波市北仑区大港工业城仓库", "1"},
            {"宁波市北仑区梅山保税港区", "1"}, {"宁波市镇海区蛟川物流园", "1"}};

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
    final List<Address> addresses = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Recharge> recharges = new LinkedHashMap<>();
    public final List<String> pushIds = new ArrayList<>();
    public final List<String> suggestions = new ArrayList<>();
    public final List<String> urgentRequests = new ArrayList<>();
    /** The recharge ids the app asked about (user/czsta), in order. */
    public final List<String> rechargeChecks = new ArrayList<>();
    int nextId = 1;

    public static class User {
        public String id, tel, pwd, nick, avatar = "", credit = "", creditname = "", bank = "", vip = "", jpush = "";
        public double money;
        public final List<Bill> bills = new ArrayList<>();
        public final List<Msg> messages = new ArrayList<>();
    }

    public static class Address {
        public String id, name, address, tel, origin;
        public int main, type;
        transient User owner;
    }

    public static class Bill {
        public int type;
        public String money, disc, time;
    }

    public static class Msg {
        public String id, title, time;
    }

    public static class Step {
        public String sta, time;
    }

    public static class Order {
        public String id, number, time, company, volume, weight, man, tel, man2, tel2, thaddresstxt, jcaddresstxt,
                thday, jcnumber, info, moneymin, moneybz, money_fh, money_yc, money_jm, money_jc, realmoney, money,
                ifpay = "0", paytype = "0", score = "";
        public int tid, num, mark, thaddressid, jcaddressid, thtime2, mode;
        public transient String mail = "";
        public transient boolean cancelled;
        transient User owner;
        final transient List<Step> steps = new ArrayList<>();

        public boolean done() {
            return steps.stream().anyMatch(s -> s.sta.equals("已进仓"));
        }
    }

    static class Recharge {
        String id;
        double money;
        boolean paid;
    }

    /** A refusal, or an answer other than 1: sent with its code and message. */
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
        addresses.clear();
        orders.clear();
        recharges.clear();
        pushIds.clear();
        suggestions.clear();
        urgentRequests.clear();
        rechargeChecks.clear();
        latestVersion = 1;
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

    public synchronized Order order(String id) {
        return orders.stream().filter(o -> o.id.equals(id)).findFirst().orElse(null);
    }

    public synchronized List<Address> addresses(User u, int type) {
        List<Address> list = new ArrayList<>();
        for (Address a : addresses) {
            if (a.owner == u && a.type == type) {
                list.add(a);
            }
        }
        list.sort((a, b) -> b.main - a.main);
        return list;
    }

    /** The user deletes an address elsewhere (another device). */
    public synchronized void removeAddress(Address a) {
        addresses.remove(a);
    }

    /** An account as registration makes it (for tests that start logged out of a known account). */
    public synchronized User addUser(String tel, String pwdMd5) {
        User u = new User();
        u.id = id();
        u.tel = tel;
        u.pwd = pwdMd5;
        u.nick = "用户" + tel.substring(7);
        u.avatar = url("img/avatar.png");
        users.put(tel, u);
        newAccount(u);
        return u;
    }

    /** The company's staff credit an account (a transfer to the company's bank account). */
    public synchronized void credit(User u, double money, String disc) {
        u.money += money;
        bill(u, 0, money, disc);
    }

    /** Alipay's notice that a recharge was paid. */
    public synchronized void payRecharge(String id) {
        // Alipay would send its notice as a request to notify_url; here no such request is made,
        // and no signature is involved. This call only flips the paid flag that user/czsta reports
        // as "1".
        recharges.get(id).paid = true;
    }

    /** The company's staff record a logistics step of an order (已提货, 已进仓). */
    public synchronized void addStep(String orderId, String sta) {
        step(order(orderId), sta);
    }

    /** Ends the user's sessions, as a password change on another device does. */
    public synchronized void endSessions(User u) {
        sessions.values().removeIf(u.tel::equals);
    }

    /** An address the user saved from another device (not a default). */
    public synchronized Address addAddress(User u, int type, String origin, String address) {
        Address a = new Address();
        a.id = id();
        a.owner = u;
        a.type = type;
        a.origin = origin;
        a.address = address;
        a.name = "";
        a.tel = "";
        addresses.add(a);
        return a;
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
        // No stored picture is read. Any path under /img/ gets a 64×64 PNG filled with one colour
        // taken from the path's hash, so each name answers and the same path gives the same colour
        // every time.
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
        // A page is only a heading: the PAGES title for ids 1 to 4, or else the raw name. The
        // share page and the apk link that index/update returns therefore both serve this HTML,
        // not a real page or package.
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

    Object call(String ca, Map<String, String> p) {
        User me = users.get(sessions.get(p.getOrDefault("session", "")));
        boolean open = ca.equals("user/pdvolume") || ca.startsWith("login/")
                || List.of("index/system", "index/slide", "index/sms", "index/suggest", "index/update",
                "index/share", "index/one").contains(ca);
        if (!open && me == null) {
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
            case "index/share":
                return Map.of("share_txt", SHARE_TXT, "share_url", url("page/share"));
            case "index/one":
                if (!PAGES.containsKey(p.get("id"))) {
                    throw new Refused(0, "页面不存在");
                }
                return url("page/" + p.get("id"));
            case "index/update":
                if (number(p.get("version"), "版本号不正确") >= latestVersion) {
                    throw new Refused(0, "当前已经是最新版本");
                }
                return url("page/shifang-" + latestVersion + ".apk");
            case "index/suggest":
                suggestions.add((me == null ? "" : me.tel + ": ") + need(p, "content", "请填写反馈内容"));
                return "";
            case "index/need":
                urgentRequests.add(me.tel + ": " + need(p, "name", "请填写联系人") + " " + need(p, "tel", "请填写联系电话"));
                return "";
            case "login/pushpd":
                pushIds.add(need(p, "jpush_reg_id", "缺少推送注册id"));
                return "";
            case "user/pdvolume":
                return volumeLeft(number(p.get("tid"), "线路不正确"));
            case "index/sms": {
                String tel = need(p, "tel", "请填写手机号");
                checkPhone(tel);
                // No text message is sent. The six-digit code goes only to the log and to
                // smsCodes, where tests read it through smsCode(). A new request for the same
                // number replaces the earlier code.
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
                // The literal "vip" is the only invite code accepted, and an empty one registers
                // without an invite.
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
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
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
                String key = Long.toHexString(random.nextLong());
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
            case "user/address":
                return page(addresses(me, number(p.get("type"), "地址类型不正确")), p.get("page"), 5);
            case "user/addresscreate": {
                Address a = new Address();
                a.id = id();
                a.owner = me;
                a.type = number(p.get("type"), "地址类型不正确");
                editAddress(a, p);
                addresses.add(a);
                return a.id;
            }
            case "user/addressedit":
                editAddress(address(me, p.get("id")), p);
                return "";
            case "user/addressdelete":
                addresses.remove(address(me, p.get("id")));
                return "";
            case "user/commonaddress": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String[] a : COMMON_ADDRESSES) {
                    list.add(Map.of("address", a[0], "type", a[1]));
                }
                return list;
            }
            case "user/money":
                return page(me.bills, p.get("page"), 10);
            case "index/alipayioscz": {
                Recharge r = new Recharge();
                r.id = "CZ" + id();
                r.money = amount(p.get("money"), "请填写正确的金额");
                recharges.put(r.id, r);
                return alipayString(r.id, "拾方充值", r.money);
            }
            case "user/czsta": {
                rechargeChecks.add(p.getOrDefault("id", ""));
                Recharge r = recharges.get(p.getOrDefault("id", ""));
                if (r == null) {
                    throw new Refused(0, "充值订单不存在");
                }
                return r.paid ? "1" : "0";
            }
            case "user/moneytx": {
                double money = amount(p.get("money"), "请填写正确的金额");
                if (me.credit.isEmpty()) {
                    throw new Refused(0, "请先添加提现银行卡");
                }
                if (money > me.money + 1e-9) {
                    throw new Refused(0, "余额不足");
                }
                me.money -= money;
                String card = me.credit.substring(Math.max(0, me.credit.length() - 4));
                bill(me, 1, money, "提现到" + me.bank + "(尾号" + card + ")");
                message(me, "您的提现申请已提交,金额" + money(money) + "元");
                return "";
            }
            case "user/message":
                return page(me.messages, p.get("page"), 10);
            case "user/delmsgbyid":
                if (!me.messages.removeIf(m -> m.id.equals(p.get("id")))) {
                    throw new Refused(0, "消息不存在");
                }
                return "";
            case "user/ordercreate":
                return createOrder(me, p).id;
            case "user/orderbyid":
                return order(me, p.get("id"));
            case "index/alipayiosorder": {
                Order o = payable(order(me, p.get("id")));
                o.mail = p.getOrDefault("mail", "");
                return alipayString(o.number, "拾方运费", Double.parseDouble(o.realmoney));
            }
            case "user/orderispaybyid":
                return order(me, p.get("id")).ifpay;
            case "user/ordersm": {
                Order o = payable(order(me, p.get("id")));
                o.paytype = "3";
                o.mail = p.getOrDefault("mail", "");
                return "";
            }
            case "user/order": {
                boolean done = "1".equals(p.get("sta"));
                List<Order> list = new ArrayList<>();
                for (Order o : orders) {
                    if (o.owner == me && !o.cancelled && o.done() == done) {
                        list.add(0, o);
                    }
                }
                return page(list, p.get("page"), 10);
            }
            case "user/orderdelete": {
                Order o = order(me, p.get("id"));
                if (o.done() || !o.ifpay.equals("0") || o.paytype.equals("3")) {
                    throw new Refused(0, "订单已生效,不能取消");
                }
                o.cancelled = true;
                message(me, "您的订单" + o.number + "已取消");
                return "";
            }
            case "user/ordergrade": {
                Order o = order(me, p.get("id"));
                int score = number(p.get("score"), "请评1-5星");
                if (!o.done()) {
                    throw new Refused(0, "订单未完成,不能评分");
                }
                if (!o.score.isEmpty()) {
                    throw new Refused(0, "订单已评分");
                }
                if (score < 1 || score > 5) {
                    throw new Refused(0, "请评1-5星");
                }
                o.score = String.valueOf(score);
                return "";
            }
            case "user/orderwlbyid": {
                Order o = order(me, p.get("id"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("number", o.number);
                m.put("tid", String.valueOf(o.tid));
                m.put("volume", o.volume);
                m.put("weight", o.weight);
                m.put("num", String.valueOf(o.num));
                m.put("realmoney", o.realmoney);
                List<Step> steps = new ArrayList<>(o.steps);
                Collections.reverse(steps);
                m.put("wlsta", steps);
                return m;
            }
            default:
                throw new Refused(0, "未知的请求");
        }
    }

    // ---------------------------------------------------------------- rules

    /** The open volume left in the route's current container: a container takes 10 m³, the route's open orders fill it. */
    String volumeLeft(int tid) {
        double booked = 0;
        for (Order o : orders) {
            if (o.tid == tid && !o.cancelled && !o.done()) {
                booked += Double.parseDouble(o.volume);
            }
        }
        return money(CONTAINER - booked % CONTAINER);
    }

    void newAccount(User u) {
        message(u, "欢迎注册拾方,下单前请先阅读拼单规则");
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

    private void editAddress(Address a, Map<String, String> p) {
        a.address = need(p, "address", "请填写地址");
        a.name = p.getOrDefault("name", "");
        a.tel = p.getOrDefault("tel", "");
        a.origin = p.getOrDefault("origin", "");
        if (a.type == 1 && !a.origin.equals("上海") && !a.origin.equals("宁波")) {
            throw new Refused(0, "请选择进仓城市");
        }
        a.main = "1".equals(p.get("main")) ? 1 : 0;
        if (a.main == 1) {
            for (Address other : addresses) {
                if (other != a && other.owner == a.owner && other.type == a.type) {
                    other.main = 0;
                }
            }
        }
    }

    private Address address(User me, String id) {
        for (Address a : addresses) {
            if (a.owner == me && a.id.equals(id)) {
                return a;
            }
        }
        throw new Refused(0, "地址不存在");
    }

    private Order createOrder(User me, Map<String, String> p) {
        Order o = new Order();
        o.tid = number(p.get("tid"), "线路不正确");
        if (o.tid != 1 && o.tid != 2) {
            throw new Refused(0, "线路不正确");
        }
        o.company = need(p, "company", "请填写公司名称");
        double volume = amount(p.get("volume"), "请填写体积");
        double weight = amount(p.get("weight"), "请填写重量");
        if (weight > 1000 * volume) {
            throw new Refused(0, "您的货物属于重货,请选择绿色通道下单");
        }
        o.volume = p.get("volume").trim();
        o.weight = p.get("weight").trim();
        o.num = number(p.get("num"), "请填写件数");
        o.mark = number(p.get("mark"), "请填写唛头");
        o.man = need(p, "man", "请填写联系人");
        o.tel = need(p, "tel", "请填写联系人电话");
        o.man2 = need(p, "man2", "请填写紧急联系人");
        o.tel2 = need(p, "tel2", "请填写紧急联系人电话");
        Address get = address(me, p.get("thaddress"));
        Address in = address(me, p.get("jcaddress"));
        if (get.type != 0 || in.type != 1) {
            throw new Refused(0, "地址不正确");
        }
        if (!in.origin.equals(o.tid == 1 ? "上海" : "宁波")) {
            throw new Refused(0, "进仓地址与线路不符");
        }
        o.thaddressid = Integer.parseInt(get.id);
        o.jcaddressid = Integer.parseInt(in.id);
        o.thaddresstxt = get.address;
        o.jcaddresstxt = in.address;
        o.thday = need(p, "thday", "请选择提货日期");
        o.thtime2 = number(p.get("thtime2"), "请选择提货时间");
        o.mode = number(p.get("mode"), "请选择进仓方式");
        if (o.thtime2 < 1 || o.thtime2 > 5 || o.mode < 0 || o.mode > 2) {
            throw new Refused(0, "请选择正确的提货时间和进仓方式");
        }
        o.jcnumber = p.getOrDefault("jcnumber", "");
        o.info = p.getOrDefault("info", "");
        double b = Math.max(volume, weight / 500);
        double fees = 10 * b + 20 * b;
        o.moneymin = money(150 * b);
        o.moneybz = money(200 * b);
        o.money_fh = money(10 * b);
        o.money_yc = money(0);
        o.money_jm = money(0);
        o.money_jc = money(20 * b);
        o.realmoney = money(150 * b + fees);
        o.money = money(200 * b + fees);
        o.id = id();
        o.owner = me;
        o.time = String.valueOf(System.currentTimeMillis() / 1000);
        o.number = "SF" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.id;
        orders.add(o);
        step(o, "已下单");
        message(me, "您的订单" + o.number + "已提交,请及时付款");
        return o;
    }

    private Order order(User me, String id) {
        Order o = order(id == null ? "" : id);
        if (o == null || o.owner != me || o.cancelled) {
            throw new Refused(0, "订单不存在");
        }
        return o;
    }

    private Order payable(Order o) {
        if (o.done() || !o.ifpay.equals("0") || o.paytype.equals("3")) {
            throw new Refused(0, "订单已支付或已生效");
        }
        return o;
    }

    private void step(Order o, String sta) {
        Step s = new Step();
        s.sta = sta;
        s.time = String.valueOf(System.currentTimeMillis() / 1000);
        o.steps.add(s);
    }

    private void bill(User u, int type, double money, String disc) {
        Bill b = new Bill();
        b.type = type;
        b.money = money(money);
        b.disc = disc;
        b.time = String.valueOf(System.currentTimeMillis() / 1000);
        u.bills.add(0, b);
    }

    private void message(User u, String title) {
        Msg m = new Msg();
        m.id = id();
        m.title = title;
        m.time = String.valueOf(System.currentTimeMillis() / 1000);
        u.messages.add(0, m);
    }

    /** The order string Alipay's SDK takes: key="value" pairs joined by &. */
    private String alipayString(String tradeNo, String subject, double money) {
        // Unlike an order string prepared for Alipay's SDK, this one carries a fixed partner and
        // no sign or sign_type pair.
        return "partner=\"shifang\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject
                + "\"&total_fee=\"" + money(money) + "\"&notify_url=\"" + url("index.php?c=index&a=alipaynotify") + "\"";
    }

    private static <T> List<T> page(List<T> list, String page, int size) {
        int from = (number(page, "页码不正确") - 1) * size;
        return new ArrayList<>(list.subList(Math.min(Math.max(from, 0), list.size()), Math.min(Math.max(from, 0) + size, list.size())));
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

    static int number(String v, String msg) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            throw new Refused(0, msg);
        }
    }

    static double amount(String v, String msg) {
        try {
            double d = Double.parseDouble(v.trim());
            if (d > 0) {
                return d;
            }
        } catch (RuntimeException e) {
            // refused below
        }
        throw new Refused(0, msg);
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }
}
