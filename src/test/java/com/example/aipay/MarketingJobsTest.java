/*
 * Checks the marketing pages: activities seeded through three server endpoints are sorted into
 * ongoing, not-started and ended tabs by their dates, each tab pages ten at a time, and the three
 * kinds are created with plans or a chosen coupon. The marketing field is set by marketing() and
 * read by create() and by the back calls, so marketing() or create() must run first in a test.
 * page reads the server's own list to check what was published, and rows reads what the app shows.
 * Dates are relative to TODAY, so expected strings follow the day of the run.
 */
package com.example.aipay;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.aipay.page.coupon.CreateCouponActivity;
import com.example.aipay.page.marketing.ActiveSendingActivity;
import com.example.aipay.page.marketing.ConsumeReturnActivity;
import com.example.aipay.page.marketing.CreateMarketingActivity;
import com.example.aipay.page.marketing.MarketingActivity;
import com.example.aipay.page.marketing.RechargeDeliverEditActivity;
import com.example.aipay.page.marketing.RechargeDeliveryActivity;
import com.example.aipay.page.marketing.SelectCouponActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 54–58: marketing activities by status, and creating the three kinds with plans or coupons. */
public class MarketingJobsTest extends AppTest {
    private static final String API = "server/MarketimgActivitiesController/";
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Set by marketing(); create() and each back(marketing, create) read it.
     */
    private MarketingActivity marketing;

    @Test
    public void threeTabsListActivitiesByTheirDates() throws Exception {
        // No dates, so this one is listed as long-term on the ongoing tab.
        call("POST", API + "setRecharge", "{\"rechargeName\":\"长期充值送\",\"rechargeTimeType\":1}");
        // Dates a week ahead put this one on the not-started tab.
        call("POST", API + "setConsumptionReturn", "{\"consumptionReturnName\":\"下周消费返\",\"consumptionReturnTimeType\":2,"
                + "\"consumptionReturnStartTime\":\"" + TODAY.plusDays(7) + " 00:00:00\",\"consumptionReturnEndTime\":\""
                + TODAY.plusDays(9) + " 23:59:59\",\"consumptionReturnCardId\":[\"c1\"]}");
        // Dates that ended a week ago put this one on the ended tab.
        call("POST", API + "setActivationGive", "{\"activationGiveName\":\"上周激活送\",\"activationGiveCardId\":[\"c1\"],"
                + "\"activationStartTime\":\"" + TODAY.minusDays(9) + " 00:00:00\",\"activationEndTime\":\"" + TODAY.minusDays(7) + " 23:59:59\"}");
        marketing();
        ViewPager pager = marketing.findViewById(R.id.pager);
        // Showing the ended tab also keeps its neighbour, the not-started tab, created, so both
        // lists can be read before going back to tab 0.
        pager.setCurrentItem(2, false);
        settle();
        // A row reads as name, kind and start-to-end dates.
        assertEquals("[上周激活送 激活送 " + TODAY.minusDays(9) + "至" + TODAY.minusDays(7) + "]", rows(marketing, R.id.has_ended_rv).toString());
        assertEquals("[下周消费返 消费返 " + TODAY.plusDays(7) + "至" + TODAY.plusDays(9) + "]", rows(marketing, R.id.not_started_rv).toString());
        pager.setCurrentItem(0, false);
        settle();
        assertEquals("[长期充值送 充值送 长期有效]", rows(marketing, R.id.move_rv).toString());
    }

