/*
 * Walks the merchant signing flow: the channel list under Mine, a signed channel's details,
 * choosing a merchant type, the step progress page, and the company and personal application
 * forms. Server state comes two ways. apply() posts an application directly through call(), while
 * the company test builds one through the forms; both are then read back through the pages. The
 * step forms are fragments of one host activity, reached by index through form(). The photo and
 * document pages return their results to that host through back(). channel() supplies the extras
 * that the type and progress pages read.
 */
package com.example.aipay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.example.aipay.page.IndustryLicenseActivity;
import com.example.aipay.page.OpeningPermitActivity;
import com.example.aipay.page.PersonalInfoActivity;
import com.example.aipay.page.SubmitSuccessActivity;
import com.example.aipay.page.TeamInfoActivity;
import com.example.aipay.page.TeamStepActivity;
import com.example.aipay.page.common.BankCardActivity;
import com.example.aipay.page.common.BusinessLicenseActivity;
import com.example.aipay.page.common.CashierPhotoActivity;
import com.example.aipay.page.common.DoorInteriorActivity;
import com.example.aipay.page.common.IDCardActivity;
import com.example.aipay.page.common.PlatformActivity;
import com.example.aipay.page.signing.SigningDetailActivity;
import com.example.aipay.page.signing.SigningMangeActivity;
import com.example.aipay.page.signing.SigningTypeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 64–72: the signing list, a signed channel's details, the signing type, the progress and both applications. */
public class SigningJobsTest extends AppTest {
    /**
     * Basic information posted by apply(). The detail and form assertions expect its shop name,
     * phones and the province, city and detailed parts back as entered.
     */
    private static final String INFO = "{\"merchant_users\":\"示例小店\",\"margin_auto\":\"小店\",\"contributor\":\"餐饮美食中餐\","
            + "\"province\":\"北京市\",\"city\":\"北京市\",\"detailed\":\"东城区\",\"business_description\":\"朝阳路一号\","
            + "\"customers\":\"01012345678\",\"contact\":\"张三\",\"positions\":\"店长\",\"bossToFpdb\":\"13800000002\","
            + "\"email\":\"a@b.com\",\"weChat\":\"wx123\"}";

    @Test
    public void channelListFromMine() {
        Main2Activity main = home();
        tab(main, R.id.navigation_mine);
        tap(main, R.id.mine_signing);
        SigningMangeActivity channels = next(main, SigningMangeActivity.class);
        ListView list = channels.findViewById(R.id.lv);
        // Two channels. The second is unsigned, and tapping its ali_pay_box carries its name to
        // the type page.
        assertEquals(2, list.getAdapter().getCount());
        View row = item(list, 1);
        assertEquals("银行合作通道", text(row, R.id.signing_name));
        assertEquals("未签约", text(row, R.id.ali_pay_state_txt));
        tap(row, R.id.ali_pay_box);
        SigningTypeActivity type = next(channels, SigningTypeActivity.class);
        assertEquals("银行合作通道", text(type, R.id.pass_name));
    }

    @Test
    public void signedChannelShowsDetails() throws Exception {
        // The application is made before login, so the pages find it on the server when they load.
        apply(true);
        login();
        SigningMangeActivity channels = open(SigningMangeActivity.class);
        View row = item(channels.findViewById(R.id.lv), 0);
        assertEquals("签约成功 已启用", text(row, R.id.we_chat_state_txt));
        assertEquals("未签约", text(row, R.id.ali_pay_state_txt));
        tap(row, R.id.we_chat_box);
        SigningDetailActivity detail = next(channels, SigningDetailActivity.class);
        assertEquals("示例小店", text(detail, R.id.merchant_name));
        assertEquals("01012345678", text(detail, R.id.merchant_service_phone));
        assertEquals("13800000002", text(detail, R.id.merchant_person_phone));
        // The address is INFO's province, city and detailed parts joined without separators.
        assertEquals("北京市北京市东城区", text(detail, R.id.merchant_address));
        // The registered name and bank number come from the saveRegistration and
        // saveOrUpdateBilling calls in apply(true), not from INFO.
        assertEquals("示例小店有限公司", text(detail, R.id.register_name));
        assertEquals("6222020200000000006", text(detail, R.id.bank_number));
    }

