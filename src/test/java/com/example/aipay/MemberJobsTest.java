/*
 * Exercises the member pages end to end: members, coupons and recharges are created through direct
 * server calls, then the pages are reached by tapping through the app and their fields are
 * compared with expected text or with what the server returns. vipManage is shared with the card
 * tests and opens the member management page from home; detail opens a member's page directly with
 * the same extra a list row passes. The tests read index 0 of the server's member list as the
 * member added most recently. Two tests point the app at an unreachable address through the
 * aipay.server system property to force load failures.
 */
package com.example.aipay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.aipay.page.VipDetailActivity;
import com.example.aipay.page.VipManageActivity;
import com.example.aipay.page.vip.VipConsumeFragment;
import com.example.aipay.page.vip.VipOpenCardActivity;
import com.example.aipay.page.vip.VipRechargeActivity;
import com.example.aipay.page.vip.VipRechargeFragment;
import com.example.aipay.page.vip.VipRecordsActivity;
import com.example.aipay.page.vip.VipVoucherBagActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 34–42: the member list and its dropdowns, opening a card, a member's detail, records, vouchers, recharges, statistics. */
public class MemberJobsTest extends AppTest {
    /**
     * Payment code scanned for recharges; the same code is posted directly for the recharge
     * counted in the statistics test.
     */
    private static final String WECHAT_CODE = "134567890123456789";

    /** Logs in, opens the home page and taps its member tile. */
    static VipManageActivity vipManage() {
        Main2Activity main = home();
        tap(main, R.id.vip_manage);
        return next(main, VipManageActivity.class);
    }

    private void member(String phone, String name) {
        // Adds a member through the server with a fixed birthday and code and an empty card
        // number; the detail test expects exactly this birthday.
        call("POST", "MerchantsMemberController/addOrUpdata", "{phoneNum:'" + phone + "',memberName:'" + name
                + "',memberBirthday:'1990-05-01',code:'000000',entityId:''}");
    }

    /** The members as the server lists them, newest first. */
    private JSONArray members() throws Exception {
        // Asks for page 0 with 10 rows, so at most ten members come back.
        return call("GET", "MerchantsMemberController/queryPage/0/10", null).getJSONObject("data").getJSONArray("data");
    }

    private static List<String> names(Activity manage) {
        // Reads the name text of every row currently bound in the member list.
        return rows(manage.findViewById(R.id.vip_rv), R.id.vip_name);
    }

    /** The member's detail page, opened as a list row opens it. */
    private VipDetailActivity detail() throws Exception {
        login();
        // The row data travels as a serializable map under "data", holding only the id of the
        // newest member.
        HashMap<String, Object> row = new HashMap<>();
        row.put("vipId", members().getJSONObject(0).getInt("id"));
        return open(VipDetailActivity.class, new Intent().putExtra("data", row));
    }

    private static VipRechargeActivity rechargePage(VipDetailActivity detail) {
        tap(detail, R.id.recharge);
        return next(detail, VipRechargeActivity.class);
    }

    private static List<String> popup(Activity page, int id) {
        tap(page, id);
        // Items are read from the adapter of the popup that the tap just opened, as their string
        // values.
        ListAdapter adapter = ShadowListPopupWindow.getLatestListPopupWindow().getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        // Dismissed so the popup does not stay over the page for the next tap.
        ShadowListPopupWindow.getLatestListPopupWindow().dismiss();
        return items;
    }

    @Test
    public void memberListLoadsMoreAndRefreshes() throws Exception {
        // Twelve members with phones 13900000011 to 13900000022, e.g. i = 1 gives "139000000" +
        // 11; twelve is more than one page of ten.
        for (int i = 1; i <= 12; i++) member("139000000" + (10 + i), "会员" + i);
        VipManageActivity manage = vipManage();
        List<String> names = names(manage);
        assertEquals(10, names.size());
        // Newest first: the last member added, number 12, heads the first page.
        assertEquals("会员12", names.get(0));
        SmartRefreshLayout refresh = manage.findViewById(R.id.smart_refresh);
        refresh.autoLoadMore();
        settle();
        names = names(manage);
        // Loading more appends the second page of two rows, ending with the oldest, number 1.
        assertEquals(12, names.size());
        assertEquals("会员1", names.get(11));
        member("13911112222", "新会员");
        refresh.autoRefresh();
        settle();
        names = names(manage);
        // Refreshing starts again from the first page, so the list drops back to ten rows although
        // the server now holds thirteen, with the new member on top.
        assertEquals(10, names.size());
        assertEquals("新会员", names.get(0));
    }

