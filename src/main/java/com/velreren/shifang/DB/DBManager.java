/*
 * Stores address records in SQLite through static methods over a DBOpenHelper held by one lazily
 * created instance, so newInstence must run before any other call. The address table holds rows
 * with id, main flag, name, address, tel, origin and type. The commonaddress table holds address
 * strings with a type. Writes open the writable database, run their statements in one transaction
 * and finish through closeDBWithTransaction, which ends the transaction and closes the database.
 * Reads map cursor rows onto Address objects or strings, then close the cursor and database.
 * Exceptions are caught and come back as false, an empty list or a blank Address.
 */
package com.velreren.shifang.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velreren.shifang.Bean.Address;
import com.velreren.shifang.Bean.ComAddress;
import com.velreren.shifang.Utils.QLog;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

    /**
     * Set once by newInstence; every static method reads the helper through it, so a call before
     * newInstence throws inside its try and fails quietly.
     */
    private static DBManager mDbManager;

    /**
     * Only the first call builds the instance; later calls keep the existing helper and ignore
     * their context.
     */
    public static void newInstence(Context context) {
        if (mDbManager == null)
            mDbManager = new DBManager(context);
    }

    private DBManager(Context context) {
        super();
        mDbOpenHelper = new DBOpenHelper(context);
    }

    private DBOpenHelper mDbOpenHelper;

    /**
     * Runs one statement inside its own transaction, binding objs when given. Example: a failing
     * delete leaves success false, so the result is false even when closing succeeds.
     */
    public static boolean execSQL(String sql, Object[] objs) {
        SQLiteDatabase db = null;
        boolean success = false;
        try {
            db = mDbManager.mDbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            if (objs != null) {
                db.execSQL(sql, objs);
            } else {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            QLog.Log_I("execSQL error");
        } finally {
            // Returning from finally means the result is both "statement ran" and "database closed
            // cleanly", and any exception is already absorbed at this point.
            return closeDBWithTransaction(db) && success;
        }
    }

    /**
     * Closes without touching transactions; gives false only when close itself throws, and true
     * for a null database.
     */
    private static boolean closeDB(SQLiteDatabase db) {
        try {
            if (db != null)
                db.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * endTransaction must come before close. It commits only if setTransactionSuccessful was
     * reached and otherwise rolls back. A null database, when opening failed, counts as success
     * here.
     */
    private static boolean closeDBWithTransaction(SQLiteDatabase db) {
        try {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

	/*
     * ************************************************数据库操作************************ ****
	 */
    public static boolean replaceAddress(List<Address> addresslist) {
        // Writes all rows in one transaction, so a failure on any row rolls back the rows before
        // it and returns false. An empty list commits nothing and returns true; a null list throws
        // and returns false.
        SQLiteDatabase db = null;
        // SQLite REPLACE inserts, first deleting any existing row that would break a uniqueness
        // constraint, so the same call both adds and updates.
        String sql = "replace into address(id,main,name,address,tel,origin,type) values(?,?,?,?,?,?,?)";
        try {
            db = mDbManager.mDbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < addresslist.size(); i++) {
                db.execSQL(
                        sql,
                        new Object[]{addresslist.get(i).getId(),
                                addresslist.get(i).getMain(), addresslist.get(i).getName(),
                                addresslist.get(i).getAddress(), addresslist.get(i).getTel(),
                                addresslist.get(i).getOrigin(), addresslist.get(i).getType()});
            }
            // Reached only after every row was written; skipping it makes endTransaction roll
            // everything back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            closeDBWithTransaction(db);
            return false;
        } catch (Throwable e) {
            closeDBWithTransaction(db);
            return false;
        }
        return closeDBWithTransaction(db);
    }

    public static boolean deleteAddress(String id) {
        String sql = "delete from address where id=?";
        Object[] objs = new Object[]{id};
        return execSQL(sql, objs);
    }

    /**
     * Any type other than 0 deletes the type=1 rows, e.g. type 2 clears type 1.
     */
    public static boolean deleteAddress(int type) {
        String sql;
        if (type == 0) {
            sql = "delete from address where type=0";
        } else {
            sql = "delete from address where type=1";
        }

        return execSQL(sql, null);
    }

    /**
     * Returns every address of the given type, with default rows moved to the front. An empty list
     * means either no rows or an error.
     */
    public static List<Address> getAddress(int type) {
        List<Address> list = new ArrayList<Address>();
        String sql = "select * from address where type=?";
        Cursor cursor;
        SQLiteDatabase db;
        try {
            db = mDbManager.mDbOpenHelper.getWritableDatabase();
            cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
            while (cursor.moveToNext()) {
                Address address = new Address();
                address.setId(cursor.getString(cursor.getColumnIndex("id")));
                address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                address.setMain(cursor.getInt(cursor.getColumnIndex("main")));
                address.setName(cursor.getString(cursor.getColumnIndex("name")));
                address.setOrigin(
                        cursor.getString(cursor.getColumnIndex("origin")));
                address.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                address.setType(cursor.getInt(cursor.getColumnIndex("type")));
                // Main rows go to index 0 and others are appended. Example: rows A (main 0), B
                // (main 1), C (main 0) give [B, A, C]. With two main rows, the later one read ends
                // up first.
                if (cursor.getInt(cursor.getColumnIndex("main")) == 1) {
                    list.add(0, address);
                } else {
                    list.add(address);
                }
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The id is trimmed before matching. Only the first matching row is read. With no match, or a
     * null id, a blank Address comes back, not null.
     */
    public static Address getAddress(String id) {
        Address address = new Address();
        String sql = "select * from address where id=?";
        Cursor cursor;
        SQLiteDatabase db;
        try {
            db = mDbManager.mDbOpenHelper.getWritableDatabase();
            cursor = db.rawQuery(sql, new String[]{id.trim()});
            if (cursor.moveToNext()) {
                address.setId(cursor.getString(cursor.getColumnIndex("id")));
                address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                address.setMain(cursor.getInt(cursor.getColumnIndex("main")));
                address.setName(cursor.getString(cursor.getColumnIndex("name")));
                address.setOrigin(
                        cursor.getString(cursor.getColumnIndex("origin")));
                address.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                address.setType(cursor.getInt(cursor.getColumnIndex("type")));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Returns the first main=1 row of the type, or a blank Address when none exists, so callers
     * must check its fields rather than test for null.
     */
    public static Address getDefaultAddress(int type) {
        Address address = new Address();
        String sql = "select * from address where main=1 and type=?";
        Cursor cursor;
        SQLiteDatabase db;
        try {
            db = mDbManager.mDbOpenHelper.getWritableDatabase();
            cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
            if (cursor.moveToNext()) {
                address.setId(cursor.getString(cursor.getColumnIndex("id")));
                address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                address.setMain(cursor.getInt(cursor.getColumnIndex("main")));
                address.setName(cursor.getString(cursor.getColumnIndex("name")));
                address.setOrigin(
                        cursor.getString(cursor.getColumnIndex("origin")));
                address.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                address.setType(cursor.getInt(cursor.getColumnIndex("type")));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Same one-transaction pattern as replaceAddress: any failing row rolls back the whole batch
     * and returns false.
     */
    public static boolean saveComAddress(List<ComAddress> addlist) {
        SQLiteDatabase db = null;
        String sql = "replace into commonaddress(address,type) values(?,?)";
        try {
            db = mDbManager.mDbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < addlist.size(); i++) {
                db.execSQL(
                        sql,
                        new Object[]{addlist.get(i).getAddress(),
                                addlist.get(i).getType()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            closeDBWithTransaction(db);
            return false;
        } catch (Throwable e) {
            closeDBWithTransaction(db);
            return false;
        }
        return closeDBWithTransaction(db);
    }

    public static boolean deleteComAddress() {
        String sql = "delete from commonaddress";
        return execSQL(sql, null);
    }

    /**
     * Returns address strings of the given type that contain the search text anywhere. The int
     * type is concatenated into the SQL; only the text is bound.
     */
    public static List<String> getComAddress(String address, int type) {
        List<String> list = new ArrayList<String>();
        String sql = "select * from commonaddress where type="
                + type + " and address like ?";
        Cursor cursor;
        SQLiteDatabase db;
        try {
            db = mDbManager.mDbOpenHelper.getWritableDatabase();
            // Wrapping in % makes LIKE match a substring, e.g. "路" becomes "%路%". A null address
            // becomes "%null%".
            cursor = db.rawQuery(sql, new String[]{"%" + address + "%"});

            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("address")));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
