package com.example.aipay;

import android.Manifest;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.aipay.page.devices.DevicesAddActivity;
import com.example.aipay.page.devices.DevicesListActivity;
import com.example.aipay.page.devices.DevicesManageActivity;
import com.example.aipay.page.devices.ScanningDevicesActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 73–74: the device list with unbinding, and binding a device. */
public class DeviceJobsTest extends AppTest {

    @Test
    public void listFromMineThenUnbind() throws Exception {
        post("device/relationDevice", "{\"device_clazz_id\":2,\"sn\":\"SN0001\",\"store_id\":0}");
        login();
        Main2Activity main = open(Main2Activity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mine);
        settle();
        tap(main, R.id.mine_devices);
        DevicesManageActivity manage = next(main, DevicesManageActivity.class);
        ListView list = manage.findViewById(R.id.devices_lists);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("扫码盒子", ((TextView) row.findViewById(R.id.devices_type)).getText().toString());
        tap(row.findViewById(R.id.devices_untying));
        tapInDialog("确定");
        assertEquals("解绑成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        // the same device again: the server no longer holds it
        tap(row.findViewById(R.id.devices_untying));
        tapInDialog("确定");
        assertEquals("解绑失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindModelWithScannedSerialToStore() throws Exception {
        post("stores/saveOrUpdate/72", "{\"startName\":\"一号店\"}");
        login();
        DevicesManageActivity manage = open(DevicesManageActivity.class);
        tap(find(manage.findViewById(R.id.custom_action_bar), "添加"));
        DevicesAddActivity add = next(manage, DevicesAddActivity.class);
        tap(add, R.id.devices_ly);
        DevicesListActivity models = next(add, DevicesListActivity.class);
        GridView grid = models.findViewById(R.id.devices_list);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        ScanningDevicesActivity scanning = next(models, ScanningDevicesActivity.class);
        assertEquals("云音箱", text(scanning, R.id.name));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(scanning, R.id.scanning);
        CaptureActivity capture = next(scanning, CaptureActivity.class);
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText("SN20240001");
        tap(form.getChildAt(1));
        back(scanning, capture);
        assertEquals("SN20240001", text(scanning, R.id.sn_num));
        tap(scanning, R.id.sure);
        back(models, scanning);
        barBack(models);
        back(add, models);
        assertEquals("已选择", text(add, R.id.devices_name));
        tap(add, R.id.devices_store);
        tapInDialog("确定");
        assertEquals("一号店", text(add, R.id.store_name));
        tap(add, R.id.sure);
        assertTrue(add.isFinishing());
        back(manage, add);
        ListView list = manage.findViewById(R.id.devices_lists);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("云音箱", ((TextView) row.findViewById(R.id.devices_type)).getText().toString());
        assertEquals("一号店", ((TextView) row.findViewById(R.id.devices_store)).getText().toString());
    }

    @Test
    public void bindingWithNothingChosenStaysOnPage() {
        login();
        DevicesAddActivity add = open(DevicesAddActivity.class);
        tap(add, R.id.sure);
        assertFalse(add.isFinishing());
    }
}