    @Test
    public void typeMustBeChosenThenOpensItsForm() {
        SigningTypeActivity type = open(SigningTypeActivity.class, channel());
        // Next without a type only shows a toast and keeps the page, so the same page is tapped
        // again for each type.
        tap(type, R.id.signing_next_ly);
        assertEquals("请选择商户类型", ShadowToast.getTextOfLatestToast());
        tap(type, R.id.company_box);
        tap(type, R.id.signing_next_ly);
        assertEquals("company", next(type, TeamStepActivity.class).getIntent().getStringExtra("type"));
        tap(type, R.id.individual_box);
        tap(type, R.id.signing_next_ly);
        // The individual box sends the type value zooid and the company box sends company. The
        // personal type opens PersonalInfoActivity instead of the step page.
        assertEquals("zooid", next(type, TeamStepActivity.class).getIntent().getStringExtra("type"));
        tap(type, R.id.type_personal);
        tap(type, R.id.signing_next_ly);
        next(type, PersonalInfoActivity.class);
    }

    @Test
    public void progressShowsWhatServerHolds() throws Exception {
        login();
        TeamStepActivity steps = open(TeamStepActivity.class, channel().putExtra("type", "company"));
        // Before apply() nothing is saved, so step 0 is unmarked. After apply(false) only basic
        // information exists, so step 0 passes and step 1 does not.
        assertEquals(R.drawable.v_ic_nok, marker(steps, 0));
        apply(false);
        steps = open(TeamStepActivity.class, channel().putExtra("type", "company"));
        assertEquals(R.drawable.v_ic_ok, marker(steps, 0));
        assertEquals(R.drawable.v_ic_nok, marker(steps, 1));
        tap(step(steps, 0), R.id.v_step_vox);
        TeamInfoActivity info = next(steps, TeamInfoActivity.class);
        // Step 0 opened from the progress page fills the basic form from the saved information.
        assertEquals("示例小店", text(form(info, 0), R.id.info_merchant_name));
        tap(form(info, 0), R.id.nextInfo2);
        assertTrue(form(info, 1).isShown());
        // The server is read after the form was sent again. The path ends in treeaceId 1 and
        // signingId 11 from channel().
        JSONObject basic = call("GET", "merchants/findSignedInfo/72/company/1/11", null).getJSONObject("data")
                .getJSONObject("information");
        assertEquals("北京市北京市东城区", basic.getString("province") + basic.getString("city") + basic.getString("detailed"));
    }

