package com.example.aipay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import com.wildma.pictureselector.PictureSelectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 64–72: the signing list, a signed channel's details, the signing type, the progress and both applications. */
public class SigningJobsTest extends AppTest {
    private static final String INFO = "{\"merchant_users\":\"示例小店\",\"margin_auto\":\"小店\",\"contributor\":\"餐饮美食中餐\","
            + "\"province\":\"北京市\",\"city\":\"北京市\",\"detailed\":\"东城区\",\"business_description\":\"朝阳路一号\","
            + "\"customers\":\"01012345678\",\"contact\":\"张三\",\"positions\":\"店长\",\"bossToFpdb\":\"13800000002\","
            + "\"email\":\"a@b.com\",\"weChat\":\"wx123\"}";

    @Test
    public void channelListFromMine() {
        login();
        Main2Activity main = open(Main2Activity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mine);
        settle();
        tap(main, R.id.mine_signing);
        SigningMangeActivity channels = next(main, SigningMangeActivity.class);
        ListView list = channels.findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("银行合作通道", text(row, R.id.signing_name));
        assertEquals("未签约", text(row, R.id.ali_pay_state_txt));
        tap(row.findViewById(R.id.ali_pay_box));
        SigningTypeActivity type = next(channels, SigningTypeActivity.class);
        assertEquals("银行合作通道", text(type, R.id.pass_name));
    }

    @Test
    public void signedChannelShowsDetails() throws Exception {
        apply(true);
        login();
        SigningMangeActivity channels = open(SigningMangeActivity.class);
        ListView list = channels.findViewById(R.id.lv);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("签约成功 已启用", text(row, R.id.we_chat_state_txt));
        assertEquals("未签约", text(row, R.id.ali_pay_state_txt));
        tap(row.findViewById(R.id.we_chat_box));
        SigningDetailActivity detail = next(channels, SigningDetailActivity.class);
        assertEquals("示例小店", text(detail, R.id.merchant_name));
        assertEquals("01012345678", text(detail, R.id.merchant_service_phone));
        assertEquals("13800000002", text(detail, R.id.merchant_person_phone));
        assertEquals("北京市北京市东城区", text(detail, R.id.merchant_address));
        assertEquals("示例小店有限公司", text(detail, R.id.register_name));
        assertEquals("6222020200000000006", text(detail, R.id.bank_number));
    }

    @Test
    public void typeMustBeChosenThenOpensItsForm() {
        SigningTypeActivity type = open(SigningTypeActivity.class, channel());
        click(type.findViewById(R.id.signing_next_ly));
        assertEquals("请选择商户类型", ShadowToast.getTextOfLatestToast());
        click(type.findViewById(R.id.company_box));
        click(type.findViewById(R.id.signing_next_ly));
        assertEquals("company", next(type, TeamStepActivity.class).getIntent().getStringExtra("type"));
        click(type.findViewById(R.id.individual_box));
        click(type.findViewById(R.id.signing_next_ly));
        assertEquals("zooid", next(type, TeamStepActivity.class).getIntent().getStringExtra("type"));
        click(type.findViewById(R.id.type_personal));
        click(type.findViewById(R.id.signing_next_ly));
        shown(type, PersonalInfoActivity.class);
    }

    @Test
    public void progressShowsWhatServerHolds() throws Exception {
        login();
        TeamStepActivity steps = open(TeamStepActivity.class, channel().putExtra("type", "company"));
        assertEquals(R.drawable.v_ic_nok, marker(steps, 0));
        apply(false);
        steps = open(TeamStepActivity.class, channel().putExtra("type", "company"));
        assertEquals(R.drawable.v_ic_ok, marker(steps, 0));
        assertEquals(R.drawable.v_ic_fail, marker(steps, 1));
        click(step(steps, 0).findViewById(R.id.v_step_vox));
        TeamInfoActivity info = shown(steps, TeamInfoActivity.class);
        assertEquals("示例小店", text(form(info, 0), R.id.info_merchant_name));
    }

