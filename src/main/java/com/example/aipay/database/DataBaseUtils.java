/*
 * Reports whether a named table exists in an open database and holds at least one row. It scans
 * sqlite_master for a table whose name equals tabName exactly, case included, then counts that
 * table's rows. A missing table or an empty one both give false.
 */
package com.example.aipay.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseUtils {
    /**
     * 查询表中是否有数据
     * @return true有数据
     */
    public static boolean HaveData(SQLiteDatabase db,String tabName){
        boolean haveTable = false;
        String sql = "select name from sqlite_master where type='table' ";
        Cursor cursor=db.rawQuery(sql, null);
        while (cursor.moveToNext()){
            String name = cursor.getString(0);
            if (name.equals(tabName)){
                haveTable=true;
                break;
            }
        }
        cursor.close();
        if(haveTable){
            Cursor dataCursor = db.query(tabName, null, null, null, null, null, null);
            if (dataCursor.getCount()>0){
                dataCursor.close();
                return true;
            }else{
                dataCursor.close();
                return false;
            }
        }else {
            return false;
        }

    }


}
