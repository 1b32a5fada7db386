/*
 * Creates the local SQLite database called name at schema version 1, with three tables: store,
 * staff and coupon. SQLiteOpenHelper calls onCreate only when the database file does not yet
 * exist, on first open. DataBaseService reads and writes these tables through this helper.
 */
package com.example.aipay.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//extends表示继承关系
public class DBOpenHelper extends SQLiteOpenHelper {
    //数据库名为ai，版本号为1
    private static final String name ="ai";
    private static final int version = 1;
    public DBOpenHelper(Context context) {
        // Null selects the default cursor factory. Raising version makes the platform call
        // onUpgrade instead of onCreate on devices that already have the file.
        super(context,name,null,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建店铺表、员工表和卡券表，主键id自增
        db.execSQL("create table store" + "(id integer primary key autoincrement,name varchar(20),simple_name varchar(20),headimg BLOB(20),phone varchar(20),qrcode varchar(100),detail_address varchar(100),province varchar(20)," +
                "city varchar(20),detailed varchar(20),storeNumber varchar(20),interior varchar(100),door varchar(20),state integer,store_id integer)");
        db.execSQL("create table staff" + "(id integer primary key autoincrement,name varchar(20),role_name varchar(20),phone varchar(20),account varchar(100),store_name varchar(100),state integer,store_id integer,staff_id integer)");
        db.execSQL("create table coupon" + "(id integer primary key autoincrement,card_id varchar(100),name varchar(20),money varchar(20),term varchar(20)," +
                "time varchar(100),apply_store varchar(100),draw_num integer,get_limit integer,quantity integer,description varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
