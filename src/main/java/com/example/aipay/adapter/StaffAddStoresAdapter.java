package com.example.aipay.adapter;

import android.content.Context;

import com.example.aipay.entity.StoreCheckEntity;

import java.util.List;

/**
 * Store list of the staff form: name, address and the single checked store.
 */
public class StaffAddStoresAdapter extends CouponStoreAdapter {

    public StaffAddStoresAdapter(Context context, List<StoreCheckEntity> list) {
        super(context, list);
    }
}
