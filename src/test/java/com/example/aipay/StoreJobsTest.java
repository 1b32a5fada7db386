package com.example.aipay;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.example.aipay.backend.BackendServer;
import com.example.aipay.page.StoreAddActivity;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.page.StoreCodeActivity;
import com.example.aipay.page.StoreCodeDetailActivity;
import com.example.aipay.page.StoreLogoActivity;
import com.example.aipay.page.StoreManageActivity;
import com.example.aipay.page.common.DoorInteriorActivity;
import com.example.aipay.page.store.StoreDetail;
import com.example.aipay.page.store.StoreMapActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wildma.pictureselector.PictureSelectActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23–29: the store list and its filters, adding a store with photos and location, its detail and QR codes. */
@Config(shadows = StoreJobsTest.ShenzhenGeocoder.class)
public class StoreJobsTest extends AppTest {

    @Test
    public void storeListRefreshesAndFilters() throws Exception {
        login();
        addStore(server, "东门店", "深圳市");
        int west = addStore(server, "西门店", "北京市");
        StoreManageActivity stores = openStores();
        assertEquals("[东门店, 西门店]", rows(stores, R.id.store_rv).toString());
        addStore(server, "南门店", "深圳市");
        call(server, "PUT", "stores/updateStoresState/" + west + "/1", "");
        ((SmartRefreshLayout) stores.findViewById(R.id.smart_refresh)).autoRefresh();
        settle();
        assertEquals("[东门店, 西门店, 南门店]", rows(stores, R.id.store_rv).toString());
        pick(stores, R.id.time1, "深圳市");
        assertEquals("[东门店, 南门店]", rows(stores, R.id.store_rv).toString());
        pick(stores, R.id.time2, "禁用");
        assertEquals("[西门店]", rows(stores, R.id.store_rv).toString());
        pick(stores, R.id.time1, "全部");
        assertEquals("[东门店, 西门店, 南门店]", rows(stores, R.id.store_rv).toString());
    }

    @Test
    public void addStoreWithLogoPhotosAndLocation() throws Exception {
        login();
        picture();
        locateAt(22.54, 114.05);
        StoreManageActivity stores = openStores();
        barTap(stores, R.id.store_custom_action_bar, 2);
        StoreAddActivity add = next(stores, StoreAddActivity.class);
        type(add, R.id.store_name, "新店");
        type(add, R.id.store_son_name, "新");
        type(add, R.id.store_phone, "075512345678");
        tap(add, R.id.store_logo);
        StoreLogoActivity logo = next(add, StoreLogoActivity.class);
        tap(logo, R.id.store_logo);
        choosePicture(logo);
        barTap(logo, R.id.custom_action_bar, 0);
        back(add, logo);
        assertEquals("已上传", text(add, R.id.store_logo));
        tap(add, R.id.door_and_interior);
        DoorInteriorActivity photos = next(add, DoorInteriorActivity.class);
        tap(photos, R.id.door_photo);
        choosePicture(photos);
        tap(photos, R.id.interior_photo);
        choosePicture(photos);
        barTap(photos, R.id.custom_action_bar, 0);
        back(add, photos);
        tap(add, R.id.map);
        StoreMapActivity map = next(add, StoreMapActivity.class);
        tap(map, R.id.dingwei);
        barTap(map, R.id.custom_action_bar, 2);
        back(add, map);
        tap(add, R.id.save);
        assertTrue(add.isFinishing());
        back(stores, add);
        assertEquals("[新店]", rows(stores, R.id.store_rv).toString());
        assertEquals("广东省深圳市广东省深圳市福田区深南大道1号", rows(stores, R.id.store_rv, R.id.tv_address).get(0));
        JSONObject s = call(server, "GET", "stores/storesList/72", null).getJSONArray("data").getJSONObject(0);
        assertEquals("新 075512345678 福田区 114.05 22.54", s.getString("margin_auto") + " " + s.getString("storePhone")
                + " " + s.getString("detailed") + " " + s.getString("longitude") + " " + s.getString("latitude"));
        assertTrue(s.getString("head_img") + s.getString("door") + s.getJSONArray("reviews"), s.getString("head_img").endsWith(".png")
                && s.getString("door").endsWith(".png") && s.getJSONArray("reviews").length() == 1);
    }

