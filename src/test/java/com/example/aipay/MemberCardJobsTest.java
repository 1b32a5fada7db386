/*
 * Drives the member-card setup pages through the UI and checks both the screens and what the
 * server then reports. cardPage logs in and opens the card settings page directly, while the first
 * test reaches it by tapping through from the member management page. notes and press read and tap
 * rows of the swipe list of usage notes by their visible text. Each test keeps the page returned
 * by next and taps only on that page, in the order a user would.
 */
package com.example.aipay;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.aipay.page.VipManageActivity;
import com.example.aipay.page.coupon.CouponSetColorActivity;
import com.example.aipay.page.vip.VipAddNoticeOrPrivilegeActivity;
import com.example.aipay.page.vip.VipBasicSetUpActivity;
import com.example.aipay.page.vip.VipCardBackGroundActivity;
import com.example.aipay.page.vip.VipCardPerviewActivity;
import com.example.aipay.page.vip.VipInstrForUseActivity;
import com.example.aipay.page.vip.VipSetActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 43–46: designing the member card (colour, background), its preview and its usage notes. LEGACY graphics: under
 * NATIVE, BitmapFactory.decodeFile of a picked picture needs java.io opened to Robolectric.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MemberCardJobsTest extends AppTest {
    /**
     * Index handed to bar for the right-hand item of a page's title bar, which saves or confirms;
     * the tests use 1 for the title text and 0 for the back item.
     */
    private static final int RIGHT = 2;

    private static VipSetActivity cardPage() {
        login();
        return open(VipSetActivity.class);
    }

    /** The usage notes, ticked ones marked ✓. */
    private static List<String> notes(RecyclerView list) {
        List<String> notes = new ArrayList<>();
        for (View row : rows(list)) {
            // A row counts as ticked only while its check mark is visible, so "✓" is prefixed to
            // exactly those rows' names.
            boolean ticked = row.findViewById(R.id.store_check_mark).getVisibility() == View.VISIBLE;
            notes.add((ticked ? "✓" : "") + text(row, R.id.store_check_name));
        }
        return notes;
    }

    /** Taps what the user touches to reach text in a row of the swipe list (the row, or its swiped-out menu item). */
    private static void press(RecyclerView list, int row, String text) {
        // The menu item behind a swiped row belongs to the same item view, so searching from
        // itemView finds both the row's text and menu text such as the delete label.
        View view = find(list.findViewHolderForAdapterPosition(row).itemView, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        tap(view);
    }

    /** Also: a background that is not 1000×600 is refused. */
    @Test
    public void designedCardIsSubmittedAndShownAgain() throws Exception {
        // Only the 1000×600 picture meets the size the background page accepts; the 500×300 one is
        // for the refused case.
        picture("card.png", 1000, 600);
        picture("small.png", 500, 300);
        VipManageActivity manage = MemberJobsTest.vipManage();
        tap(manage, R.id.set_vip);
        VipSetActivity set = next(manage, VipSetActivity.class);
        assertEquals("示例商户", text(set, R.id.vip_title));
        assertEquals("会员卡", text(set, R.id.vip_sub_title));
        type(set, R.id.vip_sub_title_edit, "金卡会员");
        tap(set, R.id.card_color_ly);
        CouponSetColorActivity color = next(set, CouponSetColorActivity.class);
        // Colour buttons are found by their tag; the server stores this choice under its own
        // colour name, which is checked at the end.
        tap(color.findViewById(R.id.color_rg).findViewWithTag("#63b359"));
        tap(bar(color, RIGHT));
        back(set, color);
        assertEquals(View.VISIBLE, set.findViewById(R.id.color_view).getVisibility());
        tap(set, R.id.card_background_ly);
        VipCardBackGroundActivity background = next(set, VipCardBackGroundActivity.class);
        tap(background, R.id.vip_card_back);
        choosePicture(background, "small.png");
        tap(bar(background, RIGHT));
        // The refusal is shown as a toast and the page stays open, so a picture can be chosen
        // again.
        assertEquals("请按要求上传图片", ShadowToast.getTextOfLatestToast());
        assertFalse(background.isFinishing());
        tap(background, R.id.vip_card_back);
        choosePicture(background, "card.png");
        tap(bar(background, RIGHT));
        back(set, background);
        tap(bar(set, RIGHT));
        assertEquals("金卡会员", text(set, R.id.vip_sub_title));
        // A width of 1000 shows that the accepted picture, not the refused small one, became the
        // card background after saving.
        assertEquals(1000, ((BitmapDrawable) set.findViewById(R.id.vip_back_ly).getBackground()).getBitmap().getWidth());
        JSONObject card = call("GET", "server/CouponsController/selectMemberCardDetails", null).getJSONObject("data");
        assertEquals("Color010", card.getString("color"));
        assertEquals("金卡会员", card.getString("title"));
    }

    @Test
    public void previewShowsTheCard() {
        VipSetActivity set = cardPage();
        tap(set, R.id.card_per_view);
        VipCardPerviewActivity preview = next(set, VipCardPerviewActivity.class);
        assertTrue(preview.findViewById(R.id.vip_card_ly).getBackground() instanceof BitmapDrawable);
        assertEquals("会员卡预览", ((TextView) bar(preview, 1)).getText().toString());
    }

    @Test
    public void usageNotesAreTickedAddedAndSwipeDeleted() {
        VipSetActivity set = cardPage();
        tap(set, R.id.vip_basic_set);
        VipBasicSetUpActivity basic = next(set, VipBasicSetUpActivity.class);
        tap(basic, R.id.instructions_for_use);
        VipInstrForUseActivity notes = next(basic, VipInstrForUseActivity.class);
        RecyclerView list = notes.findViewById(R.id.srv);
        // Tapping a note row ticks it; rows 0 and 1 are the two expected with ✓ below.
        press(list, 0, "本卡仅在 样例商号 名下门店使用;");
        press(list, 1, "请在结账时主动出示此会员卡;");
        tap(notes, R.id.add);
        VipAddNoticeOrPrivilegeActivity add = next(notes, VipAddNoticeOrPrivilegeActivity.class);
        type(add, R.id.info, "节假日通用");
        // Five characters typed against a limit of 50 leave 45.
        assertEquals("还能输入45个文字", text(add, R.id.number));
        tap(bar(add, RIGHT));
        back(notes, add);
        // The added note lands fifth, at index 4, after the four existing notes.
        assertEquals("节假日通用", notes(list).get(4));
        // Pressing the delete item of row 3 removes the fourth original note, so the added note
        // moves up to index 3.
        press(list, 3, "删除");
        assertEquals(Arrays.asList("✓本卡仅在 样例商号 名下门店使用;", "✓请在结账时主动出示此会员卡;", "样例商号 拥有最终解释权;", "节假日通用"),
                notes(list));
        tap(bar(notes, RIGHT));
        back(basic, notes);
        // The basic setup page counts only ticked notes: two of the four.
        assertEquals("2", text(basic, R.id.instructions_for_use_num));
    }
}
