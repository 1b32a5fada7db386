/*
 * Runs each request form of OkHttpUtils against the test server that AppTest provides, reached
 * through the two base URLs C and A: plain and cookie GET and POST, PUT with and without a body,
 * DELETE, the data-URI POST and image loading. The call helper turns the callback pair into a
 * blocking result. It waits up to ten seconds for onSucceed's body or onFailure's message, so each
 * test reads as straight-line code. Tests chain calls, feeding ids read from one answer (store,
 * card, member, device) into the next URL. The last test checks that both a throw inside onSucceed
 * and an unreachable server end in onFailure.
 */
package com.example.aipay.utlis;

import android.os.Looper;

import com.example.aipay.AppTest;
import com.example.aipay.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Each call form of OkHttpUtils against the stand-in server, under the app's own (foreign) hosts. */
public class OkHttpUtilsTest extends AppTest {
    /**
     * Paths are appended directly, so each base ends with a slash. The tests expect both bases to
     * reach the same server: a member written through A has its record read back through C.
     */
    private static final String C = "https://pay.example/client_app/", A = "https://api.example:8443/aiba_client_app/";

    /** Runs one call form; gives the answer's JSON, or throws what reached onFailure. */
    private static JSONObject call(Consumer<NetCallBack> form) throws Exception {
        // get below rethrows an onFailure as an ExecutionException whose cause is the
        // IllegalStateException built there. It gives a TimeoutException if neither callback
        // arrives within 10 seconds.
        CompletableFuture<String> body = new CompletableFuture<>();
        form.accept(new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // Fails if onSucceed runs on the Android main thread. The last test shows that a
                // throw inside onSucceed is routed to onFailure, so this surfaces as an
                // ExecutionException rather than a hang.
                assertNotSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                body.complete(response.body().string());
            }

            @Override
            public void onFailure(String message) {
                body.completeExceptionally(new IllegalStateException(message));
            }
        });
        // The answer must be a JSON object; a non-JSON body throws JSONException here.
        return new JSONObject(body.get(10, TimeUnit.SECONDS));
    }

    /**
     * Pairs alternating keys and values, e.g. map("merId", 72, "name", "x") gives {merId=72,
     * name=x}. An odd count throws ArrayIndexOutOfBoundsException, a repeated key keeps its last
     * value, and arrays such as String[] or int[] are stored as they are.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int k = 0; k < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    /**
     * Lists merchant 72's stores with the plain GET, filtered by the query (e.g. "?state=1"), and
     * returns the answer's data array.
     */
    private static JSONArray stores(String query) throws Exception {
        return call(cb -> OkHttpUtils.onAsyncGET(C + "stores/storesList/72" + query, cb)).getJSONArray("data");
    }

    @Test
    public void postWithArraysGetWithQueryAndPutWithoutBody() throws Exception {
        String image = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==";
        JSONObject saved = call(cb -> OkHttpUtils.onAsyncPost(C + "stores/saveOrUpdate/72",
                map("startName", "北门店", "city", "杭州市", "headImg", image, "reviews", new String[]{image}), cb));
        assertEquals("SUCCESS", saved.getString("data"));
        // Takes the first active store; the later empty-list check only holds if the store just
        // saved is the only one in state 1.
        JSONObject store = stores("?state=1").getJSONObject(0);
        int storeId = store.getInt("id");
        assertEquals(1, store.getJSONArray("reviews").length());
        // The test treats the stored review path as relative to C. setImageUrl returns the image
        // directly, and it must be one pixel wide.
        assertEquals(1, OkHttpUtils.setImageUrl(C + store.getJSONArray("reviews").getString(0)).getWidth());

        // The card is limited to the new store's id, which is why its details must name 北门店.
        JSONObject card = call(cb -> OkHttpUtils.onCookiePOST(A + "server/CouponsController/createCard", map("reduce_cost", "2",
                "least_cost", "10", "type", "DATE_TYPE_FIX_TERM", "fixed_term", "30", "location_id_list", new int[]{storeId}), cb));
        String cardId = card.getJSONObject("data").getString("cardId");
        JSONObject detail = call(cb -> OkHttpUtils.onCookieGET(A + "server/CouponsController/selectCardDetails/" + cardId, cb)).getJSONObject("data");
        assertEquals("北门店", detail.getJSONArray("storeCoupons").getJSONObject(0).getString("storeName"));

        // PUT without a body sends the store's current state (1) and disables it; the query picks the state
        assertEquals("SUCCESS", call(cb -> OkHttpUtils.onAsyncPut(C + "stores/updateStoresState/" + storeId + "/1", cb)).getString("data"));
        // Once disabled, the store leaves the active list and appears under state 0, keyed
        // start_name rather than the startName it was saved with.
        assertEquals(0, stores("?state=1").length());
        assertEquals("北门店", stores("?state=0").getJSONObject(0).getString("start_name"));
    }

    @Test
    public void cookieCallsActForTheAccountThatLoggedIn() throws Exception {
        // Creates a staff account (password 1) under merchant 72 for the competing login below.
        call(cb -> OkHttpUtils.onAsyncPost(C + "merchants/createMerchantStaff", map("merId", 72, "account_phone", "13900000001",
                "name", "店员甲", "password", "1", "phone", "13900000001", "roleId", 3, "storeId", 0), cb));
        // The owner logs in through the plain POST, and the cookie calls below are expected to act
        // as the owner.
        call(cb -> OkHttpUtils.onAsyncPost(A + "merchants/login", map("phone", BackendServer.OWNER_PHONE,
                "password", BackendServer.OWNER_PASSWORD, "phonID", "A"), cb));
        // another device logs the staff account in afterwards, outside this app's cookie jar
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/client_app/merchants/login").post(RequestBody.create(
                MediaType.parse("application/json"), "{\"phone\":\"13900000001\",\"password\":\"1\",\"phonID\":\"B\"}")).build()).execute().close();

        call(cb -> OkHttpUtils.onCookiePOST(A + "MerchantsMemberController/addOrUpdata", map("phoneNum", "13700000001",
                "memberName", "会员甲", "code", "000000"), cb));
        int id = call(cb -> OkHttpUtils.onCookieGET(A + "MerchantsMemberController/queryPage/0/10", cb))
                .getJSONObject("data").getJSONArray("data").getJSONObject(0).getInt("id");
        // The recharge record must name the owner (示例商户), so the staff login made by the separate
        // client must not change this app's session.
        assertEquals("成功", call(cb -> OkHttpUtils.onCookiePOST(A + "MerchantsMemberController/recharge", map("memberId", id, "money", "5"), cb)).getString("msg"));
        JSONObject record = call(cb -> OkHttpUtils.onCookieGET(C + "MerchantsMemberController/recordQueryPage/0/10/" + id + "?recordType=2", cb))
                .getJSONObject("data").getJSONArray("data").getJSONObject(0);
        assertEquals("示例商户", record.getString("operationUser"));
    }

    @Test
    public void putWithBodyDeleteAndDataUriPost() throws Exception {
        String phone = BackendServer.OWNER_PHONE;
        // Requests an SMS code and reads it from the test server instead of a phone. It then
        // resets the owner's password with a PUT that carries a body, and logs in with the new
        // password.
        call(cb -> OkHttpUtils.onAsyncGET(A + "CommonInterface/sendCodeSms/" + phone, cb));
        Map<String, Object> reset = map("phone", phone, "password", "654321", "code", server.smsCode(phone));
        assertEquals("成功", call(cb -> OkHttpUtils.onAsyncDataPut(A + "merchants/forgetPwd", reset, cb)).getString("msg"));
        assertEquals("成功", call(cb -> OkHttpUtils.onAsyncPost(A + "merchants/login", map("phone", phone, "password", "654321", "phonID", "A"), cb)).getString("msg"));

        // Binds device SN001, reads its id from the list, unbinds it with DELETE, and expects an
        // empty list afterwards.
        call(cb -> OkHttpUtils.onAsyncPost(A + "device/relationDevice", map("device_clazz_id", 1, "sn", "SN001", "store_id", 0), cb));
        JSONArray devices = call(cb -> OkHttpUtils.onAsyncGET(A + "device/queryDeviceList", cb)).getJSONArray("data");
        int device = devices.getJSONObject(0).getInt("id");
        assertEquals("成功", call(cb -> OkHttpUtils.onAsyncDelete(A + "device/unbundle/" + device, cb)).getString("msg"));
        assertEquals(0, call(cb -> OkHttpUtils.onAsyncGET(A + "device/queryDeviceList", cb)).getJSONArray("data").length());

        // Sends a data-URI string rather than a map; the expected answer for this image is an
        // empty data field.
        JSONObject ocr = call(cb -> OkHttpUtils.onAsyncPostCert(A + "CommonInterface/BankCardOCR", "data:image/jpg;base64,/9j/4AAQ", cb));
        assertEquals("", ocr.getString("data"));
    }

    @Test
    public void whatOnSucceedThrowsReachesOnFailure() throws Exception {
        // Captures the failure message without the call helper, so its text can be checked.
        CompletableFuture<String> failure = new CompletableFuture<>();
        OkHttpUtils.onAsyncGET(C + "merchants/getMerchantsHomeInfo/72", new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // getString on a missing key throws JSONException inside onSucceed. The test
                // expects OkHttpUtils to pass that exception's message, which names the key, to
                // onFailure.
                new JSONObject(response.body().string()).getJSONObject("data").getString("noSuchKey");
            }

            @Override
            public void onFailure(String message) {
                failure.complete(message);
            }
        });
        assertTrue(failure.get(10, TimeUnit.SECONDS).contains("noSuchKey"));
        // The test expects OkHttpUtils to take its target from this property. Port 1 on loopback
        // is expected to have no listener, so the request fails to connect.
        System.setProperty("aipay.server", "http://127.0.0.1:1");
        try {
            call(cb -> OkHttpUtils.onAsyncGET(C + "merchants/getMerchantsHomeInfo/72", cb));
            // Reached only if the call returned; AssertionError is not an ExecutionException, so
            // it escapes the catch and fails the test.
            throw new AssertionError("a call to no server succeeded");
        } catch (ExecutionException expected) {
            // Only the helper's onFailure builds an IllegalStateException, so this cause proves
            // the failure came through onFailure.
            assertTrue(expected.getCause() instanceof IllegalStateException);
        }
    }
}