    @Test
    public void mapAsksLocationPermissionThenReturnsTheFix() {
        login();
        locateAt(39.9, 116.4);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        StoreAddActivity add = open(StoreAddActivity.class);
        tap(add, R.id.map);
        StoreMapActivity map = next(add, StoreMapActivity.class);
        tap(map, R.id.dingwei);
        assertEquals("", text(map, R.id.detail_address));
        String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        map.onRequestPermissionsResult(shadowOf(map).getLastRequestedPermission().requestCode, asked, new int[]{0, 0});
        settle();
        assertEquals("广东省深圳市福田区深南大道1号", text(map, R.id.detail_address));
        barTap(map, R.id.custom_action_bar, 2);
        Intent fix = shadowOf(map).getResultIntent();
        assertEquals(3, shadowOf(map).getResultCode());
        assertEquals("116.4 39.9 广东省 深圳市 福田区 广东省深圳市福田区深南大道1号", fix.getStringExtra("longitude") + " "
                + fix.getStringExtra("latitude") + " " + fix.getStringExtra("province") + " " + fix.getStringExtra("city")
                + " " + fix.getStringExtra("detailed") + " " + fix.getStringExtra("address"));
    }

    @Test
    public void storeDetailDisablesAndEnables() throws Exception {
        login();
        int id = addStore(server, "东门店", "深圳市");
        StoreManageActivity stores = openStores();
        tapRow(stores, R.id.store_rv, 0);
        StoreDetail detail = next(stores, StoreDetail.class);
        assertEquals("东门店 东 路1号 075500000000 禁用", text(detail, R.id.store_name) + " " + text(detail, R.id.store_easy_name)
                + " " + text(detail, R.id.store_address) + " " + text(detail, R.id.store_phone) + " " + text(detail, R.id.store_state_text));
        tap(detail, R.id.state_ly);
        tapInDialog("取消");
        assertEquals("禁用", text(detail, R.id.store_state_text));
        tap(detail, R.id.state_ly);
        tapInDialog("确定");
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertEquals("启用", text(detail, R.id.store_state_text));
        assertFalse(call(server, "GET", "stores/selectStoreInfo/" + id, null).getJSONObject("data").getBoolean("state"));
        tap(detail, R.id.state_ly);
        tapInDialog("确定");
        assertEquals("禁用", text(detail, R.id.store_state_text));
    }