    @Test
    public void companyApplicationThroughFourStepsToAudit() throws Exception {
        login();
        SigningTypeActivity type = open(SigningTypeActivity.class, channel());
        click(type.findViewById(R.id.company_box));
        click(type.findViewById(R.id.signing_next_ly));
        TeamStepActivity steps = next(type, TeamStepActivity.class);
        click(step(steps, 0).findViewById(R.id.v_step_vox));
        TeamInfoActivity info = shown(steps, TeamInfoActivity.class);

        basicInfo(info, "示例小店");
        tap(form(info, 0), R.id.nextInfo2);
        View registration = form(info, 1);
        assertTrue(registration.isShown());
        click(registration.findViewById(R.id.business_license));
        BusinessLicenseActivity licence = shown(info, BusinessLicenseActivity.class);
        pick(licence, R.id.business_license);
        settle();
        assertEquals("请上传合法的营业执照", ShadowToast.getTextOfLatestToast());
        pressBack(info, licence);
        click(registration.findViewById(R.id.info_legal_person_card));
        IDCardActivity card = shown(info, IDCardActivity.class);
        pick(card, R.id.positive_card);
        pick(card, R.id.positive_side);
        pressBack(info, card);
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
        click(settlement.findViewById(R.id.bank_card));
        BankCardActivity bank = shown(info, BankCardActivity.class);
        pick(bank, R.id.bank_photo);
        pressBack(info, bank);
        bankAccount(settlement, "6222020200000000006");
        tap(settlement, R.id.nextInfo4);

        View photos = form(info, 3);
        assertTrue(photos.isShown());
        assertEquals("已上传", text(photos, R.id.legal_person_card));
        onePhoto(info, photos, R.id.industry_license, IndustryLicenseActivity.class, R.id.industry_license);
        onePhoto(info, photos, R.id.opening_permit, OpeningPermitActivity.class, R.id.opening_permit_image);
        doorAndInterior(info, photos);
        onePhoto(info, photos, R.id.cashier, CashierPhotoActivity.class, R.id.cashier_photo);
        onePhoto(info, photos, R.id.platform, PlatformActivity.class, R.id.platform_photo);
        tap(photos, R.id.submit_data);
        settle();
        SubmitSuccessActivity success = shown(info, SubmitSuccessActivity.class);
        click(success.findViewById(R.id.sure));
        SigningMangeActivity channels = next(success, SigningMangeActivity.class);
        ListView list = channels.findViewById(R.id.lv);
        assertEquals("签约成功 已启用", text(list.getAdapter().getView(0, null, list), R.id.we_chat_state_txt));
        steps = open(TeamStepActivity.class, channel().putExtra("type", "company"));
        for (int i = 0; i < 4; i++) assertEquals(R.drawable.v_ic_ok, marker(steps, i));
    }

