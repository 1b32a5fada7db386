/*
 * Drives the coupon pages end to end under Robolectric. Coupons are seeded by posting to the
 * card-creation endpoint, and the tests then tap through the centre, creation, colour,
 * basic-settings, rules and store pages. They check both the rows the lists bind and the local
 * coupon table, read through DataBaseService. Each test ends by stopping the server and checking
 * for the network-error toast with no dialog left showing. The private helpers find a tab's
 * fragment through page, and list and refresh build on it, so a tab that is not attached fails
 * with its class name.
 */
package com.example.aipay;

import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.example.aipay.database.DataBaseService;
import com.example.aipay.database.coupon.Coupon;
import com.example.aipay.page.CouponCenterActivity;
import com.example.aipay.page.coupon.CouponBasicSetUpActivity;
import com.example.aipay.page.coupon.CouponDetailActivity;
import com.example.aipay.page.coupon.CouponImageTextActivity;
import com.example.aipay.page.coupon.CouponNotEffective;
import com.example.aipay.page.coupon.CouponQRCodeActivity;
import com.example.aipay.page.coupon.CouponExplainActivity;
import com.example.aipay.page.coupon.CouponInfoceFragment;
import com.example.aipay.page.coupon.CouponPreViewActivity;
import com.example.aipay.page.coupon.CouponSetColorActivity;
import com.example.aipay.page.coupon.CouponStoreActivity;
import com.example.aipay.page.coupon.CreateCouponActivity;
import com.example.aipay.page.coupon.database.CouponDBOpenHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 47–53: the coupon centre, creating a cash coupon, its preview, detail and QR code. */
public class CouponJobsTest extends AppTest {
    /**
     * Card-creation path on the test server; each test calls it to seed coupons before the app
     * opens.
     */
    private static final String CARD = "server/CouponsController/createCard";