    /** A member's detail or a page of members that fails to load is told; the page is asked for again. */
    @Test
    public void failedLoadsAreToldAndRetried() throws Exception {
        for (int i = 1; i <= 12; i++) member("139000000" + (10 + i), "会员" + i);
        VipManageActivity manage = vipManage();
        RecyclerView list = manage.findViewById(R.id.vip_rv);
        SmartRefreshLayout refresh = manage.findViewById(R.id.smart_refresh);
        // Port 1 on the loopback address refuses connections, so the following requests fail until
        // the property is restored.
        System.setProperty("aipay.server", "http://127.0.0.1:1");
        tap(row(list, 0));
        next(manage, VipDetailActivity.class);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        // The loading dialog must be closed again after the failure, not left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cleared so the next assertion sees a toast from the failed page load, not the one left
        // by the detail page.
        ShadowToast.reset();
        refresh.autoLoadMore();
        settle();
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        System.setProperty("aipay.server", server.url());
        refresh.autoLoadMore();
        settle();
        // After the failed attempt the same second page is asked for again, giving all twelve rows
        // rather than skipping a page.
        assertEquals(12, names(manage).size());
        assertEquals("会员1", names(manage).get(11));
    }

    @Test
    public void dropdownsShowStoresAndBindingTypes() throws Exception {
        store("一号店", "杭州市");
        VipManageActivity manage = vipManage();
        // The store dropdown puts an entry for all stores before the one created store.
        assertEquals(Arrays.asList("全部门店", "一号店"), popup(manage, R.id.time1));
        assertEquals(Arrays.asList("全部", "微信绑定", "实体卡绑定"), popup(manage, R.id.time2));
    }

    /** Also: refused without a phone or a name. */
    @Test
    public void openCardThenMemberIsListedOnce() throws Exception {
        member("13900000001", "老会员");
        VipManageActivity manage = vipManage();
        tap(manage, R.id.open_card_ly);
        VipOpenCardActivity card = next(manage, VipOpenCardActivity.class);
        type(card, R.id.vip_name, "张三");
        // First refusal: a name but no phone.
        tap(card, R.id.complete);
        type(card, R.id.phone, "13912345678");
        type(card, R.id.vip_name, "");
        tap(card, R.id.complete);
        // Second refusal: a phone but an empty name; the page stays open and no success dialog
        // appears.
        assertFalse(card.isFinishing());
        assertNull(find(dialog(), "开卡成功"));
        assertEquals("请填写手机号和姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither refused attempt created a member: only the one added at the start exists.
        assertEquals(1, members().length());

        type(card, R.id.vip_name, "张三");
        type(card, R.id.card_num, "E1001");
        tap(card, R.id.birthday_ly);
        pickDate(LocalDate.of(1990, 5, 1));
        assertEquals("1990-05-01", text(card, R.id.birthday_text));
        tap(card, R.id.complete);
        assertNotNull(find(dialog(), "开卡成功"));
        tapText(dialog(), "确定");
        assertTrue(card.isFinishing());
        back(manage, card);
        // The new member appears once, above the older one, so one submission added exactly one
        // row.
        assertEquals(Arrays.asList("张三", "老会员"), names(manage));
        // The server's detail of the newest member confirms that the picked birthday and the card
        // number were saved.
        JSONObject detail = call("GET", "MerchantsMemberController/selectMemberDetils/" + members().getJSONObject(0).getInt("id"), null)
                .getJSONObject("data");
        assertEquals("1990-05-01", detail.getString("memberBirthday"));
        assertEquals("E1001", detail.getString("entityId"));
    }

    @Test
    public void memberDetailShowsTheMember() throws Exception {
        member("13900000001", "李四");
        VipManageActivity manage = vipManage();
        tap(row(manage.findViewById(R.id.vip_rv), 0));
        VipDetailActivity detail = next(manage, VipDetailActivity.class);
        assertEquals("李四", text(detail, R.id.vip_name));
        // A new member has no balance, coupons or bound card, which the page shows as zero amounts
        // and a no-card text.
        assertEquals("余额:0.00", text(detail, R.id.vip_money));
        assertEquals("13900000001", text(detail, R.id.vip_phone));
        assertEquals("1990-05-01", text(detail, R.id.vip_birthday));
        assertEquals("0", text(detail, R.id.vip_card));
        assertEquals("暂未绑定实体卡", text(detail, R.id.vip_card_num_s));
    }

    @Test
    public void recordsTabsSplitConsumptionFromRecharge() throws Exception {
        member("13900000001", "李四");
        // One recharge of 30 posted directly, so the records page should hold it in the recharge
        // tab only.
        call("POST", "MerchantsMemberController/recharge", "{memberId:" + members().getJSONObject(0).getInt("id") + ",money:'30'}");
        VipDetailActivity detail = detail();
        tap(detail, R.id.consume_ly);
        VipRecordsActivity records = next(detail, VipRecordsActivity.class);
        ListView consume = null, recharge = null;
        // The two tabs are fragments of the records page; each list is looked up inside its own
        // fragment's view because both use the same view id.
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (f instanceof VipConsumeFragment) consume = f.getView().findViewById(R.id.order_list);
            if (f instanceof VipRechargeFragment) recharge = f.getView().findViewById(R.id.order_list);
        }
        assertEquals(0, consume.getAdapter().getCount());
        assertEquals(1, recharge.getAdapter().getCount());
        assertEquals("金额充值", text(item(recharge, 0), R.id.recharge_name));
        // The posted amount of 30 is shown with two decimals.
        assertEquals("30.00", text(item(recharge, 0), R.id.recharge_money));
    }

