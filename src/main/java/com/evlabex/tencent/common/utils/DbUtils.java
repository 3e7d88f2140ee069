package com.evlabex.tencent.common.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Thin SQLite helpers. Values always go through ContentValues or bound arguments.
 */
public class DbUtils {

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    public static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Row id of the new row, or -1 on failure.
     */
    public static int insert(SQLiteDatabase db, String table, ContentValues values) {
        return (int) db.insert(table, null, values);
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String where, String[] whereArgs) {
        return db.update(table, values, where, whereArgs);
    }

    public static int delete(SQLiteDatabase db, String table, String where, String[] whereArgs) {
        return db.delete(table, where, whereArgs);
    }

    public static int clearTable(SQLiteDatabase db, String table) {
        return db.delete(table, null, null);
    }

    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String where, String[] whereArgs, String orderBy) {
        return db.query(table, columns, where, whereArgs, null, null, orderBy);
    }

    public static Cursor query(SQLiteDatabase db, String table, String where, String orderBy) {
        return db.query(table, null, where, null, null, null, orderBy);
    }

    public static Cursor queryWithArgs(SQLiteDatabase db, String table, String[] columns, String where, String[] whereArgs, String orderBy) {
        return query(db, table, columns, where, whereArgs, orderBy);
    }

    public static Cursor rawQuery(SQLiteDatabase db, String sql) {
        return db.rawQuery(sql, null);
    }

    public static void beginTransaction(SQLiteDatabase db) {
        db.beginTransaction();
    }

    /**
     * Commits the open transaction; does nothing when none is open.
     */
    public static void endTransaction(SQLiteDatabase db) {
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
}
