/*
 * Stores and reads coupons in the coupon table of the database opened by the helper passed to the
 * constructor. add writes one entity as a row. selectAll turns every row back into entities in the
 * order the cursor returns them. The entity's time, limit and explain values travel through the
 * columns times, limits and explains.
 */
package com.example.aipay.page.coupon.coupondao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.aipay.page.coupon.database.CouponDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CouponDao {
    private final CouponDBOpenHelper mDBOpenHelper;

    public CouponDao(CouponDBOpenHelper dbOpenHelper) {
        mDBOpenHelper = dbOpenHelper;
    }

    /**
     * Opens a writable handle, inserts one row whose id the table assigns, then closes the handle.
     * The seven getters feed the seven placeholders in the same order as the column list.
     */
    public void add(CouponEntity couponEntity) {

        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();

        String name = couponEntity.getName();
        String money = couponEntity.getMoney();
        String term = couponEntity.getTerm();
        String time = couponEntity.getTime();
        String store = couponEntity.getStore();
        String limit = couponEntity.getLimit();
        String explain = couponEntity.getExplain();

        // values are bound as arguments so quotes in user text cannot break the statement
        db.execSQL("insert into coupon(name,money,term,times,store,limits,explains) " +
                "values(?,?,?,?,?,?,?)",
                new Object[]{name, money, term, time, store, limit, explain});

        db.close();

    }

    /**
     * Returns an empty list when the table has no rows. Columns are looked up by name, so the
     * column order of select * does not matter.
     */
    public List<CouponEntity> selectAll() {
        List<CouponEntity> list = new ArrayList<>();

        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from coupon", null);

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String money = cursor.getString(cursor.getColumnIndex("money"));
            String term = cursor.getString(cursor.getColumnIndex("term"));
            String times = cursor.getString(cursor.getColumnIndex("times"));
            String store = cursor.getString(cursor.getColumnIndex("store"));
            String limits = cursor.getString(cursor.getColumnIndex("limits"));
            String explains = cursor.getString(cursor.getColumnIndex("explains"));

            CouponEntity couponEntity = new CouponEntity(id, name, money ,term ,times, store, limits,explains );

            list.add(couponEntity);
        }

        cursor.close();

        return list;
    }


}