    @Test
    public void eachTabKeepsItsPlaceWhenMoreLoadsAndIsRefreshedToItsFirstPage() throws Exception {
        // Twelve of each kind, so every tab has more than its first page of ten.
        for (int i = 1; i <= 12; i++) {
            call("POST", API + "setRecharge", "{\"rechargeName\":\"长期" + i + "\",\"rechargeTimeType\":1}");
            call("POST", API + "setConsumptionReturn", "{\"consumptionReturnName\":\"下周" + i + "\",\"consumptionReturnTimeType\":2,"
                    + "\"consumptionReturnStartTime\":\"" + TODAY.plusDays(7) + " 00:00:00\",\"consumptionReturnEndTime\":\""
                    + TODAY.plusDays(9) + " 23:59:59\",\"consumptionReturnCardId\":[\"c1\"]}");
            call("POST", API + "setActivationGive", "{\"activationGiveName\":\"上周" + i + "\",\"activationGiveCardId\":[\"c1\"],"
                    + "\"activationStartTime\":\"" + TODAY.minusDays(9) + " 00:00:00\",\"activationEndTime\":\"" + TODAY.minusDays(7) + " 23:59:59\"}");
        }
        marketing();
        int tab = 0;
        // The list ids follow the pager order, and tab counts along with them.
        for (int id : new int[]{R.id.move_rv, R.id.not_started_rv, R.id.has_ended_rv}) {
            ((ViewPager) marketing.findViewById(R.id.pager)).setCurrentItem(tab++, false);
            RecyclerView list = marketing.findViewById(id);
            SmartRefreshLayout pull = (SmartRefreshLayout) list.getParent();
            // Scrolled down first, so a position above 0 after loading more shows the list kept
            // its place instead of jumping to the top.
            list.scrollToPosition(9);
            settle();
            pull.autoLoadMore();
            settle();
            assertEquals(12, rows(marketing, id).size());
            assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
            pull.autoRefresh();
            list.scrollBy(0, -200); // scrolled while the first page is on its way
            settle();
            // The refresh replaces the rows with the first page of ten, even though the list moved
            // while it was loading.
            assertEquals(10, rows(marketing, id).size());
        }
    }

    @Test
    public void rechargeAndGiveWithPlansIsPublishedAndItsPlansComeBackNextTime() throws Exception {
        CreateMarketingActivity create = create();
        tap(create, R.id.recharge_delivery);
        RechargeDeliveryActivity recharge = next(create, RechargeDeliveryActivity.class);
        type(recharge, R.id.activity_name, "充值送");
        tap(recharge, R.id.long_term);
        // Only plans one and three are filled; plan two stays empty and is left out of what is
        // sent.
        plan(recharge, R.id.plan_one, "100", "20");
        plan(recharge, R.id.plan_three, "300", "80");
        tap(recharge, R.id.release);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(recharge.isFinishing());

        tap(create, R.id.recharge_delivery);
        recharge = next(create, RechargeDeliveryActivity.class);
        // Reopening shows the saved third plan, while the name has to be typed again.
        assertEquals("充值:300元", text(recharge, R.id.recharge_money_text_three));
        tap(recharge, R.id.release);
        assertEquals("请填写活动名称", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.activity_name, "再充值送");
        tap(recharge, R.id.release);
        // The second publication comes first on the ongoing tab, and its plans match the two
        // filled ones.
        JSONObject again = page(2).getJSONObject(0);
        assertEquals("再充值送", again.getString("name"));
        assertEquals("[{\"reMoney\":100,\"givMoney\":20},{\"reMoney\":300,\"givMoney\":80}]", again.getJSONArray("plans").toString());

        tapText(create, "〈");
        back(marketing, create);
        // The list shows the newest activity first.
        assertEquals("[再充值送 充值送 长期有效, 充值送 充值送 长期有效]", rows(marketing, R.id.move_rv).toString());
    }

