package com.example.aipay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.aipay.backend.BackendServer;
import com.example.aipay.page.VipDetailActivity;
import com.example.aipay.page.VipManageActivity;
import com.example.aipay.page.vip.VipConsumeFragment;
import com.example.aipay.page.vip.VipOpenCardActivity;
import com.example.aipay.page.vip.VipRechargeActivity;
import com.example.aipay.page.vip.VipRechargeFragment;
import com.example.aipay.page.vip.VipRecordsActivity;
import com.example.aipay.page.vip.VipVoucherBagActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 34–42: the member list and its dropdowns, opening a card, a member's detail, records, vouchers, recharges, statistics. */
public class MemberJobsTest extends AppTest {
    private static final String WECHAT_CODE = "134567890123456789";

    /** Calls the stand-in server as a test's setup does (GET without a body, POST with one). */
    static JSONObject reply(BackendServer server, String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + "/aiba_client_app/" + path);
        if (json != null) request.post(RequestBody.create(MediaType.parse("application/json"), json));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Logs in, opens the home page and taps its member tile. */
    static VipManageActivity vipManage() {
        login();
        Main2Activity main = open(Main2Activity.class);
        tap(main, R.id.vip_manage);
        return next(main, VipManageActivity.class);
    }

    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(Dialog dialog, String text) {
        tap(find(dialog.getWindow().getDecorView(), text));
    }

    /** A child of a page's CustomActionBar: 0 the back control, 1 the title, 2 the right-hand text ("保存", "提交"). */
    static View bar(Activity page, int child) {
        return ((ViewGroup) page.findViewById(R.id.custom_action_bar)).getChildAt(child);
    }

    private void member(String phone, String name) throws Exception {
        reply(server, "MerchantsMemberController/addOrUpdata", "{phoneNum:'" + phone + "',memberName:'" + name
                + "',memberBirthday:'1990-05-01',code:'000000',entityId:''}");
    }

    private int firstMemberId() throws Exception {
        return reply(server, "MerchantsMemberController/queryPage/0/1", null).getJSONObject("data")
                .getJSONArray("data").getJSONObject(0).getInt("id");
    }

