/*
 * Stands in for the app's backend and its SMS gateway, which can't be had. Own code: every
 * ApiService call arrives as POST /api/<method> with a JSON body of named args and the session
 * token in the "Token" header, and is answered from the state kept here. Codes the gateway "sends"
 * go to System.out and to GET /sms?phone=... (read-only). GET /review approves or rejects a
 * real-name check, a withdrawal or a credit card. Card payments and card balance queries are
 * answered from its bank-card ledger (bankCard adds a card). Run: main [port] (8086 when none is given).
 */
package com.mirivel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    private static HttpServer server;
    private static final Random RND = new Random();
    private static final List<String> OPEN = List.of("login", "register", "verifyCode", "sendResetCode", "verifyResetCode",
            "resetPassword", "checkVersion", "getNotice", "getNoticeList", "getProvinceList", "getCityList", "getCompanyList");

    static Map<String, JSONObject> users, pending, orders, cards;
    static Map<String, String> sessions, sms, captchas, prefixes;
    static Map<String, byte[]> images;
    static Map<String, JSONArray> bills;
    static List<JSONObject> withdrawals, txns, ledger, topups;
    static List<String[]> catalog;
    static JSONArray notices;
    static String latestVersion;
    static boolean forceUpdate;
    static int seq;
    /** The bank's card ledger: card number to {PIN, balance}. */
    static Map<String, String[]> bankCards;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("replacement server on " + url());
    }

    /** Starts with fresh seed data on 127.0.0.1; port 0 takes a free port. Returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    /** The text drawn in the captcha image for this request key (a user reads the image). */
    public static synchronized String captcha(String uniqueKey) {
        return captchas.get(uniqueKey);
    }

    /** Paid phone top-ups, each "phone|face|trade_no", oldest first. */
    public static synchronized List<String> topups() throws JSONException {
        List<String> l = new ArrayList<>();
        for (JSONObject t : topups) l.add(t.getString("phone") + "|" + t.getString("face") + "|" + t.getString("trade_no"));
        return l;
    }

    public static synchronized void setVersion(String latest, boolean force) {
        latestVersion = latest;
        forceUpdate = force;
    }

    /** The order with this trade number (type, amount, the fields it was created with, paid), or null. */
    public static synchronized JSONObject order(String tradeNo) {
        return orders.get(tradeNo);
    }

    /** Puts a card in the bank's card ledger (the stand-in readers' card is there from the start). */
    public static synchronized void bankCard(String cardNo, String pin, String balance) {
        bankCards.put(cardNo, new String[] { pin, balance });
    }

    /** Real-name check of the user with this phone: approve (status 4) or reject (3). */
    public static synchronized void review(String phone, boolean ok, String text) {
        JSONObject u = users.get(phone);
        if (u == null) return;
        put(u, "auth_status", ok ? 4 : 3);
        put(u, "auth_status_text", ok ? "认证通过" : "认证未通过");
        put(u, "auth_status_detail", ok ? "" : text);
    }

    static void seed() {
        users = new HashMap<>(); pending = new HashMap<>(); orders = new HashMap<>(); cards = new LinkedHashMap<>();
        sessions = new HashMap<>(); sms = new HashMap<>(); captchas = new HashMap<>(); prefixes = new HashMap<>();
        images = new HashMap<>(); bills = new HashMap<>();
        withdrawals = new ArrayList<>(); txns = new ArrayList<>(); ledger = new ArrayList<>(); catalog = new ArrayList<>(); topups = new ArrayList<>();
        latestVersion = "1.0"; forceUpdate = false; seq = 0; seats = new HashMap<>();
        bankCards = new HashMap<>();
        bankCard("6222021234567890128", "123456", "20000.00");
        notices = new JSONArray();
        notice("系统维护通知", "每日 23:30 至 00:30 系统维护，期间交易可能延迟到账。");
        notice("提现到账说明", "T+1 提现于下一工作日到账，快速提现当日到账。");
        notice("安全提示", "请勿向任何人透露短信验证码与支付密码。");
        for (String s : new String[] { "electric|广东省|广州市|广州供电局|GZDL|户号", "electric|广东省|深圳市|深圳供电局|SZDL|户号",
                "electric|北京市|北京市|北京市电力公司|BJDL|客户编号", "water|广东省|广州市|广州自来水公司|GZZLS|用户号",
                "water|北京市|北京市|北京自来水集团|BJZLS|用户号", "gas|广东省|广州市|广州燃气集团|GZRQ|燃气卡号",
                "gas|北京市|北京市|北京燃气集团|BJRQ|燃气卡号" })
            catalog.add(s.split("\\|"));
        for (String s : new String[] { "移动:134,135,136,137,138,139,147,150,151,152,157,158,159,178,182,183,184,187,188,198",
                "联通:130,131,132,145,155,156,166,175,176,185,186", "电信:133,149,153,173,177,180,181,189,199" })
            for (String p : s.substring(3).split(",")) prefixes.put(p, s.substring(0, 2));
    }

    static void notice(String title, String content) {
        notices.put(put(put(put(new JSONObject(), "title", title), "content", content), "message", content));
    }

    static synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        byte[] out = null;
        int status = 200;
        try {
            String base = "http://" + x.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("/api/")) {
                String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject a = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                out = api(path.substring(5), a, x.getRequestHeaders().getFirst("Token"), base).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                type = "text/plain; charset=utf-8";
                String t = null;
                if (path.equals("/sms")) t = sms.get(q.get("phone"));
                else if (path.equals("/review")) t = adminReview(q);
                else if (path.equals("/version")) { setVersion(q.getOrDefault("latest", latestVersion), "1".equals(q.get("force"))); t = "ok"; }
                else if (path.equals("/phone")) t = phone(q.get("num"), q.getOrDefault("face", "50")); // 50: screen 1's default face, R.string.amount_1
                else if (path.startsWith("/img/")) { type = "image/png"; out = image(path.substring(5)); }
                else if (path.startsWith("/download/")) { type = "application/octet-stream"; out = download(path.substring(10)); }
                if (t != null) out = t.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        if (out == null) { status = status == 200 ? 404 : status; out = new byte[0]; }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = x.getResponseBody()) { os.write(out); }
    }

    static JSONObject api(String m, JSONObject a, String token, String base) throws JSONException {
        JSONObject u = token == null || sessions.get(token) == null ? null : users.get(sessions.get(token));
        if (u == null && !OPEN.contains(m)) return r(29, "登录已失效，请重新登录");
        String uid = u == null ? null : u.getString("user_id");
        if (a.has("user_id") && uid != null && !uid.equals(a.optString("user_id"))) return r(6, "用户信息不符");
        switch (m) {
            case "login": return login(a);
            case "register": return register(a);
            case "verifyCode": return verifyCode(a);
            case "sendResetCode": return users.containsKey(a.optString("phone")) ? sendSms(a.optString("phone")) : r(918, "该手机号未注册");
            case "verifyResetCode": return codeOk(a) ? r(0, "验证成功") : r(3, "验证码错误");
            case "resetPassword": return resetPassword(a);
            case "changePassword": return changePw(u, "password", a);
            case "changePayPassword": return changePw(u, "pay_password", a);
            case "logout": sessions.remove(token); return r(0, "已退出");
            case "bindDevice": put(u, "pos_id", a.optString("pos_id")).put("sdk_type", a.optInt("sdk_type")); return r(0, "绑定成功");
            case "getAccountInfo": case "fetchAccountInfo": case "loadAccountInfo": case "queryBalance": return account(u);
            case "queryMember": return queryMember(u, a.optString("member_no"));
            case "getWithdrawableAmount": return r(0, "成功").put("amount", u.getString("balance"));
            case "createOrder": return createOrder(u, a);
            case "recharge": case "withdraw": case "createWithdrawOrder": case "quickWithdraw": case "submitTransfer":
            case "createPayOrder": case "payOrder": case "submitPayment": return order(u, m, a);
            case "pay": case "confirmWithdraw": return payByBalance(u, a);
            case "requestPay": return cardPay(u, a);
            case "queryCardBalance": return cardBalance(a.getJSONObject("card"));
            case "uploadCard": case "uploadCardImage": return upload(a.optString("image"), base);
            case "getWithdrawDetail": return withdrawDetail(u, a.optString("order_no"));
            case "submitWithdraw": return submitWithdraw(u, a);
            case "queryWithdrawals": return page(u, withdrawals, a, "records");
            case "queryTransactions": return page(u, txns, a, "items");
            case "getBillPage": return page(u, ledger, a, "bills");
            case "getProvinceList": return list(a, 1, "provinces");
            case "getCityList": return list(a, 2, "citys");
            case "getCompanyList": return list(a, 3, "companys");
            case "fetchAccountFields": return accountFields(a, base);
            case "fetchBillDetail": return billDetail(a);
            case "getCreditList": return creditList(u);
            case "queryCard": return queryCard(u, a.optString("card_id"));
            case "submitCreditCard": return submitCreditCard(u, a);
            case "submitRealNameAuth": return realName(u, a, base);
            case "bindBankCard": return bindCard(u, a.getJSONObject("card"));
            case "searchBranches": return branches(a);
            case "createTransferOrder": return transferOrder(u, a);
            case "getAirCities": return airCities();
            case "searchFlights": return flights(a.optString("from"), a.optString("to"), a.optString("date"));
            case "bookFlight": return bookFlight(u, a);
            case "getNotice": case "getNoticeList": return r(0, "成功").put("notices", notices);
            case "checkVersion": return version(a.optString("version_name"), base);
            default: return r(404, "未知接口 " + m);
        }
    }

    // --- accounts ---

    static JSONObject login(JSONObject a) throws JSONException {
        JSONObject u = users.get(a.optString("phone"));
        if (u == null) return r(918, "无法登录，请注册");
        if (!u.getString("password").equals(a.optString("password"))) return r(2, "密码错误");
        String token = UUID.randomUUID().toString();
        sessions.values().remove(u.getString("phone")); // one session a member: a later login ends the earlier one
        sessions.put(token, u.getString("phone"));
        return account(u).put("token", token).put("session_key", Long.toHexString(RND.nextLong()))
                .put("auth_status", u.getInt("auth_status")).put("auth_status_text", u.optString("auth_status_text"))
                .put("auth_status_detail", u.optString("auth_status_detail")).put("city", u.optString("city"))
                .put("status", 1).put("sign_state", 1).put("head_url", "").put("pos_id", u.optString("pos_id"));
    }

    static JSONObject register(JSONObject a) throws JSONException {
        String phone = a.optString("phone");
        if (!phone.matches("1\\d{10}")) return r(4, "手机号码不正确");
        if (users.containsKey(phone)) return r(5, "该手机号已注册");
        if (a.optString("password").isEmpty() || a.optString("name").isEmpty() || a.optString("id_number").isEmpty())
            return r(7, "注册信息不完整");
        pending.put(phone, a);
        return sendSms(phone);
    }

    static JSONObject sendSms(String phone) throws JSONException {
        String code = String.format("%06d", RND.nextInt(1000000));
        sms.put(phone, code);
        System.out.println("[sms] to " + phone + ": 验证码 " + code);
        return r(0, "验证码已发送");
    }

    static boolean codeOk(JSONObject a) {
        return sms.get(a.optString("phone")) != null && sms.get(a.optString("phone")).equals(a.optString("sms_code"));
    }

    static JSONObject verifyCode(JSONObject a) throws JSONException {
        String phone = a.optString("phone");
        JSONObject p = pending.get(phone);
        if (p == null) return r(8, "请先获取验证码");
        if (!codeOk(a)) return r(3, "验证码错误");
        pending.remove(phone);
        sms.remove(phone);
        JSONObject u = put(new JSONObject(), "user_id", String.valueOf(10001 + users.size())).put("phone", phone)
                .put("password", p.getString("password")).put("pay_password", p.getString("password"))
                .put("name", p.getString("name")).put("id_number", p.getString("id_number")).put("nickname", p.getString("name"))
                .put("email", "").put("address", "").put("city", "").put("auth_status", 1).put("balance", "0.00").put("balance2", "0.00");
        users.put(phone, u);
        return r(0, "注册成功");
    }

    static JSONObject resetPassword(JSONObject a) throws JSONException {
        JSONObject u = users.get(a.optString("phone"));
        if (u == null) return r(918, "该手机号未注册");
        if (!codeOk(a)) return r(3, "验证码错误");
        if (a.optString("new_password").isEmpty()) return r(9, "请输入新密码");
        sms.remove(a.optString("phone"));
        u.put("password", a.getString("new_password"));
        return r(0, "密码已重置");
    }

    static JSONObject changePw(JSONObject u, String key, JSONObject a) throws JSONException {
        if (!u.getString(key).equals(a.optString("old_password"))) return r(10, "原密码错误");
        if (a.optString("new_password").isEmpty() || a.optString("new_password").equals(a.optString("old_password")))
            return r(11, "新密码不能与原密码相同");
        u.put(key, a.getString("new_password"));
        return r(0, "修改成功");
    }

    static JSONObject account(JSONObject u) throws JSONException {
        JSONObject c = u.optJSONObject("card");
        if (c == null) c = new JSONObject();
        return r(0, "成功").put("user_id", u.getString("user_id")).put("user_name", u.getString("phone"))
                .put("phone", u.getString("phone")).put("mobile", u.getString("phone")).put("name", u.getString("name"))
                .put("real_name", u.getString("name")).put("nickname", u.getString("nickname")).put("id_number", u.getString("id_number"))
                .put("email", u.getString("email")).put("address", u.getString("address")).put("balance", u.getString("balance"))
                .put("balance2", u.getString("balance2")).put("cs_number", u.getString("user_id"))
                .put("user_type", u.getInt("auth_status")).put("user_level", u.getInt("auth_status"))
                .put("card_no", c.optString("card_no")).put("card_holder", c.optString("card_holder"))
                .put("card_name", c.optString("card_name")).put("bank_name", c.optString("bank_name"))
                .put("bank_code", c.optString("bank_code")).put("bank_card_id", c.optString("card_id"))
                .put("bank_type", c.has("card_no") ? "借记卡" : "").put("account_id", u.getString("user_id"))
                .put("account_name", c.optString("card_holder", u.getString("name")));
    }

    static JSONObject userById(String id) throws JSONException {
        for (JSONObject u : users.values()) if (u.getString("user_id").equals(id) || u.getString("phone").equals(id)) return u;
        return null;
    }

    static JSONObject queryMember(JSONObject u, String no) throws JSONException {
        JSONObject t = userById(no);
        if (t == null) return r(12, "会员不存在");
        if (t == u) return r(13, "不能转账给自己");
        return r(0, "成功").put("name", t.getString("name")).put("member_no", t.getString("user_id")).put("account_id", t.getString("user_id"));
    }

    // --- orders and payment ---

    static BigDecimal amount(String s) {
        try {
            BigDecimal d = new BigDecimal(s.trim());
            return d.signum() > 0 ? d.setScale(2, RoundingMode.HALF_UP) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String now(String f) {
        return new SimpleDateFormat(f).format(new Date());
    }

    static JSONObject newOrder(JSONObject u, String type, BigDecimal amt, JSONObject a) throws JSONException {
        String no = now("yyyyMMddHHmmss") + String.format("%04d", ++seq);
        JSONObject o = put(new JSONObject(a.toString()), "trade_no", no).put("type", type).put("amount", amt.toPlainString())
                .put("owner", u.getString("user_id")).put("paid", false).put("time", now("yyyy-MM-dd HH:mm:ss"));
        orders.put(no, o);
        return r(0, "下单成功").put("trade_no", no).put("amount", amt.toPlainString()).put("price", amt.toPlainString());
    }

    static JSONObject createOrder(JSONObject u, JSONObject a) throws JSONException {
        BigDecimal amt = amount(a.optString("amount"));
        if (amt == null) return r(14, "金额不正确");
        JSONObject t = userById(a.optString("member_no"));
        if (t == null) return r(12, "会员不存在");
        if (t == u) return r(13, "不能转账给自己");
        if (new BigDecimal(u.getString("balance")).compareTo(amt) < 0) return r(15, "余额不足");
        return newOrder(u, a.optString("type"), amt, a.put("target", t.getString("user_id")));
    }

    static JSONObject order(JSONObject u, String m, JSONObject a) throws JSONException {
        BigDecimal amt = amount(a.optString(m.equals("createPayOrder") ? "total_amount" : "amount"));
        if (amt == null) return r(14, "金额不正确");
        String type = a.optString("type");
        switch (m) {
            case "withdraw": case "createWithdrawOrder":
                if (a.optString("card_no").isEmpty()) return r(16, "请先绑定银行卡");
                if (new BigDecimal(u.getString("balance")).compareTo(amt) < 0) return r(15, "余额不足");
                break;
            case "quickWithdraw": {
                JSONObject c = cards.get(a.optString("credit_card_id"));
                if (c == null || !c.getString("member_id").equals(u.getString("user_id")) || c.getInt("status") != 2)
                    return r(17, "信用卡未通过认证");
                break;
            }
            case "submitTransfer":
                for (int i = 1; i <= 4; i++) if (a.optString("img_url" + i).isEmpty()) return r(18, "请上传全部照片");
                break;
            case "createPayOrder": {
                JSONArray open = bills.get(a.optString("charge_inst") + "|" + a.getJSONObject("bill").optString("account_number"));
                List<String> dates = List.of(a.optString("bill_dates").split(","));
                BigDecimal sum = BigDecimal.ZERO;
                for (int i = 0; open != null && i < open.length(); i++)
                    if (dates.contains(open.getJSONObject(i).getString("bill_date")))
                        sum = sum.add(new BigDecimal(open.getJSONObject(i).getString("amount")));
                if (sum.compareTo(amt) != 0) return r(19, "缴费金额与账单不符");
                break;
            }
            case "payOrder":
                if (type.equals("0002") && !phone(a.optString("tel"), a.optString("extra")).startsWith(a.optString("tel") + "|" + amt + "|"))
                    return r(37, "充值金额与面值不符");
                break;
            case "submitPayment":
                BigDecimal fee = amount(a.optString("fee"));
                if (fee != null) amt = amt.add(fee);
                break;
            default:
        }
        return newOrder(u, type.isEmpty() ? m : type, amt, a);
    }

    static JSONObject findOrder(JSONObject u, String no) throws JSONException {
        JSONObject o = orders.get(no);
        return o != null && o.getString("owner").equals(u.getString("user_id")) ? o : null;
    }

    static JSONObject payByBalance(JSONObject u, JSONObject a) throws JSONException {
        JSONObject o = findOrder(u, a.optString("trade_no"));
        if (o == null) return r(20, "订单不存在");
        if (o.getBoolean("paid")) return r(21, "订单已支付");
        if (!u.getString("pay_password").equals(a.optString("pay_password"))) return r(22, "支付密码错误");
        BigDecimal amt = new BigDecimal(o.getString("amount"));
        if (new BigDecimal(u.getString("balance")).compareTo(amt) < 0) return r(15, "余额不足");
        String type = o.getString("type");
        if (type.equals("1003")) {
            JSONObject t = userById(o.getString("target"));
            move(u, "balance", amt.negate(), o, "转出至会员" + t.getString("user_id"));
            move(t, "balance", amt, o, "会员" + u.getString("user_id") + "转入");
        } else if (type.equals("1002") || type.equals("100401")) {
            move(u, "balance", amt.negate(), o, "提现");
            withdrawal(u, o);
        } else if (type.matches("JF|0002|0003|submitPayment|AIR")) {
            // settled as a card payment would settle it, with the balance in place of the card
            JSONObject paid = payByCard(u, put(new JSONObject(), "trade_no", o.getString("trade_no"))
                    .put("card", put(new JSONObject(), "card_no", "账户余额").put("pin", "-")));
            if (paid.getInt("code") == 0) move(u, "balance", amt.negate(), o, o.optString("subject", "账户支付"));
            return paid;
        } else return r(23, "该订单不能用余额支付");
        o.put("paid", true);
        return r(0, "支付成功").put("trade_no", o.getString("trade_no")).put("amount", o.getString("amount"));
    }

    static void move(JSONObject u, String key, BigDecimal d, JSONObject o, String what) throws JSONException {
        BigDecimal b = new BigDecimal(u.getString(key)).add(d);
        u.put(key, b.toPlainString());
        ledger.add(put(new JSONObject(), "owner", u.getString("user_id")).put("trade_no", o.getString("trade_no"))
                .put("amount", d.toPlainString()).put("balance", b.toPlainString()).put("subject", what)
                .put("type", o.getString("type")).put("time", now("yyyy-MM-dd HH:mm:ss")));
    }

    static void withdrawal(JSONObject u, JSONObject o) throws JSONException {
        JSONObject w = put(new JSONObject(), "order_no", o.getString("trade_no")).put("owner", u.getString("user_id"))
                .put("amount", o.getString("amount")).put("way", o.getString("type")).put("status", 1).put("status_msg", "处理中").put("reason", "")
                .put("card_no", o.optString("card_no", o.optString("bank_card_number"))).put("time", now("yyyy-MM-dd HH:mm:ss"));
        for (int i = 1; i <= 4; i++) w.put("photo" + i + "_url", o.optString("img_url" + i)).put("fail" + i + "_status", 1).put("fail" + i + "_text", "");
        withdrawals.add(w);
    }

    /** The PIN block to check: the one the app encrypted from the typed PIN comes before a reader's own. */
    static String pin(JSONObject c) {
        for (String k : new String[] { "enc_pin", "pin_block", "encrypted_password", "pin" })
            if (!c.optString(k).isEmpty()) return c.optString(k);
        return "";
    }

    static JSONObject payByCard(JSONObject u, JSONObject a) throws JSONException {
        JSONObject o = findOrder(u, a.optString("trade_no")), c = a.getJSONObject("card");
        if (o == null) return r(20, "订单不存在");
        if (o.getBoolean("paid")) return r(21, "订单已支付");
        if (c.optString("card_no").isEmpty()) return r(24, "未读到卡号");
        if (pin(c).isEmpty()) return r(25, "请输入密码");
        BigDecimal amt = new BigDecimal(o.getString("amount"));
        String type = o.getString("type");
        if (type.equals("1001")) move(u, "balance", amt.subtract(fee(amt, "0.006", null)), o, "刷卡充值");
        else if (type.equals("10011")) move(u, "balance2", amt.subtract(fee(amt, "0.0078", "35")), o, "刷卡充值(可转账)");
        else if (type.matches("1002[1-4]")) withdrawal(u, o);
        else if (type.equals("JF")) {
            JSONArray open = bills.get(o.getString("charge_inst") + "|" + o.getJSONObject("bill").optString("account_number"));
            List<String> dates = List.of(o.getString("bill_dates").split(","));
            for (int i = open.length() - 1; i >= 0; i--) if (dates.contains(open.getJSONObject(i).getString("bill_date"))) open.remove(i);
        } else if (type.equals("0002")) topup(o);
        else if (!type.equals("0003") && !type.equals("submitPayment") && !type.equals("ZZHK") && !type.equals("AIR")) return r(23, "该订单不能刷卡支付");
        o.put("paid", true);
        txns.add(put(new JSONObject(), "owner", u.getString("user_id")).put("trade_no", o.getString("trade_no"))
                .put("amount", o.getString("amount")).put("type", type).put("subject", o.optString("subject", type))
                .put("card_no", mask(c.getString("card_no"))).put("status_msg", "成功").put("time", now("yyyy-MM-dd HH:mm:ss")));
        return r(0, "交易成功").put("trade_no", o.getString("trade_no")).put("amount", o.getString("amount"));
    }

    /** Recharge fee: the rate of the amount, half up to cents, at most cap. */
    static BigDecimal fee(BigDecimal amt, String rate, String cap) {
        BigDecimal f = amt.multiply(new BigDecimal(rate)).setScale(2, RoundingMode.HALF_UP);
        return cap == null ? f : f.min(new BigDecimal(cap));
    }

    /** A paid phone top-up: the number and face value go to the top-up record. */
    static void topup(JSONObject o) throws JSONException {
        topups.add(put(new JSONObject(), "phone", o.getString("tel")).put("face", o.getString("extra")).put("trade_no", o.getString("trade_no")));
    }

    static String mask(String no) {
        return no.length() < 10 ? no : no.substring(0, 6) + "******" + no.substring(no.length() - 4);
    }

    static JSONObject cardBalance(JSONObject c) throws JSONException {
        String no = c.optString("card_no");
        if (no.isEmpty()) return r(24, "未读到卡号");
        if (pin(c).isEmpty()) return r(25, "请输入密码");
        JSONObject e = cardCheck(c, "0");
        return e != null ? e : r(0, "成功").put("balance", new BigDecimal(bankCard(no)[1]).doubleValue());
    }

    /** A card payment: the card's PIN and balance are checked, the order is paid, the card is debited. */
    static JSONObject cardPay(JSONObject u, JSONObject a) throws JSONException {
        JSONObject c = a.getJSONObject("card"), o = findOrder(u, a.optString("trade_no"));
        JSONObject e = o == null ? null : cardCheck(c, o.getString("amount"));
        if (e != null) return e;
        e = payByCard(u, a);
        if (e.getInt("code") == 0) {
            String[] card = bankCard(c.getString("card_no"));
            card[1] = new BigDecimal(card[1]).subtract(new BigDecimal(o.getString("amount"))).toPlainString();
        }
        return e;
    }

    /** The ledger card with this number; '*' of a masked number stands for any digit. */
    static String[] bankCard(String no) {
        for (String pan : bankCards.keySet())
            if (pan.length() == no.length() && pan.matches(no.replaceAll("\\D", "\\\\d"))) return bankCards.get(pan);
        return null;
    }

    /**
     * Null when the card may pay this amount. The PIN block is the app's scheme (PIN field "0", length, PIN,
     * F padding, XOR the PAN field "0000" + 12 card digits before the last, XOR the first 16 characters of
     * the key); the key is the reader's random number, else the track header, else the KSN, and a block
     * "epb@random" from a reader's own PIN pad carries its key. A chip card that took its PIN sends "0".
     */
    static JSONObject cardCheck(JSONObject c, String amount) throws JSONException {
        String no = c.optString("card_no"), p = pin(c);
        if (no.isEmpty() || p.isEmpty()) return null;
        String[] card = bankCard(no);
        if (card == null) return r(40, "无效卡号");
        if (!(p.equals("0") && "1051".equals(c.optString("entry_mode")))) {
            String key = p.contains("@") ? p.substring(p.indexOf('@') + 1) : !c.optString("random_number").isEmpty()
                    ? c.optString("random_number") : !c.optString("track_header").isEmpty() ? c.optString("track_header") : c.optString("pos_id");
            String block = p.split("@")[0], digits = no.substring(0, no.length() - 1);
            String pan = "0000" + ("000000000000" + digits).substring(digits.length());
            StringBuilder f = new StringBuilder();
            for (int i = 0; i < 16; i++) f.append(Integer.toHexString(nibble(block, i) ^ nibble(pan, i) ^ nibble(key, i)));
            int n = nibble(f.toString(), 1);
            if (block.length() != 16 || f.charAt(0) != '0' || n > 12 || !f.substring(2, 2 + n).equals(card[0])) return r(25, "密码错误");
        }
        if (new BigDecimal(card[1]).compareTo(new BigDecimal(amount)) < 0) return r(41, "卡内余额不足");
        return null;
    }

    static int nibble(String s, int i) {
        int d = i < s.length() ? Character.digit(s.charAt(i), 16) : 0;
        return d < 0 ? 0 : d;
    }

    // --- uploads, withdrawals, credit cards, real name ---

    static JSONObject upload(String b64, String base) throws JSONException {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (data.length == 0) return r(26, "图片为空");
        String id = "u" + (images.size() + 1);
        images.put(id, data);
        return r(0, "上传成功").put("image_url", base + "img/" + id);
    }

    static JSONObject findWithdrawal(JSONObject u, String no) throws JSONException {
        for (JSONObject w : withdrawals) if (w.getString("order_no").equals(no) && w.getString("owner").equals(u.getString("user_id"))) return w;
        return null;
    }

    static JSONObject withdrawDetail(JSONObject u, String no) throws JSONException {
        JSONObject w = findWithdrawal(u, no);
        return w == null ? r(20, "订单不存在") : put(new JSONObject(w.toString()), "code", 0).put("msg", "成功");
    }

    static JSONObject submitWithdraw(JSONObject u, JSONObject a) throws JSONException {
        JSONObject w = findWithdrawal(u, a.optString("order_no")), up = a.getJSONObject("uploads");
        if (w == null) return r(20, "订单不存在");
        if (w.getInt("status") != 6) return r(27, "该提款不需要重新提交");
        for (int i = 1; i <= 4; i++) {
            if (up.has("" + i)) w.put("photo" + i + "_url", up.getString("" + i)).put("fail" + i + "_status", 1).put("fail" + i + "_text", "");
            else if (w.getInt("fail" + i + "_status") == 3) return r(18, "请重新上传第" + i + "张照片");
        }
        w.put("status", 1).put("status_msg", "处理中").put("reason", "");
        return r(0, "已重新提交");
    }

    static JSONObject page(JSONObject u, List<JSONObject> all, JSONObject a, String key) throws JSONException {
        String from = digits(a.optString("gmt_start")), to = digits(a.optString("gmt_end"));
        int page = Math.max(1, a.optInt("page", 1)), size = Math.max(1, a.optInt("page_size", 20));
        JSONArray hit = new JSONArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject e = all.get(i);
            String d = digits(e.getString("time"));
            if (e.getString("owner").equals(u.getString("user_id")) && (from.isEmpty() || d.compareTo(from) >= 0)
                    && (to.isEmpty() || d.compareTo(to) <= 0)) hit.put(e);
        }
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(hit.length(), page * size); i++) out.put(hit.get(i));
        return r(0, "成功").put(key, out).put("total_count", hit.length());
    }

    static String digits(String date) {
        String d = date.replaceAll("\\D", "");
        return d.length() > 8 ? d.substring(0, 8) : d;
    }

    static JSONObject creditList(JSONObject u) throws JSONException {
        JSONArray l = new JSONArray();
        for (JSONObject c : cards.values()) if (c.getString("member_id").equals(u.getString("user_id"))) l.put(c);
        return r(0, "成功").put("creditlist", l).put("items", l.length()).put("page", 1).put("page_size", l.length());
    }

    static JSONObject queryCard(JSONObject u, String id) throws JSONException {
        JSONObject c = cards.get(id);
        if (c == null || !c.getString("member_id").equals(u.getString("user_id"))) return r(28, "信用卡不存在");
        JSONArray l = new JSONArray();
        for (int i = 1; i <= 4; i++) l.put(put(new JSONObject(), "code", "80" + i).put("text", c.optString("text" + i))
                .put("status", c.optInt("status" + i, 1)).put("image_url", c.optString("image" + i)));
        return put(new JSONObject(c.toString()), "code", 0).put("msg", "成功").put("lists", l);
    }

    /** An unknown card_id is taken as the number of a credit card to add. */
    static JSONObject submitCreditCard(JSONObject u, JSONObject a) throws JSONException {
        String id = a.optString("card_id");
        JSONObject c = cards.get(id), up = a.getJSONObject("uploads");
        if (c == null) {
            if (!id.matches("\\d{13,19}")) return r(28, "信用卡不存在");
            c = put(new JSONObject(), "card_id", String.valueOf(cards.size() + 1)).put("card_no", id)
                    .put("card_holder", u.getString("name")).put("member_id", u.getString("user_id")).put("create_time", now("yyyy-MM-dd HH:mm:ss"));
            cards.put(c.getString("card_id"), c);
        } else if (!c.getString("member_id").equals(u.getString("user_id"))) return r(28, "信用卡不存在");
        for (int i = 1; i <= 4; i++) {
            if (up.has("" + i)) c.put("image" + i, up.getString("" + i)).put("status" + i, 1).put("text" + i, "");
            else if (c.optString("image" + i).isEmpty() || c.optInt("status" + i) == 3) return r(18, "请上传第" + i + "张照片");
        }
        c.put("status", 1).put("status_msg", "审核中");
        return r(0, "已提交审核").put("card_id", c.getString("card_id"));
    }

    static JSONObject realName(JSONObject u, JSONObject a, String base) throws JSONException {
        if (!u.getString("phone").equals(a.optString("phone"))) return r(6, "用户信息不符");
        for (String k : new String[] { "selfie_pic", "id_pic" }) {
            JSONObject up = upload(a.optString(k), base);
            if (up.getInt("code") != 0) return up;
            u.put(k, up.getString("image_url"));
        }
        u.put("auth_status", 2).put("auth_status_text", "审核中").put("auth_status_detail", "资料已提交，请等待审核");
        return r(0, "提交成功，请等待审核");
    }

    static JSONObject bindCard(JSONObject u, JSONObject c) throws JSONException {
        if (!c.optString("card_no").replace(" ", "").matches("\\d{12,19}")) return r(30, "银行卡号不正确");
        if (c.optString("card_holder").isEmpty()) return r(31, "请填写持卡人");
        c.put("card_no", c.getString("card_no").replace(" ", "")).put("card_id", String.valueOf(1000 + ++seq));
        u.put("card", c);
        return r(0, "绑定成功");
    }

    // --- air tickets: a small daily timetable, seats counted down per flight and day ---

    static final String[] AIRPORTS = { "PEK|北京|首都|b|beijing|1", "SHA|上海|虹桥|s|shanghai|1", "CAN|广州|白云|g|guangzhou|1",
            "SZX|深圳|宝安|s|shenzhen|0", "CTU|成都|双流|c|chengdu|0" };
    static final String[] FLIGHTS = { "CA1501|PEK|SHA|08:00|10:15|空客A330|1240", "MU5102|SHA|PEK|09:00|11:20|波音737|1240",
            "MU5138|PEK|SHA|18:30|20:45|波音737|1130", "CZ3101|CAN|PEK|08:30|11:40|空客A321|1700", "CZ3102|PEK|CAN|13:00|16:10|空客A321|1700",
            "ZH9501|SZX|SHA|07:45|10:05|波音737|1100", "FM9332|SHA|SZX|18:00|20:30|波音737|1100", "3U8881|CTU|PEK|10:00|12:40|空客A320|1440",
            "CA4102|PEK|CTU|15:00|17:50|空客A320|1440" };
    static final int SEATS = 9;
    static final String FUEL_TAX = "60", AIRPORT_FEE = "50";
    static Map<String, Integer> seats = new HashMap<>();

    static JSONObject airCities() throws JSONException {
        JSONArray l = new JSONArray();
        for (String ap : AIRPORTS) {
            String[] c = ap.split("\\|");
            l.put(put(new JSONObject(), "code", c[0]).put("city", c[1]).put("first_py", c[3]).put("all_py", c[4]).put("hot", c[5].equals("1")));
        }
        return r(0, "成功").put("citys", l);
    }

    static String airport(String code) {
        for (String ap : AIRPORTS) if (ap.startsWith(code + "|")) return ap.split("\\|")[2];
        return null;
    }

    /** The flights of that day between the two cities that still have seats. */
    static JSONObject flights(String from, String to, String date) throws JSONException {
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return r(43, "请选择出发日期");
        JSONArray l = new JSONArray();
        for (String fl : FLIGHTS) {
            String[] f = fl.split("\\|");
            int left = seats.getOrDefault(f[0] + "|" + date, SEATS);
            if (f[1].equals(from) && f[2].equals(to) && left > 0)
                l.put(put(new JSONObject(), "flight_no", f[0]).put("plane_type", f[5]).put("departure_time", date + " " + f[3])
                        .put("arrival_time", date + " " + f[4]).put("departure_airport", airport(f[1])).put("arrival_airport", airport(f[2]))
                        .put("ticket_price", f[6]).put("fuel_tax", FUEL_TAX).put("airport_fee", AIRPORT_FEE).put("seats", left));
        }
        return r(0, "成功").put("flights", l);
    }

    /** Books the seats of the outbound and (when given) return flight for the passengers; the order is the sum of the fares. */
    static JSONObject bookFlight(JSONObject u, JSONObject a) throws JSONException {
        JSONArray people = a.optJSONArray("passengers");
        if (people == null || people.length() == 0 || people.length() > 5) return r(44, "登机人数须为1至5人");
        if (a.optJSONObject("contact") == null || a.getJSONObject("contact").optString("tel").isEmpty()) return r(45, "请选择联系人");
        BigDecimal total = BigDecimal.ZERO;
        List<String> keys = new ArrayList<>();
        for (String leg : new String[] { "go", "back" }) {
            String no = a.optString(leg + "_flight"), time = a.optString(leg + "_time");
            if (leg.equals("back") && no.isEmpty()) continue;
            String[] f = null;
            for (String fl : FLIGHTS) if (fl.startsWith(no + "|")) f = fl.split("\\|");
            if (f == null || time.length() < 10) return r(46, "航班不存在");
            String key = no + "|" + time.substring(0, 10);
            if (seats.getOrDefault(key, SEATS) < people.length()) return r(47, no + " 余票不足");
            keys.add(key);
            total = total.add(new BigDecimal(f[6]).add(new BigDecimal(FUEL_TAX)).add(new BigDecimal(AIRPORT_FEE)).multiply(BigDecimal.valueOf(people.length())));
        }
        for (String k : keys) seats.put(k, seats.getOrDefault(k, SEATS) - people.length());
        return newOrder(u, "AIR", total.setScale(2), a.put("subject", "飞机票"));
    }

    // --- bank branches, transfers to a bank card ---

    static final String[] BANKS = { "102|中国工商银行", "103|中国农业银行", "104|中国银行", "105|中国建设银行", "301|交通银行", "302|中信银行",
            "303|中国光大银行", "304|华夏银行", "305|中国民生银行", "306|广发银行", "307|平安银行", "308|招商银行", "309|兴业银行",
            "310|上海浦东发展银行", "403|中国邮政储蓄银行" };
    static final String[] CITIES = { "北京市|北京|1000|海淀,朝阳,西城", "上海市|上海|2900|浦东,徐汇,黄浦", "广东省|广州|5810|天河,越秀,海珠",
            "广东省|深圳|5840|福田,南山,罗湖" };

    /** The branches of the bank with this code whose name holds the text, in the province and city when given. */
    static JSONObject branches(JSONObject a) throws JSONException {
        JSONArray l = new JSONArray();
        for (String b : BANKS) for (String c : CITIES) {
            String[] bank = b.split("\\|"), city = c.split("\\|"), parts = city[3].split(",");
            if (!bank[0].equals(a.optString("bank_code")) || !city[0].startsWith(a.optString("province"))
                    || !city[1].startsWith(a.optString("city").replace("市", ""))) continue;
            for (int i = 0; i < parts.length; i++) {
                String name = bank[1] + city[1] + parts[i] + "支行";
                if (name.contains(a.optString("name").trim()))
                    l.put(put(new JSONObject(), "branch_name", name).put("branch_code", bank[0] + city[2] + String.format("%05d", i + 1)));
            }
        }
        return r(0, "成功").put("branches", l);
    }

    static JSONObject transferOrder(JSONObject u, JSONObject a) throws JSONException {
        BigDecimal amt = amount(a.optString("amount"));
        if (amt == null || amt.compareTo(BigDecimal.ONE) < 0 || amt.compareTo(new BigDecimal(50000)) > 0) return r(14, "金额不正确");
        if (!a.optString("card_no").matches("\\d{12,19}")) return r(30, "银行卡号不正确");
        if (a.optString("name").isEmpty() || a.optString("id_number").isEmpty()) return r(38, "收款人信息不完整");
        return newOrder(u, "ZZHK", amt, a.put("subject", "转账汇款-" + a.getString("name")));
    }

    /** GET /review?phone=&ok=1|0[&text=] (real name), ?order=&ok=[&photo=n&text=] (withdrawal), ?card=&ok=[&photo=n&text=]. */
    static String adminReview(Map<String, String> q) throws JSONException {
        boolean ok = "1".equals(q.get("ok"));
        String text = q.getOrDefault("text", "照片不清晰");
        int photo = Integer.parseInt(q.getOrDefault("photo", "1"));
        if (q.containsKey("phone")) {
            if (!users.containsKey(q.get("phone"))) return null;
            review(q.get("phone"), ok, text);
        } else if (q.containsKey("order")) {
            JSONObject w = null;
            for (JSONObject e : withdrawals) if (e.getString("order_no").equals(q.get("order"))) w = e;
            if (w == null) return null;
            w.put("status", ok ? 2 : 6).put("status_msg", ok ? "已到账" : "提款失败").put("reason", ok ? "" : text);
            if (!ok) w.put("fail" + photo + "_status", 3).put("fail" + photo + "_text", text);
        } else {
            JSONObject c = cards.get(q.get("card"));
            if (c == null) return null;
            c.put("status", ok ? 2 : 3).put("status_msg", ok ? "已认证" : text);
            if (!ok) c.put("status" + photo, 3).put("text" + photo, text);
        }
        return "ok";
    }

    // --- bills ---

    static JSONObject list(JSONObject a, int level, String key) throws JSONException {
        JSONArray names = new JSONArray(), codes = new JSONArray();
        for (String[] c : catalog)
            if (c[0].equals(a.optString("biz_type")) && (level < 2 || c[1].equals(a.optString("province")))
                    && (level < 3 || c[2].equals(a.optString("city")))) {
                boolean seen = false;
                for (int i = 0; i < names.length(); i++) seen |= names.getString(i).equals(c[level]);
                if (!seen) { names.put(c[level]); codes.put(c[4]); }
            }
        return r(0, "成功").put(key, names).put("companys_codes", codes);
    }

    static String[] company(String inst) {
        for (String[] c : catalog) if (c[4].equals(inst)) return c;
        return null;
    }

    static JSONObject accountFields(JSONObject a, String base) throws JSONException {
        String[] c = company(a.optString("charge_inst"));
        if (c == null || !c[0].equals(a.optString("biz_type"))) return r(32, "缴费单位不存在");
        String key = a.optString("unique_key");
        if (key.isEmpty()) return r(33, "缺少请求号");
        captchas.put(key, String.format("%04d", RND.nextInt(10000)));
        return r(0, "成功").put("session_key", base + "img/" + key)
                .put("fields", new JSONArray().put(put(new JSONObject(), "key", "account_no").put("title", c[5]).put("value", "")));
    }

    static JSONObject billDetail(JSONObject a) throws JSONException {
        String[] c = company(a.optString("charge_inst"));
        String want = captchas.get(a.optString("unique_key"));
        if (c == null) return r(32, "缴费单位不存在");
        if (want == null || !want.equals(a.optString("captcha"))) return r(34, "验证码错误");
        captchas.remove(a.optString("unique_key"));
        String no = a.getJSONArray("fields").getJSONObject(0).optString("value").trim();
        if (no.length() < 6) return r(35, c[5] + "不正确");
        JSONArray open = bills.get(c[4] + "|" + no);
        if (open == null) {
            open = new JSONArray();
            java.util.Calendar cal = java.util.Calendar.getInstance();
            for (int i = 0; i < 2; i++) {
                cal.add(java.util.Calendar.MONTH, -1);
                String month = new SimpleDateFormat("yyyyMM").format(cal.getTime());
                int cents = 1000 + Math.abs((no + month).hashCode()) % 30000;
                open.put(put(new JSONObject(), "owner", "户主" + no.substring(no.length() - 4)).put("account_number", no)
                        .put("bill_date", month).put("amount", BigDecimal.valueOf(cents, 2).toPlainString()));
            }
            bills.put(c[4] + "|" + no, open);
        }
        if (open.length() == 0) return r(36, "该户号当前没有欠费");
        return r(0, "成功").put("bill", put(new JSONObject(), "city_name", c[2]).put("charge_unit", c[3]).put("account_number", no)
                .put("bill_list", open));
    }

    // --- version, phone, files ---

    static JSONObject version(String current, String base) throws JSONException {
        String[] have = current.split("\\."), want = latestVersion.split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(have.length, want.length); i++)
            cmp = Integer.compare(i < want.length ? num(want[i]) : 0, i < have.length ? num(have[i]) : 0);
        return r(0, cmp > 0 ? "发现新版本 " + latestVersion : "已是最新版本").put("version", latestVersion).put("up_to_date", cmp <= 0)
                .put("force_update", cmp > 0 && forceUpdate).put("description", cmp > 0 ? "新版本 " + latestVersion + "：修复已知问题。" : "")
                .put("download_url", base + "download/mirivel-" + latestVersion + ".apk");
    }

    static int num(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    static String phone(String num, String face) {
        BigDecimal f = amount(face);
        if (num == null || !num.matches("1\\d{10}") || !prefixes.containsKey(num.substring(0, 3)) || f == null) return "号码不正确";
        String op = prefixes.get(num.substring(0, 3));
        BigDecimal rate = new BigDecimal(op.equals("移动") ? "0.995" : "0.99");
        return num + "|" + f.multiply(rate).setScale(2, RoundingMode.HALF_UP).toPlainString() + "|" + op;
    }

    static byte[] download(String name) {
        if (!name.matches("[\\w.-]+")) return null;
        byte[] head = ("MIRIVEL-UPDATE " + name + " " + latestVersion + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[64 * 1024];
        for (int i = 0; i < out.length; i++) out[i] = head[i % head.length];
        return out;
    }

    private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

    static byte[] image(String id) throws IOException {
        if (images.containsKey(id)) return images.get(id);
        String text = captchas.get(id);
        if (text == null) return null;
        BufferedImage img = new BufferedImage(16 * text.length() + 8, 28, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, 0xF0F0E0);
        for (int i = 0; i < text.length(); i++) {
            int s = SEGMENTS[text.charAt(i) - '0'], x0 = 6 + 16 * i;
            int[][] r = { { 1, 0, 8, 2 }, { 9, 1, 2, 10 }, { 9, 13, 2, 10 }, { 1, 22, 8, 2 }, { 0, 13, 2, 10 }, { 0, 1, 2, 10 }, { 1, 11, 8, 2 } };
            for (int k = 0; k < 7; k++) if ((s >> k & 1) != 0)
                for (int y = 0; y < r[k][3]; y++) for (int x = 0; x < r[k][2]; x++) img.setRGB(x0 + r[k][0] + x, 2 + r[k][1] + y, 0x203060);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static JSONObject r(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

}