    @Test
    public void consumeReturnAndActivationGiftWithAChosenCouponArePublished() throws Exception {
        String cardId = couponMade();
        CreateMarketingActivity create = create();
        tap(create, R.id.consume_return);
        ConsumeReturnActivity consume = next(create, ConsumeReturnActivity.class);
        tap(consume, R.id.long_term);
        // The chosen coupon's row is shown on the page with its amount, threshold, kind, validity
        // and stores.
        chooseCoupon(consume, true);
        assertEquals("[¥10 满100元可用 代金券 有效期:领取后30天内有效 全场通用]", rows(consume, R.id.coupon_rv).toString());
        tap(consume, R.id.release);
        assertEquals("请填写活动名称", ShadowToast.getTextOfLatestToast());
        type(consume, R.id.activity_name, "满额返券");
        tap(consume, R.id.release);
        // This page reports success in a dialog, not a toast, and closes once it is confirmed.
        assertEquals("发布成功", shownMessage());
        tapText(dialog(), "确定");
        assertTrue(consume.isFinishing());
        assertEquals("[\"" + cardId + "\"]", page(2).getJSONObject(0).getJSONArray("cardIds").toString());

        tap(create, R.id.active_sending);
        ActiveSendingActivity gift = next(create, ActiveSendingActivity.class);
        // No tap here: the selection page already has the coupon chosen on the last visit ticked,
        // so saving keeps it.
        chooseCoupon(gift, false);
        // The first release has no name yet and is refused.
        tap(gift, R.id.release);
        type(gift, R.id.activity_name, "开卡有礼");
        tap(gift, R.id.release);
        assertEquals("发布成功", shownMessage());
        tapText(dialog(), "确定");
        JSONObject published = page(2).getJSONObject(0);
        assertEquals("[\"" + cardId + "\"]", published.getJSONArray("cardIds").toString());
        // Both dates are empty strings when the gift is long-term.
        assertEquals("", published.getString("startTime") + published.getString("endTime"));
        tapText(create, "〈");
        back(marketing, create);
        assertEquals("[开卡有礼 激活送 长期有效, 满额返券 消费返 长期有效]", rows(marketing, R.id.move_rv).toString());
    }

    @Test
    public void endBeforeStartIsRefusedAndNotSentAndNoCouponIsNotPublished() throws Exception {
        // A coupon must exist so the consume-return page can publish later.
        couponMade();
        RechargeDeliveryActivity recharge = open(RechargeDeliveryActivity.class);
        tap(recharge, R.id.start_time_ly);
        pickDate(TODAY.plusDays(5));
        tap(recharge, R.id.end_time_ly);
        pickDate(TODAY.plusDays(4));
        assertEquals("请选择正确的结束时间", shownMessage());
        // The rejected end day is not kept, so the end field stays empty.
        assertEquals("", text(recharge, R.id.end_time_text));

        ActiveSendingActivity gift = open(ActiveSendingActivity.class);
        type(gift, R.id.activity_name, "无券激活送");
        tap(gift, R.id.release);
        // Without a coupon the gift is refused and the page stays open.
        assertEquals("请选择优惠券", ShadowToast.getTextOfLatestToast());
        assertFalse(gift.isFinishing());
        tap(gift, R.id.start_time_ly);
        pickDate(TODAY.plusDays(5));
        tap(gift, R.id.end_time_ly);
        pickDate(TODAY.plusDays(4));
        assertEquals("结束时间不能小于开始时间", shownMessage());

        ConsumeReturnActivity consume = open(ConsumeReturnActivity.class);
        type(consume, R.id.activity_name, "下周返券");
        tap(consume, R.id.fixed_time);
        // The end is picked first (+10 days); the later end of +1 day is refused, so +10 is what
        // gets sent.
        tap(consume, R.id.end_time_ly);
        pickDate(TODAY.plusDays(10));
        tap(consume, R.id.start_time_ly);
        pickDate(TODAY.plusDays(2));
        tap(consume, R.id.end_time_ly);
        pickDate(TODAY.plusDays(1));
        assertEquals("请选择正确的结束时间", shownMessage());
        tapText(dialog(), "确定");
        chooseCoupon(consume, true);
        tap(consume, R.id.release);
        assertEquals("发布成功", shownMessage());
        // Starting in two days, the activity lands on the not-started tab, and only it was
        // published, so the total across both tabs is 1.
        JSONArray published = page(1);
        assertEquals(1, published.length() + page(2).length());
        assertEquals(TODAY.plusDays(10) + " 23:59:59", published.getJSONObject(0).getString("endTime"));
    }

