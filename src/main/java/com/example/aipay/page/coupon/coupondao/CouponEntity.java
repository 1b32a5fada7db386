package com.example.aipay.page.coupon.coupondao;

import com.example.aipay.database.coupon.Coupon;

/**
 * A Coupon read from or written to CouponDao's table: store is the applied store, explain the
 * description, limit the text of the limits column.
 */
public class CouponEntity extends Coupon {
    private String limit;

    public CouponEntity(int id, String name, String money, String term, String times, String store, String limits, String explains) {
        super(null, name, money, term, times, store, null, null, null, null, explains);
        this.limit = limits;
    }

    public String getStore() {
        return getApplyStore();
    }

    public String getLimit() {
        return limit;
    }

    public String getExplain() {
        return getDescription();
    }
}
