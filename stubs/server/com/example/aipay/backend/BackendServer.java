/*
 * Answers the app's HTTP calls on a loopback port from lists and maps held in memory, so nothing
 * survives the object, and new ids come from one shared counter, the first being 101. dispatch
 * serves only paths under client_app or aiba_client_app: it runs the first route, in registration
 * order, whose method, segment count and literal segments match, collecting each * segment for the
 * handler's Req along with the parsed JSON body. dispatch is synchronized and the websocket
 * listener locks the same object, so store updates never overlap. No SMS, payment channel or human
 * review is reached.
 */
package com.example.aipay.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.function.IntBinaryOperator;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the app's one backend (all its hosts, served under both /client_app/ and /aiba_client_app/):
 * a loopback MockWebServer whose dispatcher answers every endpoint from an in-memory store, incl. the
 * payment websocket orderScoket/{merId}. Envelope {"code":0,"msg":"成功","data":...}; business failures
 * are HTTP 200 with another msg. The static pictures it serves are placeholders in stubs/server/images.
 */
public class BackendServer extends Dispatcher {
    public static final String OWNER_PHONE = "13800000000";
    public static final String OWNER_PASSWORD = "123456";
    public static final String OPERATION_PASSWORD = "123456";
    private static final String OK = "成功", SUCCESS = "SUCCESS", PASSED = "审核通过", NOT_SENT = "未提交";
    private static final String ALL_STORES = "全场通用", MEMBER_CODE = "000000";
    private static final int OWNER_ID = 72;

    private interface Route { MockResponse on(Req r) throws Exception; }

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Random random = new Random();
    private int seq = 100;
    private final List<Map<String, Object>> accounts = new ArrayList<>(), stores = new ArrayList<>(),
            orders = new ArrayList<>(), members = new ArrayList<>(), records = new ArrayList<>(),
            coupons = new ArrayList<>(), cards = new ArrayList<>(), activities = new ArrayList<>(),
            models = new ArrayList<>(), bindings = new ArrayList<>(), signs = new ArrayList<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>(), memberCards = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(), signKeys = new HashMap<>();
    private final Map<String, Boolean> signed = new HashMap<>();
    private final Map<Integer, List<WebSocket>> sockets = new HashMap<>();
    private Map<String, Object> lastSession;