    @Test
    public void aNetworkFailureWhilePublishingIsShown() {
        // All three pages are opened before the server stops, so only their publish requests fail.
        Activity[] pages = {open(RechargeDeliveryActivity.class), open(ActiveSendingActivity.class), open(ConsumeReturnActivity.class)};
        server.stop();
        for (Activity page : pages) {
            // Reset for each page so every check sees that page's own toast.
            ShadowToast.reset();
            type(page, R.id.activity_name, "断网");
            tap(page, R.id.release);
            assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast());
        }
    }

    private MarketingActivity marketing() {
        Main2Activity main = home();
        tap(main, R.id.marketing_activities);
        // Keeps the opened page in the field for create() and the back calls.
        return marketing = next(main, MarketingActivity.class);
    }

    /** Opens marketing and its page for a new activity. */
    private CreateMarketingActivity create() {
        tapText(marketing(), "新增");
        return next(marketing, CreateMarketingActivity.class);
    }

    /**
     * Fills one plan slot on its edit page and returns to the recharge page.
     */
    private static void plan(RechargeDeliveryActivity recharge, int plan, String money, String gift) {
        tap(recharge, plan);
        RechargeDeliverEditActivity edit = next(recharge, RechargeDeliverEditActivity.class);
        type(edit, R.id.recharge_money, money);
        type(edit, R.id.give_money, gift);
        tap(edit, R.id.save);
        back(recharge, edit);
    }

    /** Creates a 10-off-100 coupon through the coupon page, which also keeps it in the local table. */
    private String couponMade() throws Exception {
        login();
        CreateCouponActivity create = open(CreateCouponActivity.class);
        type(create, R.id.coupon_money, "10");
        type(create, R.id.coupon_term, "100");
        type(create, R.id.relative_day, "30");
        tapText(create, "提交");
        assertTrue(create.isFinishing());
        // No coupon existed before, so the first row the coupon query returns is the one just
        // created.
        return call("GET", "server/CouponsController/card_query_page/0/10/1", null).getJSONObject("data").getJSONArray("data")
                .getJSONObject(0).getString("cardId");
    }

    /** Saves the coupon choice: the page keeps the coupons chosen last ticked; {@code tap} ticks the first one. */
    private static void chooseCoupon(Activity page, boolean tap) {
        tap(page, R.id.select_ly);
        SelectCouponActivity select = next(page, SelectCouponActivity.class);
        if (tap) tapItem(select.findViewById(R.id.lv), 0);
        tapText(select, "保存");
        back(page, select);
    }

    /** The rows of the activity list (status tab 1 not started, 2 ongoing, 3 ended) as the server gives them. */
    private JSONArray page(int tab) throws Exception {
        return call("GET", API + "queryPage/0/10/" + tab, null).getJSONObject("data").getJSONArray("data");
    }

    /** The message of the dialog shown last (its second line under the title). */
    private static String shownMessage() {
        // Index 1 skips the title, the dialog's first text.
        return texts(dialog()).get(1);
    }

    /** Each row of a list as the list's adapter binds it: an activity's name, type and dates, else all its texts. */
    private static List<String> rows(Activity page, int list) {
        List<String> out = new ArrayList<>();
        for (View row : rows((RecyclerView) page.findViewById(list))) {
            List<String> texts = new ArrayList<>();
            // Rows without an activity-name view, such as coupon rows, are read as all their
            // texts.
            if (row.findViewById(R.id.move_name) == null) {
                texts = texts(row);
            } else {
                for (int id : new int[]{R.id.move_name, R.id.move_type, R.id.move_time}) texts.add(text(row, id));
            }
            // Rows with no text are left out, so the counts cover only rows that show something.
            if (!texts.isEmpty()) out.add(String.join(" ", texts));
        }
        return out;
    }
}
