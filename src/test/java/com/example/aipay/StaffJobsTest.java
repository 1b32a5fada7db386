/*
 * Exercises staff management from the main page. It covers the paged list with its store and
 * status filters, the add form with its checks and its level and store pages, and editing a member
 * from a filtered row. It also checks how both saves behave once the server is stopped. Each test
 * first creates stores and members directly through store() and addStaff(). It then reads the list
 * through names() and the server through call(). spinning() confirms that no loading dialog stays
 * open after a save ends.
 */
package com.example.aipay;

import android.app.Dialog;

import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.backend.BackendServer;
import com.example.aipay.page.StaffAddActivity;
import com.example.aipay.page.StaffManageActivity;
import com.example.aipay.page.StoreLevelActivity;
import com.example.aipay.page.StoreListActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 31–33: the staff list with its filters and paging, adding a staff member and editing one. */
public class StaffJobsTest extends AppTest {

    @Test
    public void staffListFiltersAndPages() throws Exception {
        // Eleven members in one store and one in the other make twelve: a first page of ten plus
        // two.
        int east = store("东门店", "深圳市"), west = store("西门店", "深圳市");
        for (int i = 1; i <= 11; i++) addStaff("员工" + i, east);
        addStaff("李四", west);
        StaffManageActivity staff = openStaff();
        assertEquals(10, names(staff).size());
        SmartRefreshLayout pull = staff.findViewById(R.id.smart_refresh);
        // Loading more appends the last two. Loading past the end adds nothing and repeats no one,
        // and refreshing drops back to the first page.
        pull.autoLoadMore();
        settle();
        assertEquals(12, names(staff).size());
        pull.autoLoadMore();
        settle();
        assertEquals(12, names(staff).size());
        pull.autoRefresh();
        settle();
        assertEquals(10, names(staff).size());
        // The store filter leaves one member and holds through both load more and refresh.
        pick(staff, R.id.time1, "西门店");
        assertEquals("[李四]", names(staff).toString());
        pull.autoLoadMore();
        settle();
        assertEquals("[李四]", names(staff).toString());
        pull.autoRefresh();
        settle();
        assertEquals("[李四]", names(staff).toString());
        // Disabled matches no one. Enabled then gives a full first page again, more than the
        // second store's single member.
        pick(staff, R.id.time3, "禁用");
        assertEquals("[]", names(staff).toString());
        pick(staff, R.id.time3, "启用");
        assertEquals(10, names(staff).size());
    }