    // MockWebServer logs every request at INFO; only its warnings are kept.
    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());

    public static BackendServer start() {
        MOCK_LOG.setLevel(Level.WARNING);
        BackendServer b = new BackendServer();
        try {
            b.server.setDispatcher(b);
            // Port 0 lets the system pick a free port, so callers must take the address from url()
            // after start rather than from any fixed host.
            b.server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void stop() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    /** The verification code last sent to phone by sendCodeSms (there is no SMS). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private BackendServer() {
        accounts.add(m("id", OWNER_ID, "merId", OWNER_ID, "account", OWNER_PHONE, "phone", OWNER_PHONE,
                "password", OWNER_PASSWORD, "payPassword", OPERATION_PASSWORD, "roleId", 1, "roleName", "老板",
                "userName", "示例商户", "mer_name", "示例商户", "merchantNumber", "M" + (800000 + OWNER_ID), "state", true));
        files.put("upload/logo.png", png(64, 64, (x, y) -> 200));
        files.put("upload/avatar.png", png(64, 64, (x, y) -> (x - 32) * (x - 32) + (y - 32) * (y - 32) < 900 ? 150 : 235));
        files.put("upload/card.png", png(120, 75, (x, y) -> 90 + y));
        files.put("upload/device.png", png(64, 64, (x, y) -> x > 12 && x < 52 && y > 8 && y < 56 ? 60 : 240));
        String[][] m = {{"智能收银机", "收银设备"}, {"扫码盒子", "扫码设备"}, {"云音箱", "播报设备"}};
        for (int k = 0; k < m.length; k++) {
            models.add(m("id", k + 1, "deviceName", m[k][0], "deviceImg", "upload/device.png", "deviceClazzType", m[k][1]));
        }
        routes();
    }

    private void routes() {
        // session / merchant
        on("POST merchants/login", r -> {
            Map<String, Object> a = find(accounts, "account", r.s("phone"));
            if (a == null || !Objects.equals(a.get("password"), r.s("password"))) return fail("账号或密码错误", "");
            String token = UUID.randomUUID().toString().replace("-", "");
            a.put("token", token);
            a.put("phonID", r.s("phonID"));
            tokens.put(token, a);
            return session(a, token);
        });
        on("POST merchants/tokenLogin", r -> {
            String token = r.s("token");
            Map<String, Object> a = token == null ? null : tokens.get(token);
            if (a == null) return fail("登录已失效，请重新登录", "");
            if (!token.equals(a.get("token")) && !Objects.equals(a.get("phonID"), r.s("phonID"))) {
                return fail("其它设备已登录，非本人操作请您尽快修改密码！", "");
            }
            return session(a, token);
        });
        on("GET merchants/getMerchantsHomeInfo/*", r -> {
            int merId = r.pi(0);
            List<Map<String, Object>> today = where(orders, o -> I(o, "merId") == merId && daysAgo(o) == 0);
            return ok(m("money", sum(today, "money"), "totalOrdersNumber", today.size(),
                    "mer_name", owner(merId).get("mer_name")));
        });
        on("GET CommonInterface/sendCodeSms/*", r -> {
            smsCodes.put(r.p(0), String.format("%06d", random.nextInt(1000000)));
            return ok("");
        });
        on("PUT merchants/forgetPwd", r -> {
            String phone = r.s("phone");
            Map<String, Object> a = find(accounts, "account", phone);
            if (a == null) a = find(accounts, "phone", phone);
            if (a == null) return fail("账号不存在", "");
            if (!Objects.equals(smsCodes.get(phone), r.s("code"))) return fail("验证码错误", "");
            smsCodes.remove(phone);
            a.put("password", r.s("password"));
            return ok("");
        });

        // staff
        on("POST merchants/createMerchantStaff", r -> {
            if (find(accounts, "account", r.s("account_phone")) != null) return fail("该账号已存在", "");
            Map<String, Object> a = m("id", ++seq, "merId", r.i("merId"), "state", true, "payPassword", r.s("payPassword"));
            accounts.add(staff(a, r));
            a.put("password", r.s("password"));
            return ok(SUCCESS);
        });
        on("PUT merchants/updateMerchantStaff", r -> {
            Map<String, Object> a = byId(accounts, r.i("id")), same = find(accounts, "account", r.s("account_phone"));
            if (a == null || I(a, "roleId") == 1 || same != null && same != a) return fail("修改失败", "");
            staff(a, r);
            if (!empty(r.s("password"))) a.put("password", r.s("password"));
            return ok(SUCCESS);
        });
        on("GET merchants/selectPage/*/*/*", r -> {
            String storeId = r.q("storeId"), state = r.q("state");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : accounts) {
                if (I(a, "merId") != r.pi(2) || I(a, "roleId") == 1 || storeId != null && !storeId.equals(S(a, "storeid"))
                        || state != null && a.get("state").equals("1".equals(state))) continue;
                Map<String, Object> st = byId(stores, I(a, "storeid"));
                rows.add(m("id", a.get("id"), "account", a.get("account"), "phone", a.get("phone"), "state", a.get("state"),
                        "userName", a.get("userName"), "roleName", a.get("roleName"),
                        "storeName", st == null ? "" : st.get("start_name"), "storeid", a.get("storeid")));
            }
            return ok(page(rows, r));
        });

        // stores
        on("GET stores/storesList/*", r -> {
            String city = r.q("city"), state = r.q("state");
            return ok(where(stores, s -> I(s, "merId") == r.pi(0) && (city == null || city.equals(s.get("city")))
                    && (state == null || s.get("state").equals("1".equals(state)))));
        });
        on("GET stores/getNormalStores/*", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> s : where(stores, s -> I(s, "merId") == r.pi(0) && (Boolean) s.get("state"))) {
                rows.add(m("id", s.get("id"), "start_name", s.get("start_name"), "merchants", s.get("merchants")));
            }
            return ok(rows);
        });
        on("GET stores/selectStoreInfo/*", r -> {
            Map<String, Object> s = byId(stores, r.pi(0));
            return s == null ? fail("门店不存在", "") : ok(s);
        });
        on("POST stores/saveOrUpdate/*", r -> {
            int merId = r.pi(0), id = ++seq;
            String merchants = S(owner(merId), "merchantNumber") + String.format("%03d", where(stores, s -> I(s, "merId") == merId).size() + 1);
            String head = img(r.s("headImg"));
            List<String> reviews = new ArrayList<>();
            for (String v : r.list("reviews")) reviews.add(img(v));
            // The store's payment QR is drawn by this server and encodes its own qrpay address on
            // the loopback port, not a live payment host.
            stores.add(m("id", id, "merId", merId, "start_name", r.s("startName"), "margin_auto", r.s("marginAuto"),
                    "storePhone", r.s("storePhone"), "province", r.s("province"), "city", r.s("city"),
                    "detailed", r.s("detailed"), "addressParts", r.s("addressParts"), "longitude", r.s("longitude"),
                    "latitude", r.s("latitude"), "head_img", head == null ? "upload/logo.png" : head, "door", img(r.s("door")),
                    "reviews", reviews, "state", true, "storeNumber", String.format("MD%08d", id), "merchants", merchants,
                    "postalCode", qr(url() + "/client_app/qrpay/" + merchants), "createTime", now()));
            return ok(SUCCESS);
        });
        on("PUT stores/updateStoresState/*/*", r -> {
            Map<String, Object> s = byId(stores, r.pi(0));
            if (s == null) return fail("门店不存在", "");
            s.put("state", r.pi(1) == 0);
            return ok(SUCCESS);
        });

        // payments and bills
        on("POST pay/barCode", r -> {
            Object o = pay(r.i("merId"), find(stores, "merchants", r.s("merchants_number")), r.s("code"), r.d("number"), r.i("hb_fq_num"));
            if (o instanceof String) return fail((String) o, m("result_code", "FAIL", "err_code_des", o));
            Map<?, ?> order = (Map<?, ?>) o;
            return ok(m("result_code", SUCCESS, "channel", order.get("channel_type"), "order_code", order.get("order_number"),
                    "money", order.get("money"), "transaction_id", order.get("transaction_id")));
        });
        on("POST billDetail/bookkeeping", r -> {
            BigDecimal money = r.d("money");
            if (money == null || money.signum() <= 0) return fail("金额错误", "");
            order(r.i("merId"), byId(stores, r.i("storeId")), "bookKp", money);
            return ok("");
        });
        on("GET billDetail/findByOrderNumber/*", r -> {
            Map<String, Object> o = find(orders, "order_number", r.p(0));
            if (o == null) return fail("订单不存在", "");
            return ok(m("paymentTime", o.get("payment_time"), "orderNumber", o.get("order_number"),
                    "transaction_id", o.get("transaction_id"), "shop_name", o.get("storeName"), "user_name", o.get("user_name"),
                    "money", o.get("money"), "channel", o.get("channel_type")));
        });
        on("GET billDetail/selectAllStoresOrder/*", r -> {
            String storeId = r.q("storeId"), type = r.q("billType"), state = r.q("orderState"), day = r.q("day");
            int days = day != null && day.matches("\\d+") ? Integer.parseInt(day) : -1;
            List<Map<String, Object>> rows = where(orders, o -> I(o, "merId") == r.pi(0)
                    && (storeId == null || storeId.equals(S(o, "storeId")))
                    && (type == null || type.equals(o.get("billType")) || type.equals(o.get("channel_type")))
                    && (state == null || state.equals(o.get("state")))
                    && (days < 0 || (days <= 1 ? daysAgo(o) == days : daysAgo(o) < days)));
            return ok(m("statInfo", m("money", sum(rows, "money"), "totalOrdersNumber", rows.size()), "orderList", page(rows, r)));
        });
        on("GET billDetail/findById/*", r -> {
            Map<String, Object> o = byId(orders, r.pi(0));
            return o == null ? fail("订单不存在", "") : ok(o);
        });
        on("POST billDetail/refund", r -> {
            int merId = r.i("mer_id");
            Map<String, Object> o = find(orders, "order_number", r.s("orderNumber"));
            if (o == null || I(o, "merId") != merId) return fail("订单不存在", "");
            if (where(accounts, a -> I(a, "merId") == merId && I(a, "roleId") <= 2 && samePin(S(a, "payPassword"), r.s("payPassword"))).isEmpty()) {
                return fail("操作密码错误", "");
            }
            BigDecimal amount = r.d("total_money"), left = D(o, "may_refund_money");
            if (amount == null || amount.signum() <= 0 || amount.compareTo(left) > 0) return fail("退款金额超出可退金额", "");
            // Only the stored may_refund_money falls, and at zero the order state becomes refund;
            // no money goes back to the payer, since no payment channel exists here.
            left = left.subtract(amount);
            o.put("may_refund_money", money(left));
            if (left.signum() == 0) o.put("state", "refund");
            return ok("");
        });

        // members
        on("POST MerchantsMemberController/useCashCard", r -> {
            Map<String, Object> c = find(coupons, "code", r.s("code"));
            if (where(accounts, a -> I(a, "merId") == merId(r) && I(a, "roleId") <= 2 && samePin(S(a, "payPassword"), r.s("payPassword"))).isEmpty()) {
                return fail("操作密码错误", false);
            }
            if (c == null || I(c, "merId") != merId(r) || (Boolean) c.get("used")) return fail("券码无效或已使用", false);
            c.put("used", true);
            return ok(true);
        });
        on("POST MerchantsMemberController/addOrUpdata", r -> {
            int merId = merId(r);
            String phone = r.s("phoneNum"), code = r.s("code");
            if (empty(phone) || empty(r.s("memberName"))) return fail("请填写手机号和姓名", "");
            // Besides the code last stored for the phone, the fixed MEMBER_CODE passes, so members
            // can be added without calling sendCodeSms first.
            if (!MEMBER_CODE.equals(code) && !Objects.equals(code, smsCodes.get(phone))) return fail("验证码错误", "");
            Map<String, Object> mb = first(where(members, x -> I(x, "merId") == merId && Objects.equals(phone, x.get("phoneNum"))));
            boolean isNew = mb == null;
            if (isNew) {
                long t = System.currentTimeMillis();
                mb = m("id", ++seq, "merId", merId, "phoneNum", phone, "headImg", url() + "/client_app/upload/avatar.png",
                        "sex", 0, "balance", "0.00", "rechargeTotal", "0.00", "consumeCount", 0, "wxCardCode", digits(12),
                        "createTime", fmt(t), "time", t);
                members.add(0, mb);
            }
            mb.put("memberName", r.s("memberName"));
            mb.put("memberBirthday", r.s("memberBirthday"));
            mb.put("entityId", empty(r.s("entityId")) ? null : r.s("entityId"));
            if (isNew) {
                for (Map<String, Object> a : where(activities, a -> I(a, "merId") == merId && I(a, "type") == 3 && state(a) == 2)) {
                    for (Object cardId : (List<?>) a.get("cardIds")) issue(find(cards, "cardId", cardId), mb);
                }
            }
            return ok("");
        });
        on("GET MerchantsMemberController/queryPage/*/*", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> mb : where(members, x -> I(x, "merId") == merId(r))) {
                Map<String, Object> row = new LinkedHashMap<>(mb);
                LocalDate birth = date(S(mb, "memberBirthday"));
                row.put("age", birth == null ? 0 : Period.between(birth, LocalDate.now()).getYears());
                rows.add(row);
            }
            return ok(m("data", page(rows, r)));
        });
        on("GET MerchantsMemberController/selectMemberDetils/*", r -> {
            Map<String, Object> mb = byId(members, r.pi(0));
            if (mb == null) return fail("会员不存在", "");
            Map<String, Object> d = new LinkedHashMap<>(mb);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : where(coupons, c -> c.get("memberId").equals(mb.get("id")) && !(Boolean) c.get("used"))) {
                Map<String, Object> card = find(cards, "cardId", c.get("cardId"));
                list.add(m("code", c.get("code"), "cardId", c.get("cardId"), "title", card.get("title"), "time", card.get("time"),
                        "leastCost", card.get("leastCost"), "reduceCost", card.get("reduceCost"), "storeCoupons", card.get("storeCoupons")));
            }
            d.put("cards_list", list);
            return ok(d);
        });
        on("POST MerchantsMemberController/recharge", r -> {
            Map<String, Object> mb = byId(members, r.i("memberId"));
            BigDecimal money = r.d("money");
            if (mb == null || money == null || money.signum() <= 0) return fail("充值失败", "");
            recharge(mb, money, 2, S(who(r), "userName"), "JZ" + fmt(System.currentTimeMillis(), "yyyyMMddHHmmss") + (++seq));
            return ok("");
        });
        on("POST MerchantsMemberController/codeRecharge", r -> {
            Map<String, Object> mb = byId(members, r.i("memberId"));
            if (mb == null) return fail("会员不存在", m("result_code", "FAIL"));
            if (where(accounts, a -> I(a, "merId") == I(mb, "merId") && I(a, "roleId") <= 2 && samePin(S(a, "payPassword"), r.s("payPassword"))).isEmpty()) {
                return fail("操作密码错误", m("result_code", "FAIL", "err_code_des", "操作密码错误"));
            }
            // The payer code goes through pay like a sale with no store, so a bad code fails
            // before any credit, and a good one leaves both an order and a recharge record.
            Object o = pay(I(mb, "merId"), null, r.s("code"), r.d("money"), 0);
            if (o instanceof String) return fail((String) o, m("result_code", "FAIL", "err_code_des", o));
            Map<?, ?> order = (Map<?, ?>) o;
            recharge(mb, r.d("money"), 0, S(who(r), "userName"), (String) order.get("order_number"));
            return ok(m("result_code", SUCCESS, "order_code", order.get("order_number")));
        });
        on("GET MerchantsMemberController/recordQueryPage/*/*", r ->
                ok(records(where(records, x -> I(x, "merId") == merId(r)), r)));
        on("GET MerchantsMemberController/recordQueryPage/*/*/*", r -> {
            String type = r.q("recordType");
            return ok(records(where(records, x -> I(x, "memberId") == r.pi(2) && (type == null || type.equals(S(x, "recordType"))
                    || "2".equals(type) && I(x, "recordType") == 0)), r));
        });
        on("GET MerchantsMemberController/MemberDataAnalysis", r -> {
            int merId = merId(r);
            List<Map<String, Object>> mine = where(members, x -> I(x, "merId") == merId);
            List<String> labels = new ArrayList<>();
            List<Integer> counts = new ArrayList<>();
            for (int k = 29; k >= 0; k--) {
                final int d = k;
                labels.add(LocalDate.now().minusDays(k).toString().substring(5));
                counts.add(where(mine, x -> daysAgo(x) == d).size());
            }
            List<Map<String, Object>> orders30 = where(orders, o -> I(o, "merId") == merId && daysAgo(o) < 30);
            List<Map<String, Object>> recs = where(records, x -> I(x, "merId") == merId);
            return ok(m("lastThirtyToTodayTime", labels, "thirtyMember", counts,
                    "sevenNewMember", where(mine, x -> daysAgo(x) < 7).size(), "thirtyNewMember", where(mine, x -> daysAgo(x) < 30).size(),
                    "todayNewMember", counts.get(29), "memberTotal", mine.size(), "orderPerentage", orders30.size(),
                    "orderMoneyPerentage", D(sum(orders30, "money")).intValue(),
                    "theMonthTotalOrderMoney", D(sum(where(recs, x -> daysAgo(x) < 30), "money")).intValue(),
                    "totalOrderMoney", D(sum(recs, "money")).intValue()));
        });

        // member card template
        on("GET server/CouponsController/selectMemberCardDetails", r -> {
            Map<String, Object> o = owner(merId(r)), c = memberCards.get(S(o, "id"));
            return ok(m("backgroundImg", c == null || c.get("backgroundImg") == null ? "upload/card.png" : c.get("backgroundImg"),
                    "logoImg", url() + "/client_app/upload/logo.png", "merchantsName", o.get("mer_name"),
                    "title", c == null ? "会员卡" : c.get("title"), "color", c == null ? null : c.get("color")));
        });
        on("POST server/CouponsController/createCustomerCard", r -> {
            Map<String, Object> c = memberCards.computeIfAbsent(String.valueOf(merId(r)), k -> new LinkedHashMap<>());
            String bg = img(r.s("background_pic_url"));
            if (bg != null) c.put("backgroundImg", bg);
            for (String k : Arrays.asList("title", "color", "description", "service_phone", "code_type")) c.put(k, r.s(k));
            return ok("");
        });

        // coupons
        on("POST server/CouponsController/createCard", r -> {
            BigDecimal least = r.d("least_cost"), reduce = r.d("reduce_cost");
            if (reduce == null || reduce.signum() <= 0) return fail("请填写优惠金额", m());
            if (least == null) least = BigDecimal.ZERO;
            int merId = merId(r);
            List<Map<String, Object>> names = new ArrayList<>();
            for (String id : r.list("location_id_list")) {
                Map<String, Object> s = id.matches("\\d+") ? byId(stores, Integer.parseInt(id)) : null;
                if (s != null && I(s, "merId") == merId) names.add(m("storeName", s.get("start_name")));
            }
            String type = r.s("type"), begin = r.s("begin_time_stamp"), end = r.s("end_time_stamp");
            boolean term = "DATE_TYPE_FIX_TERM".equals(type);
            int quantity = empty(r.s("quantity")) ? 10000000 : r.i("quantity"), limit = empty(r.s("get_limit")) ? 50 : r.i("get_limit");
            // The card lives only in this server's list, with no outside card service; amounts are
            // kept twice, in cents and as whole yuan truncated, e.g. a reduce of 9.99 gives
            // reduce_cost 999 and reduceCost 9.
            Map<String, Object> c = m("cardId", "p" + letters(27), "merId", merId, "title", empty(r.s("title")) ? "代金券" : r.s("title"),
                    "brand_name", r.s("brand_name"), "card_type", r.s("card_type"), "code_type", r.s("code_type"), "color", r.s("color"),
                    "least_cost", cents(least), "reduce_cost", cents(reduce), "leastCost", least.intValue(), "reduceCost", reduce.intValue(),
                    "type", type, "fixed_term", r.s("fixed_term"), "fixed_begin_term", r.i("fixed_begin_term"),
                    "begin_timestamp", begin, "end_timestamp", end,
                    "time", term ? "领取后" + r.s("fixed_term") + "天内有效" : day(begin) + "至" + day(end),
                    "storeCoupons", names.isEmpty() ? ALL_STORES : names, "total_quantity", quantity, "quantity", quantity,
                    "get_limit", limit, "description", r.s("description") == null ? "" : r.s("description"), "createTime", now());
            cards.add(0, c);
            return ok(m("cardId", c.get("cardId"), "title", c.get("title"), "leastCost", c.get("leastCost"),
                    "reduceCost", c.get("reduceCost"), "time", c.get("time"), "storeCoupons", names.isEmpty() ? ALL_STORES : "指定门店",
                    "totalQuantity", quantity, "quantity", quantity, "getLimit", limit, "description", c.get("description")));
        });
        on("GET server/CouponsController/card_query_page/*/*/*", r ->
                ok(m("data", page(where(cards, c -> I(c, "merId") == merId(r) && effective(c) == (r.pi(2) == 1)), r))));
        on("GET server/CouponsController/selectCardDetails/*", r -> {
            Map<String, Object> c = find(cards, "cardId", r.p(0));
            return c == null ? fail("卡券不存在", m()) : ok(c);
        });
        on("GET server/CouponsController/create_qrcode", r -> {
            Map<String, Object> c = find(cards, "cardId", r.q("card_id"));
            if (c == null) return fail("卡券不存在", m("errcode", 40056, "errmsg", "invalid card id"));
            // The ticket is only the path of a QR image drawn here for this server's own card URL,
            // and show_qrcode_url is that image's address on this server.
            String path = qr(url() + "/client_app/card/" + c.get("cardId"));
            return ok(m("errcode", 0, "errmsg", "ok", "ticket", path, "show_qrcode_url", url() + "/client_app/" + path));
        });

        // marketing activities
        on("GET server/MarketimgActivitiesController/queryPage/*/*/*", r -> {
            for (Map<String, Object> a : activities) a.put("state", state(a));
            return ok(m("data", page(where(activities, a -> I(a, "merId") == merId(r) && I(a, "state") == r.pi(2)), r)));
        });
        on("POST server/MarketimgActivitiesController/setRecharge", r -> {
            List<Map<String, Object>> plans = new ArrayList<>();
            for (int n = 1; n <= 4; n++) {
                BigDecimal re = r.d("rechargePlan" + n + "ReMoney"), giv = r.d("rechargePlan" + n + "GivMoney");
                if (re != null && giv != null) plans.add(m("reMoney", re.intValue(), "givMoney", giv.intValue()));
            }
            return activity(r, 1, r.s("rechargeName"), r.i("rechargeTimeType"), r.s("rechargeStartTime"), r.s("rechargeEndTime"), plans, new ArrayList<>());
        });
        on("POST server/MarketimgActivitiesController/setConsumptionReturn", r ->
                activity(r, 2, r.s("consumptionReturnName"), r.i("consumptionReturnTimeType"), r.s("consumptionReturnStartTime"),
                        r.s("consumptionReturnEndTime"), new ArrayList<>(), r.list("consumptionReturnCardId")));
        on("POST server/MarketimgActivitiesController/setActivationGive", r -> {
            String begin = r.s("activationStartTime"), end = r.s("activationEndTime");
            return activity(r, 3, r.s("activationGiveName"), time(begin) > 0 && time(end) > 0 ? 2 : 1, begin, end,
                    new ArrayList<>(), r.list("activationGiveCardId"));
        });

        // devices
        on("GET device/queryAll", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> d : models) {
                Map<String, Object> row = new LinkedHashMap<>(d);
                row.put("deviceImg", url() + "/aiba_client_app/" + d.get("deviceImg"));
                rows.add(row);
            }
            return ok(rows);
        });
        on("POST device/relationDevice", r -> {
            Map<String, Object> model = byId(models, r.i("device_clazz_id")), s = byId(stores, r.i("store_id"));
            if (model == null) return fail("请选择设备类型", "");
            if (empty(r.s("sn"))) return fail("请扫描设备SN码", "");
            // Binding checks only that the SN is new to this server; no device is asked, so any
            // non-blank text binds.
            if (find(bindings, "sn", r.s("sn")) != null) return fail("该设备已绑定", "");
            bindings.add(m("id", ++seq, "merId", merId(r), "device_clazz_id", model.get("id"), "device_name", model.get("deviceName"),
                    "sn", r.s("sn"), "store_id", r.i("store_id"), "store_name", s == null ? "" : s.get("start_name"),
                    "device_desc", "SN:" + r.s("sn"), "createTime", now()));
            return ok("");
        });
        on("GET device/queryDeviceList", r -> ok(where(bindings, b -> I(b, "merId") == merId(r))));
        on("DELETE device/unbundle/*", r -> bindings.remove(byId(bindings, r.pi(0))) ? ok("") : fail("设备不存在", ""));

        // signing
        on("GET merchants/getChannel/*", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            String[] names = {"官方直连通道", "银行合作通道"};
            for (int c = 0; c < 2; c++) {
                List<Map<String, Object>> treeaces = new ArrayList<>();
                for (int t = 1; t <= 2; t++) {
                    treeaces.add(m("treeaceId", t, "payName", t == 1 ? "微信" : "支付宝",
                            "isSigned", signed.containsKey(r.pi(0) + ":" + (11 + c) + ":" + t)));
                }
                rows.add(m("id", 11 + c, "channelName", names[c], "treeaces", treeaces));
            }
            return ok(rows);
        });
        on("GET merchants/findSignedInfo/*/*/*/*", r -> {
            // channel ids (11, 12) and treeace ids (1, 2) differ, so both segment orders the pages use resolve
            boolean channelFirst = r.pi(2) > 2;
            String key = r.p(0) + ":" + r.p(channelFirst ? 2 : 3) + ":" + r.p(channelFirst ? 3 : 2);
            signKeys.put(r.p(0), key);
            return ok(find(signs, "key", key));
        });
        on("POST merchants/updateBasicInfo/*/*/*", r -> {
            String key = signKeys.containsKey(r.p(0)) ? signKeys.get(r.p(0)) : r.p(0) + ":0:0";
            Map<String, Object> s = find(signs, "key", key);
            if (s == null) {
                s = m("merchantsSignId", ++seq, "key", key, "information", m(),
                        "registration", section(), "billing", section(), "photo", section());
                signs.add(s);
            }
            Map<String, Object> info = (Map<String, Object>) s.get("information");
            info.put("contractType", r.s("contractType"));
            for (String k : Arrays.asList("merchant_users", "margin_auto", "contributor", "province", "city", "detailed",
                    "business_description", "customers", "contact", "positions")) {
                info.put(k, r.s(k));
            }
            info.put("BossToFpdb", r.s("bossToFpdb"));
            info.put("Email", r.s("email"));
            info.put("WeChat", r.s("weChat"));
            // Each signing section is marked passed the moment it is saved, with no review, so
            // submitAudit succeeds as soon as basic info, registration, billing and photo have all
            // been posted.
            info.put("state", PASSED);
            return ok(m("merchantsSignId", s.get("merchantsSignId")));
        });
        on("POST merchants/saveRegistration/*", r -> save(r, "registration", "companyName", "company_name",
                "creditCode", "credit_code", "mainBusiness", "main_business", "namespace", "namespace", "number", "number",
                "periodValidity", "period_validity", "registeredAddress", "registered_address", "validity", "validity"));
        on("POST merchants/saveOrUpdateBilling/*", r -> save(r, "billing", "bank", "bank", "banks", "banks",
                "include", "include", "name", "name", "reserved", "reserved"));
        on("POST merchants/saveOrUpdatePhoto/*", r -> {
            Map<String, Object> s = byId(signs, "merchantsSignId", r.pi(0));
            if (s == null) return fail("请先填写基本信息", "");
            Map<String, Object> photo = (Map<String, Object>) s.get("photo");
            String[] keys = {"getIsContacty", "getIsContacty", "cFormatmsgid", "c_formatmsgid", "license", "license",
                    "cashier", "cashier", "images", "images", "activistTurnedGunslinger", "activist-turned-gunslinger",
                    "door", "door", "licence", "licence", "trade", "trade"};
            for (int k = 0; k < keys.length; k += 2) photo.put(keys[k + 1], img(r.s(keys[k])));
            List<String> reviews = new ArrayList<>();
            for (String v : r.list("reviews")) reviews.add(img(v));
            photo.put("reviews", reviews.isEmpty() ? Arrays.asList((Object) null) : reviews);
            photo.put("state", PASSED);
            photo.put("why", "");
            return ok(SUCCESS);
        });
        on("POST merchants/submitAudit/*", r -> {
            Map<String, Object> s = byId(signs, "merchantsSignId", r.pi(0));
            if (s == null) return fail("请先填写基本信息", "");
            for (String k : Arrays.asList("information", "registration", "billing", "photo")) {
                if (!PASSED.equals(((Map<?, ?>) s.get(k)).get("state"))) return fail("资料未填写完整", "");
            }
            signed.put(S(s, "key"), true);
            return ok(SUCCESS);
        });

        // OCR is not rebuilt: nothing is recognised
        Route unread = r -> fail("未识别到有效信息", "");
        on("POST CommonInterface/IDCardOCR/*", unread);
        on("POST CommonInterface/BizLicenseOCR", unread);
        on("POST CommonInterface/BankCardOCR", unread);

        on("GET upload/*", r -> {
            byte[] b = files.get("upload/" + r.p(0));
            if (b == null) return new MockResponse().setResponseCode(404);
            return new MockResponse().setHeader("Content-Type", "image/" + r.p(0).substring(r.p(0).lastIndexOf('.') + 1))
                    .setBody(new Buffer().write(b));
        });
        // the recommendation pictures the app's eassys.json names: one-colour placeholders kept beside this server
        on("GET images/huabei/*", r -> {
            // The path is relative to the working directory, so these pictures are found only when
            // the server runs from the folder that holds stubs; otherwise each answers 404.
            File f = new File("stubs/server/images/huabei", r.p(0));
            if (!f.isFile()) return new MockResponse().setResponseCode(404);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(Files.readAllBytes(f.toPath())));
        });
        on("GET orderScoket/*", r -> {
            int merId = r.pi(0);
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket ws, Response response) {
                    synchronized (BackendServer.this) {
                        sockets.computeIfAbsent(merId, k -> new ArrayList<>()).add(ws);
                    }
                    ws.send("ai pay start");
                }

                @Override
                public void onClosing(WebSocket ws, int code, String reason) {
                    ws.close(1000, null);
                    onClosed(ws, code, reason);
                }

                @Override
                public void onClosed(WebSocket ws, int code, String reason) {
                    synchronized (BackendServer.this) {
                        sockets.getOrDefault(merId, new ArrayList<>()).remove(ws);
                    }
                }

                @Override
                public void onFailure(WebSocket ws, Throwable t, Response response) {
                    onClosed(ws, 0, null);
                }
            });
        });
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl u = request.getRequestUrl();
        List<String> seg = u.pathSegments();
        if (seg.size() > 1 && (seg.get(0).equals("client_app") || seg.get(0).equals("aiba_client_app"))) {
            Req r = new Req(request, u);
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                String[] pat = e.getKey().split("[ /]");
                if (!pat[0].equals(request.getMethod()) || pat.length != seg.size()) continue;
                r.p.clear();
                boolean match = true;
                for (int k = 1; k < pat.length && match; k++) {
                    if (pat[k].equals("*")) r.p.add(seg.get(k));
                    else match = pat[k].equals(seg.get(k));
                }
                if (!match) continue;
                try {
                    return e.getValue().on(r);
                } catch (Exception ex) {
                    return json(500, "服务器错误：" + ex, "");
                }
            }
        }
        return json(404, "接口不存在", "");
    }

    private final class Req {
        final List<String> p = new ArrayList<>();
        final HttpUrl url;
        final String cookie;
        JsonObject b = new JsonObject();

        Req(RecordedRequest request, HttpUrl url) {
            this.url = url;
            this.cookie = request.getHeader("Cookie");
            try {
                JsonElement e = new JsonParser().parse(request.getBody().readUtf8());
                if (e.isJsonObject()) b = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
        }

        String p(int n) {
            return p.get(n);
        }

        int pi(int n) {
            return num(p.get(n)) == null ? 0 : num(p.get(n)).intValue();
        }

        String q(String k) {
            return url.queryParameter(k);
        }

        String s(String k) {
            JsonElement e = b.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        BigDecimal d(String k) {
            return num(s(k));
        }

        int i(String k) {
            return d(k) == null ? 0 : d(k).intValue();
        }

        /** A JSON array, or its text form such as "[3, 7]". */
        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            JsonElement e = b.get(k);
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : (JsonArray) e) out.add(x.isJsonNull() ? null : x.getAsString());
            } else if (s(k) != null) {
                for (String x : s(k).replaceAll("[\\[\\]\"]", "").split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
            }
            return out;
        }
    }

    private void on(String route, Route r) {
        routes.put(route, r);
    }

    private MockResponse json(int status, String msg, Object data) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(gson.toJson(m("code", msg.equals(OK) ? 0 : 1, "msg", msg, "data", data)));
    }

    private MockResponse ok(Object data) {
        return json(200, OK, data);
    }

    private MockResponse fail(String msg, Object data) {
        return json(200, msg, data);
    }

    private MockResponse session(Map<String, Object> a, String token) {
        lastSession = a;
        int merId = I(a, "merId");
        Map<String, Object> o = owner(merId), mer = m("id", a.get("id"), "merchantNumber", o.get("merchantNumber"),
                "mer_name", o.get("mer_name"), "phone", a.get("phone"), "roleName", a.get("roleName"),
                "cashierNum", where(accounts, x -> I(x, "merId") == merId && I(x, "roleId") > 1).size(),
                "storeNum", where(stores, s -> I(s, "merId") == merId).size());
        if (a != o) mer.put("createMerchantId", merId);
        return ok(m("token", token, "merchants", mer)).addHeader("Set-Cookie", "SESSION=" + token + "; Path=/");
    }

    /** The account of the request's session cookie, else of the last session, else the owner. */
    private Map<String, Object> who(Req r) {
        Map<String, Object> a = null;
        if (r.cookie != null) {
            for (String c : r.cookie.split(";\\s*")) if (c.startsWith("SESSION=")) a = tokens.get(c.substring(8));
        }
        return a != null ? a : lastSession != null ? lastSession : accounts.get(0);
    }

    private int merId(Req r) {
        return I(who(r), "merId");
    }

    private Map<String, Object> owner(int merId) {
        return byId(where(accounts, a -> I(a, "roleId") == 1), merId);
    }

    private Map<String, Object> staff(Map<String, Object> a, Req r) {
        a.put("account", r.s("account_phone"));
        a.put("phone", r.s("phone"));
        a.put("userName", r.s("name"));
        a.put("roleId", r.i("roleId"));
        a.put("roleName", r.i("roleId") == 2 ? "店长" : "收银员");
        a.put("storeid", r.i("storeId"));
        return a;
    }

    /** Takes a payment from a payer code: the order, or the failure text. */
    private Object pay(int merId, Map<String, Object> store, String code, BigDecimal money, int instalments) {
        // No payment provider is called. A code of 16 to 24 digits is sorted by its first two
        // digits compared as text, 10 to 15 giving wxChat and 25 to 30 aliPay; any other code
        // fails. For example 134567890123456789 becomes a wxChat order booked as paid at once with
        // an invented transaction id.
        String prefix = code != null && code.matches("\\d{16,24}") ? code.substring(0, 2) : "";
        String channel = prefix.compareTo("10") >= 0 && prefix.compareTo("15") <= 0 ? "wxChat"
                : prefix.compareTo("25") >= 0 && prefix.compareTo("30") <= 0 ? "aliPay" : null;
        if (channel == null) return "无法识别的付款码";
        if (money == null || money.signum() <= 0) return "金额错误";
        if (instalments > 0 && !channel.equals("aliPay")) return "该付款码不支持花呗分期";
        Map<String, Object> o = order(merId, store, channel, money);
        o.put("transaction_id", (channel.equals("wxChat") ? "42" : "20") + digits(26));
        o.put("user_name", channel.equals("wxChat") ? "微信用户" : "支付宝用户");
        o.put("hb_fq_num", instalments);
        // The arrival notice is sent to every open orderScoket connection of the merchant during
        // the same request, before its HTTP reply goes back.
        for (WebSocket ws : sockets.getOrDefault(merId, new ArrayList<>())) ws.send("到账金额：" + money(money) + "元");
        return o;
    }

    private Map<String, Object> order(int merId, Map<String, Object> store, String channel, BigDecimal money) {
        long t = System.currentTimeMillis();
        int id = ++seq;
        Map<String, Object> o = m("id", id, "merId", merId, "storeId", store == null ? 0 : store.get("id"),
                "storeName", store == null ? "" : store.get("start_name"), "order_number", fmt(t, "yyyyMMddHHmmss") + id,
                "transaction_id", "", "channel_type", channel,
                "billType", channel.equals("wxChat") ? "微信支付" : channel.equals("aliPay") ? "支付宝支付" : "记账",
                "state", "success", "money", money(money), "cash_fee", money(money), "may_refund_money", money(money),
                "createTime", fmt(t), "payment_time", fmt(t), "user_name", "", "time", t);
        orders.add(0, o);
        return o;
    }

    /**
     * Recharges move no money here: the balance rises by the amount plus the largest gift among
     * the plans of ongoing recharge activities whose threshold it reaches, e.g. 150 with plans of
     * 100 giving 10 and 200 giving 30 adds 160, while rechargeTotal adds only 150.
     */
    private void recharge(Map<String, Object> mb, BigDecimal money, int type, String operator, String orderId) {
        BigDecimal gift = BigDecimal.ZERO;
        for (Map<String, Object> a : where(activities, a -> a.get("merId").equals(mb.get("merId")) && I(a, "type") == 1 && state(a) == 2)) {
            for (Object p : (List<?>) a.get("plans")) {
                Map<?, ?> plan = (Map<?, ?>) p;
                if (money.compareTo(D(plan, "reMoney")) >= 0 && D(plan, "givMoney").compareTo(gift) > 0) gift = D(plan, "givMoney");
            }
        }
        mb.put("balance", money(D(mb, "balance").add(money).add(gift)));
        mb.put("rechargeTotal", money(D(mb, "rechargeTotal").add(money)));
        long t = System.currentTimeMillis();
        records.add(0, m("id", ++seq, "merId", mb.get("merId"), "memberId", mb.get("id"), "memberName", mb.get("memberName"),
                "recordType", type, "money", money(money), "discountMoney", gift.intValue(),
                "explain", (type == 0 ? "会员线上充值" : "金额充值") + (gift.signum() > 0 ? "，赠送" + money(gift) + "元" : ""),
                "orderId", orderId, "storeName", "", "operationUser", operator, "couponsName", "", "createTime", fmt(t), "time", t));
    }

    private Map<String, Object> records(List<Map<String, Object>> rows, Req r) {
        List<Map<String, Object>> recharges = where(rows, x -> I(x, "recordType") == 0 || I(x, "recordType") == 2);
        return m("data", page(rows, r), "rechargeSum", sum(recharges, "money"), "orderRechargeSum", String.valueOf(recharges.size()));
    }

    private void issue(Map<String, Object> card, Map<String, Object> member) {
        if (card == null || I(card, "quantity") <= 0) return;
        card.put("quantity", I(card, "quantity") - 1);
        coupons.add(0, m("code", digits(12), "cardId", card.get("cardId"), "memberId", member.get("id"),
                "merId", member.get("merId"), "used", false, "createTime", now()));
    }

    private boolean effective(Map<String, Object> card) {
        long now = System.currentTimeMillis();
        return "DATE_TYPE_FIX_TERM".equals(card.get("type"))
                || time(S(card, "begin_timestamp")) <= now && now <= time(S(card, "end_timestamp"));
    }

    private MockResponse activity(Req r, int type, String name, int timeType, String start, String end,
                                  List<Map<String, Object>> plans, List<String> cardIds) {
        if (empty(name)) return fail("请填写活动名称", "");
        if (type > 1 && cardIds.isEmpty()) return fail("请选择优惠券", "");
        activities.add(0, m("id", ++seq, "merId", merId(r), "type", type, "name", name, "timeType", timeType,
                "startTime", start == null ? "" : start, "endTime", end == null ? "" : end, "createTime", now(),
                "plans", plans, "cardIds", cardIds));
        return ok("");
    }

    /** 1 not started, 2 ongoing, 3 ended; long-term activities are ongoing. */
    private int state(Map<String, Object> a) {
        long now = System.currentTimeMillis(), start = time(S(a, "startTime")), end = time(S(a, "endTime"));
        if (I(a, "timeType") < 2 || start < 0 || end < 0) return 2;
        return now < start ? 1 : now > end ? 3 : 2;
    }

    /** A signing section not yet sent: its state only, no fields. */
    private Map<String, Object> section() {
        return m("state", NOT_SENT, "why", "");
    }

    /** Copies the body's fields (request key, stored key pairs) into a signing section and passes it. */
    private MockResponse save(Req r, String section, String... keys) {
        Map<String, Object> s = byId(signs, "merchantsSignId", r.pi(0));
        if (s == null) return fail("请先填写基本信息", "");
        Map<String, Object> sec = (Map<String, Object>) s.get(section);
        for (int k = 0; k < keys.length; k += 2) sec.put(keys[k + 1], r.s(keys[k]));
        sec.put("state", PASSED);
        sec.put("why", "");
        return ok(SUCCESS);
    }

    /** Stores a posted data-URI image and gives its relative path. */
    private String img(String dataUri) {
        if (dataUri == null || !dataUri.startsWith("data:") || dataUri.indexOf(',') < 0) return null;
        String type = dataUri.replaceAll("^data:image/([^;,]*).*$", "$1");
        String path = "upload/" + (++seq) + "." + (type.isEmpty() || type.startsWith("data:") ? "png" : type);
        files.put(path, Base64.getMimeDecoder().decode(dataUri.substring(dataUri.indexOf(',') + 1).replaceAll("\\s", "")));
        return path;
    }

    private String qr(String text) throws Exception {
        BitMatrix q = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        String path = "upload/qr" + (++seq) + ".png";
        files.put(path, png(300, 300, (x, y) -> q.get(x, y) ? 0 : 255));
        return path;
    }

    /** An 8-bit grey PNG. */
    private static byte[] png(int w, int h, IntBinaryOperator grey) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) raw.write(grey.applyAsInt(x, y));
        }
        try {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).array());
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    // small helpers

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    private static List<Map<String, Object>> where(List<Map<String, Object>> rows, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) if (test.test(row)) out.add(row);
        return out;
    }

    private static Map<String, Object> first(List<Map<String, Object>> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
        return value == null ? null : first(where(rows, x -> value.toString().equals(S(x, key))));
    }

    private static Map<String, Object> byId(List<Map<String, Object>> rows, String key, int id) {
        return first(where(rows, x -> I(x, key) == id));
    }

    private static Map<String, Object> byId(List<Map<String, Object>> rows, int id) {
        return byId(rows, "id", id);
    }

    /** Rows from offset `current` (path segment 0 or query), at most `size` of them. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Req r) {
        int current = r.q("current") != null ? num(r.q("current")).intValue() : r.pi(0);
        int size = r.q("size") != null ? num(r.q("size")).intValue() : r.pi(1);
        return new ArrayList<>(rows.subList(Math.min(Math.max(current, 0), rows.size()), Math.min(Math.max(current, 0) + size, rows.size())));
    }

    private static String S(Map<?, ?> m, String k) {
        return m.get(k) == null ? null : String.valueOf(m.get(k));
    }

    private static int I(Map<?, ?> m, String k) {
        BigDecimal v = num(S(m, k));
        return v == null ? 0 : v.intValue();
    }

    private static BigDecimal D(Map<?, ?> m, String k) {
        return D(S(m, k));
    }

    private static BigDecimal D(String s) {
        BigDecimal v = num(s);
        return v == null ? BigDecimal.ZERO : v;
    }

    private static BigDecimal num(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static String sum(List<Map<String, Object>> rows, String key) {
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, Object> row : rows) total = total.add(D(row, key));
        return money(total);
    }

    private static int cents(BigDecimal yuan) {
        return yuan.movePointRight(2).intValue();
    }

    private static boolean samePin(String a, String b) {
        return a != null && b != null && a.replaceFirst("^0+(?=.)", "").equals(b.replaceFirst("^0+(?=.)", ""));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(random.nextInt(10));
        return b.toString();
    }

    private String letters(int n) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }

    private static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t));
    }

    private static String fmt(long t) {
        return fmt(t, "yyyy-MM-dd HH:mm:ss");
    }

    private static String now() {
        return fmt(System.currentTimeMillis());
    }

    /** Millis of "yyyy-MM-dd HH:mm:ss", -1 if it is not one. */
    private static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(s).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    private static String day(String s) {
        return s == null ? "" : s.split(" ")[0];
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whole days between a row's "time" and today (0 = today). */
    private static long daysAgo(Map<String, Object> row) {
        LocalDate d = Instant.ofEpochMilli(((Number) row.get("time")).longValue()).atZone(ZoneId.systemDefault()).toLocalDate();
        return ChronoUnit.DAYS.between(d, LocalDate.now());
    }
}
