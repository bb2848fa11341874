/*
 * Keeps favourite channels in one SQLite table, "favourites", with two text columns: ID and NAME.
 * The table is created the first time the database opens, at schema version 1. Callers can add a
 * row, test for an id, rename by id, delete by id, or read every row through a cursor. Each method
 * gets the writable or readable database itself, so callers do no setup.
 */
package com.brinofen.liveyoutubesubscribercount;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favourite channels: column 0 is the channel id, column 1 its name, rows in the order added.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "favourites";

    public DatabaseHelper(Context context) {
        super(context, "favourites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key or unique constraint, so inserting the same id twice leaves two rows, and
        // updateData and deleteData then act on both.
        db.execSQL("create table " + TABLE_NAME + " (ID TEXT, NAME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean insertytData(String id, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("NAME", name);
        // SQLiteDatabase.insert returns -1 on failure, so true means a row was written.
        return getWritableDatabase().insert(TABLE_NAME, null, contentValues) != -1;
    }

    public boolean checkifexist(String id) {
        // The id is a bound argument, so any characters in it are matched literally.
        Cursor res = getReadableDatabase().rawQuery("select ID from " + TABLE_NAME + " where ID = ?", new String[]{id});
        boolean exists = res.getCount() > 0;
        res.close();
        return exists;
    }

    public void updateData(String id, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("NAME", name);
        getWritableDatabase().update(TABLE_NAME, contentValues, "ID = ?", new String[]{id});
    }

    public Integer deleteData(String id) {
        // Returns the number of rows removed: 0 when no row has that id, as FavouritesTest checks.
        return getWritableDatabase().delete(TABLE_NAME, "ID = ?", new String[]{id});
    }

    public Cursor getAllData() {
        // The caller owns the returned cursor and must close it. Columns come in create order, so
        // index 0 is ID and index 1 is NAME.
        return getReadableDatabase().rawQuery("select * from " + TABLE_NAME, null);
    }
}