    /**
     * Left after the first step and resumed from the progress page. Also what the steps refuse: an empty field or an
     * invalid shop name, a bank card failing its check, an account confirmed otherwise, a missing door or cashier photo.
     */
    @Test
    public void companyApplicationThroughFourStepsToAudit() throws Exception {
        // Prepares photo.png, the file pick() chooses; every photo in this test is that one
        // picture.
        picture("photo.png", 16, 16);
        login();
        SigningTypeActivity type = open(SigningTypeActivity.class, channel());
        tap(type, R.id.company_box);
        tap(type, R.id.signing_next_ly);
        TeamStepActivity steps = next(type, TeamStepActivity.class);
        tap(step(steps, 0), R.id.v_step_vox);
        TeamInfoActivity info = next(steps, TeamInfoActivity.class);

        View basic = form(info, 0);
        // The shop name abc is typed to be refused later; with every field filled, the next button
        // is enabled.
        basicInfo(info, "abc");
        type(basic, R.id.info_wechat_number, "");
        // An empty WeChat field is enough to disable next.
        assertFalse(basic.findViewById(R.id.nextInfo2).isEnabled());
        type(basic, R.id.info_wechat_number, "wx123");
        assertTrue(basic.findViewById(R.id.nextInfo2).isEnabled());
        tap(basic, R.id.nextInfo2);
        assertEquals("请输入合法店铺名称", ShadowToast.getTextOfLatestToast());
        type(basic, R.id.info_merchant_name, "示例小店");
        type(basic, R.id.info_phone_number, "16612345678");
        tap(basic, R.id.nextInfo2);
        assertTrue(form(info, 1).isShown());
        // The application is left after the first step and a fresh progress page is opened. Its
        // step 1 opens a registration form that starts empty.
        steps = open(TeamStepActivity.class, channel().putExtra("type", "company"));
        tap(step(steps, 1), R.id.v_step_vox);
        info = next(steps, TeamInfoActivity.class);
        View registration = form(info, 1);
        assertEquals("", text(registration, R.id.info_merchant_name));
        assertEquals("", text(registration, R.id.business_license));
        tap(registration, R.id.business_license);
        BusinessLicenseActivity licence = next(info, BusinessLicenseActivity.class);
        pick(licence, R.id.business_license);
        // The licence page refuses this picture with a toast and is then left with the hardware
        // back key.
        assertEquals("请上传合法的营业执照", ShadowToast.getTextOfLatestToast());
        pressBack(info, licence);
        tap(registration, R.id.info_legal_person_card);
        IDCardActivity card = next(info, IDCardActivity.class);
        pick(card, R.id.positive_card);
        pick(card, R.id.positive_side);
        // The volume key leaves the ID card page open. Tapping the back text returns to the form,
        // which then shows the card as uploaded and the credential type filled in.
        card.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(card.isFinishing());
        tapText(card, "返回");
        back(info, card);
        assertEquals("已上传", text(registration, R.id.info_legal_person_card));
        assertEquals("身份证", text(registration, R.id.info_credentials_type));
        type(registration, R.id.info_merchant_name, "示例小店有限公司");
        type(registration, R.id.info_regis_address, "北京市朝阳区");
        type(registration, R.id.info_license_num, "91110000000000000X");
        type(registration, R.id.info_business, "餐饮服务");
        type(registration, R.id.business_start_time, "2020-01-01至长期");
        type(registration, R.id.info_legal_person_name, "张三");
        type(registration, R.id.info_credentials_num, "110101199001011234");
        type(registration, R.id.credentials_start_time, "2030-01-01");
        tap(registration, R.id.nextInfo3);

        View settlement = form(info, 2);
        assertTrue(settlement.isShown());
        assertEquals("", text(settlement, R.id.info_bank_num));
        // The settlement form starts with no bank number; the bank photo is picked before the
        // account is typed.
        tap(settlement, R.id.bank_card);
        BankCardActivity bank = next(info, BankCardActivity.class);
        pick(bank, R.id.bank_photo);
        tapText(bank, "返回");
        back(info, bank);
        // bankAccount fixes the confirmation to the ...006 number, so this ...007 number gets the
        // card-check toast. The next try passes the check but differs from its confirmation.
        bankAccount(settlement, "6222020200000000007");
        tap(settlement, R.id.nextInfo4);
        assertEquals("请输入正确的银行卡账号", ShadowToast.getTextOfLatestToast());
        type(settlement, R.id.info_bank_num, "6222020200000000006");
        type(settlement, R.id.confirm_num, "6222020200000000014");
        tap(settlement, R.id.nextInfo4);
        assertEquals("请确认两次账号一致", ShadowToast.getTextOfLatestToast());
        type(settlement, R.id.confirm_num, "6222020200000000006");
        type(settlement, R.id.bank_phone, "19912345678");
        tap(settlement, R.id.nextInfo4);

        View photos = form(info, 3);
        assertTrue(photos.isShown());
        // The legal person card uploaded on the ID card page is already marked on the photo step.
        assertEquals("已上传", text(photos, R.id.legal_person_card));
        tap(photos, R.id.submit_data);
        // Submit names the first photo still missing. It asks for the door photo first, and after
        // three photo pages it asks for the cashier photo, so the door-and-interior page supplied
        // the door photo.
        assertEquals("请上传门头照", ShadowToast.getTextOfLatestToast());
        photoPage(info, photos, R.id.industry_license, IndustryLicenseActivity.class, R.id.industry_license);
        photoPage(info, photos, R.id.opening_permit, OpeningPermitActivity.class, R.id.opening_permit_image);
        photoPage(info, photos, R.id.door_and_interior, DoorInteriorActivity.class, R.id.door_photo, R.id.interior_photo);
        tap(photos, R.id.submit_data);
        assertEquals("请上传收银台照", ShadowToast.getTextOfLatestToast());
        photoPage(info, photos, R.id.cashier, CashierPhotoActivity.class, R.id.cashier_photo);
        photoPage(info, photos, R.id.platform, PlatformActivity.class, R.id.platform_photo);
        tap(photos, R.id.submit_data);
        // With all photos in, submit leads to the success page, and its sure button leads to the
        // channel list showing the first channel signed. The progress page then marks all four
        // steps passed.
        SubmitSuccessActivity success = next(info, SubmitSuccessActivity.class);
        tap(success, R.id.sure);
        SigningMangeActivity channels = next(success, SigningMangeActivity.class);
        assertEquals("签约成功 已启用", text(item(channels.findViewById(R.id.lv), 0), R.id.we_chat_state_txt));
        steps = open(TeamStepActivity.class, channel().putExtra("type", "company"));
        for (int i = 0; i < 4; i++) assertEquals(R.drawable.v_ic_ok, marker(steps, i));
    }

