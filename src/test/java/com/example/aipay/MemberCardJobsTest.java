package com.example.aipay;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.aipay.page.VipManageActivity;
import com.example.aipay.page.coupon.CouponSetColorActivity;
import com.example.aipay.page.vip.VipAddNoticeOrPrivilegeActivity;
import com.example.aipay.page.vip.VipBasicSetUpActivity;
import com.example.aipay.page.vip.VipCardBackGroundActivity;
import com.example.aipay.page.vip.VipCardPerviewActivity;
import com.example.aipay.page.vip.VipInstrForUseActivity;
import com.example.aipay.page.vip.VipSetActivity;
import com.wildma.pictureselector.PictureSelectActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static com.example.aipay.MemberJobsTest.reply;
import static com.example.aipay.MemberJobsTest.bar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 43–46: designing the member card (colour, background), its preview and its usage notes. LEGACY graphics: under
 * NATIVE, BitmapFactory.decodeFile of a picked picture needs java.io opened to Robolectric.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MemberCardJobsTest extends AppTest {
    private static final int RIGHT = 2;

    /** Two pictures for the picker: card.png is 1000×600 as asked, small.png is not. */
    @Before
    public void pictures() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        png(new File(dir, "card.png"), 1000, 600);
        png(new File(dir, "small.png"), 500, 300);
    }

    private static void png(File file, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    private static VipSetActivity cardPage() {
        login();
        return open(VipSetActivity.class);
    }

    /** Opens the background page from the card page and picks the named picture. */
    private static VipCardBackGroundActivity background(VipSetActivity set, String picture) {
        tap(set, R.id.card_background_ly);
        VipCardBackGroundActivity background = next(set, VipCardBackGroundActivity.class);
        tap(background, R.id.vip_card_back);
        PictureSelectActivity picker = next(background, PictureSelectActivity.class);
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals(picture)) files.performItemClick(null, i, i);
        }
        AppTest.back(background, picker);
        return background;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            boolean ticked = row.findViewById(R.id.store_check_mark).getVisibility() == View.VISIBLE;
            rows.add((ticked ? "✓" : "") + ((TextView) row.findViewById(R.id.store_check_name)).getText());
        }
        return rows;
    }

    /** Taps what the user touches to reach text in a row of the swipe list (the row, or its swiped-out menu item). */
    private static void press(RecyclerView list, int row, String text) {
        View view = find(list.findViewHolderForAdapterPosition(row).itemView, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        tap(view);
    }

    @Test
    public void designedCardIsSubmittedAndShownAgain() throws Exception {
        VipManageActivity manage = MemberJobsTest.vipManage();
        tap(manage, R.id.set_vip);
        VipSetActivity set = next(manage, VipSetActivity.class);
        assertEquals("示例商户", text(set, R.id.vip_title));
        assertEquals("会员卡", text(set, R.id.vip_sub_title));
        type(set, R.id.vip_sub_title_edit, "金卡会员");
        tap(set, R.id.card_color_ly);
        CouponSetColorActivity color = next(set, CouponSetColorActivity.class);
        tap(color.findViewById(R.id.color_rg).findViewWithTag("#63b359"));
        tap(bar(color, RIGHT));
        AppTest.back(set, color);
        assertEquals(View.VISIBLE, set.findViewById(R.id.color_view).getVisibility());
        VipCardBackGroundActivity background = background(set, "card.png");
        tap(bar(background, RIGHT));
        AppTest.back(set, background);
        tap(bar(set, RIGHT));
        assertEquals("金卡会员", text(set, R.id.vip_sub_title));
        assertEquals(1000, ((BitmapDrawable) set.findViewById(R.id.vip_back_ly).getBackground()).getBitmap().getWidth());
        JSONObject card = reply(server, "server/CouponsController/selectMemberCardDetails", null).getJSONObject("data");
        assertEquals("Color010", card.getString("color"));
        assertEquals("金卡会员", card.getString("title"));
    }

    @Test
    public void backgroundMustBe1000By600() {
        VipSetActivity set = cardPage();
        VipCardBackGroundActivity background = background(set, "small.png");
        tap(bar(background, RIGHT));
        assertEquals("请按要求上传图片", ShadowToast.getTextOfLatestToast());
        assertFalse(background.isFinishing());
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
        press(list, 0, "本卡仅在 样例商号 名下门店使用;");
        press(list, 1, "请在结账时主动出示此会员卡;");
        tap(notes, R.id.add);
        VipAddNoticeOrPrivilegeActivity add = next(notes, VipAddNoticeOrPrivilegeActivity.class);
        type(add, R.id.info, "节假日通用");
        assertEquals("还能输入45个文字", text(add, R.id.number));
        tap(bar(add, RIGHT));
        AppTest.back(notes, add);
        assertEquals("节假日通用", rows(list).get(4));
        press(list, 3, "删除");
        assertEquals(Arrays.asList("✓本卡仅在 样例商号 名下门店使用;", "✓请在结账时主动出示此会员卡;", "样例商号 拥有最终解释权;", "节假日通用"),
                rows(list));
        tap(bar(notes, RIGHT));
        AppTest.back(basic, notes);
        assertEquals("2", text(basic, R.id.instructions_for_use_num));
    }
}
