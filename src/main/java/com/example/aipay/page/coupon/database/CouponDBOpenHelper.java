package com.example.aipay.page.coupon.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CouponDBOpenHelper extends SQLiteOpenHelper {

    private final static String TAG = "CouponDBOpenHelper";

    public CouponDBOpenHelper(Context context) {

        // Opens its own database file "ai_coupon" at schema version 1: DBOpenHelper's file "ai" has
        // a coupon table of other columns. Raising the version makes existing installs run
        // onUpgrade instead of onCreate.
        super(context, "ai_coupon", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "ai database create");

        // 创建数据库表语句
        db.execSQL("create table coupon(id integer primary key autoincrement," +
                "name varchar(20)," +
                "money varchar(20)," +
                "term varchar(20)," +
                "times varchar(20)," +
                "store varchar(20)," +
                "limits varchar(20)," +
                "explains varchar(20))"
        );
    }

    /**
     * Runs only when the version passed to super is higher than the one stored on the device.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