    @Test
    public void personalApplicationThreeSteps() {
        // The personal form opens without channel extras. Its first two steps go on with nothing
        // typed, and of the three only the bank step checks its required fields.
        PersonalInfoActivity personal = open(PersonalInfoActivity.class);
        tap(form(personal, 0), R.id.nextInfo2);
        tap(form(personal, 1), R.id.nextInfo3);
        View bank = form(personal, 2);
        assertTrue(bank.isShown());
        tap(bank, R.id.sub);
        assertEquals("必填项不能为空", ShadowToast.getTextOfLatestToast());
        bankAccount(bank, "6222020200000000006");
        type(bank, R.id.bank_phone, "19912345678");
        // System.out is captured around the submit so the test can show that neither the card
        // number nor the phone was printed. The finally block restores it even if the tap throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            tap(bank, R.id.sub);
        } finally {
            System.setOut(out);
        }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertFalse(printed.toString().contains("6222020200000000006"));
        assertFalse(printed.toString().contains("19912345678"));
    }

    /** A failed photo review without an interior photo, opened from the progress page at the photo step. */
    @Test
    public void failedPhotoReviewShowsWhyAndUploadedPhotos() {
        String passed = "{\"state\":\"审核通过\",\"why\":\"\"}";
        String photo = "{\"state\":\"审核失败\",\"why\":\"门头照不清晰\",\"getIsContacty\":\"upload/1.png\","
                + "\"c_formatmsgid\":\"upload/2.png\",\"license\":\"upload/3.png\",\"trade\":null,\"licence\":null,"
                + "\"door\":\"upload/4.png\",\"reviews\":[],\"cashier\":\"upload/5.png\",\"activist-turned-gunslinger\":null}";
        // step_type 3 opens the photo step, and info holds a JSON object with the state of each of
        // the four steps.
        TeamInfoActivity info = open(TeamInfoActivity.class, new Intent().putExtra("step_type", 3).putExtra("info",
                "{\"information\":" + passed + ",\"registration\":" + passed + ",\"billing\":" + passed + ",\"photo\":" + photo + "}"));
        View photos = form(info, 3);
        // The fail text is the state and the reason joined by a colon.
        assertEquals("审核失败:门头照不清晰", text(photos, R.id.fail_why));
        assertTrue(photos.findViewById(R.id.fail_why).isShown());
        assertEquals("已上传", text(photos, R.id.cashier));
        // The cashier path makes that label read uploaded. The door-and-interior label still asks
        // for an upload even though door has a path, as the interior photo is absent.
        assertEquals("请上传", text(photos, R.id.door_and_interior));
    }

    // --- the user's moves on the forms

    private static void basicInfo(TeamInfoActivity info, String name) {
        // Category and address are picked in dialogs that are confirmed without changing the
        // preset choice, then every text field is typed. The name is a parameter so a test can
        // enter one that will be refused.
        View form = form(info, 0);
        tap(form, R.id.info_category);
        tapText(dialog(), "确定");
        tap(form, R.id.info_addr);
        tapText(dialog(), "确定");
        type(form, R.id.info_merchant_name, name);
        type(form, R.id.info_merchant_simplify, "小店");
        type(form, R.id.info_detailed_addr, "朝阳路一号");
        type(form, R.id.info_service_telephone, "01012345678");
        type(form, R.id.info_real_name, "张三");
        type(form, R.id.info_post, "店长");
        type(form, R.id.info_phone_number, "13800000002");
        type(form, R.id.info_email, "a@b.com");
        type(form, R.id.info_wechat_number, "wx123");
    }

    private static void bankAccount(View form, String number) {
        // The confirmation is always the ...006 number, so only a ...006 account matches it.
        type(form, R.id.info_bank_num, number);
        type(form, R.id.confirm_num, "6222020200000000006");
        type(form, R.id.opening_bank, "中国工商银行");
        tap(form, R.id.bank_region);
        tapText(dialog(), "确定");
        type(form, R.id.bank_name, "中国工商银行北京朝阳支行");
        type(form, R.id.bank_phone, "13800000003");
    }

    /** A photo page opened from the photo step, its photos picked, left by the action bar's back. */
    private static void photoPage(TeamInfoActivity info, View photos, int label, Class<? extends Activity> page, int... photo) {
        // Tapping the label opens the page and each listed photo is picked. The action bar's first
        // item leaves the page, and back() returns to the form, whose label must then read
        // uploaded.
        tap(photos, label);
        Activity opened = next(info, page);
        for (int id : photo) pick(opened, id);
        tap(bar(opened, 0));
        back(info, opened);
        assertEquals("已上传", text(photos, label));
    }

    /** Picks the photo on {@code page} through the picture picker. */
    private static void pick(Activity page, int photo) {
        // Chooses photo.png, so picture() must have prepared it earlier in the test.
        tap(page, photo);
        choosePicture(page, "photo.png");
    }

    /** The hardware back key, with which these photo pages hand back their result. */
    private static void pressBack(Activity caller, Activity page) {
        // Sends only the key-down event to the page; back() then returns to the caller.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(caller, page);
    }

    // --- reading the pages

    private static Intent channel() {
        // Extras read by the type and progress pages; treeaceId 1 and signingId 11 are the two
        // numbers that end the server paths.
        return new Intent().putExtra("treeaceId", 1).putExtra("signingId", 11).putExtra("signingName", "官方直连通道");
    }

    /** The root view of the host's {@code index}-th step form. */
    private static View form(FragmentActivity host, int index) {
        // Relies on the order in which fragments were added. In TeamInfoActivity, 0 is basic
        // information, 1 registration, 2 settlement and 3 photos.
        return host.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static View step(TeamStepActivity steps, int position) {
        return rows((RecyclerView) steps.findViewById(R.id.r_view)).get(position);
    }

    /** The marker drawn for a progress step: v_ic_ok passed, v_ic_fail failed, v_ic_nok other. */
    private static int marker(TeamStepActivity steps, int position) {
        // mMarker is a private field of the marker view, read by reflection. The shadow then gives
        // the drawable resource it was created from.
        Drawable shown = ReflectionHelpers.getField(step(steps, position).findViewById(R.id.vertical_marker), "mMarker");
        return shadowOf(shown).getCreatedFromResId();
    }

    // --- an application made earlier, straight on the stand-in server

    /** Basic information for the first channel's WeChat; with {@code complete} every step, audited. */
    private void apply(boolean complete) throws Exception {
        // The read comes before the first post. Every later path uses the merchantsSignId from the
        // basic-information reply.
        call("GET", "merchants/findSignedInfo/72/company/1/11", null);
        int id = call("POST", "merchants/updateBasicInfo/72/1/0", INFO).getJSONObject("data").getInt("merchantsSignId");
        // Without complete, only basic information exists, which the progress page shows as step 0
        // passed.
        if (!complete) return;
        call("POST", "merchants/saveRegistration/" + id, "{\"companyName\":\"示例小店有限公司\"}");
        call("POST", "merchants/saveOrUpdateBilling/" + id, "{\"banks\":\"6222020200000000006\",\"bank\":\"中国工商银行\"}");
        call("POST", "merchants/saveOrUpdatePhoto/" + id, "{}");
        call("POST", "merchants/submitAudit/" + id, "{}");
    }
}