    private static List<String> names(Activity manage) {
        RecyclerView rv = manage.findViewById(R.id.vip_rv);
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(R.id.vip_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The member's detail page, opened as a list row opens it. */
    private VipDetailActivity detail() throws Exception {
        login();
        HashMap<String, Object> row = new HashMap<>();
        row.put("vipId", firstMemberId());
        return open(VipDetailActivity.class, new Intent().putExtra("data", row));
    }

    private static VipDetailActivity firstDetail() {
        VipManageActivity manage = vipManage();
        RecyclerView rv = manage.findViewById(R.id.vip_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        tap(rv.findViewHolderForAdapterPosition(0).itemView);
        return next(manage, VipDetailActivity.class);
    }

    private static VipRechargeActivity rechargePage(VipDetailActivity detail) {
        shadowOf(detail.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE);
        tap(detail, R.id.recharge);
        return next(detail, VipRechargeActivity.class);
    }

    private static void scan(VipRechargeActivity recharge, String code) {
        tap(recharge, R.id.sweep_code_pay);
        CaptureActivity scanner = next(recharge, CaptureActivity.class);
        View root = scanner.findViewById(android.R.id.content);
        ((EditText) ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0)).setText(code);
        tap(find(root, "确定"));
        back(recharge, scanner);
    }

    private static void password(String digits) {
        View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (char digit : digits.toCharArray()) find(pad, String.valueOf(digit)).performClick();
        settle();
    }

    private static List<String> popup(Activity page, int id) {
        tap(page, id);
        ListAdapter adapter = ShadowListPopupWindow.getLatestListPopupWindow().getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        ShadowListPopupWindow.getLatestListPopupWindow().dismiss();
        return items;
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void memberListLoadsMoreAndRefreshes() throws Exception {
        for (int i = 1; i <= 12; i++) member("139000000" + (10 + i), "会员" + i);
        VipManageActivity manage = vipManage();
        List<String> names = names(manage);
        assertEquals(10, names.size());
        assertEquals("会员12", names.get(0));
        SmartRefreshLayout refresh = manage.findViewById(R.id.smart_refresh);
        refresh.autoLoadMore();
        settle();
        names = names(manage);
        assertEquals(12, names.size());
        assertEquals("会员1", names.get(11));
        member("13911112222", "新会员");
        refresh.autoRefresh();
        settle();
        names = names(manage);
        assertEquals(10, names.size());
        assertEquals("新会员", names.get(0));
    }

    @Test
    public void dropdownsShowStoresAndBindingTypes() throws Exception {
        reply(server, "stores/saveOrUpdate/72", "{startName:'一号店',city:'杭州市'}");
        VipManageActivity manage = vipManage();
        assertEquals(Arrays.asList("全部门店", "一号店"), popup(manage, R.id.time1));
        assertEquals(Arrays.asList("全部", "微信绑定", "实体卡绑定"), popup(manage, R.id.time2));
    }

    @Test
    public void openCardThenMemberIsListedOnce() throws Exception {
        member("13900000001", "老会员");
        VipManageActivity manage = vipManage();
        tap(manage, R.id.open_card_ly);
        VipOpenCardActivity card = next(manage, VipOpenCardActivity.class);
        type(card, R.id.phone, "13912345678");
        type(card, R.id.vip_name, "张三");
        type(card, R.id.card_num, "E1001");
        tap(card, R.id.birthday_ly);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup columns = (ViewGroup) ((NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class)).getParent();
        ((NumberPicker) columns.getChildAt(0)).setValue(1990);
        ((NumberPicker) columns.getChildAt(2)).setValue(5);
        ((NumberPicker) columns.getChildAt(4)).setValue(1);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1990-05-01", text(card, R.id.birthday_text));
        tap(card, R.id.complete);
        Dialog done = ShadowDialog.getLatestDialog();
        assertNotNull(find(done.getWindow().getDecorView(), "开卡成功"));
        click(done, "确定");
        assertTrue(card.isFinishing());
        back(manage, card);
        assertEquals(Arrays.asList("张三", "老会员"), names(manage));
        JSONObject detail = reply(server, "MerchantsMemberController/selectMemberDetils/" + firstMemberId(), null).getJSONObject("data");
        assertEquals("1990-05-01", detail.getString("memberBirthday"));
        assertEquals("E1001", detail.getString("entityId"));
    }

    @Test
    public void openCardIsRefusedWithoutPhoneOrName() throws Exception {
        login();
        VipOpenCardActivity card = open(VipOpenCardActivity.class);
        type(card, R.id.vip_name, "张三");
        tap(card, R.id.complete);
        type(card, R.id.phone, "13912345678");
        type(card, R.id.vip_name, "");
        tap(card, R.id.complete);
        assertFalse(card.isFinishing());
        assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开卡成功"));
        assertEquals(0, reply(server, "MerchantsMemberController/queryPage/0/10", null).getJSONObject("data").getJSONArray("data").length());
    }

    @Test
    public void memberDetailShowsTheMember() throws Exception {
        member("13900000001", "李四");
        VipDetailActivity detail = firstDetail();
        assertEquals("李四", text(detail, R.id.vip_name));
        assertEquals("余额:0", text(detail, R.id.vip_money));
        assertEquals("13900000001", text(detail, R.id.vip_phone));
        assertEquals("1990-05-01", text(detail, R.id.vip_birthday));
        assertEquals("0", text(detail, R.id.vip_card));
        assertEquals("暂未绑定实体卡", text(detail, R.id.vip_card_num_s));
    }

    @Test
    public void recordsTabsSplitConsumptionFromRecharge() throws Exception {
        member("13900000001", "李四");
        reply(server, "MerchantsMemberController/recharge", "{memberId:" + firstMemberId() + ",money:'30'}");
        VipDetailActivity detail = detail();
        tap(detail, R.id.consume_ly);
        VipRecordsActivity records = next(detail, VipRecordsActivity.class);
        ListView consume = null, recharge = null;
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (f instanceof VipConsumeFragment) consume = f.getView().findViewById(R.id.order_list);
            if (f instanceof VipRechargeFragment) recharge = f.getView().findViewById(R.id.order_list);
        }
        assertEquals(0, consume.getAdapter().getCount());
        assertEquals(1, recharge.getAdapter().getCount());
        assertEquals("金额充值", rowText(recharge, 0, R.id.recharge_name));
        assertEquals("30.00", rowText(recharge, 0, R.id.recharge_money));
    }

    @Test
    public void voucherBagShowsFaceValueAndThreshold() throws Exception {
        String cardId = reply(server, "server/CouponsController/createCard", "{least_cost:'100',reduce_cost:'10',"
                + "type:'DATE_TYPE_FIX_TERM',fixed_term:'30',title:'满减券'}").getJSONObject("data").getString("cardId");
        reply(server, "server/MarketimgActivitiesController/setActivationGive", "{activationGiveName:'开卡礼',activationGiveCardId:['" + cardId + "']}");
        member("13900000001", "李四");
        VipDetailActivity detail = detail();
        assertEquals("1", text(detail, R.id.vip_card));
        tap(detail, R.id.coupon_ly);
        VipVoucherBagActivity bag = next(detail, VipVoucherBagActivity.class);
        ListView list = bag.findViewById(R.id.lv);
        assertEquals("满减券", rowText(list, 0, R.id.coupon_name));
        assertEquals("10", rowText(list, 0, R.id.coupon_money));
        assertEquals("满100元可用", rowText(list, 0, R.id.coupon_term));
        assertEquals("全场通用", rowText(list, 0, R.id.coupon_store));
    }

    @Test
    public void rechargeByScanWithOperationPassword() throws Exception {
        member("13900000001", "李四");
        VipDetailActivity detail = detail();
        VipRechargeActivity recharge = rechargePage(detail);
        tap(recharge.findViewById(R.id.money_menu).findViewWithTag("100"));
        assertEquals("100", text(recharge, R.id.money_edit));
        scan(recharge, WECHAT_CODE);
        password("123456");
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        tap(bar(recharge, 0));
        back(detail, recharge);
        assertEquals("余额:100", text(detail, R.id.vip_money));
        assertEquals("100.00", text(detail, R.id.vip_recharge));
    }

    @Test
    public void wrongOperationPasswordChargesNothing() throws Exception {
        member("13900000001", "李四");
        VipRechargeActivity recharge = rechargePage(detail());
        type(recharge, R.id.money_edit, "100");
        scan(recharge, WECHAT_CODE);
        password("000000");
        assertFalse("充值成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0.00", reply(server, "MerchantsMemberController/queryPage/0/1", null).getJSONObject("data")
                .getJSONArray("data").getJSONObject(0).getString("balance"));
    }

    @Test
    public void bookingARechargeRaisesTheBalance() throws Exception {
        member("13900000001", "李四");
        VipDetailActivity detail = detail();
        VipRechargeActivity recharge = rechargePage(detail);
        type(recharge, R.id.money_edit, "50");
        tap(recharge, R.id.booking);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(find(confirm.getWindow().getDecorView(), "确定该笔账单进行记账吗?"));
        click(confirm, "确定");
        assertEquals("记账成功", ShadowToast.getTextOfLatestToast());
        tap(bar(recharge, 0));
        back(detail, recharge);
        assertEquals("余额:50", text(detail, R.id.vip_money));
        assertEquals("50.00", text(detail, R.id.vip_recharge));
    }

    @Test
    public void statisticsShowServerCounts() throws Exception {
        member("13900000001", "李四");
        member("13900000002", "王五");
        reply(server, "MerchantsMemberController/codeRecharge", "{code:'" + WECHAT_CODE + "',memberId:" + firstMemberId() + ",money:'100'}");
        VipManageActivity manage = vipManage();
        ((ViewPager) manage.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        assertEquals("2", text(manage, R.id.top_vip_num));
        assertEquals("2", text(manage, R.id.top_new_vip));
        assertEquals("近30天会员新增:2", text(manage, R.id.thirty_new_vips));
        assertEquals("近30天新增订单:1", text(manage, R.id.new_orders));
        assertEquals("近30天订单总额:100", text(manage, R.id.new_order_moneys));
        List<PointValue> points = ((LineChartView) manage.findViewById(R.id.lineChartView)).getLineChartData().getLines().get(0).getValues();
        assertEquals(30, points.size());
        assertEquals(2f, points.get(29).getY(), 0f);
    }
}
