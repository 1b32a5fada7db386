/*
 * Shows a swipeable, checkable list of membership-card usage notes and returns how many of them
 * were ticked. initView wires the action bar and the add button, then calls initData to build four
 * preset StoreCheckEntity rows and the adapter, and then calls initSlide to attach the
 * swipe-to-delete menu, the item-tap toggling and the adapter. The list field is what taps,
 * deletions, notices added from VipAddNoticeOrPrivilegeActivity and the save handler all read or
 * change, and each change is followed by notifyDataSetChanged. Saving ends the activity with
 * result code 1 and the checked count.
 */
package com.example.aipay.page.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.example.aipay.R;
import com.example.aipay.adapter.RecycleAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.entity.StoreCheckEntity;
import com.example.aipay.utlis.StatusBarUtils;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class VipInstrForUseActivity extends Activity {
    private SwipeRecyclerView mRecyclerView;
    private CustomActionBar mActionBar;
    private LinearLayout mAddLy;
    private LinearLayoutManager mManager;
    private RecycleAdapter mAdapter;
    /**
     * Rows currently shown. Created in initData and then changed in place by toggles, deletions
     * and added notices.
     */
    private List<StoreCheckEntity> list;
    /**
     * Texts of the rows that are checked at the moment of saving. Rebuilt from scratch on each
     * save press.
     */
    private List<String> instrs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_vip_instr_for_use);
        initView();
    }

    /**
     * Builds the four preset rows with ids 1 to 4, each unchecked and with an empty detail
     * address, and wraps them in a new adapter. Must run before initSlide, which hands mAdapter to
     * the view.
     */
    private void initData() {
        list = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            StoreCheckEntity storeEntity = new StoreCheckEntity();
            if(i == 1){
                storeEntity.setStoreName("本卡仅在 样例商号 名下门店使用;");
            }else if(i == 2){
                storeEntity.setStoreName("请在结账时主动出示此会员卡;");
            }else if(i == 3){
                storeEntity.setStoreName("样例商号 拥有最终解释权;");
            }else{
                storeEntity.setStoreName("商家用有活动的最终解释权;");
            }
            storeEntity.setId(i);
            storeEntity.setDetailAddress("");
            storeEntity.setChecked(false);
            list.add(storeEntity);
        }
        mAdapter = new RecycleAdapter(this, list);
    }

    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("使用须知", "保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects checked rows in list order. If rows 1 and 3 are checked, instrs gets
                // two texts and the result carries num = "2". Only that count, as a string, goes
                // into the result Intent.
                instrs = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isChecked()) {
                        instrs.add(list.get(i).getStoreName());//勾选的须知
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("num", instrs.size() + "");//勾选的条数
                // Result code 1 is fixed, so the caller sees the same code whether zero or several
                // notes are checked.
                setResult(1, intent);
                VipInstrForUseActivity.this.finish();
            }
        });
        mAddLy = (LinearLayout) findViewById(R.id.add);
        mAddLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VipInstrForUseActivity.this, VipAddNoticeOrPrivilegeActivity.class);
                // Request code 101 is matched in onActivityResult, which appends the returned
                // notice as a new row.
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        mRecyclerView = (SwipeRecyclerView) findViewById(R.id.srv);

        // initData runs after the views are found and before initSlide, so list and mAdapter exist
        // by the time the adapter is attached and any click handler reads list.
        initData();
        mManager = new LinearLayoutManager(this);
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mManager);
        initSlide();
    }

    private void initSlide() {
        // 菜单创建器。
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            //滑动菜单创建
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // The delete button is dp_100 wide and fills the row height. Only the right-side
                // menu gets an item.
                int width = getResources().getDimensionPixelOffset(R.dimen.dp_100);
                SwipeMenuItem deleteItem = new SwipeMenuItem(VipInstrForUseActivity.this)
                        .setBackground(R.color.three_tab_background)
                        .setText("删除")
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        };
        // 设置菜单创建器。
        mRecyclerView.setSwipeMenuCreator(menuCreator);

        // 菜单点击监听。
        OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
            //滑动菜单点击事件
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                // 先关闭菜单，再删除该条。
                menuBridge.closeMenu();
                // Removing by position shifts every later row up by one. The full refresh redraws
                // all rows so that their positions match list again.
                list.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        };
        mRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            //点击item事件
            @Override
            public void onItemClick(View itemView, int position) {
                // Tapping a row flips its checked flag, which the save handler later counts.
                if (list.get(position).isChecked()) {
                    list.get(position).setChecked(false);
                } else {
                    list.get(position).setChecked(true);
                }
                mAdapter.notifyDataSetChanged();

            }
        });

        // 菜单点击监听。
        mRecyclerView.setOnItemMenuClickListener(menuClickListener);
        // The adapter is attached last, after the menu creator and both listeners are set.
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request 101 is handled, and the result code is not examined. A non-null Intent
            // is enough to add a row.
            case 101:
                if (data != null) {
                    String info = data.getStringExtra("info");
                    // Added rows get no setId call, unlike the presets with ids 1 to 4, and they
                    // start unchecked.
                    StoreCheckEntity storeEntity = new StoreCheckEntity();
                    storeEntity.setStoreName(info);
                    storeEntity.setChecked(false);
                    list.add(storeEntity);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
