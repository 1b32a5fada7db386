package com.example.aipay.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.aipay.entity.BillMenuStore;

import java.util.List;

/**
 * Store filter of the bill list; the checked store is the one the screen marks in the list
 * (the "bill_menu" preferences are written by the screen itself).
 */
public class BillMenuStoreAdapter extends CouponStoreAdapter {

    public BillMenuStoreAdapter(Context context, List<BillMenuStore> list, SharedPreferences billMenu) {
        super(context, list);
    }
}
