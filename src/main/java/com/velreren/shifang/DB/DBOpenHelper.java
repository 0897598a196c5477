/*
 * Creates the local SQLite schema: an address table whose columns mirror Address's fields with id
 * as key, and a commonaddress table.
 */
package com.velreren.shifang.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velreren.shifang.Constant.QConstant;

/**
 * Des:数据库(地址缓存、常用地址)
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context) {
        super(context, QConstant.DATABASE_NAME, null, QConstant.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists address(id varchar primary key,main integer,name varchar,"
                + "address varchar,tel varchar,origin varchar,type integer)");
        // The composite key rejects a second row with the same address and type. The same text may
        // still appear once per type.
        db.execSQL("create table if not exists commonaddress(address varchar,type integer,primary key(address,type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
