/*
 * Exercises the store screens through the UI, with a shadowed Geocoder that returns one fixed
 * Shenzhen address for any point. Stores are created over the API by the base class's store
 * helper, and the list, its refresh and its city and state filters are checked. A new store is
 * built through the logo, photo and map pages, and its saved fields are read back from the server.
 * Other tests toggle a store's state from its detail page, check failure toasts once the server is
 * stopped, and save a store QR code into the pictures directory.
 */
package com.example.aipay;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.example.aipay.page.StoreAddActivity;
import com.example.aipay.page.StoreCodeActivity;
import com.example.aipay.page.StoreCodeDetailActivity;
import com.example.aipay.page.StoreDetailActivity;
import com.example.aipay.page.StoreLogoActivity;
import com.example.aipay.page.StoreManageActivity;
import com.example.aipay.page.common.DoorInteriorActivity;
import com.example.aipay.page.store.StoreDetail;
import com.example.aipay.page.store.StoreMapActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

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
        // Two stores are made before the list opens, so it first shows them in creation order. The
        // id of the second is kept to change its state.
        store("东门店", "深圳市");
        int west = store("西门店", "北京市");
        StoreManageActivity stores = stores();
        assertEquals("[东门店, 西门店]", names(stores).toString());
        // A third store and a state change made over the API after the list is open show only
        // after the pull-to-refresh is triggered and settled.
        store("南门店", "深圳市");
        // The last path segment is the store's current state, 1 (enabled), which the server flips
        // to 0. That is why the 禁用 filter below lists only this store.
        call("PUT", "stores/updateStoresState/" + west + "/1", "");
        ((SmartRefreshLayout) stores.findViewById(R.id.smart_refresh)).autoRefresh();
        settle();
        assertEquals("[东门店, 西门店, 南门店]", names(stores).toString());
        // Each pick is checked against its own result. Choosing 全部 for the city afterwards lists
        // all three stores again.
        pick(stores, R.id.time1, "深圳市");
        assertEquals("[东门店, 南门店]", names(stores).toString());
        pick(stores, R.id.time2, "禁用");
        assertEquals("[西门店]", names(stores).toString());
        pick(stores, R.id.time1, "全部");
        assertEquals("[东门店, 西门店, 南门店]", names(stores).toString());
    }

    /**
     * Also: a name and a logo are needed, photo pages closed empty add nothing, the map asks for the location permission and
     * says when no location is found.
     */
    @Test
    public void addStoreWithLogoPhotosAndLocation() throws Exception {
        // Prepares an 8 by 8 picture named shop.png for the picture choosers below.
        picture("shop.png", 8, 8);
        StoreManageActivity stores = stores();
        // The third toolbar item opens the add page, and save stays disabled while only a name is
        // filled.
        tap(bar(stores, 2));
        StoreAddActivity add = next(stores, StoreAddActivity.class);
        assertFalse(add.findViewById(R.id.save).isEnabled());
        type(add, R.id.store_name, "新店");
        assertFalse(add.findViewById(R.id.save).isEnabled());
        tap(add, R.id.store_logo);
        StoreLogoActivity logo = next(add, StoreLogoActivity.class);
        // Closing the logo page without a picture leaves the logo field empty and save disabled.
        // The door and interior page closed empty likewise leaves its field empty.
        tap(bar(logo, 0));
        back(add, logo);
        assertEquals("", text(add, R.id.store_logo));
        assertFalse(add.findViewById(R.id.save).isEnabled());
        tap(add, R.id.door_and_interior);
        DoorInteriorActivity photos = next(add, DoorInteriorActivity.class);
        tap(bar(photos, 0));
        back(add, photos);
        assertEquals("", text(add, R.id.door_and_interior_msg));

        // Once a logo is chosen its field reads 已上传. Clearing the name disables save again, so
        // both name and logo are needed.
        type(add, R.id.store_son_name, "新");
        type(add, R.id.store_phone, "075512345678");
        tap(add, R.id.store_logo);
        logo = next(add, StoreLogoActivity.class);
        tap(logo, R.id.store_logo);
        choosePicture(logo, "shop.png");
        tap(bar(logo, 0));
        back(add, logo);
        assertEquals("已上传", text(add, R.id.store_logo));
        type(add, R.id.store_name, "");
        assertFalse(add.findViewById(R.id.save).isEnabled());
        type(add, R.id.store_name, "新店");
        tap(add, R.id.door_and_interior);
        photos = next(add, DoorInteriorActivity.class);
        // Both a door and an interior photo are chosen; the stored record later holds a door image
        // and one reviews entry.
        tap(photos, R.id.door_photo);
        choosePicture(photos, "shop.png");
        tap(photos, R.id.interior_photo);
        choosePicture(photos, "shop.png");
        tap(bar(photos, 0));
        back(add, photos);

        // A GPS fix at latitude 39.9, longitude 116.4 is set as last known while both location
        // permissions are denied. So the first locate tap fills no address and only asks for
        // permission.
        locateAt(39.9, 116.4);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(add, R.id.map);
        StoreMapActivity map = next(add, StoreMapActivity.class);
        tap(map, R.id.dingwei);
        assertEquals("", text(map, R.id.detail_address));
        // The map's own permission request is granted and its result fed back with the same
        // request code, both entries 0 (granted). The shadowed geocoder's address then fills the
        // field.
        String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        map.onRequestPermissionsResult(shadowOf(map).getLastRequestedPermission().requestCode, asked, new int[]{0, 0});
        settle();
        assertEquals("广东省深圳市福田区深南大道1号", text(map, R.id.detail_address));
        // Clearing the last known GPS fix makes the next locate tap show the no-location toast and
        // leave no dialog showing.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        tap(map, R.id.dingwei);
        assertEquals("无法获取当前位置", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The third bar item sets result code 3 with the first fix, longitude then latitude.
        // Province, city and district come from the shadowed geocoder.
        tap(bar(map, 2));
        Intent fix = shadowOf(map).getResultIntent();
        assertEquals(3, shadowOf(map).getResultCode());
        assertEquals("116.4 39.9 广东省 深圳市 福田区 广东省深圳市福田区深南大道1号", fix.getStringExtra("longitude") + " "
                + fix.getStringExtra("latitude") + " " + fix.getStringExtra("province") + " " + fix.getStringExtra("city")
                + " " + fix.getStringExtra("detailed") + " " + fix.getStringExtra("address"));
        back(add, map);
        // Saving finishes the add page. The list then shows only the new store, with province,
        // city and address line joined as its address text.
        tap(add, R.id.save);
        assertTrue(add.isFinishing());
        back(stores, add);
        assertEquals("[新店]", names(stores).toString());
        assertEquals("[广东省深圳市广东省深圳市福田区深南大道1号]", rows(stores.findViewById(R.id.store_rv), R.id.tv_address).toString());
        // Reads the stored record back. margin_auto holds the short name, detailed the district,
        // and the coordinates are the first fix; if the image check fails, its message prints the
        // image fields.
        JSONObject s = call("GET", "stores/storesList/72", null).getJSONArray("data").getJSONObject(0);
        assertEquals("新 075512345678 福田区 116.4 39.9", s.getString("margin_auto") + " " + s.getString("storePhone")
                + " " + s.getString("detailed") + " " + s.getString("longitude") + " " + s.getString("latitude"));
        assertTrue(s.getString("head_img") + s.getString("door") + s.getJSONArray("reviews"), s.getString("head_img").endsWith(".png")
                && s.getString("door").endsWith(".png") && s.getJSONArray("reviews").length() == 1);
    }

    @Test
    public void storeDetailDisablesAndEnables() throws Exception {
        // The detail page shows the values store() seeds. After a confirmed toggle the server
        // holds state false while the text reads 启用.
        int id = store("东门店", "深圳市");
        StoreManageActivity stores = stores();
        tap(row(stores.findViewById(R.id.store_rv), 0));
        StoreDetail detail = next(stores, StoreDetail.class);
        assertEquals("东门店 东 路1号 075500000000 禁用", text(detail, R.id.store_name) + " " + text(detail, R.id.store_easy_name)
                + " " + text(detail, R.id.store_address) + " " + text(detail, R.id.store_phone) + " " + text(detail, R.id.store_state_text));
        tap(detail, R.id.state_ly);
        // Cancelling the confirmation dialog changes nothing; only confirming calls the server and
        // updates the text.
        tapText(dialog(), "取消");
        assertEquals("禁用", text(detail, R.id.store_state_text));
        tap(detail, R.id.state_ly);
        tapText(dialog(), "确定");
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertEquals("启用", text(detail, R.id.store_state_text));
        assertFalse(call("GET", "stores/selectStoreInfo/" + id, null).getJSONObject("data").getBoolean("state"));
        // A second confirmed toggle flips the state back.
        tap(detail, R.id.state_ly);
        tapText(dialog(), "确定");
        assertEquals("禁用", text(detail, R.id.store_state_text));
    }

    @Test
    public void storePagesSayWhenTheServerIsGone() throws Exception {
        // The detail page and an add page with a name and logo are opened while the server is up.
        // server.stop() then makes every later request fail.
        int id = store("东门店", "深圳市");
        picture("shop.png", 8, 8);
        StoreManageActivity stores = stores();
        tap(row(stores.findViewById(R.id.store_rv), 0));
        StoreDetail detail = next(stores, StoreDetail.class);
        tap(bar(stores, 2));
        StoreAddActivity add = next(stores, StoreAddActivity.class);
        type(add, R.id.store_name, "新店");
        tap(add, R.id.store_logo);
        StoreLogoActivity logo = next(add, StoreLogoActivity.class);
        tap(logo, R.id.store_logo);
        choosePicture(logo, "shop.png");
        tap(bar(logo, 0));
        back(add, logo);
        server.stop();
        // A failed save shows the network toast, keeps the add page open and leaves its dialog
        // closed.
        tap(add, R.id.save);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
        // Toasts are reset between steps so each assertion sees its own step's toast, not an
        // earlier one with the same text.
        ShadowToast.reset();
        tap(detail, R.id.state_ly);
        tapText(dialog(), "确定");
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Both detail pages, opened fresh with a store_id, report a load failure and leave no
        // dialog showing.
        open(StoreDetail.class, new Intent().putExtra("store_id", id));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        open(StoreDetailActivity.class, new Intent().putExtra("store_id", id));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storeCodeSavedToGallery() throws Exception {
        // One store gives one row on the code page, reached through the mine tab.
        store("东门店", "深圳市");
        Main2Activity main = home();
        tab(main, R.id.navigation_mine);
        tap(main, R.id.mine_store_code);
        StoreCodeActivity codes = next(main, StoreCodeActivity.class);
        RecyclerView list = codes.findViewById(R.id.code_rv);
        assertEquals("[东门店]", rows(list, R.id.tv_name).toString());
        tap(row(list, 0));
        StoreCodeDetailActivity code = next(codes, StoreCodeDetailActivity.class);
        // The store number reads 商户号:MD followed by exactly eight digits, and the QR view must
        // hold a drawable before saving.
        assertTrue(text(code, R.id.store_number).matches("商户号:MD\\d{8}"));
        assertNotNull(((ImageView) code.findViewById(R.id.qr_code)).getDrawable());
        tapText(code, "保存二维码");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving writes one .jpg into the public pictures directory. The count of 1 holds only if
        // no other .jpg is there at this point.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
    }

    /** The address the host's geocoder gives for any place. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        /**
         * Ignores the coordinates and the max count and returns the same single address every
         * time, so map results never depend on the fix a test sets.
         */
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

    /**
     * Sets a GPS fix, stamped with the current time, as the application's last known location.
     */
    private static void locateAt(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /**
     * Opens the store list from the home page's store tile.
     */
    private static StoreManageActivity stores() {
        Main2Activity main = home();
        tap(main, R.id.store_manage);
        return next(main, StoreManageActivity.class);
    }

    /**
     * Returns each row's tv_name text in list order.
     */
    private static List<String> names(StoreManageActivity stores) {
        return rows(stores.findViewById(R.id.store_rv), R.id.tv_name);
    }
}
