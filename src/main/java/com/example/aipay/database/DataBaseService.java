/*
 * Wraps DBOpenHelper with insert and read-all operations for the store, staff and coupon tables.
 * Every method opens its own database handle, runs its statement and closes the handle before
 * returning, so no connection is kept between calls. Inserts bind entity getters to ? placeholders
 * in column-list order. Reads walk a cursor row by row and rebuild a Store, a Coupon or, for
 * staff, a key-value map. The autoincrement id column is never read back; callers see only the ids
 * stored in store_id and staff_id.
 */
package com.example.aipay.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.aipay.database.coupon.Coupon;
import com.example.aipay.database.staff.Staff;
import com.example.aipay.database.store.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBaseService {
    //声明数据库帮助类
    private DBOpenHelper mDBOpenHelper;
    //构造函数，初始化时运行
    public DataBaseService(Context context) {
        // Building the helper does not open the file; the database is created on the first
        // getWritableDatabase or getReadableDatabase call.
        mDBOpenHelper = new DBOpenHelper(context);
    }
    //插入操作
    public void add (Store store,byte[] bytes){
        //打开可读写数据库
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        // The picture comes from the separate bytes argument, not from the Store, and
        // store.getId() fills store_id rather than the autoincrement id. The Object array must
        // follow the fourteen listed columns in order.
        db.execSQL("insert into store(name,simple_name,headimg,phone,qrcode,detail_address,province," +
                        "city,detailed,storeNumber,interior,door,state,store_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                //将传进来的参数插入
                new Object[]{store.getStoreName(),store.getSimpleName(),bytes,store.getPhone(),store.getQrCode(),store.getDetailAddress(),store.getProvince(),
                store.getCity(),store.getDetailed(),store.getStoreNumber(),store.getInterior(),store.getDoor(),store.getState(),store.getId()});
        //关闭数据库
        db.close();

    }

    /**
     * 查询全部方法返回values集合，通过遍历集合得到每一个数据中的数据
     */
    public List<Store> selectStoreAll(){
        // An empty table gives an empty list. With no order by, rows arrive in whatever order
        // SQLite scans them.
        List<Store> storeList = new ArrayList<>();
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        //查询全部数据命令
        Cursor cursor = db.rawQuery("select * from store", null);
        //cursor.Getxxx（）方法得到指定类型数据的值
        //cursor.moveToNext（）指向下一个数据
        while (cursor.moveToNext()){
            //将数据库中的字段值传给字符串变量
            String storeName = cursor.getString(cursor.getColumnIndex("name"));
            String simpleName = cursor.getString(cursor.getColumnIndex("simple_name"));
            //将存储的Byte类型数据取出转化成图片，然后显示出来
            byte[] headImgs = cursor.getBlob(cursor.getColumnIndex("headimg"));
            // decodeByteArray returns null when the bytes are not a decodable image, so the Store
            // may receive a null Bitmap.
            Bitmap headImg = BitmapFactory.decodeByteArray(headImgs,0,headImgs.length);
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String qrCode = cursor.getString(cursor.getColumnIndex("qrcode"));
            String detailAddress = cursor.getString(cursor.getColumnIndex("detail_address"));
            String province = cursor.getString(cursor.getColumnIndex("province"));
            String city = cursor.getString(cursor.getColumnIndex("city"));
            String detailed = cursor.getString(cursor.getColumnIndex("detailed"));
            String storeNumber = cursor.getString(cursor.getColumnIndex("storeNumber"));
            String interior = cursor.getString(cursor.getColumnIndex("interior"));
            String door = cursor.getString(cursor.getColumnIndex("door"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            // The store_id column, not the row's id, becomes the Store's id, matching what add
            // wrote from store.getId().
            int storeId = cursor.getInt(cursor.getColumnIndex("store_id"));
            Store store = new Store(storeId,storeName,simpleName,headImg,phone,qrCode,detailAddress,province,city,detailed,storeNumber,
                    interior,door, state);
            //将store中的数据添加到列表中
            storeList.add(store);
        }
        cursor.close();
        db.close();
        return storeList;
    }

    /**
     * 插入员工信息
     * @param staff 员工信息
     */
    public void add (Staff staff){
        //打开可读写数据库
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        // Binds the eight Staff values in column-list order; a mismatch would put values into the
        // wrong columns without any error.
        db.execSQL("insert into staff(name,role_name,phone,account,store_name,state,store_id,staff_id) values(?,?,?,?,?,?,?,?)",
                //将传进来的参数插入
                new Object[]{staff.getName(),staff.getRoleName(),staff.getPhone(),staff.getAccount(),staff.getStoreName(),
                staff.getState(),staff.getStoreId(),staff.getStaffId()});
        //关闭数据库
        db.close();
    }

    /**
     * Returns one HashMap per staff row instead of Staff objects, keyed id, account, phone, state,
     * userName, roleName, storeName and storeId. The id key carries staff_id, not the
     * autoincrement id. An empty table gives an empty list.
     */
    public List<Map<String,Object>> selectStaffAll(){
        List<Map<String,Object>> staffMapList = new ArrayList<>();
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        //查询全部数据命令
        Cursor cursor = db.rawQuery("select * from staff", null);
        //cursor.Getxxx（）方法得到指定类型数据的值
        //cursor.moveToNext（）指向下一个数据
        while (cursor.moveToNext()){
            //将数据库中的字段值传给字符串变量
            String userName = cursor.getString(cursor.getColumnIndex("name"));
            String roleName = cursor.getString(cursor.getColumnIndex("role_name"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String account = cursor.getString(cursor.getColumnIndex("account"));
            String storeName = cursor.getString(cursor.getColumnIndex("store_name"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            int storeId = cursor.getInt(cursor.getColumnIndex("store_id"));
            int staffId = cursor.getInt(cursor.getColumnIndex("staff_id"));

            Map<String,Object> staffMap = new HashMap<>();
            staffMap.put("id",staffId);
            staffMap.put("account",account);
            staffMap.put("phone",phone);
            staffMap.put("state",state);
            staffMap.put("userName",userName);
            staffMap.put("roleName",roleName);
            staffMap.put("storeName",storeName);
            staffMap.put("storeId",storeId);
            staffMapList.add(staffMap);
        }
        cursor.close();
        db.close();
        return staffMapList;

    }
    /**
     * 删除员工表中的全部数据
     */
    public void staffDeleteAll(){
        // Removes every row but keeps the table. Because the id column is AUTOINCREMENT, later
        // inserts continue from the previous highest id.
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        db.execSQL("delete from staff");
        db.close();
    }
    //新增卡券操作
    public void couponAdd (Coupon coupon){
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        // Ten values in column-list order; isChecked and writeOffNum have no column and are not
        // stored.
        db.execSQL("insert into coupon(card_id,name,money,term,time,apply_store,draw_num,get_limit,quantity,description) values(?,?,?,?,?,?,?,?,?,?)",
                new Object[]{coupon.getCardId(),coupon.getName(),coupon.getMoney(),coupon.getTerm(),
                        coupon.getTime(),coupon.getApplyStore(),coupon.getDrawNum(),coupon.getGetLimit(),coupon.getQuantity(),coupon.getDescription()});
        db.close();
    }

    /**
     * 按id倒序查询卡券表的全部数据
     * @return 卡券列表
     */
    public List<Coupon> selectCouponAll(){
        List<Coupon> couponList = new ArrayList<>();
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        // Descending autoincrement id puts the most recently inserted coupon first; rows with ids
        // 1, 2 and 3 come back as 3, 2, 1.
        Cursor cursor = db.rawQuery("select * from coupon order by id desc", null);
        while (cursor.moveToNext()){
            String cardId = cursor.getString(cursor.getColumnIndex("card_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String money = cursor.getString(cursor.getColumnIndex("money"));
            String term = cursor.getString(cursor.getColumnIndex("term"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String applyStore = cursor.getString(cursor.getColumnIndex("apply_store"));
            int drawNum = cursor.getInt(cursor.getColumnIndex("draw_num"));
            int getLimit = cursor.getInt(cursor.getColumnIndex("get_limit"));
            int quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            Coupon coupon;
            //核销张数未存储，固定为0
            coupon = new Coupon(cardId,name,money,term,time,applyStore,drawNum,0,quantity,getLimit,description);
            couponList.add(coupon);
        }
        cursor.close();
        db.close();
        return couponList;
    }



}
