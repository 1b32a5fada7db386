package com.example.aipay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.aipay.backend.BackendServer;
import com.example.aipay.page.BillListTabFragment;
import com.example.aipay.page.DealDetailActivity;
import com.example.aipay.page.VipListTabFragment;
import com.example.aipay.page.bill.BillDateActivity;
import com.example.aipay.page.bill.BillOtherActivity;
import com.example.aipay.page.bill.BillRefundActivity;
import com.example.aipay.page.bill.BillStoreActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13–21: the bill list, its filters, a bill's detail and refund, Home's refund entry and the member tab. */
public class BillJobsTest extends AppTest {
    /**
     * The operation password the server is seeded with; any other PIN makes a refund fail.
     */
    private static final String PIN = BackendServer.OPERATION_PASSWORD;

    @Test
    public void billListShowsTotalsRefreshesAndLoadsMore() throws Exception {
        // Twelve bills of 1 to 12 yuan: count 12 and sum 1+2+…+12 = 78.00.
        for (int i = 1; i <= 12; i++) book(i, 0);
        Main2Activity main = bills();
        View list = page(main, BillListTabFragment.class);
        assertEquals("12", text(list, R.id.custom_total_number));
        assertEquals("78.00", text(list, R.id.custom_total_money));
        // The first page holds 10 rows; loading more adds the remaining 2.
        assertEquals(10, billList(list).getAdapter().getItemCount());
        SmartRefreshLayout pull = list.findViewById(R.id.smart_refresh);
        pull.autoLoadMore();
        settle();
        assertEquals(12, billList(list).getAdapter().getItemCount());
        // A thirteenth bill of 13 yuan: refreshing goes back to one page of 10 rows while the
        // totals become 13 and 78+13 = 91.00.
        book(13, 0);
        pull.autoRefresh();
        settle();
        assertEquals(10, billList(list).getAdapter().getItemCount());
        assertEquals("13", text(list, R.id.custom_total_number));
        assertEquals("91.00", text(list, R.id.custom_total_money));
    }

    @Test
    public void filtersByStoreDateTypeAndStateChangeRowsAndTotals() throws Exception {
        // Two stores get 10 + 20 + 30 = 60.00 in all, of which the second store holds 20 + 30 =
        // 50.00 in two bills.
        int one = store("一号店", "深圳市"), two = store("二号店", "深圳市");
        pay(one, 10, "134567890123456789");
        book(20, two);
        pay(two, 30, "281234567890123456");
        // Choices saved by an older build, under ids that name no button now.
        RuntimeEnvironment.getApplication().getSharedPreferences("bill_menu", Context.MODE_PRIVATE).edit()
                .putInt("date_id", 1).putInt("other_type", 1).putInt("other_state", 1).commit();
        Main2Activity main = bills();
        View list = page(main, BillListTabFragment.class);
        assertEquals("60.00", text(list, R.id.custom_total_money));

        tap(main, R.id.bill_store);
        BillStoreActivity stores = next(main, BillStoreActivity.class);
        // Position 2 of the store list selects 二号店, as the name asserted below shows.
        tapItem(stores.findViewById(R.id.store_list), 2);
        tapText(stores, "完成");
        back(main, stores);
        assertEquals("二号店", text(main, R.id.bill_store_name));
        assertEquals("2", text(list, R.id.custom_total_number));
        assertEquals("50.00", text(list, R.id.custom_total_money));

        // Every bill was made today, so yesterday has no rows and a zero total, while the last
        // seven days bring back both bills of 二号店.
        filter(main, R.id.bill_date, BillDateActivity.class, R.id.date_yesterday);
        assertEquals("昨天", text(main, R.id.bill_date_name));
        assertEquals(0, billList(list).getAdapter().getItemCount());
        assertEquals("0.00", text(list, R.id.custom_total_money));
        filter(main, R.id.bill_date, BillDateActivity.class, R.id.date_seven);
        assertEquals(2, billList(list).getAdapter().getItemCount());

        // Alipay and success keep only the 30.00 payment of the selected store.
        filter(main, R.id.bill_other, BillOtherActivity.class, R.id.bill_alipay, R.id.state_success);
        assertEquals(1, billList(list).getAdapter().getItemCount());
        assertEquals("1", text(list, R.id.custom_total_number));
        assertEquals("30.00", text(list, R.id.custom_total_money));
        filter(main, R.id.bill_other, BillOtherActivity.class, R.id.state_refund);
        assertEquals(0, billList(list).getAdapter().getItemCount());
    }