    @Test
    public void storeCodeSavedToGallery() throws Exception {
        login();
        addStore(server, "东门店", "深圳市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Main2Activity main = open(Main2Activity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mine);
        settle();
        tap(main, R.id.mine_store_code);
        StoreCodeActivity codes = nextLoaded(main, StoreCodeActivity.class);
        assertEquals("[东门店]", rows(codes, R.id.code_rv).toString());
        tapRow(codes, R.id.code_rv, 0);
        StoreCodeDetailActivity code = next(codes, StoreCodeDetailActivity.class);
        assertTrue(text(code, R.id.store_number).matches("商户号:MD\\d{8}"));
        assertNotNull(((ImageView) code.findViewById(R.id.qr_code)).getDrawable());
        tap(find(code.getWindow().getDecorView(), "保存二维码"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = pictures().listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
    }

    @Test
    public void storeNeedsNameAndLogoAndPhotoPagesCloseEmpty() {
        login();
        StoreAddActivity add = open(StoreAddActivity.class);
        assertFalse(add.findViewById(R.id.save).isEnabled());
        type(add, R.id.store_name, "新店");
        assertFalse(add.findViewById(R.id.save).isEnabled());
        tap(add, R.id.store_logo);
        StoreLogoActivity logo = next(add, StoreLogoActivity.class);
        barTap(logo, R.id.custom_action_bar, 0);
        back(add, logo);
        assertEquals("", text(add, R.id.store_logo));
        assertFalse(add.findViewById(R.id.save).isEnabled());
        tap(add, R.id.door_and_interior);
        DoorInteriorActivity photos = next(add, DoorInteriorActivity.class);
        barTap(photos, R.id.custom_action_bar, 0);
        back(add, photos);
        assertEquals("", text(add, R.id.door_and_interior_msg));
        type(add, R.id.store_name, "");
        assertFalse(add.findViewById(R.id.save).isEnabled());
    }

    // helpers

    /** The address the host's geocoder gives for any place. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("广东省");
            a.setLocality("深圳市");
            a.setSubLocality("福田区");
            a.setAddressLine(0, "广东省深圳市福田区深南大道1号");
            return Collections.singletonList(a);
        }
    }

    private static void locateAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /** Puts one small PNG in the public Pictures folder, where the picture picker looks. */
    private static void picture() throws Exception {
        pictures().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(pictures(), "shop.png"));
    }

    private static void choosePicture(Activity from) {
        PictureSelectActivity picker = next(from, PictureSelectActivity.class);
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        back(from, picker);
    }

    private StoreManageActivity openStores() {
        Main2Activity main = open(Main2Activity.class);
        tap(main, R.id.store_manage);
        return nextLoaded(main, StoreManageActivity.class);
    }

    /** Taps a part of a page's title bar: 0 back, 2 the right-hand action. */
    static void barTap(Activity activity, int barId, int child) {
        tap(((ViewGroup) activity.findViewById(barId)).getChildAt(child));
    }

    private static final OkHttpClient http = new OkHttpClient();

    /** Sends a request straight to the stand-in server, as another user or device would have. */
    static JSONObject call(BackendServer server, String method, String path, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(server.url() + "/client_app/" + path);
        if (json != null) b.method(method, RequestBody.create(MediaType.parse("application/json"), json));
        try (Response r = http.newCall(b.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    static int addStore(BackendServer server, String name, String city) throws Exception {
        call(server, "POST", "stores/saveOrUpdate/72", new JSONObject().put("startName", name).put("marginAuto", name.substring(0, 1))
                .put("province", "广东省").put("city", city).put("detailed", "区").put("addressParts", "路1号")
                .put("storePhone", "075500000000").toString());
        JSONArray all = call(server, "GET", "stores/storesList/72", null).getJSONArray("data");
        return all.getJSONObject(all.length() - 1).getInt("id");
    }

    /** Waits until the app's network calls, which fill the lists off the main thread, are all done. */
    static void idleNet() {
        try {
            Field client = OkHttpUtils.class.getDeclaredField("client");
            client.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
            Thread.sleep(20);
            for (int i = 0; i < 250 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) Thread.sleep(20);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Like next(), but lets the page's first load finish before its list is first laid out: these pages fill
     * the list their adapter holds on a network thread, which a layout at the same moment would trip over.
     */
    static <T extends Activity> T nextLoaded(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> page = Robolectric.buildActivity(expected, intent).create();
        idleNet();
        page.start().postCreate(null).resume().visible();
        settle();
        return page.get();
    }

    static List<String> rows(Activity activity, int listId) {
        return rows(activity, listId, R.id.tv_name);
    }

    /** Lays out a list and gives the text of one view in each row, none while the list is hidden. */
    static List<String> rows(Activity activity, int listId, int textId) {
        idleNet();
        RecyclerView rv = activity.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; rv.isShown() && i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(textId);
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    static void tapRow(Activity activity, int listId, int index) {
        rows(activity, listId);
        tap(((RecyclerView) activity.findViewById(listId)).getChildAt(index));
    }

    /** Opens a dropdown and picks the entry with this name. */
    static void pick(Activity activity, int dropdownId, String name) {
        tap(activity, dropdownId);
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++) {
            if (name.equals(popup.getListView().getAdapter().getItem(i))) {
                popup.performItemClick(i);
                settle();
                return;
            }
        }
        throw new AssertionError(name + " not in the dropdown");
    }
}