    @Test
    public void basicInfoNeedsEveryFieldAndValidValues() {
        TeamInfoActivity info = open(TeamInfoActivity.class);
        View form = form(info, 0);
        basicInfo(info, "abc");
        type(form, R.id.info_wechat_number, "");
        assertFalse(form.findViewById(R.id.nextInfo2).isEnabled());
        type(form, R.id.info_wechat_number, "wx123");
        assertTrue(form.findViewById(R.id.nextInfo2).isEnabled());
        click(form.findViewById(R.id.nextInfo2));
        assertEquals("请输入合法店铺名称", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settlementChecksCardAndConfirmation() {
        TeamInfoActivity info = open(TeamInfoActivity.class, new Intent().putExtra("step_type", 2));
        View form = form(info, 2);
        bankAccount(form, "6222020200000000007");
        click(form.findViewById(R.id.nextInfo4));
        assertEquals("请输入正确的银行卡账号", ShadowToast.getTextOfLatestToast());
        type(form, R.id.info_bank_num, "6222020200000000006");
        type(form, R.id.confirm_num, "6222020200000000014");
        click(form.findViewById(R.id.nextInfo4));
        assertEquals("请确认两次账号一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submittingNeedsDoorThenCashierPhotos() throws Exception {
        TeamInfoActivity info = open(TeamInfoActivity.class, new Intent().putExtra("step_type", 3));
        View photos = form(info, 3);
        click(photos.findViewById(R.id.submit_data));
        assertEquals("请上传门头照", ShadowToast.getTextOfLatestToast());
        doorAndInterior(info, photos);
        click(photos.findViewById(R.id.submit_data));
        assertEquals("请上传收银台照", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalApplicationThreeSteps() {
        PersonalInfoActivity personal = open(PersonalInfoActivity.class);
        click(form(personal, 0).findViewById(R.id.nextInfo2));
        click(form(personal, 1).findViewById(R.id.nextInfo3));
        View bank = form(personal, 2);
        assertTrue(bank.isShown());
        click(bank.findViewById(R.id.sub));
        assertEquals("必填项不能为空", ShadowToast.getTextOfLatestToast());
        bankAccount(bank, "6222020200000000006");
        click(bank.findViewById(R.id.sub));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    // --- the user's moves on the forms

    private static void basicInfo(TeamInfoActivity info, String name) {
        View form = form(info, 0);
        click(form.findViewById(R.id.info_category));
        confirm();
        click(form.findViewById(R.id.info_addr));
        confirm();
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
        type(form, R.id.info_bank_num, number);
        type(form, R.id.confirm_num, "6222020200000000006");
        type(form, R.id.opening_bank, "中国工商银行");
        click(form.findViewById(R.id.bank_region));
        confirm();
        type(form, R.id.bank_name, "中国工商银行北京朝阳支行");
        type(form, R.id.bank_phone, "13800000003");
    }

    private static void doorAndInterior(TeamInfoActivity info, View photos) throws Exception {
        click(photos.findViewById(R.id.door_and_interior));
        DoorInteriorActivity door = shown(info, DoorInteriorActivity.class);
        pick(door, R.id.door_photo);
        pick(door, R.id.interior_photo);
        click(((ViewGroup) door.findViewById(R.id.custom_action_bar)).getChildAt(0));
        returnTo(info, door);
        assertEquals("已上传", text(photos, R.id.door_and_interior));
    }

    /** A one-photo page opened from the photo step, left by the action bar's back. */
    private static <T extends Activity> void onePhoto(TeamInfoActivity info, View photos, int label, Class<T> page, int photo)
            throws Exception {
        click(photos.findViewById(label));
        T opened = shown(info, page);
        pick(opened, photo);
        click(((ViewGroup) opened.findViewById(R.id.custom_action_bar)).getChildAt(0));
        returnTo(info, opened);
        assertEquals("已上传", text(photos, label));
    }

    /** Picks a photo on {@code page} through the picture picker, which lists the public Pictures folder. */
    private static void pick(Activity page, int photo) throws Exception {
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        if (!png.exists()) {
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        click(page.findViewById(photo));
        PictureSelectActivity picker = shown(page, PictureSelectActivity.class);
        ((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        returnTo(page, picker);
    }

    /** The hardware back key, with which these photo pages hand back their result. */
    private static void pressBack(Activity caller, Activity page) {
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnTo(caller, page);
    }

    // --- quick moves for what calls no server: only the main thread's queued work is run

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        click(find(dialog(), "确定"));
    }

    private static <T extends Activity> T shown(Activity caller, Class<T> page) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static void returnTo(Activity caller, Activity page) {
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- reading the pages

    private static Intent channel() {
        return new Intent().putExtra("treeaceId", 1).putExtra("signingId", 11).putExtra("signingName", "官方直连通道");
    }

    /** The root view of the host's {@code index}-th step form. */
    private static View form(Activity host, int index) {
        return ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static View step(TeamStepActivity steps, int position) {
        RecyclerView list = steps.findViewById(R.id.r_view);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The marker drawn for a progress step: v_ic_ok passed, v_ic_fail failed, v_ic_nok other. */
    private static int marker(TeamStepActivity steps, int position) {
        Drawable shown = ReflectionHelpers.getField(step(steps, position).findViewById(R.id.vertical_marker), "mMarker");
        return shadowOf(shown).getCreatedFromResId();
    }

    /** Types into a field of a form; the field must take typing. */
    private static void type(View form, int id, String text) {
        TextView field = form.findViewById(id);
        assertTrue(field.onCheckIsTextEditor());
        field.setText(text);
    }

    private static void tap(View form, int id) {
        tap(form.findViewById(id));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // --- an application made earlier, straight on the stand-in server

    /** Basic information for the first channel's WeChat; with {@code complete} every step, audited. */
    private void apply(boolean complete) throws Exception {
        call("merchants/findSignedInfo/72/company/1/11", null);
        int id = new JSONObject(call("merchants/updateBasicInfo/72/1/0", INFO)).getJSONObject("data").getInt("merchantsSignId");
        if (!complete) return;
        call("merchants/saveRegistration/" + id, "{\"companyName\":\"示例小店有限公司\"}");
        call("merchants/saveOrUpdateBilling/" + id, "{\"banks\":\"6222020200000000006\",\"bank\":\"中国工商银行\"}");
        call("merchants/saveOrUpdatePhoto/" + id, "{}");
        call("merchants/submitAudit/" + id, "{}");
    }

    private String call(String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + "/aiba_client_app/" + path);
        if (json != null) request.post(RequestBody.create(MediaType.parse("application/json"), json));
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }
}