    /**
     * Also what the form refuses: passwords that differ, a name, no level, a manager without password, no store, a taken account;
     * the list paged past its end first shows the added one after the first page.
     */
    @Test
    public void addShopManagerWithStoreAndPassword() throws Exception {
        int east = store("东门店", "深圳市");
        addStaff("李四", east);
        StaffManageActivity staff = openStaff();
        ((SmartRefreshLayout) staff.findViewById(R.id.smart_refresh)).autoLoadMore();
        // The list is paged past its end before the add, and the new member must still appear when
        // the form closes.
        settle();
        // The action bar's third item opens the add form.
        tap(bar(staff, 2));
        StaffAddActivity add = next(staff, StaffAddActivity.class);
        assertFalse(add.findViewById(R.id.save).isEnabled());
        // Save is enabled once the text fields are filled. The checks run only when it is tapped,
        // refusing one thing at a time in the order below.
        fill(add, BackendServer.OWNER_PHONE, "abc123", "abc124", "张三");
        assertTrue(add.findViewById(R.id.save).isEnabled());
        tap(add, R.id.save);
        assertEquals("请确认两次密码是否一致", ShadowToast.getTextOfLatestToast());
        fill(add, BackendServer.OWNER_PHONE, "abc123", "abc123", "Tom");
        tap(add, R.id.save);
        // A Latin name is refused.
        assertEquals("请输入合法的姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.name_edit, "张三");
        tap(add, R.id.save);
        assertEquals("请选择员工级别", ShadowToast.getTextOfLatestToast());
        tap(add, R.id.affiliated_level);
        StoreLevelActivity level = next(add, StoreLevelActivity.class);
        tap(level, R.id.shop_box);
        // Leaving the manager level without a refund password keeps the page open behind a dialog;
        // once the password is typed, the page closes.
        tap(bar(level, 0));
        assertFalse(level.isFinishing());
        tapText(dialog(), "确定");
        type(level, R.id.refund_pass, "06543210987");
        tap(bar(level, 0));
        back(add, level);
        tap(add, R.id.save);
        assertEquals("请选择归属门店", ShadowToast.getTextOfLatestToast());
        tap(add, R.id.affiliated_shop);
        StoreListActivity stores = next(add, StoreListActivity.class);
        tapItem(stores.findViewById(R.id.stores), 0);
        back(add, stores);
        assertEquals("东门店 店长", text(add, R.id.select_store) + " " + text(add, R.id.select_level));
        tap(add, R.id.save);
        // BackendServer.OWNER_PHONE is already an account, so the save is refused until a new
        // number is typed.
        assertEquals("该账号已存在", ShadowToast.getTextOfLatestToast());
        type(add, R.id.number_edit, "13900000099");
        tap(add, R.id.save);
        tapText(dialog(), "确定");
        back(staff, add);
        // The new member follows the existing one, both on the list and as the server's second
        // row.
        assertEquals("[李四, 张三]", names(staff).toString());
        JSONObject row = call("GET", "merchants/selectPage/0/10/72", null).getJSONArray("data").getJSONObject(1);
        assertEquals("13900000099 店长 东门店", row.getString("account") + " " + row.getString("roleName") + " " + row.getString("storeName"));
    }

    @Test
    public void editStaffByTappingAFilteredRow() throws Exception {
        int east = store("东门店", "深圳市"), west = store("西门店", "深圳市");
        addStaff("王五", east);
        addStaff("李四", west);
        StaffManageActivity staff = openStaff();
        pick(staff, R.id.time1, "西门店");
        tap(row(staff.findViewById(R.id.staff_rv), 0));
        StaffAddActivity edit = next(staff, StaffAddActivity.class);
        // The edit form opens with the tapped row's member, so the row index counts within the
        // filtered list.
        assertEquals("李四 西门店 收银员", text(edit, R.id.name_edit) + " " + text(edit, R.id.select_store) + " " + text(edit, R.id.select_level));
        fill(edit, text(edit, R.id.number_edit), "new123", "new123", "李小四");
        tap(edit, R.id.save);
        assertFalse(spinning());
        tapText(dialog(), "确定");
        assertTrue(edit.isFinishing());
        JSONArray rows = call("GET", "merchants/selectPage/0/10/72", null).getJSONArray("data");
        // The name changed while the store stayed the second one.
        assertEquals("李小四 " + west, rows.getJSONObject(1).getString("userName") + " " + rows.getJSONObject(1).getInt("storeid"));
    }

    @Test
    public void addAndEditSayWhenTheServerIsGone() throws Exception {
        int east = store("东门店", "深圳市");
        addStaff("李四", east);
        StaffManageActivity staff = openStaff();
        // The edit page is opened while the server still runs, so it already holds the member when
        // its save fails later.
        tap(row(staff.findViewById(R.id.staff_rv), 0));
        StaffAddActivity edit = next(staff, StaffAddActivity.class);
        tap(bar(staff, 2));
        StaffAddActivity add = next(staff, StaffAddActivity.class);
        fill(add, "13900000099", "abc123", "abc123", "张三");
        tap(add, R.id.affiliated_level);
        StoreLevelActivity level = next(add, StoreLevelActivity.class);
        tap(level, R.id.cashier_box);
        tap(bar(level, 0));
        back(add, level);
        tap(add, R.id.affiliated_shop);
        StoreListActivity stores = next(add, StoreListActivity.class);
        tapItem(stores.findViewById(R.id.stores), 0);
        back(add, stores);
        // From here the app's requests reach no server; both saves must report the failure and
        // close the loading dialog.
        server.stop();
        tap(add, R.id.save);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertFalse(spinning());
        fill(edit, text(edit, R.id.number_edit), "new123", "new123", "李小四");
        tap(edit, R.id.save);
        assertTrue(texts(dialog()).contains("修改失败×"));
        assertFalse(spinning());
    }

    /** Whether a loading dialog is still shown. */
    private static boolean spinning() {
        // Looks through every dialog shown so far for a CustomProgressDialog that is still
        // showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown instanceof CustomProgressDialog && shown.isShowing()) return true;
        return false;
    }

    private static StaffManageActivity openStaff() {
        Main2Activity main = home();
        tap(main, R.id.staff_manage);
        return next(main, StaffManageActivity.class);
    }

    private void addStaff(String name, int storeId) {
        // The account is 1390000 followed by the name's hash masked to 0–8191 and padded to four
        // digits, so it always has 11 characters. roleId 3 is the level the edit form shows as
        // cashier.
        call("POST", "merchants/createMerchantStaff", "{\"merId\":72,\"account_phone\":\"1390000"
                + String.format("%04d", name.hashCode() & 0x1fff) + "\",\"name\":\"" + name + "\",\"password\":\"abc123\","
                + "\"phone\":\"13900000000\",\"roleId\":3,\"storeId\":" + storeId + "}");
    }

    private static void fill(StaffAddActivity add, String account, String password, String again, String name) {
        type(add, R.id.number_edit, account);
        type(add, R.id.pwd_edit, password);
        type(add, R.id.pwd_edits, again);
        type(add, R.id.name_edit, name);
        type(add, R.id.phone_edit, "13900000001");
    }

    private static List<String> names(StaffManageActivity staff) {
        // The staff_name text of every row in the recycler, in order.
        return rows(staff.findViewById(R.id.staff_rv), R.id.staff_name);
    }
}
