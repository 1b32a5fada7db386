/*
 * Checks the server's rules directly over HTTP, with no app UI. It covers paging and filters for
 * bills, staff and stores, refund limits and operation passwords, token replacement between
 * devices, and coupon stock given on member activation. JUnit makes a new instance per test, so
 * each test starts its own server in the field initializer, and @After stops it. Every request
 * goes through call, which builds a flat JSON body from key, value pairs and parses the reply
 * envelope whose data and msg the assertions read. Merchant 72 is the one all requests name.
 */
package com.example.aipay.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/** The stand-in server's rules, over HTTP with JSON bodies as the app sends them. */
public class BackendServerTest {
    /**
     * Two bar codes; the aliPay filter below matches only the payment made with ALI_CODE.
     */
    private static final String WX_CODE = "134567890123456789", ALI_CODE = "284567890123456789";
    /**
     * The msg tokenLogin returns once the token was replaced by a login from another device.
     */
    private static final String TOKEN_TAKEN = "其它设备已登录，非本人操作请您尽快修改密码！";
    private final BackendServer server = BackendServer.start();
    private final OkHttpClient client = new OkHttpClient();

    @After
    public void stop() {
        server.stop();
    }

    /** Sends method path (under /client_app/) with a JSON body given as key, value pairs; gives the envelope. */
    private JsonObject call(String method, String path, Object... body) throws Exception {
        // Reads pairs two at a time: the even index is the key, cast to String, and the odd index
        // is the value. Numbers stay JSON numbers, JsonElements go in as they are, and anything
        // else becomes its toString text. An odd count throws on body[k + 1].
        JsonObject json = new JsonObject();
        for (int k = 0; k < body.length; k += 2) {
            Object v = body[k + 1];
            json.add((String) body[k], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        // GET is sent with no body, since OkHttp refuses one on GET. Other methods always carry
        // the JSON, which is {} when no pairs are given.
        RequestBody rb = method.equals("GET") ? null : RequestBody.create(MediaType.parse("application/json"), json.toString());
        // try-with-resources closes the response. The reply is parsed as a JSON object whatever
        // the HTTP status.
        try (Response r = client.newCall(new Request.Builder().url(server.url() + "/client_app/" + path).method(method, rb).build()).execute()) {
            return new JsonParser().parse(r.body().string()).getAsJsonObject();
        }
    }

    private static String msg(JsonObject o) {
        return o.get("msg").getAsString();
    }

    /**
     * Turns the values into a JSON array through Gson: array(0) gives [0], and array(cardId) a
     * one-string array.
     */
    private static JsonArray array(Object... items) {
        return new JsonParser().parse(new com.google.gson.Gson().toJson(items)).getAsJsonArray();
    }

    /**
     * Creates the store, then finds its id by scanning the list for a matching start_name; if two
     * stores share a name, the first match wins.
     */
    private int addStore(String name, String city) throws Exception {
        call("POST", "stores/saveOrUpdate/72", "startName", name, "city", city);
        for (JsonElement s : call("GET", "stores/storesList/72").getAsJsonArray("data")) {
            if (s.getAsJsonObject().get("start_name").getAsString().equals(name)) return s.getAsJsonObject().get("id").getAsInt();
        }
        throw new AssertionError("store not stored: " + name);
    }

    /**
     * Returns the merchants number the server gave the store. Payments send it as merchants_number
     * to tie them to that store.
     */
    private String merchants(int storeId) throws Exception {
        return call("GET", "stores/selectStoreInfo/" + storeId).getAsJsonObject("data").get("merchants").getAsString();
    }

    /**
     * Returns the data part of the bill query, holding orderList and statInfo.
     */
    private JsonObject bills(String query) throws Exception {
        return call("GET", "billDetail/selectAllStoresOrder/72?" + query).getAsJsonObject("data");
    }

    @Test
    public void pagingByRowOffsetAndFilters() throws Exception {
        int north = addStore("北门店", "杭州市"), south = addStore("南门店", "宁波市");
        // Three orders: 10 with the WeChat code and 20.5 with the Alipay code at the north store,
        // and a bookkeeping entry of 3 at the south store.
        call("POST", "pay/barCode", "code", WX_CODE, "merId", 72, "merchants_number", merchants(north), "number", "10");
        call("POST", "pay/barCode", "code", ALI_CODE, "merId", 72, "merchants_number", merchants(north), "number", "20.5");
        call("POST", "billDetail/bookkeeping", "merId", 72, "money", "3", "storeId", String.valueOf(south));

        // current is a row offset, not a page number: offset 0 size 2 gives 2 rows, offset 2 the
        // third, offset 4 none. statInfo covers every matching order, not just the page: 3 orders
        // and 10 + 20.5 + 3 = 33.50.
        JsonObject first = bills("current=0&size=2&day=0");
        assertEquals(2, first.getAsJsonArray("orderList").size());
        assertEquals(3, first.getAsJsonObject("statInfo").get("totalOrdersNumber").getAsInt());
        assertEquals("33.50", first.getAsJsonObject("statInfo").get("money").getAsString());
        assertEquals(1, bills("current=2&size=2").getAsJsonArray("orderList").size());
        assertEquals(0, bills("current=4&size=2").getAsJsonArray("orderList").size());

        JsonObject ali = bills("current=0&size=10&billType=aliPay");
        assertEquals(1, ali.getAsJsonArray("orderList").size());
        assertEquals("20.50", ali.getAsJsonObject("statInfo").get("money").getAsString());
        // The two payments carry the north store's number. bookKp with the south id finds the
        // bookkeeping entry.
        assertEquals(2, bills("current=0&size=10&storeId=" + north).getAsJsonArray("orderList").size());
        assertEquals(1, bills("current=0&size=10&billType=bookKp&storeId=" + south).getAsJsonArray("orderList").size());
        // All three orders are success and none refund. day=1 finds none, while day=7 and day=0
        // include all three.
        assertEquals(3, bills("current=0&size=10&orderState=success").getAsJsonArray("orderList").size());
        assertEquals(0, bills("current=0&size=10&orderState=refund").getAsJsonArray("orderList").size());
        assertEquals(0, bills("current=0&size=10&day=1").getAsJsonArray("orderList").size());
        assertEquals(3, bills("current=0&size=10&day=7").getAsJsonArray("orderList").size());

        // staff: paging in the path, store and state filters (启用 = 0)
        for (int k = 1; k <= 3; k++) {
            // Three staff with phones ending 1 to 3, all roleId 3; the first two go to the north
            // store, the third to the south.
            call("POST", "merchants/createMerchantStaff", "merId", 72, "account_phone", "1390000000" + k, "name", "店员" + k,
                    "password", "1", "phone", "1390000000" + k, "roleId", 3, "storeId", k == 3 ? south : north);
        }
        // Staff paging takes offset and size in the path: 0/2 gives two rows and 2/2 the third.
        assertEquals(2, call("GET", "merchants/selectPage/0/2/72").getAsJsonArray("data").size());
        JsonArray rest = call("GET", "merchants/selectPage/2/2/72").getAsJsonArray("data");
        assertEquals(1, rest.size());
        assertEquals(2, call("GET", "merchants/selectPage/0/10/72?storeId=" + north).getAsJsonArray("data").size());
        // New staff all have state 0, so state=1 finds none.
        assertEquals(3, call("GET", "merchants/selectPage/0/10/72?state=0").getAsJsonArray("data").size());
        assertEquals(0, call("GET", "merchants/selectPage/0/10/72?state=1").getAsJsonArray("data").size());

        // stores: city and state filters (启用 = 1); updateStoresState gets the current state and flips it
        assertEquals(1, call("GET", "stores/storesList/72?city=宁波市").getAsJsonArray("data").size());
        assertEquals("SUCCESS", call("PUT", "stores/updateStoresState/" + south + "/1").get("data").getAsString());
        assertEquals("北门店", call("GET", "stores/storesList/72?state=1").getAsJsonArray("data").get(0).getAsJsonObject().get("start_name").getAsString());
        assertEquals("南门店", call("GET", "stores/storesList/72?state=0").getAsJsonArray("data").get(0).getAsJsonObject().get("start_name").getAsString());
        assertEquals(1, call("GET", "stores/getNormalStores/72").getAsJsonArray("data").size());
    }

    @Test
    public void refundNeverExceedsTheRefundableAmountAndNeedsAnOperationPassword() throws Exception {
        // A single 10.00 payment gives an order with 10 refundable.
        call("POST", "pay/barCode", "code", WX_CODE, "merId", 72, "merchants_number", merchants(addStore("店", "杭州市")), "number", "10");
        JsonObject order = bills("current=0&size=1").getAsJsonArray("orderList").get(0).getAsJsonObject();
        String number = order.get("order_number").getAsString();
        int id = order.get("id").getAsInt();
        // A role 2 staff with operation password 654321 and a role 3 staff with 111111, both with
        // store 0.
        call("POST", "merchants/createMerchantStaff", "merId", 72, "account_phone", "13900000001", "name", "店长甲",
                "password", "1", "phone", "13900000001", "roleId", 2, "storeId", 0, "payPassword", 654321);
        call("POST", "merchants/createMerchantStaff", "merId", 72, "account_phone", "13900000002", "name", "收银乙",
                "password", "1", "phone", "13900000002", "roleId", 3, "storeId", 0, "payPassword", 111111);

        // 111111 is refused as the operation password, while 654321 and 123456 are accepted below.
        assertEquals("操作密码错误", msg(call("POST", "billDetail/refund", "mer_id", 72, "orderNumber", number, "total_money", "1", "payPassword", 111111)));
        // 10.01 exceeds the 10 refundable. A refund of 4 then leaves 6, and the state stays
        // success.
        assertEquals("退款金额超出可退金额", msg(call("POST", "billDetail/refund", "mer_id", 72, "orderNumber", number, "total_money", "10.01", "payPassword", 123456)));
        assertEquals("成功", msg(call("POST", "billDetail/refund", "mer_id", 72, "orderNumber", number, "total_money", "4", "payPassword", 654321)));
        JsonObject left = call("GET", "billDetail/findById/" + id).getAsJsonObject("data");
        assertEquals(6.0, left.get("may_refund_money").getAsDouble(), 0);
        assertEquals("success", left.get("state").getAsString());
        // 6.01 is over the 6 left, but exactly 6 is allowed. That brings may_refund_money to 0 and
        // the state to refund, after which even 0.01 is refused.
        assertEquals("退款金额超出可退金额", msg(call("POST", "billDetail/refund", "mer_id", 72, "orderNumber", number, "total_money", "6.01", "payPassword", 123456)));
        assertEquals("成功", msg(call("POST", "billDetail/refund", "mer_id", 72, "orderNumber", number, "total_money", "6", "payPassword", 123456)));
        JsonObject done = call("GET", "billDetail/findById/" + id).getAsJsonObject("data");
        assertEquals(0.0, done.get("may_refund_money").getAsDouble(), 0);
        assertEquals("refund", done.get("state").getAsString());
        assertEquals("退款金额超出可退金额", msg(call("POST", "billDetail/refund", "mer_id", 72, "orderNumber", number, "total_money", "0.01", "payPassword", 123456)));
    }

    @Test
    public void aTokenReplacedFromAnotherPhoneIsRefused() throws Exception {
        String phone = BackendServer.OWNER_PHONE, pwd = BackendServer.OWNER_PASSWORD;
        // A login from device A returns a token, and tokenLogin with A and that token gives
        // merchant 72.
        String a = call("POST", "merchants/login", "phone", phone, "password", pwd, "phonID", "A").getAsJsonObject("data").get("token").getAsString();
        JsonObject ok = call("POST", "merchants/tokenLogin", "phonID", "A", "token", a);
        assertEquals(72, ok.getAsJsonObject("data").getAsJsonObject("merchants").get("id").getAsInt());
        // Logging in from B replaces the stored token, so A's old token is refused with
        // TOKEN_TAKEN while B's is accepted.
        String b = call("POST", "merchants/login", "phone", phone, "password", pwd, "phonID", "B").getAsJsonObject("data").get("token").getAsString();
        assertEquals(TOKEN_TAKEN, msg(call("POST", "merchants/tokenLogin", "phonID", "A", "token", a)));
        assertEquals("成功", msg(call("POST", "merchants/tokenLogin", "phonID", "B", "token", b)));
        // a new login from the same phone is no other device
        call("POST", "merchants/login", "phone", phone, "password", pwd, "phonID", "B");
        assertEquals("成功", msg(call("POST", "merchants/tokenLogin", "phonID", "B", "token", b)));
    }

    @Test
    public void couponStockLimitsWhatActivationGivesAndACodeIsRedeemedOnce() throws Exception {
        // A cash card taking 2 off a minimum spend of 10, valid 30 days from day 0, with a stock
        // of one and a limit of 50 per member.
        JsonObject card = call("POST", "server/CouponsController/createCard", "brand_name", "示例商户", "card_type", "CASH",
                "least_cost", "10", "reduce_cost", "2", "type", "DATE_TYPE_FIX_TERM", "fixed_term", "30", "fixed_begin_term", 0,
                "title", "代金券", "location_id_list", array(0), "quantity", "1", "get_limit", "50").getAsJsonObject("data");
        String cardId = card.get("cardId").getAsString();
        // Sets an activation gift naming this card, so new members receive it while stock lasts.
        assertEquals("成功", msg(call("POST", "server/MarketimgActivitiesController/setActivationGive", "activationGiveName", "开卡礼",
                "activationGiveCardId", array(cardId), "activationStartTime", "null 00:00:00", "activationEndTime", "null 23:59:59")));
        // Two members join in order. With a stock of one, only the first gets the card.
        for (String p : new String[]{"13700000001", "13700000002"}) {
            call("POST", "MerchantsMemberController/addOrUpdata", "phoneNum", p, "memberName", "会员" + p, "code", "000000");
        }
        JsonArray members = call("GET", "MerchantsMemberController/queryPage/0/10").getAsJsonObject("data").getAsJsonArray("data");
        // queryPage lists the newer member first, so index 0 is the second to join and index 1 the
        // first.
        int second = members.get(0).getAsJsonObject().get("id").getAsInt(), first = members.get(1).getAsJsonObject().get("id").getAsInt();
        JsonArray got = call("GET", "MerchantsMemberController/selectMemberDetils/" + first).getAsJsonObject("data").getAsJsonArray("cards_list");
        assertEquals(1, got.size());
        assertEquals(0, call("GET", "MerchantsMemberController/selectMemberDetils/" + second).getAsJsonObject("data").getAsJsonArray("cards_list").size());
        // The card keeps its total of 1 while the quantity left drops to 0.
        JsonObject detail = call("GET", "server/CouponsController/selectCardDetails/" + cardId).getAsJsonObject("data");
        assertEquals(1, detail.get("total_quantity").getAsInt());
        assertEquals(0, detail.get("quantity").getAsInt());

        // Redeeming the first member's code returns true once and false on the second try, and the
        // card then leaves that member's list.
        String code = got.get(0).getAsJsonObject().get("code").getAsString();
        assertEquals(true, call("POST", "MerchantsMemberController/useCashCard", "code", code, "payPassword", 123456).get("data").getAsBoolean());
        assertEquals(false, call("POST", "MerchantsMemberController/useCashCard", "code", code, "payPassword", 123456).get("data").getAsBoolean());
        assertEquals(0, call("GET", "MerchantsMemberController/selectMemberDetils/" + first).getAsJsonObject("data").getAsJsonArray("cards_list").size());
    }
}
