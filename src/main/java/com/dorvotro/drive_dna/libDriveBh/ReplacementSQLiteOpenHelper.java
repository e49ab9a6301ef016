/*
 * Opens the Replacement_db database at version 1 and, when it is first created, builds the
 * replacement table that Replacement reads and writes.
 */
package com.dorvotro.drive_dna.libDriveBh;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReplacementSQLiteOpenHelper extends SQLiteOpenHelper {


    public ReplacementSQLiteOpenHelper(Context context) {
        super(context, "Replacement_db", null,1);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce varchar lengths, so longer strings are stored whole.
        String sql = "create table replacement(name varchar(5),replacementdata varchar(10))";
        db.execSQL(sql);
        LibDBLogPrint.printLogToFile("建表成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
