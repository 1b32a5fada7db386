/*
 * Covers collecting money on the gathering page: scanning a customer's payment code, choosing a
 * store and instalments, booking a sale without payment, and writing off a member's coupon from
 * the home page. Each test sets up stores, coupons or staff through direct server calls, drives
 * the pages, then reads the resulting orders or coupons back with orders and coupons. Both helpers
 * take index 0 as the entry the test just created.
 */
package com.example.aipay;

import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import com.example.aipay.backend.BackendServer;
import com.example.aipay.page.GatheringActivity;
import com.example.aipay.page.SuccessfulPaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8–12: collecting a payment (with instalments), the receipt, bookkeeping and a member coupon write-off. */
public class PaymentJobsTest extends AppTest {
    /**
     * Two payment codes scanned by the tests; the first is recorded with the WeChat channel and
     * plays the WeChat voice clip.
     */
    private static final String WECHAT = "134567890123456789", ALIPAY = "281234567890123456";
    /**
     * The server's operation password, accepted for write-offs alongside a staff member's own
     * password.
     */
    private static final String PIN = BackendServer.OPERATION_PASSWORD;

    @Test
    public void collectPaymentWithTheOnlyStore() throws Exception {
        store("一号店", "深圳市");
        List<ShadowMediaPlayer> voice = new ArrayList<>();
        // Every clip reports a duration of 10 ms and no preparation delay, so played clips finish
        // quickly once the looper is advanced.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
        // Records each media player in creation order, which is the order the clips are spoken.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> voice.add(shadow));
        GatheringActivity pay = gathering(home());
        // With only one store, it is preselected.
        assertEquals("一号店", text(pay, R.id.all_store));
        type(pay, R.id.money_edit, "12.5");
        tap(pay, R.id.but_confirm);
        scan(pay, WECHAT);

        SuccessfulPaymentActivity receipt = next(pay, SuccessfulPaymentActivity.class);
        JSONObject order = orders().getJSONObject(0);
        assertEquals("12.50", order.getString("money"));
        assertEquals("wxChat", order.getString("channel_type"));
        // Typed as 12.5, the amount is stored as 12.50 but shown on the receipt as +12.5.
        assertEquals("+12.5", text(receipt, R.id.money));
        assertEquals(order.getString("order_number"), text(receipt, R.id.pay_number));
        assertEquals(order.getString("transaction_id"), text(receipt, R.id.shop_num));
        assertEquals("一号店", text(receipt, R.id.shop));
        // Ten steps of 20 ms, 200 ms in all, give six clips of 10 ms each time to play one after
        // another.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<String> clips = new ArrayList<>();
        for (ShadowMediaPlayer clip : voice) clips.add(receipt.getResources().getResourceEntryName(clip.getSourceResId()));
        // 12.5 is read out after the channel clip as ten, two, point, five, yuan.
        assertEquals(Arrays.asList("voice_wechat", "voice_shi", "voice_2", "voice_dian", "voice_5", "voice_yuan"), clips);
    }

    @Test
    public void instalmentsWithTheirFeesAreSentWithThePayment() throws Exception {
        store("一号店", "深圳市");
        store("二号店", "深圳市");
        GatheringActivity pay = gathering(home());
        type(pay, R.id.money_edit, "1000");
        tap(pay, R.id.but_confirm);
        // With two stores none is preselected, so confirming is refused until one is chosen.
        assertEquals("请选择收款门店", ShadowToast.getTextOfLatestToast());
        tap(pay, R.id.all_store);
        // Picker value 1 selects the second store.
        all(dialog(), NumberPicker.class).get(0).setValue(1);
        tapText(dialog(), "确定");
        assertEquals("二号店", text(pay, R.id.all_store));
        type(pay, R.id.money_edit, "");
        tap(pay, R.id.but_confirm);
        assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());