    @Test
    public void voucherBagShowsFaceValueAndThreshold() throws Exception {
        // A coupon of 10 off a spend of at least 100, valid for 30 days.
        String cardId = call("POST", "server/CouponsController/createCard", "{least_cost:'100',reduce_cost:'10',"
                + "type:'DATE_TYPE_FIX_TERM',fixed_term:'30',title:'满减券'}").getJSONObject("data").getString("cardId");
        // Set as the gift for opening a card, so the member added next receives this coupon.
        call("POST", "server/MarketimgActivitiesController/setActivationGive", "{activationGiveName:'开卡礼',activationGiveCardId:['" + cardId + "']}");
        member("13900000001", "李四");
        VipDetailActivity detail = detail();
        // The coupon count on the detail page includes the gifted coupon.
        assertEquals("1", text(detail, R.id.vip_card));
        tap(detail, R.id.coupon_ly);
        VipVoucherBagActivity bag = next(detail, VipVoucherBagActivity.class);
        View row = item(bag.findViewById(R.id.lv), 0);
        assertEquals("满减券", text(row, R.id.coupon_name));
        // Face value 10 and threshold 100 come from reduce_cost and least_cost of the created
        // coupon.
        assertEquals("10", text(row, R.id.coupon_money));
        assertEquals("满100元可用", text(row, R.id.coupon_term));
        assertEquals("全场通用", text(row, R.id.coupon_store));
    }

    /** Then a recharge booked without payment; also: a wrong operation password charges nothing. */
    @Test
    public void rechargeByScanWithOperationPasswordThenBooked() throws Exception {
        member("13900000001", "李四");
        VipDetailActivity detail = detail();
        VipRechargeActivity recharge = rechargePage(detail);
        // Preset amount buttons are found by tag and fill the amount field.
        tap(recharge.findViewById(R.id.money_menu).findViewWithTag("100"));
        assertEquals("100", text(recharge, R.id.money_edit));
        tap(recharge, R.id.sweep_code_pay);
        scan(recharge, WECHAT_CODE);
        pin("000000");
        // With a wrong operation password the toast reports it, the dialog closes and the balance
        // stays at 0.00.
        assertEquals("操作密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0.00", members().getJSONObject(0).getString("balance"));
        tap(recharge, R.id.sweep_code_pay);
        scan(recharge, WECHAT_CODE);
        pin("123456");
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // Index 0 of the title bar is the back item, which closes the recharge page.
        tap(bar(recharge, 0));
        back(detail, recharge);
        // The 100 charged by scan shows both as balance and as total recharged.
        assertEquals("余额:100.00", text(detail, R.id.vip_money));
        assertEquals("100.00", text(detail, R.id.vip_recharge));

        recharge = rechargePage(detail);
        tap(recharge, R.id.booking);
        tapText(dialog(), "确定");
        // Booking before any amount is typed on the newly opened page fails.
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.money_edit, "50.50");
        tap(recharge, R.id.booking);
        assertNotNull(find(dialog(), "确定该笔账单进行记账吗?"));
        tapText(dialog(), "确定");
        assertEquals("记账成功", ShadowToast.getTextOfLatestToast());
        tap(bar(recharge, 0));
        back(detail, recharge);
        // Booked without payment, 50.50 still adds to the balance: 100 + 50.50 = 150.50.
        assertEquals("余额:150.50", text(detail, R.id.vip_money));
        assertEquals("150.50", text(detail, R.id.vip_recharge));
    }

    @Test
    public void statisticsShowServerCounts() throws Exception {
        member("13900000001", "李四");
        member("13900000002", "王五");
        // One paid recharge of 100 gives one order worth 100 for the thirty-day figures below.
        call("POST", "MerchantsMemberController/codeRecharge", "{code:'" + WECHAT_CODE + "',memberId:"
                + members().getJSONObject(0).getInt("id") + ",money:'100',payPassword:123456}");
        VipManageActivity manage = vipManage();
        ((ViewPager) manage.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 of the pager holds the statistics; settle lets its data load.
        settle();
        assertEquals("2", text(manage, R.id.top_vip_num));
        // Both members were just added, so all of them count as new.
        assertEquals("2", text(manage, R.id.top_new_vip));
        assertEquals("近30天会员新增:2", text(manage, R.id.thirty_new_vips));
        assertEquals("近30天新增订单:1", text(manage, R.id.new_orders));
        assertEquals("近30天订单总额:100", text(manage, R.id.new_order_moneys));
        List<PointValue> points = ((LineChartView) manage.findViewById(R.id.lineChartView)).getLineChartData().getLines().get(0).getValues();
        // One point per day for thirty days; the last point, expected at 2, matches the two
        // members just added.
        assertEquals(30, points.size());
        assertEquals(2f, points.get(29).getY(), 0f);
    }
}