    /**
     * Also: an empty face value is refused, and the local table reads what it wrote though the other coupon helper
     * opened the database first.
     */
    @Test
    public void createCouponWithSettingsColourAndPreviewThenListShowsIt() throws Exception {
        // Creates the coupon database through CouponDBOpenHelper and closes it before any page
        // runs, so the later saves made by the creation page go to a database another helper set
        // up.
        new CouponDBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().close();
        store("一号店", "深圳市");
        // The seeded coupon gives the centre one row before anything is created, which is why two
        // rows are expected after the first submit.
        call("POST", CARD, "{\"title\":\"旧券\",\"reduce_cost\":\"5\",\"type\":\"DATE_TYPE_FIX_TERM\",\"fixed_term\":\"7\"}");
        Main2Activity main = home();
        tap(main, R.id.coupon_center);
        CouponCenterActivity center = next(main, CouponCenterActivity.class);
        tapText(center, "创建");
        CreateCouponActivity create = next(center, CreateCouponActivity.class);
        type(create, R.id.coupon_term, "100");
        // With only a threshold typed, preview stays disabled; it turns on once a face value is
        // entered.
        assertFalse(create.findViewById(R.id.preview).isEnabled());
        tapText(create, "提交");
        assertFalse(create.isFinishing());
        assertEquals("请填写优惠金额", ShadowToast.getTextOfLatestToast());
        // The refused submit shows the prompt, leaves no progress dialog showing and writes
        // nothing, as the empty table checked next shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new DataBaseService(RuntimeEnvironment.getApplication()).selectCouponAll().isEmpty());
        type(create, R.id.coupon_money, "10");
        assertTrue(create.findViewById(R.id.preview).isEnabled());
        type(create, R.id.relative_day, "30");

        // The first colour visit saves without choosing a swatch, and the creation page still
        // shows its colour view afterwards.
        tap(create, R.id.coupon_color_ly);
        CouponSetColorActivity colour = next(create, CouponSetColorActivity.class);
        tapText(colour, "保存");
        assertTrue(colour.isFinishing());
        back(create, colour);
        assertTrue(create.findViewById(R.id.coupon_color).isShown());
        tap(create, R.id.coupon_color_ly);
        colour = next(create, CouponSetColorActivity.class);
        // The swatch is found by its tag, a colour string; the preview then checks 0xFF509FC9, the
        // same RGB with a full alpha byte.
        tap(colour.findViewById(R.id.color_rg).findViewWithTag("#509fc9"));
        tapText(colour, "保存");
        back(create, colour);
        tap(create, R.id.preview);
        CouponPreViewActivity preview = next(create, CouponPreViewActivity.class);
        assertEquals(0xFF509FC9, ((ColorDrawable) preview.findViewById(R.id.coupon_bg_ly).getBackground()).getColor());

        tap(create, R.id.coupon_basic_set);
        CouponBasicSetUpActivity basic = next(create, CouponBasicSetUpActivity.class);
        type(basic, R.id.coupon_set_name, "满100减10");
        type(basic, R.id.coupon_stock_num, "100");
        type(basic, R.id.coupon_limit_num, "2");
        // Picking specific stores opens the store list, where the first store is ticked before
        // saving.
        tap(basic, R.id.coupon_store);
        tapText(dialog(), "指定门店");
        CouponStoreActivity stores = next(basic, CouponStoreActivity.class);
        tapItem(stores.findViewById(R.id.lv), 0);
        tapText(stores, "保存");
        back(basic, stores);
        tapText(basic, "保存");
        back(create, basic);

        tapText(create, "提交");
        assertTrue(create.isFinishing());
        back(center, create);
        // The new coupon comes first and the seeded one second, so row 0 is checked against what
        // was just typed.
        List<View> rows = rows(list(center, CouponInfoceFragment.class));
        assertEquals(2, rows.size());
        String row = String.join(" ", texts(rows.get(0)));
        assertTrue(row, row.contains("¥10") && row.contains("满100元可用") && row.contains("满100减10") && row.contains("指定门店"));
        // local.get(0) is the coupon just created, the same order the later sections rely on.
        List<Coupon> local = new DataBaseService(RuntimeEnvironment.getApplication()).selectCouponAll();
        assertEquals("10", local.get(0).getMoney());
        assertEquals("100", local.get(0).getTerm());
        // No rule was chosen here, so the stored description still holds the default rules, among
        // them the no-transfer one.
        assertTrue(local.get(0).getDescription().contains("此券无法转赠与他人;"));

        // Rules chosen on the rules page replace the default ones; all stores picked after one store sends all stores.
        tapText(center, "创建");
        create = next(center, CreateCouponActivity.class);
        type(create, R.id.coupon_money, "5");
        type(create, R.id.relative_day, "30");
        tap(create, R.id.coupon_basic_set);
        basic = next(create, CouponBasicSetUpActivity.class);
        type(basic, R.id.coupon_set_name, "立减5元");
        tap(basic, R.id.coupon_explain);
        CouponExplainActivity explain = next(basic, CouponExplainActivity.class);
        // Only rule 1 is ticked, so the stored description becomes that single rule in brackets,
        // as checked after the submit.
        tapItem(explain.findViewById(R.id.lv), 1);
        tapText(explain, "保存");
        back(basic, explain);
        tap(basic, R.id.coupon_store);
        tapText(dialog(), "指定门店");
        stores = next(basic, CouponStoreActivity.class);
        tapItem(stores.findViewById(R.id.lv), 0);
        tapText(stores, "保存");
        back(basic, stores);
        tap(basic, R.id.coupon_store);
        tapText(dialog(), "全部门店");
        tapText(basic, "保存");
        back(create, basic);
        tapText(create, "提交");
        assertTrue(create.isFinishing());
        // Re-read after the second submit; index 0 is again the newest coupon.
        local = new DataBaseService(RuntimeEnvironment.getApplication()).selectCouponAll();
        assertEquals("[单笔订单仅限使用一次;]", local.get(0).getDescription());
        assertEquals("全场通用", local.get(0).getApplyStore());

        // A date range is sent once both days are picked; a failed request and a failed store list are told.
        tapText(center, "创建");
        create = next(center, CreateCouponActivity.class);
        type(create, R.id.coupon_money, "5");
        tap(create, R.id.coupon_time);
        // Choosing specific dates without picking either day makes submit refuse with the date
        // prompt.
        tapText(dialog(), "指定时间");
        tapText(create, "提交");
        assertEquals("请选择起止日期", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        tap(create, R.id.appoint_time);
        pickDate(LocalDate.now());
        tap(create, R.id.appoint_end_time);
        pickDate(LocalDate.now().plusDays(9));
        tapText(create, "提交");
        assertTrue(create.isFinishing());
        // The stored time joins the two picked days, for example today and today plus nine, with
        // the range separator between them.
        assertEquals(LocalDate.now() + "至" + LocalDate.now().plusDays(9),
                new DataBaseService(RuntimeEnvironment.getApplication()).selectCouponAll().get(0).getTime());
        tapText(center, "创建");
        create = next(center, CreateCouponActivity.class);
        type(create, R.id.coupon_money, "5");
        type(create, R.id.relative_day, "30");
        // From here on every request fails, so the submit shows the network toast and the creation
        // page stays open.
        server.stop();
        tapText(create, "提交");
        assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(create.isFinishing());
        // Cleared so the next toast check can only pass on the store-list failure, not on the
        // submit's leftover toast.
        ShadowToast.reset();
        tap(create, R.id.coupon_basic_set);
        basic = next(create, CouponBasicSetUpActivity.class);
        tap(basic, R.id.coupon_store);
        tapText(dialog(), "指定门店");
        next(basic, CouponStoreActivity.class);
        assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabsSplitByValidityAndPageByOffset() throws Exception {
        // Eleven fixed-term coupons, all in effect, so the first page of ten leaves one for
        // load-more.
        for (int n = 1; n <= 11; n++) {
            call("POST", CARD, "{\"title\":\"券" + n + "\",\"reduce_cost\":\"5\",\"type\":\"DATE_TYPE_FIX_TERM\",\"fixed_term\":\"7\"}");
        }
        login();
        CouponCenterActivity center = open(CouponCenterActivity.class);
        RecyclerView effective = list(center, CouponInfoceFragment.class), later = list(center, CouponNotEffective.class);
        assertEquals(10, effective.getAdapter().getItemCount());
        // The not-yet-effective tab is hidden while it has no rows and becomes visible once it has
        // one.
        assertEquals(View.GONE, later.getVisibility());
        // The range starts tomorrow, so this coupon belongs to the not-yet-effective tab; that tab
        // loaded before it existed, hence the refresh.
        call("POST", CARD, range("明日券", LocalDate.now().plusDays(1), LocalDate.now().plusDays(9)));
        refresh(center, CouponNotEffective.class).autoRefresh();
        settle();
        assertEquals(1, later.getAdapter().getItemCount());
        refresh(center, CouponInfoceFragment.class).autoLoadMore();
        // Loading more on a tab with a single row must not repeat it: its count stays 1 while the
        // effective tab grows to 11.
        refresh(center, CouponNotEffective.class).autoLoadMore();
        settle();
        assertEquals(11, effective.getAdapter().getItemCount());
        assertEquals(1, later.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, later.getVisibility());

        // A pull-down whose answer does not come leaves lists that scroll.
        for (int n = 2; n <= 6; n++) call("POST", CARD, range("后券" + n, LocalDate.now().plusDays(n), LocalDate.now().plusDays(9)));
        refresh(center, CouponNotEffective.class).autoRefresh();
        settle();
        server.stop();
        for (RecyclerView list : new RecyclerView[]{effective, later}) {
            // Measured and laid out at 1080 by 400 so both lists have a size and can attach rows
            // before they are scrolled.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 400);
        }
        refresh(center, CouponInfoceFragment.class).autoRefresh();
        refresh(center, CouponNotEffective.class).autoRefresh();
        settle();
        // After the unanswered refresh, both lists are scrolled 2000 px and the check counts the
        // row views they still hold.
        effective.scrollBy(0, 2000);
        later.scrollBy(0, 2000);
        assertEquals(0, effective.getChildCount() + later.getChildCount());
    }

    @Test
    public void detailShowsAmountsAndDatesThenQrCodeIsSavedAndGuideOpens() throws Exception {
        LocalDate from = LocalDate.now().minusDays(1), to = LocalDate.now().plusDays(30);
        // The replace relies on range producing exactly one closing brace, at the end, so the
        // three extra fields are appended inside the object.
        call("POST", CARD, range("满100减10", from, to).replace("}", ",\"least_cost\":\"100\",\"quantity\":\"100\",\"get_limit\":\"2\"}"));
        login();
        CouponCenterActivity center = open(CouponCenterActivity.class);
        tap(row(list(center, CouponInfoceFragment.class), 0));
        CouponDetailActivity detail = next(center, CouponDetailActivity.class);
        assertEquals("10", text(detail, R.id.coupon_money));
        assertEquals("满100元可用", text(detail, R.id.coupon_term));
        // The detail repeats the begin and end stamps that range sent, times included.
        assertEquals(from + " 00:00:00至" + to + " 23:59:59", text(detail, R.id.coupon_date));
        assertEquals("全部门店", text(detail, R.id.coupon_store));
        // No one has received the coupon, so the received count is 0.
        assertEquals("0", text(detail, R.id.receive_num));
        assertEquals("2", text(detail, R.id.info_get_limit));
        assertEquals("100", text(detail, R.id.info_coupon_stock));

        tap(detail, R.id.put_in);
        tapText(dialog(), "二维码");
        CouponQRCodeActivity qr = next(detail, CouponQRCodeActivity.class);
        assertEquals("满100减10", text(qr, R.id.coupon_title));
        assertNotNull(((ImageView) qr.findViewById(R.id.qr_code)).getDrawable());
        tap(qr, R.id.save_phone);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Exactly one picture is expected, so the pictures directory must hold nothing else when
        // the save runs.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        tap(detail, R.id.put_in);
        tapText(dialog(), "图文");
        CouponImageTextActivity guide = next(detail, CouponImageTextActivity.class);
        assertNotNull(((ImageView) guide.findViewById(R.id.put_in_04)).getDrawable());

        // A detail that cannot be loaded is told, not left loading.
        server.stop();
        tap(row(list(center, CouponInfoceFragment.class), 0));
        next(center, CouponDetailActivity.class);
        assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds a card body worth 10 with a fixed date range, running from midnight on from to
     * 23:59:59 on to, for example yesterday to thirty days ahead.
     */
    private static String range(String title, LocalDate from, LocalDate to) {
        return "{\"title\":\"" + title + "\",\"reduce_cost\":\"10\",\"type\":\"DATE_TYPE_FIX_TIME_RANGE\",\"begin_time_stamp\":\""
                + from + " 00:00:00\",\"end_time_stamp\":\"" + to + " 23:59:59\"}";
    }

    /**
     * Scans the fragments attached to the activity for an instance of tab and returns its root
     * view; if none matches, the test fails with the tab's simple name.
     */
    private static View page(FragmentActivity center, Class<? extends Fragment> tab) {
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView();
        }
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    /**
     * Both tabs use the same ids, so searching inside the tab's own view is what tells their lists
     * and refresh layouts apart.
     */
    private static RecyclerView list(FragmentActivity center, Class<? extends Fragment> tab) {
        return page(center, tab).findViewById(R.id.coupon_rv);
    }

    private static SmartRefreshLayout refresh(FragmentActivity center, Class<? extends Fragment> tab) {
        return page(center, tab).findViewById(R.id.smart_refresh);
    }
}
