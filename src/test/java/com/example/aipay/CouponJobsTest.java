package com.example.aipay;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.aipay.database.DataBaseService;
import com.example.aipay.database.coupon.Coupon;
import com.example.aipay.page.CouponCenterActivity;
import com.example.aipay.page.coupon.CouponBasicSetUpActivity;
import com.example.aipay.page.coupon.CouponExplainActivity;
import com.example.aipay.page.coupon.CouponInfoceFragment;
import com.example.aipay.page.coupon.CouponPreViewActivity;
import com.example.aipay.page.coupon.CouponSetColorActivity;
import com.example.aipay.page.coupon.CouponStoreActivity;
import com.example.aipay.page.coupon.CreateCouponActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 47–53: the coupon centre, creating a cash coupon, its preview, detail and QR code. */
public class CouponJobsTest extends AppTest {
    private static final String CARD = "server/CouponsController/createCard";

    @Test
    public void createCouponWithSettingsColourAndPreviewThenListShowsIt() throws Exception {
        post("stores/saveOrUpdate/72", "{\"startName\":\"一号店\"}");
        post(CARD, "{\"title\":\"旧券\",\"reduce_cost\":\"5\",\"type\":\"DATE_TYPE_FIX_TERM\",\"fixed_term\":\"7\"}");
        login();
        Main2Activity main = open(Main2Activity.class);
        tap(main, R.id.coupon_center);
        CouponCenterActivity center = next(main, CouponCenterActivity.class);
        tapText(center, "创建");
        CreateCouponActivity create = next(center, CreateCouponActivity.class);
        type(create, R.id.coupon_money, "10");
        type(create, R.id.coupon_term, "100");
        type(create, R.id.relative_day, "30");

        tap(create, R.id.coupon_color_ly);
        CouponSetColorActivity colour = next(create, CouponSetColorActivity.class);
        tap(colour.findViewById(R.id.color_rg).findViewWithTag("#509fc9"));
        tapText(colour, "保存");
        backFrom(create, colour);
        tap(create, R.id.preview);
        CouponPreViewActivity preview = next(create, CouponPreViewActivity.class);
        assertEquals(0xFF509FC9, ((android.graphics.drawable.ColorDrawable) preview.findViewById(R.id.coupon_bg_ly).getBackground()).getColor());

        tap(create, R.id.coupon_basic_set);
        CouponBasicSetUpActivity basic = next(create, CouponBasicSetUpActivity.class);
        type(basic, R.id.coupon_set_name, "满100减10");
        type(basic, R.id.coupon_stock_num, "100");
        type(basic, R.id.coupon_limit_num, "2");
        tap(basic, R.id.coupon_explain);
        CouponExplainActivity explain = next(basic, CouponExplainActivity.class);
        tapRow(explain, 1);
        tapText(explain, "保存");
        backFrom(basic, explain);
        tap(basic, R.id.coupon_store);
        tapText(dialog(), "指定门店");
        CouponStoreActivity stores = next(basic, CouponStoreActivity.class);
        Thread.sleep(2200);
        settle();
        tapRow(stores, 0);
        tapText(stores, "保存");
        backFrom(basic, stores);
        tapText(basic, "保存");
        backFrom(create, basic);

        tapText(create, "提交");
        assertTrue(create.isFinishing());
        backFrom(center, create);
        List<String> rows = rows(center);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("¥10") && rows.get(0).contains("满100元可用")
                && rows.get(0).contains("满100减10") && rows.get(0).contains("指定门店"));
        List<Coupon> local = new DataBaseService(RuntimeEnvironment.getApplication()).selectCouponAll();
        assertEquals("10", local.get(0).getMoney());
        assertEquals("100", local.get(0).getTerm());
    }

    private static List<String> rows(FragmentActivity center) {
        List<String> out = new ArrayList<>();
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof CouponInfoceFragment)) continue;
            RecyclerView rv = f.getView().findViewById(R.id.coupon_rv);
            for (int i = 0; i < rv.getChildCount(); i++) out.add(texts(rv.getChildAt(i)));
        }
        return out;
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Taps a row of the page's list (R.id.lv). */
    static void tapRow(Activity page, int position) {
        ListView list = page.findViewById(R.id.lv);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }
}
