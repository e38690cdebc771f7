/*
 * Stand-in for the cashier SDK's payment server: the real one can't be had here, so this small
 * server plays its part. It keeps all state in memory, seeded from data.json (members with their
 * cards, balance and passwords; orders; bank types, bank sites, support banks), and computes every
 * reply from that state and the request. SMS codes are random, printed to stdout and readable
 * through lastSmsCode(phone). Routes: see the README.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CashierServer {
    static final String QUICK = "QUICKCARD", WITHHOLD = "WITHHOLDCARD";
    static final List<String> BIND_ORDER = Arrays.asList(WITHHOLD, QUICK, "CASHCARD", "OTHER");

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String desc) { super(desc); this.code = code; }
    }

    static class Member {
        String openId, custId, userName, idCardNo, phoneNo, accountId, payPassword, withholdPassword;
        long balance;
        List<Card> cards = new ArrayList<Card>();
    }

    static class Card {
        String cardId, cardNo, bankType, bankName, cardType, phoneNo;
        long onceLimit;
        Set<String> binds = new LinkedHashSet<String>();

        String bindType() {
            StringBuilder sb = new StringBuilder();
            for (String b : BIND_ORDER) if (binds.contains(b)) sb.append(sb.length() > 0 ? "/" : "").append(b);
            return sb.toString();
        }
    }

    static class Order {
        String orderNo, openId, currency, subject, apiId, apiBindType, status = "UNPAID";
        long amt, invalidDate;
        JsonArray channels;
    }

    /** An SMS challenge or bind session waiting for its next step. */
    static class Pending {
        String openId, orderNo, phone, code, token;
        boolean verified;
        JsonObject data = new JsonObject();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom rnd = new SecureRandom();
    private final JsonObject seed;
    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> lastSms = new HashMap<String, String>();
    private final Map<String, Pending> pendings = new HashMap<String, Pending>();
    private int seq, cardSeq;
    private HttpServer http;
    private ExecutorService pool;
    private int port;

    public CashierServer(String dataFile) {
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read seed " + dataFile + ": " + e, e);
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject o = e.getAsJsonObject();
            Member m = new Member();
            m.openId = s(o, "openId"); m.custId = s(o, "custId"); m.userName = s(o, "userName");
            m.idCardNo = s(o, "idCardNo"); m.phoneNo = s(o, "phoneNo"); m.accountId = s(o, "accountId");
            m.payPassword = s(o, "payPassword");
            // The SDK sends withhold passwords as md5hex(typed password): keep them in that form.
            String wp = s(o, "withholdPassword");
            m.withholdPassword = wp == null ? null : md5(wp);
            m.balance = o.get("balance").getAsLong();
            if (o.has("cards")) for (JsonElement ce : o.getAsJsonArray("cards")) {
                JsonObject co = ce.getAsJsonObject();
                Card c = new Card();
                c.cardId = s(co, "cardId"); c.cardNo = s(co, "cardNo"); c.cardType = s(co, "cardType"); c.phoneNo = s(co, "phoneNo");
                c.bankType = s(co, "bankType") != null ? s(co, "bankType") : bankTypeOf(c.cardNo);
                c.bankName = s(co, "bankName") != null ? s(co, "bankName") : bankName(c.bankType);
                c.onceLimit = co.has("onceLimit") ? co.get("onceLimit").getAsLong() : 0;
                c.binds.addAll(Arrays.asList(s(co, "bindType").split("/")));
                m.cards.add(c);
            }
            members.put(m.openId, m);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            Order d = new Order();
            d.orderNo = s(o, "orderNo"); d.openId = s(o, "openId"); d.currency = s(o, "currency"); d.subject = s(o, "subject");
            d.apiId = s(o, "apiId"); d.apiBindType = s(o, "apiBindType");
            d.amt = o.get("orderAmt").getAsLong();
            d.invalidDate = o.has("invalidDate") ? o.get("invalidDate").getAsLong() : now + o.get("validMinutes").getAsLong() * 60000L;
            d.channels = o.getAsJsonArray("channels");
            if (o.has("status")) d.status = s(o, "status");
            orders.put(d.orderNo, d);
        }
    }

    // ---------------------------------------------------------------- lifecycle and test accessors

    public synchronized void start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port + ": " + e, e);
        }
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "cashier-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) { http.stop(0); pool.shutdownNow(); http = null; }
    }

    public synchronized String lastSmsCode(String phone) { return lastSms.get(phone); }

    /** Balance in cents; -1 for an unknown member. */
    public synchronized long balance(String openId) { Member m = members.get(openId); return m == null ? -1 : m.balance; }

    /** "UNPAID" or "PAID"; null for an unknown order. */
    public synchronized String orderStatus(String orderNo) { Order o = orders.get(orderNo); return o == null ? null : o.status; }

    /** The member's cards as the SDK sees them (cardId, bankName, bankType, cardType, cardNo, phoneNo, onceLimit, bindType). */
    public synchronized List<Map<String, Object>> cards(String openId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        Member m = members.get(openId);
        if (m != null) for (Card c : m.cards) out.add(cardMap(c));
        return out;
    }

    /** The withhold password as the SDK sends it (md5hex of the typed password); null if none is set. */
    public synchronized String withholdPassword(String openId) { Member m = members.get(openId); return m == null ? null : m.withholdPassword; }

    public static void main(String[] args) throws Exception {
        String data = args.length > 0 ? args[0] : "stubs/server/data.json";
        CashierServer server = new CashierServer(data);
        server.start(18090);
        System.out.println("cashier stub server on http://127.0.0.1:18090/ (seed " + data + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        String body = read(ex.getRequestBody());
        List<String> seg = new ArrayList<String>();
        for (String x : path.split("/")) if (!x.isEmpty()) seg.add(dec(x));
        try {
            if (!seg.isEmpty() && seg.get(0).equals("page")) {
                JsonObject p = form(ex.getRequestURI().getRawQuery());
                JsonObject b = parse(body);
                for (Map.Entry<String, JsonElement> e : b.entrySet()) p.add(e.getKey(), e.getValue());
                System.out.println("[req] " + method + " " + path + " " + p);
                String html;
                synchronized (this) { html = page(String.join("/", seg), p); }
                send(ex, "text/html;charset=utf-8", html);
                return;
            }
            JsonObject p = parse(body);
            boolean json = body.trim().startsWith("{");
            System.out.println("[req] " + method + " " + path + (p.size() > 0 ? " " + p : ""));
            JsonObject r;
            try {
                synchronized (this) { r = route(method, seg, p, json, ex.getRequestHeaders().getFirst("Authorization")); }
            } catch (Fail f) {
                r = reply(f.code, f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = reply("R999", "系统错误：" + e);
            }
            System.out.println("[res] " + r.get("statusCode").getAsString() + " " + r.get("statusDesc").getAsString());
            send(ex, "application/json;charset=utf-8", gson.toJson(r));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, "text/plain;charset=utf-8", "error: " + e);
        }
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A JSON body as it is; a form body as an object of text fields (nested values stay JSON text). */
    private static JsonObject parse(String body) {
        String t = body.trim();
        if (t.startsWith("{")) {
            try {
                return JsonParser.parseString(t).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail("R001", "请求格式错误");
            }
        }
        return form(t);
    }

    private static JsonObject form(String raw) {
        JsonObject o = new JsonObject();
        if (raw != null) for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            o.addProperty(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
        }
        return o;
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    // ---------------------------------------------------------------- routes

    private JsonObject route(String method, List<String> seg, JsonObject p, boolean json, String auth) {
        boolean v2 = seg.size() > 1 && seg.get(0).equals("v2");
        String api = seg.isEmpty() ? "" : v2 ? "v2/" + seg.get(1) : seg.get(0);
        List<String> a = seg.subList(Math.min(seg.size(), v2 ? 2 : 1), seg.size());
        String key = method + " " + api;
        if (key.equals("POST 3001")) return sdkAuth(p);
        // The token upload follows a paid order, once the SDK has cleared its stored token: the
        // token in the body names the member.
        if (key.equals("POST 3011") && json && !p.has("paOrderNo") && !p.has("smsCode")) return uploadToken(need(p, "token"));
        if (!(method.equals("GET") || method.equals("POST")) || api.isEmpty()) throw new Fail("R404", "接口不存在：" + method + " /" + String.join("/", seg));
        Member m = member(auth);
        switch (key) {
            case "GET 3002": return cashierInfo(m, arg(a, 0, "orderCode"));
            case "POST 3003": return payOrder(m, p);
            case "POST 3009": return bindQuickCard(m, p);
            case "POST 3010": return quickPayApply(m, p);
            case "POST 3011": return quickPayConfirm(m, p);
            case "GET 3012": return bindInfo(m, arg(a, 0, "preOrderNo"));
            case "GET 3013":
                order(m, arg(a, 0, "preOrderNo"));
                return okWith("quickInfos", cardList(m, QUICK, null));
            case "GET v2/30141": return queryCards(m, a.isEmpty() ? "ALL" : a.get(0));
            case "GET v2/30151": return unbindByNo(m, arg(a, 0, "memberId"), arg(a, 1, "cardNo"));
            case "GET v2/3018": return unbindById(m, arg(a, 0, "cardId"));
            case "GET v2/3019": return okWith("bankInfos", seed.get("bankTypes").deepCopy());
            case "POST v2/3020": return bankSites(p);
            case "POST v2/3016": return withholdApply(m, p);
            case "POST v2/3017": return withholdEnsure(m, p);
            case "POST v2/3021": return withholdPay(m, p);
            case "GET v2/3023": return pwdSendCode(m, arg(a, 0, "phone"));
            case "POST v2/3024": return pwdVerifyCode(m, need(p, "phoneVerifyNo"));
            case "POST v2/3022": return pwdReset(m, need(p, "phoneVerifyNo"), need(p, "payPassword"));
            case "POST v2/3025": return bindApply(m, p);
            case "POST v2/3026": return bindEnsure(m, p);
            case "POST v2/3027": return okWith("list", supportBanks(need(p, "apiId")).deepCopy());
            default: throw new Fail("R404", "接口不存在：" + key);
        }
    }

    private static JsonObject ok() { return reply("R000", "成功"); }

    private JsonObject okWith(String k, JsonElement v) { JsonObject r = ok(); r.add(k, v); return r; }

    private static JsonObject reply(String code, String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("statusCode", code);
        r.addProperty("statusDesc", desc);
        return r;
    }

    private JsonObject sdkAuth(JsonObject p) {
        Member m = members.get(need(p, "openId"));
        if (m == null) throw new Fail("R003", "会员不存在");
        String orderCode = s(p, "orderCode");
        if (orderCode != null && !orderCode.isEmpty()) order(m, orderCode);
        String token = hex(16);
        tokens.put(token, m.openId);
        JsonObject r = ok();
        r.addProperty("token", token);
        return r;
    }

    private JsonObject cashierInfo(Member m, String orderCode) {
        Order o = order(m, orderCode);
        JsonObject r = ok(), info = new JsonObject(), acc = new JsonObject(), user = new JsonObject();
        info.addProperty("orderNo", o.orderNo);
        info.addProperty("orderAmt", String.valueOf(o.amt));
        info.addProperty("currency", o.currency);
        info.addProperty("subject", o.subject);
        info.addProperty("invalidDate", String.valueOf(o.invalidDate));
        r.add("orderInfo", info);
        r.add("sdkInfo", o.channels.deepCopy());
        acc.addProperty("accountId", m.accountId);
        acc.addProperty("balance", m.balance);
        r.add("accounts", acc);
        user.addProperty("custId", m.custId);
        user.addProperty("userName", m.userName);
        user.addProperty("idCardNo", m.idCardNo);
        r.add("userInfo", user);
        r.add("quickInfos", cardList(m, QUICK, null));
        r.add("withholdInfos", cardList(m, WITHHOLD, null));
        return r;
    }

    private JsonObject payOrder(Member m, JsonObject p) {
        Order o = payable(m, need(p, "orderNo"));
        JsonObject pi = obj(p, "payInfo");
        if (pi == null) throw new Fail("R001", "缺少参数：payInfo");
        String type = need(pi, "payType");
        JsonObject r = ok();
        r.addProperty("orderNo", o.orderNo);
        if (type.equals("ALIPAY")) {
            r.addProperty("payInfo", alipayOrder(o));
        } else if (type.equals("WEPAY")) {
            r.addProperty("payInfo", gson.toJson(wechatOrder(o)));
        } else if (type.equals("BALANCE_PAY")) {
            JsonObject res = obj(p, "reservse");
            String value = res == null ? null : s(res, "value");
            if (value == null || value.isEmpty()) throw new Fail("R001", "请输入支付密码");
            if (m.payPassword == null) throw new Fail("R009", "未设置支付密码");
            if (!value.equalsIgnoreCase(md5(md5(m.payPassword) + m.custId))) throw new Fail("R009", "支付密码错误");
            if (m.balance < o.amt) throw new Fail("R010", "余额不足");
            m.balance -= o.amt;
            paid(o, type);
        } else {
            throw new Fail("R012", "该支付方式不能下单：" + type);
        }
        return r;
    }

    private JsonObject bindQuickCard(Member m, JsonObject p) {
        String orderNo = s(p, "orderNo");
        if (orderNo != null && !orderNo.isEmpty()) order(m, orderNo);
        String cardNo = need(p, "bankCardNo").replace(" ", "");
        String type = cardType(need(p, "bankCardType"));
        String phone = need(p, "phoneNo");
        need(p, "bankAccount");
        need(p, "idCardNo");
        String bankType = s(p, "bankType");
        Card c = addCard(m, cardNo, bankType == null || bankType.isEmpty() ? bankTypeOf(cardNo) : bankType, null, type, phone, QUICK);
        JsonObject r = ok();
        r.addProperty("bankCardId", c.cardId);
        return r;
    }

    private JsonObject quickPayApply(Member m, JsonObject p) {
        Order o = payable(m, need(p, "orderNo"));
        Card c = card(m, need(p, "bankCardId"), QUICK, "银行卡不存在或未开通快捷支付");
        if (c.onceLimit > 0 && o.amt > c.onceLimit) throw new Fail("R020", "超过该卡单笔限额");
        Pending pd = new Pending();
        pd.openId = m.openId; pd.orderNo = o.orderNo; pd.phone = c.phoneNo; pd.code = sms(c.phoneNo); pd.token = hex(16);
        String paOrderNo = "PA" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
        String paDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        pendings.put("pay:" + paOrderNo, pd);
        JsonObject r = ok();
        r.addProperty("paOrderNo", paOrderNo);
        r.addProperty("paDate", paDate);
        r.addProperty("token", pd.token);
        return r;
    }

    private JsonObject quickPayConfirm(Member m, JsonObject p) {
        String paOrderNo = need(p, "paOrderNo");
        Pending pd = pendings.get("pay:" + paOrderNo);
        Order o = payable(m, pd.orderNo);
        if (!pd.code.equals(need(p, "smsCode"))) throw new Fail("R007", "验证码错误");
        pendings.remove("pay:" + paOrderNo);
        paid(o, "QUICK_PAY");
        JsonObject r = ok();
        r.addProperty("orderNo", o.orderNo);
        r.addProperty("paOrderNo", paOrderNo);
        return r;
    }

    private JsonObject uploadToken(String token) {
        if (!tokens.containsKey(token)) throw new Fail("R002", "令牌无效");
        JsonObject r = ok();
        r.addProperty("token", token);
        return r;
    }

    private JsonObject bindInfo(Member m, String preOrderNo) {
        Order o = order(m, preOrderNo);
        JsonObject r = ok();
        r.addProperty("apiId", o.apiId);
        r.addProperty("apiBindType", o.apiBindType);
        if ("CHANNEL".equals(o.apiBindType)) {
            Pending pd = new Pending();
            pd.openId = m.openId; pd.orderNo = o.orderNo; pd.token = hex(16);
            pendings.put("chan:" + pd.token, pd);
            JsonObject datas = new JsonObject();
            datas.addProperty("bindToken", pd.token);
            datas.addProperty("orderNo", o.orderNo);
            datas.addProperty("apiId", o.apiId);
            datas.addProperty("userName", m.userName);
            r.addProperty("url", base() + "page/channel-bind");
            r.add("datas", datas);
        }
        return r;
    }

    private JsonObject queryCards(Member m, String type) {
        if (!type.equals("ALL") && !type.equals("DBIT") && !type.equals("CRDT")) throw new Fail("R018", "卡类型错误：" + type);
        return okWith("quickInfos", cardList(m, null, type.equals("ALL") ? null : type));
    }

    private JsonObject unbindByNo(Member m, String memberId, String cardNo) {
        if (!memberId.equals(m.openId)) throw new Fail("R003", "会员信息不匹配");
        Card c = null;
        for (Card x : m.cards) if (x.cardNo.equals(cardNo)) c = x;
        if (c == null) throw new Fail("R011", "银行卡不存在");
        Set<String> keep = new LinkedHashSet<String>();
        if (c.binds.contains(WITHHOLD)) keep.add(WITHHOLD);
        if (keep.size() == c.binds.size()) throw new Fail("R011", "该卡未开通快捷支付，请按代扣卡解绑");
        c.binds = keep;
        if (keep.isEmpty()) m.cards.remove(c);
        return ok();
    }

    private JsonObject unbindById(Member m, String cardId) {
        Card c = card(m, cardId, WITHHOLD, "银行卡不存在或未绑定代扣");
        c.binds.remove(WITHHOLD);
        if (c.binds.isEmpty()) m.cards.remove(c);
        return ok();
    }

    private JsonObject bankSites(JsonObject p) {
        String type = need(p, "bankType"), name = s(p, "bankName");
        JsonObject all = seed.getAsJsonObject("bankSites");
        if (!all.has(type)) throw new Fail("R023", "银行类型不存在");
        JsonArray hits = new JsonArray();
        for (JsonElement e : all.getAsJsonArray(type))
            if (name == null || s(e.getAsJsonObject(), "bankName").contains(name)) hits.add(e.deepCopy());
        int page = Math.max(1, num(p, "page", 1)), size = Math.max(1, num(p, "pageSize", 20));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) list.add(hits.get(i));
        JsonObject pg = new JsonObject();
        pg.add("list", list);
        pg.addProperty("page", page);
        pg.addProperty("pageSize", size);
        return okWith("bankWorkstationListPage", pg);
    }

    private JsonObject withholdApply(Member m, JsonObject p) {
        owner(m, p);
        need(p, "userName");
        need(p, "certNo");
        String cardNo = need(p, "cardNo").replace(" ", ""), phone = need(p, "phoneNo"), code = need(p, "bankCode");
        String type = null;
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("bankSites").entrySet())
            for (JsonElement site : e.getValue().getAsJsonArray()) if (code.equals(s(site.getAsJsonObject(), "bankCode"))) type = e.getKey();
        if (type == null) throw new Fail("R023", "银行网点不存在");
        Card c = cardByNo(m, cardNo);
        if (c != null && c.binds.contains(WITHHOLD)) throw new Fail("R014", "该卡已绑定代扣");
        Pending pd = new Pending();
        pd.openId = m.openId; pd.phone = phone; pd.code = sms(phone);
        pd.data = p.deepCopy();
        pd.data.addProperty("bankType", type);
        pendings.put("ds:" + m.openId + ":" + phone, pd);
        return ok();
    }

    private JsonObject withholdEnsure(Member m, JsonObject p) {
        owner(m, p);
        String phone = need(p, "phoneNo"), code = need(p, "smsPassword"), cardNo = need(p, "cardNo").replace(" ", "");
        String pwd = need(p, "payPassword");
        Pending pd = pendings.get("ds:" + m.openId + ":" + phone);
        if (pd == null) throw new Fail("R008", "请先获取验证码");
        if (!cardNo.equals(s(pd.data, "cardNo").replace(" ", ""))) throw new Fail("R001", "银行卡号与申请时不一致");
        if (!pd.code.equals(code)) throw new Fail("R007", "验证码错误");
        pendings.remove("ds:" + m.openId + ":" + phone);
        addCard(m, cardNo, s(pd.data, "bankType"), null, "DBIT", phone, WITHHOLD);
        m.withholdPassword = pwd;
        return ok();
    }

    private JsonObject withholdPay(Member m, JsonObject p) {
        Order o = payable(m, need(p, "orderNo"));
        Card c = card(m, need(p, "cardId"), WITHHOLD, "银行卡不存在或未绑定代扣");
        String pwd = need(p, "payPassword");
        if (m.withholdPassword == null) throw new Fail("R016", "未设置代扣密码");
        if (!m.withholdPassword.equalsIgnoreCase(pwd)) throw new Fail("R016", "代扣密码错误");
        if (c.onceLimit > 0 && o.amt > c.onceLimit) throw new Fail("R020", "超过该卡单笔限额");
        paid(o, "DS");
        JsonObject r = ok();
        r.addProperty("orderNo", o.orderNo);
        return r;
    }

    private JsonObject pwdSendCode(Member m, String phone) {
        boolean own = phone.equals(m.phoneNo);
        for (Card c : m.cards) own |= phone.equals(c.phoneNo);
        if (!own) throw new Fail("R003", "手机号与会员信息不符");
        Pending pd = new Pending();
        pd.openId = m.openId; pd.phone = phone; pd.code = sms(phone);
        pendings.put("pwd:" + m.openId, pd);
        return ok();
    }

    private JsonObject pwdVerifyCode(Member m, String code) {
        Pending pd = pendings.get("pwd:" + m.openId);
        if (pd == null) throw new Fail("R008", "请先获取验证码");
        if (!pd.code.equals(code)) throw new Fail("R007", "验证码错误");
        pd.verified = true;
        return ok();
    }

    private JsonObject pwdReset(Member m, String code, String pwd) {
        Pending pd = pendings.get("pwd:" + m.openId);
        if (pd == null || !pd.verified) throw new Fail("R008", "请先完成短信验证");
        if (!pd.code.equals(code)) throw new Fail("R007", "验证码错误");
        pendings.remove("pwd:" + m.openId);
        m.withholdPassword = pwd;
        return ok();
    }

    private JsonObject bindApply(Member m, JsonObject p) {
        String apiId = need(p, "apiId");
        String cardNo = need(p, "bankCardNo").replace(" ", ""), type = cardType(need(p, "bankCardType")), phone = need(p, "phoneNo");
        need(p, "bankAccount");
        need(p, "idCardNo");
        if (type.equals("CRDT") && (empty(s(p, "cvn2")) || empty(s(p, "expired")))) throw new Fail("R001", "信用卡需填写CVN2和有效期");
        if (!empty(s(p, "encryptionOrderNo"))) order(m, s(p, "encryptionOrderNo"));
        Card c = cardByNo(m, cardNo);
        if (c != null && c.binds.contains(QUICK)) throw new Fail("R014", "该卡已绑定快捷支付");
        Pending pd = new Pending();
        pd.openId = m.openId; pd.phone = phone; pd.code = sms(phone);
        String id = hex(12);
        pd.token = apiId.equals("yufu.quickpay") ? base() + "page/quick-bind?t=" + id : id;
        pd.data = p.deepCopy();
        pd.data.addProperty("bankCardNo", cardNo);
        pendings.put("bind:" + pd.token, pd);
        JsonObject r = ok();
        r.addProperty("token", pd.token);
        return r;
    }

    private JsonObject bindEnsure(Member m, JsonObject p) {
        String token = need(p, "token");
        Pending pd = pendings.get("bind:" + token);
        if (pd == null || !pd.openId.equals(m.openId)) throw new Fail("R008", "绑卡申请不存在或已失效");
        if (!need(p, "bankCardNo").replace(" ", "").equals(s(pd.data, "bankCardNo"))) throw new Fail("R001", "银行卡号与申请时不一致");
        if (!pd.code.equals(need(p, "smsCode"))) throw new Fail("R007", "验证码错误");
        finishBind(token, pd);
        return ok();
    }

    private void finishBind(String token, Pending pd) {
        pendings.remove("bind:" + token);
        JsonObject d = pd.data;
        addCard(members.get(pd.openId), s(d, "bankCardNo"), s(d, "bankId"), s(d, "bankName"), s(d, "bankCardType"), pd.phone, QUICK);
    }

    // ---------------------------------------------------------------- pages of this server (WebView)

    private String page(String path, JsonObject p) {
        if (path.equals("page/channel-bind") || path.equals("page/channel-bind/submit")) {
            String bt = s(p, "bindToken");
            Pending pd = bt == null ? null : pendings.get("chan:" + bt);
            if (pd == null) return html("绑定银行卡", "<p>绑卡会话无效或已结束</p>");
            String msg = "";
            if (path.endsWith("/submit")) {
                String cardNo = s(p, "cardNo") == null ? "" : s(p, "cardNo").replace(" ", ""), phone = s(p, "phoneNo");
                Card have = cardByNo(members.get(pd.openId), cardNo);
                if (cardNo.length() < 12 || phone == null || !phone.matches("\\d{11}")) msg = "请输入正确的卡号和11位手机号";
                else if (have != null && have.binds.contains(QUICK)) msg = "该卡已绑定快捷支付";
                else {
                    pendings.remove("chan:" + bt);
                    String type = "CRDT".equals(s(p, "cardType")) ? "CRDT" : "DBIT";
                    addCard(members.get(pd.openId), cardNo, bankTypeOf(cardNo), null, type, phone, QUICK);
                    return done();
                }
            }
            return html("绑定银行卡", "<p>订单 " + esc(pd.orderNo) + "</p><p style='color:red'>" + esc(msg) + "</p>"
                    + "<form method='post' action='/page/channel-bind/submit'><input type='hidden' name='bindToken' value='" + esc(bt) + "'>"
                    + "<p>银行卡号 <input name='cardNo'></p><p>卡类型 <select name='cardType'><option value='DBIT'>储蓄卡</option>"
                    + "<option value='CRDT'>信用卡</option></select></p><p>预留手机号 <input name='phoneNo'></p>"
                    + "<button type='submit'>确认绑定</button></form>");
        }
        if (path.equals("page/quick-bind")) {
            String token = base() + "page/quick-bind?t=" + s(p, "t");
            Pending pd = pendings.get("bind:" + token);
            if (pd == null) return html("快捷绑卡", "<p>绑卡申请不存在或已失效</p>");
            String code = s(p, "smsCode"), msg = "";
            if (code != null) {
                if (code.equals(pd.code)) { finishBind(token, pd); return done(); }
                msg = "验证码错误";
            }
            String no = s(pd.data, "bankCardNo");
            return html("快捷绑卡", "<p>" + esc(s(pd.data, "bankName")) + " 尾号 " + esc(no.substring(Math.max(0, no.length() - 4)))
                    + "</p><p>验证码已发送至 " + esc(pd.phone) + "</p><p style='color:red'>" + msg + "</p>"
                    + "<form method='post' action='/page/quick-bind'><input type='hidden' name='t' value='" + esc(s(p, "t")) + "'>"
                    + "<p>短信验证码 <input name='smsCode'></p><button type='submit'>确认绑定</button></form>");
        }
        return html("404", "<p>页面不存在</p>");
    }

    private static String done() {
        return html("绑定成功", "<p>绑定成功</p><script>if(window.ClientApi){ClientApi.onComplete();}</script>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- state helpers

    private Member member(String auth) {
        if (auth == null || !auth.startsWith("Bearer ")) throw new Fail("R002", "未登录：缺少令牌");
        String openId = tokens.get(auth.substring(7).trim());
        if (openId == null) throw new Fail("R002", "令牌无效或已过期");
        return members.get(openId);
    }

    private Order order(Member m, String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null || !o.openId.equals(m.openId)) throw new Fail("R004", "订单不存在");
        return o;
    }

    private Order payable(Member m, String orderNo) {
        Order o = order(m, orderNo);
        if ("PAID".equals(o.status)) throw new Fail("R005", "订单已支付");
        if (o.invalidDate < System.currentTimeMillis()) throw new Fail("R006", "订单已过期");
        return o;
    }

    private static void paid(Order o, String channel) {
        o.status = "PAID";
        System.out.println("[pay] order " + o.orderNo + " paid by " + channel);
    }

    /** With a non-null orderNo or openId in the request, checks it names the token's member. */
    private void owner(Member m, JsonObject p) {
        if (!empty(s(p, "openId")) && !s(p, "openId").equals(m.openId)) throw new Fail("R003", "会员信息不匹配");
        if (!empty(s(p, "orderNo"))) order(m, s(p, "orderNo"));
    }

    private Card card(Member m, String cardId, String bind, String missing) {
        for (Card c : m.cards) if (c.cardId.equals(cardId) && c.binds.contains(bind)) return c;
        throw new Fail("R011", missing);
    }

    private static Card cardByNo(Member m, String cardNo) {
        for (Card c : m.cards) if (c.cardNo.equals(cardNo)) return c;
        return null;
    }

    /** Adds the binding to the member's card with that number, or a new card. */
    private Card addCard(Member m, String cardNo, String bankType, String bankName, String cardType, String phone, String bind) {
        Card c = cardByNo(m, cardNo);
        if (c == null) {
            c = new Card();
            do { c.cardId = String.format("NC%04d", ++cardSeq); } while (cardIdTaken(c.cardId));
            c.cardNo = cardNo; c.bankType = bankType; c.cardType = cardType; c.phoneNo = phone; c.onceLimit = 5000000;
            c.bankName = empty(bankName) ? bankName(bankType) : bankName;
            m.cards.add(c);
        }
        c.binds.add(bind);
        System.out.println("[card] " + m.openId + " " + c.cardId + " " + cardNo + " now " + c.bindType());
        return c;
    }

    private boolean cardIdTaken(String id) {
        for (Member m : members.values()) for (Card c : m.cards) if (c.cardId.equals(id)) return true;
        return false;
    }

    private JsonArray cardList(Member m, String bind, String cardType) {
        JsonArray a = new JsonArray();
        for (Card c : m.cards)
            if ((bind == null || c.binds.contains(bind)) && (cardType == null || cardType.equals(c.cardType))) a.add(gson.toJsonTree(cardMap(c)));
        return a;
    }

    private static Map<String, Object> cardMap(Card c) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("cardId", c.cardId);
        o.put("bankName", c.bankName);
        o.put("bankType", c.bankType);
        o.put("cardType", c.cardType);
        o.put("cardNo", c.cardNo);
        o.put("phoneNo", c.phoneNo);
        o.put("onceLimit", c.onceLimit);
        o.put("bindType", c.bindType());
        return o;
    }

    private JsonArray supportBanks(String apiId) {
        JsonObject all = seed.getAsJsonObject("supportBanks");
        if (!all.has(apiId)) throw new Fail("R017", "不支持的绑卡通道：" + apiId);
        return all.getAsJsonArray(apiId);
    }

    private String bankTypeOf(String cardNo) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("banks").entrySet())
            for (JsonElement bin : e.getValue().getAsJsonObject().getAsJsonArray("bins"))
                if (cardNo.startsWith(bin.getAsString())) return e.getKey();
        return "UNKNOWN";
    }

    private String bankName(String bankType) {
        JsonObject banks = seed.getAsJsonObject("banks");
        return bankType != null && banks.has(bankType) ? s(banks.getAsJsonObject(bankType), "name") : "银行卡";
    }

    private static String cardType(String t) {
        if (!t.equals("DBIT") && !t.equals("CRDT")) throw new Fail("R018", "卡类型错误：" + t);
        return t;
    }

    private String sms(String phone) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        lastSms.put(phone, code);
        System.out.println("[sms] to " + phone + ": 验证码 " + code);
        return code;
    }

    private String alipayOrder(Order o) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", o.orderNo);
        biz.addProperty("total_amount", BigDecimal.valueOf(o.amt, 2).toPlainString());
        biz.addProperty("subject", o.subject);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> f = new TreeMap<String, String>();
        f.put("app_id", s(seed.getAsJsonObject("alipay"), "appId"));
        f.put("biz_content", gson.toJson(biz));
        f.put("charset", "utf-8");
        f.put("method", "alipay.trade.app.pay");
        f.put("sign_type", "RSA2");
        f.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        f.put("version", "1.0");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(enc(e.getValue()));
        // When sign_type is RSA2, Alipay expects an SHA256withRSA signature made with the
        // merchant's private key; here the sign is only the MD5 hex digest of the encoded field
        // string.
        return sb + "&sign=" + enc(md5(sb.toString()));
    }

    private JsonObject wechatOrder(Order o) {
        JsonObject wx = seed.getAsJsonObject("wechat");
        Map<String, String> f = new TreeMap<String, String>();
        f.put("appid", s(wx, "appId"));
        f.put("noncestr", hex(16));
        f.put("package", "Sign=WXPay");
        f.put("partnerid", s(wx, "mchId"));
        f.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(8));
        f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        JsonObject r = new JsonObject();
        for (Map.Entry<String, String> e : f.entrySet()) r.addProperty(e.getKey().equals("package") ? "packageValue" : e.getKey(), e.getValue());
        r.addProperty("sign", md5(sb + "key=" + s(wx, "apiKey")).toUpperCase());
        return r;
    }

    // ---------------------------------------------------------------- small utilities

    private String base() { return "http://127.0.0.1:" + port + "/"; }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    /** A field as text: null when absent or JSON null; a nested value as its JSON text. */
    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(JsonObject o, String k) {
        String v = s(o, k);
        if (v == null || v.trim().isEmpty()) throw new Fail("R001", "缺少参数：" + k);
        return v.trim();
    }

    private static int num(JsonObject o, String k, int dflt) {
        try { return empty(s(o, k)) ? dflt : Integer.parseInt(s(o, k).trim()); } catch (NumberFormatException e) { throw new Fail("R001", "参数格式错误：" + k); }
    }

    /** A nested object, whether it came as a JSON object or as its JSON text in a form field. */
    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) return e.getAsJsonObject();
        try {
            return JsonParser.parseString(e.getAsString()).getAsJsonObject();
        } catch (RuntimeException x) {
            throw new Fail("R001", "参数格式错误：" + k);
        }
    }

    private static String arg(List<String> a, int i, String name) {
        if (a.size() <= i || a.get(i).trim().isEmpty()) throw new Fail("R001", "缺少参数：" + name);
        return a.get(i).trim();
    }
}
