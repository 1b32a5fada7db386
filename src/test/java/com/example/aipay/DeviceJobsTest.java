/*
 * Exercises device management from the mine tab. One test seeds a bound device through the
 * relation endpoint, then unbinds it three times: once with success, once for the already-unbound
 * device and once with the server stopped. The other test chooses a model from the grid, scans a
 * serial, picks the seeded store and checks the new row on the management list.
 */
package com.example.aipay;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.aipay.page.devices.DevicesAddActivity;
import com.example.aipay.page.devices.DevicesListActivity;
import com.example.aipay.page.devices.DevicesManageActivity;
import com.example.aipay.page.devices.ScanningDevicesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 73–74: the device list with unbinding, and binding a device. */
public class DeviceJobsTest extends AppTest {

    @Test
    public void listFromMineThenUnbind() throws Exception {
        // Binds one device on the server before the app opens, so the management list starts with
        // a row.
        call("POST", "device/relationDevice", "{\"device_clazz_id\":2,\"sn\":\"SN0001\",\"store_id\":0}");
        Main2Activity main = home();
        tab(main, R.id.navigation_mine);
        tap(main, R.id.mine_devices);
        DevicesManageActivity manage = next(main, DevicesManageActivity.class);
        ListView list = manage.findViewById(R.id.devices_lists);
        View row = item(list, 0);
        assertEquals("扫码盒子", text(row, R.id.devices_type));
        // Unbinding waits for the confirm dialog; after success the adapter holds no rows.
        tap(row, R.id.devices_untying);
        tapText(dialog(), "确定");
        assertEquals("解绑成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        // the same device again: the server no longer holds it
        tap(row, R.id.devices_untying);
        tapText(dialog(), "确定");
        assertEquals("解绑失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // no server at all
        server.stop();
        // Cleared so the failure toast checked next comes from this attempt and not the one
        // before.
        ShadowToast.reset();
        tap(row, R.id.devices_untying);
        tapText(dialog(), "确定");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("解绑失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /** Also: with nothing chosen, binding stays on the page. */
    @Test
    public void bindModelWithScannedSerialToStore() throws Exception {
        store("一号店", "深圳市");
        login();
        DevicesManageActivity manage = open(DevicesManageActivity.class);
        tapText(manage, "添加");
        DevicesAddActivity add = next(manage, DevicesAddActivity.class);
        // Neither a model nor a store is chosen yet, so confirming keeps the add page open.
        tap(add, R.id.sure);
        assertFalse(add.isFinishing());
        tap(add, R.id.devices_ly);
        DevicesListActivity models = next(add, DevicesListActivity.class);
        GridView grid = models.findViewById(R.id.devices_list);
        assertEquals(3, grid.getAdapter().getCount());
        // The third model opens its scanning page, which shows that model's name.
        tapItem(grid, 2);
        ScanningDevicesActivity scanning = next(models, ScanningDevicesActivity.class);
        assertEquals("云音箱", text(scanning, R.id.name));
        tap(scanning, R.id.scanning);
        scan(scanning, "SN20240001");
        assertEquals("SN20240001", text(scanning, R.id.sn_num));
        tap(scanning, R.id.sure);
        back(models, scanning);
        // Leaving the model page through its title bar marks the add page's model as chosen.
        tap(bar(models, 0));
        back(add, models);
        assertEquals("已选择", text(add, R.id.devices_name));
        tap(add, R.id.devices_store);
        // Confirming the store dialog picks the only seeded store.
        tapText(dialog(), "确定");
        assertEquals("一号店", text(add, R.id.store_name));
        tap(add, R.id.sure);
        assertTrue(add.isFinishing());
        back(manage, add);
        View row = item(manage.findViewById(R.id.devices_lists), 0);
        assertEquals("云音箱", text(row, R.id.devices_type));
        assertEquals("一号店", text(row, R.id.devices_store));
    }
}
