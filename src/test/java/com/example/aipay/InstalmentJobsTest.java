/*
 * Walks the credit-instalment pages: opening the service from the home entry, reading the
 * agreement, the management page's recommendations, month picker and article, and setting the
 * amount. After the open is confirmed, the same home entry leads to management instead of the
 * intro page, so that choice outlives the intro activity. The rest open their pages directly.
 */
package com.example.aipay;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.aipay.page.ArticleDetailActivity;
import com.example.aipay.page.huabei.HuaBeiActivity;
import com.example.aipay.page.huabei.HuaBeiAgreementActivity;
import com.example.aipay.page.huabei.HuaBeiManageActivity;
import com.example.aipay.page.huabei.HuaBeiSetMoneyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Jobs 59–63: turning on credit instalments, its agreement, managing it, its amount and its recommendations. */
public class InstalmentJobsTest extends AppTest {

    @Test
    public void turnOnFromHomeThenHomeOpensManagement() {
        Main2Activity main = home();
        tap(main, R.id.flower_stage);
        HuaBeiActivity huaBei = next(main, HuaBeiActivity.class);
        tap(huaBei, R.id.hua_bei_open);
        tapText(dialog(), "确定");
        next(huaBei, HuaBeiManageActivity.class);
        // Tapped again after opening: the home entry now starts management, not the intro page.
        tap(main, R.id.flower_stage);
        next(main, HuaBeiManageActivity.class);
    }

    @Test
    public void readAgreement() {
        HuaBeiActivity huaBei = open(HuaBeiActivity.class);
        tap(huaBei, R.id.hua_bei_agree);
        HuaBeiAgreementActivity agreement = next(huaBei, HuaBeiAgreementActivity.class);
        // The agreement's title is the second view of its title bar.
        assertEquals("花呗分期商户协议", ((TextView) bar(agreement, 1)).getText().toString());
    }

    @Test
    public void managementShowsRecommendationsPicksMonthAndOpensAnArticle() {
        HuaBeiManageActivity manage = open(HuaBeiManageActivity.class);
        ListView list = manage.findViewById(R.id.recommend_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("大额商品分期 成交更容易", text(item(list, 1), R.id.recommend_title));
        for (int i = 0; i < 3; i++) {
            ImageView picture = item(list, i).findViewById(R.id.recommend_image);
            // A non-zero top-left pixel shows each recommendation picture holds a loaded bitmap
            // rather than a blank one.
            assertNotEquals(0, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));
        }
        tap(manage, R.id.month);
        tapText(dialog(), "确定");
        // The month picker starts at the current month; Calendar.MONTH counts from 0, so March
        // gives 2 + 1, that is 3 followed by the month character.
        assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", text(manage, R.id.month));
        tapItem(list, 2);
        ArticleDetailActivity article = next(manage, ArticleDetailActivity.class);
        assertEquals("会员充值也能分期", text(article, R.id.article_tit));
        // The article's date is today, in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(article, R.id.article_time));
        assertEquals("会员储值金额较大时，可引导顾客使用花呗分期付款，帮助门店快速回笼资金。", text(article, R.id.article_content));
        assertEquals("仅支持单笔100元及以上的收款；退款时按原分期方式原路退回。", text(article, R.id.article_rule));
        assertEquals("在收款页输入充值金额，选择分期期数后扫码收款。", text(article, R.id.article_mode));
    }

    @Test
    public void setAmountByPresetOrTyped() {
        HuaBeiManageActivity manage = open(HuaBeiManageActivity.class);
        tap(manage, R.id.set_money_ly);
        HuaBeiSetMoneyActivity setMoney = next(manage, HuaBeiSetMoneyActivity.class);
        tap(setMoney, R.id.money_1000);
        // A preset button fills the amount field with its value.
        assertEquals("1000", text(setMoney, R.id.money_edit));
        // Typing over the preset wins: 800 is what is saved and shown back on the management page.
        type(setMoney, R.id.money_edit, "800");
        tap(setMoney, R.id.sure);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        tap(bar(setMoney, 0));
        back(manage, setMoney);
        assertEquals("800", text(manage, R.id.hua_bei_money));
    }
}