        type(pay, R.id.money_edit, "99");
        // The instalment panel stays hidden below 100 and appears at 1000.
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.linearLayout).getVisibility());
        type(pay, R.id.money_edit, "1000");
        assertEquals(View.VISIBLE, pay.findViewById(R.id.linearLayout).getVisibility());
        tap(pay, R.id.iv_expand_icon);
        // Per-period fees for 1000: 7.67 over 3 periods, 7.5 over 6 and 6.25 over 12, totalling
        // about 23, 45 and 75.
        assertEquals("￥1000*3期", text(pay, R.id.three_stage));
        assertEquals("手续费￥7.67/期", text(pay, R.id.three_stage_money));
        assertEquals("手续费￥7.5/期", text(pay, R.id.six_stage_money));
        assertEquals("手续费￥6.25/期", text(pay, R.id.twelve_stage_money));
        tap(pay, R.id.six_ly);
        tap(pay, R.id.but_confirm);
        scan(pay, ALIPAY);
        next(pay, SuccessfulPaymentActivity.class);
        JSONObject order = call("GET", "billDetail/findById/" + orders().getJSONObject(0).getInt("id"), null).getJSONObject("data");
        // The six-period choice reaches the server with the order.
        assertEquals(6, order.getInt("hb_fq_num"));
        assertEquals("二号店", order.getString("storeName"));

        // Paying again with six periods still chosen but a WeChat code shows an instalment
        // failure, and no second order is stored.
        tap(pay, R.id.but_confirm);
        scan(pay, WECHAT);
        assertTrue(find(dialog(), "分期失败") != null);
        assertEquals(1, orders().length());

        // Below 100 the instalment panel is hidden, and the choice made on it is not sent.
        type(pay, R.id.money_edit, "99");
        tap(pay, R.id.but_confirm);
        scan(pay, ALIPAY);
        next(pay, SuccessfulPaymentActivity.class);
        order = call("GET", "billDetail/findById/" + orders().getJSONObject(0).getInt("id"), null).getJSONObject("data");
        assertEquals(0, order.getInt("hb_fq_num"));
    }

    @Test
    public void bookkeepingIsAllowedOrNotBySettings() throws Exception {
        store("一号店", "深圳市");
        GatheringActivity pay = gathering(home());
        type(pay, R.id.money_edit, "20");
        // Booking records a sale without scanning any code; a dialog asks for confirmation first.
        tap(pay, R.id.but_booking);
        tapText(dialog(), "确定");
        assertTrue(find(dialog(), "记账成功√") != null);
        JSONObject order = orders().getJSONObject(0);
        // Booked sales get their own channel type and the preselected store.
        assertEquals("bookKp", order.getString("channel_type"));
        assertEquals("20.00", order.getString("money"));
        assertEquals("一号店", order.getString("storeName"));
        type(pay, R.id.money_edit, "");
        tap(pay, R.id.but_booking);
        tapText(dialog(), "确定");
        // An empty amount makes booking fail, shown in a dialog rather than a toast.
        assertTrue(find(dialog(), "记账失败×") != null);
    }

    @Test
    public void writeOffAMemberCouponWithTheOperationPassword() throws Exception {
        // A coupon of 5 off with no threshold, valid for 30 days, made the card-opening gift so
        // that the member added next holds it.
        String card = call("POST", "server/CouponsController/createCard", "{\"title\":\"五元券\",\"reduce_cost\":\"5\","
                + "\"type\":\"DATE_TYPE_FIX_TERM\",\"fixed_term\":\"30\"}").getJSONObject("data").getString("cardId");
        call("POST", "server/MarketimgActivitiesController/setActivationGive",
                "{\"activationGiveName\":\"开卡礼\",\"activationGiveCardId\":[\"" + card + "\"]}");
        call("POST", "MerchantsMemberController/addOrUpdata", "{\"phoneNum\":\"13900000001\",\"code\":\"000000\",\"memberName\":\"张三\"}");
        // The code of the member's only coupon, scanned below to write it off.
        String code = coupons().getJSONObject(0).getString("code");
        // A store manager with an operation password of his own; the server checks it.
        call("POST", "merchants/createMerchantStaff", "{\"merId\":72,\"account_phone\":\"13900000002\",\"name\":\"店长\","
                + "\"password\":\"abc123\",\"payPassword\":\"222222\",\"phone\":\"13900000002\",\"roleId\":2,\"storeId\":0}");
        Main2Activity main = home();

        tap(main, R.id.card_off_ly);
        scan(main, code);
        // A password matching neither the staff member's nor the server's leaves the coupon
        // unused.
        pin("111111");
        assertEquals(1, coupons().length());
        assertEquals("操作密码错误", ShadowToast.getTextOfLatestToast());
        tap(main, R.id.card_off_ly);
        scan(main, code);
        // The staff member's own password is accepted.
        pin("222222");
        assertEquals("核销成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, coupons().length());

        tap(main, R.id.card_off_ly);
        scan(main, code);
        pin(PIN);
        // A used code is refused, and so is an unknown one below, with the same message.
        assertEquals("券码无效或已使用", ShadowToast.getTextOfLatestToast());
        tap(main, R.id.card_off_ly);
        scan(main, "000000000000");
        pin(PIN);
        // Four write-offs so far, each showing exactly one toast: wrong password, success and two
        // refusals.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("券码无效或已使用", ShadowToast.getTextOfLatestToast());

        // No network: the write-off is reported as failed.
        System.setProperty("aipay.server", "http://127.0.0.1:1");
        tap(main, R.id.card_off_ly);
        scan(main, code);
        pin(PIN);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the gathering page from the home page's tile.
     */
    private static GatheringActivity gathering(Main2Activity main) {
        tap(main, R.id.gathering);
        return next(main, GatheringActivity.class);
    }

    private JSONArray orders() throws Exception {
        // Orders of merchant 72 across all stores, first page of ten.
        return call("GET", "billDetail/selectAllStoresOrder/72?current=0&size=10", null).getJSONObject("data").getJSONArray("orderList");
    }

    /** The unused coupons of the first member. */
    private JSONArray coupons() throws Exception {
        // Two calls: the id comes from the member list, the coupons from that member's detail.
        int id = call("GET", "MerchantsMemberController/queryPage/0/10", null).getJSONObject("data").getJSONArray("data").getJSONObject(0).getInt("id");
        return call("GET", "MerchantsMemberController/selectMemberDetils/" + id, null).getJSONObject("data").getJSONArray("cards_list");
    }
}
