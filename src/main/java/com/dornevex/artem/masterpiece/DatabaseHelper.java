/*
 * Opens the levels database bundled as an app asset through SQLiteAssetHelper and returns cursors
 * over puzzle rows and over one puzzle's endpoint rows.
 */
package com.dornevex.artem.masterpiece;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "levels.db";
    private static final int DATABASE_VERSION = 2;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // With a forced upgrade, raising DATABASE_VERSION replaces the device copy with the
        // bundled database rather than running upgrade scripts.
        setForcedUpgrade();
    }

    public Cursor getLevels() {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM PUZZLE;";
        Cursor res = db.rawQuery(query,null);
        // Cursors come back already placed on their first row; callers read from there and are
        // left to close them.
        res.moveToFirst();
        return res;
    }

    public Cursor getLevel(int dbid) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM ENDPOINT WHERE PUZZLEID = "+dbid+";";
        Cursor res = db.rawQuery(query,null);
        res.moveToFirst();
        return res;
    }
}
