/*
 * Opens the provider's SQLite database at version 1; onCreate drops any existing table and
 * recreates it from SpContract, and onUpgrade changes nothing, so existing rows survive a version
 * bump.
 */
package com.melvabex.fusionads.multiprocesspreferences.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MultiProcessDbHelper extends SQLiteOpenHelper {
    public MultiProcessDbHelper(Context context) {
        super(context, "mpsp.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(MultiProcessDataProvider.SpContract.dropTableSql);
        db.execSQL(MultiProcessDataProvider.SpContract.createTableSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