    @Test
    public void detailThenPartialAndFullRefundWithTheOperationPassword() throws Exception {
        pay(store("一号店", "深圳市"), 10, "134567890123456789");
        JSONObject order = orders().getJSONObject(0);
        Main2Activity main = bills();
        // The row is laid out first so the click reaches the holder's listener, which starts the
        // detail page.
        row(billList(page(main, BillListTabFragment.class)), 0).performClick();
        // Built directly rather than through next, so the controller stays at hand for the pause
        // and resume steps below.
        ActivityController<DealDetailActivity> controller =
                Robolectric.buildActivity(DealDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DealDetailActivity detail = controller.get();
        settle();
        assertEquals("10.00", text(detail, R.id.order_title_money));
        assertEquals("一号店", text(detail, R.id.order_store));
        assertEquals(order.getString("order_number"), text(detail, R.id.order_num));
        assertEquals(order.getString("transaction_id"), text(detail, R.id.transaction_number));
        // No role stored: the prompt, not the refund page.
        user().edit().remove("roleName").commit();
        tapText(detail, "退款");
        assertNotNull(find(dialog(), "请联系店长或老板进行退款"));
        user().edit().putString("roleName", "老板").commit();

        BillRefundActivity refund = refund(detail);
        assertEquals("10.00", text(refund, R.id.money_edit));
        assertEquals("可退款金额10.00", text(refund, R.id.can_refund_money));
        // 10.01 exceeds the refundable 10.00 and is rejected before any PIN is asked for.
        type(refund, R.id.money_edit, "10.01");
        tap(refund, R.id.refund);
        assertNotNull(find(dialog(), "输入金额不可大于可退款金额"));
        type(refund, R.id.money_edit, "4");
        tap(refund, R.id.refund);
        // 654321 is not the operation password, so the server refuses the refund.
        pin("654321");
        assertNotNull(find(dialog(), "退款失败,请核对操作密码"));
        // Nothing listens on port 1, so the refund request fails to connect and the network error
        // is shown.
        System.setProperty("aipay.server", "http://127.0.0.1:1");
        tap(refund, R.id.refund);
        pin(PIN);
        assertNotNull(find(dialog(), "网络连接失败"));
        System.setProperty("aipay.server", server.url());
        tap(refund, R.id.refund);
        pin(PIN);
        tapText(dialog(), "确定");
        assertTrue(refund.isFinishing());
        // A refund of 4 out of 10 leaves 10 − 4 = 6.00 refundable on the server.
        assertEquals("6.00", orders().getJSONObject(0).getString("may_refund_money"));

        // Pausing and resuming makes the detail page reload the order, so the next refund page
        // shows the new 6.00.
        controller.pause().resume();
        settle();
        refund = refund(detail);
        assertEquals("可退款金额6.00", text(refund, R.id.can_refund_money));
        type(refund, R.id.money_edit, "6");
        tap(refund, R.id.refund);
        pin(PIN);
        // Refunding the remaining 6 empties the order, and the server marks it refund.
        assertNotNull(find(dialog(), "退款成功"));
        assertEquals("refund", orders().getJSONObject(0).getString("state"));
        controller.pause().resume();
        settle();
        tapText(detail, "退款");
        // With nothing left to refund, the detail page answers with a prompt instead of opening
        // the refund page.
        assertNotNull(find(dialog(), "当前订单已全额退款"));
    }

    @Test
    public void homeRefundEntryOpensTheBillTabWithMemberRecords() throws Exception {
        // One member recharged twice: 50 + 25.5 = 75.50, over two records.
        call("POST", "MerchantsMemberController/addOrUpdata", "{\"phoneNum\":\"13900000001\",\"code\":\"000000\",\"memberName\":\"张三\"}");
        int member = call("GET", "MerchantsMemberController/queryPage/0/10", null).getJSONObject("data").getJSONArray("data").getJSONObject(0).getInt("id");
        call("POST", "MerchantsMemberController/recharge", "{\"memberId\":" + member + ",\"money\":\"50\"}");
        call("POST", "MerchantsMemberController/recharge", "{\"memberId\":" + member + ",\"money\":\"25.5\"}");
        Main2Activity main = home();
        // The Home refund entry must switch to the bill tab and select its navigation item.
        tap(main, R.id.refund);
        assertEquals(BillFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
        assertEquals(R.id.navigation_bill, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        View members = page(main, VipListTabFragment.class);
        assertEquals("75.50", text(members, R.id.custom_total_money));
        // The count is asserted in the same two-decimal form as the money.
        assertEquals("2.00", text(members, R.id.custom_total_number));
        RecyclerView rows = members.findViewById(R.id.vip_rv);
        assertEquals(2, rows.getAdapter().getItemCount());
        SmartRefreshLayout pull = members.findViewById(R.id.smart_refresh);
        // Both records fit on the first page, so loading more and refreshing each leave two rows.
        pull.autoLoadMore();
        settle();
        assertEquals(2, rows(rows).size());
        pull.autoRefresh();
        settle();
        assertEquals(2, rows(rows).size());
    }

    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static Main2Activity bills() {
        Main2Activity main = home();
        tap(main, R.id.navigation_bill);
        return main;
    }

    /** The view of the bill page's tab of the given class. */
    private static View page(Main2Activity main, Class<? extends Fragment> tab) {
        // The bill tab is the fragment in R.id.content; its list and member tabs are its child
        // fragments.
        Fragment bill = main.getSupportFragmentManager().findFragmentById(R.id.content);
        for (Fragment f : bill.getChildFragmentManager().getFragments()) if (tab.isInstance(f)) return f.getView();
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static RecyclerView billList(View list) {
        return list.findViewById(R.id.bill_rv);
    }

    /**
     * Opens a filter page of the bill tab, taps its choices and its title bar's "完成"; the stand-in server (its dispatch
     * is synchronized) answers only after the bill tab has taken the result and sent what it starts, as a slow network.
     */
    private void filter(Main2Activity main, int entry, Class<? extends Activity> page, int... choices) {
        // The entry opens the filter page; each choice is a button on it, and 完成 sets the page's
        // result.
        tap(main, entry);
        Activity filter = next(main, page);
        for (int choice : choices) tap(filter, choice);
        tapText(filter, "完成");
        // Other requests wait on this lock, so the bill tab's reload starts only after the result
        // has been fully taken.
        synchronized (server) {
            shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        }
        settle();
    }

    private static BillRefundActivity refund(DealDetailActivity detail) {
        tapText(detail, "退款");
        return next(detail, BillRefundActivity.class);
    }

    private void book(int money, int store) {
        // The merchant id 72 and the store id go as strings in the body, as the server's
        // bookkeeping call takes them.
        call("POST", "billDetail/bookkeeping", "{\"merId\":72,\"money\":\"" + money + "\",\"storeId\":\"" + store + "\"}");
    }

    private void pay(int store, int money, String code) throws Exception {
        // The barcode payment names a store by its merchants number, which is looked up among the
        // merchant's normal stores; a store id that is not listed pays nothing.
        JSONArray stores = call("GET", "stores/getNormalStores/72", null).getJSONArray("data");
        for (int i = 0; i < stores.length(); i++) {
            if (stores.getJSONObject(i).getInt("id") == store) {
                call("POST", "pay/barCode", "{\"merId\":72,\"code\":\"" + code + "\",\"number\":\"" + money
                        + "\",\"merchants_number\":\"" + stores.getJSONObject(i).getString("merchants") + "\"}");
            }
        }
    }

    private JSONArray orders() throws Exception {
        // Only the first ten orders are fetched, which covers the single order the refund test
        // creates.
        return call("GET", "billDetail/selectAllStoresOrder/72?current=0&size=10", null).getJSONObject("data").getJSONArray("orderList");
    }
}
