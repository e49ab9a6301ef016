/*
 * Keeps pairs of name and data strings in the replacement table of the database the helper opens.
 * Each method opens the database, does one insert, delete or full query, and closes it before
 * returning, so no connection is held between calls.
 */
package com.dorvotro.drive_dna.libDriveBh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 *补发驾驶行为库数据的数据库操作
 */
public class Replacement {
	private ReplacementSQLiteOpenHelper helper;

	public Replacement(Context context) {
		helper = new ReplacementSQLiteOpenHelper(context);

	}

	/**
	 * 添加补发驾驶行为库数据到数据库
	 * @param name 补发驾驶行为库数据的名字
	 * @param data 数据
	 */
	public void add(String name, String data) {
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("replacementdata", data);

		database.insert("replacement", null, values);
		LibDBLogPrint.printLogToFile("存入补发数据成功"+data);
		database.close();

	}

	/**
	 * 删除数据库中补发驾驶行为库数据 根据data删除数据
	 */

	public int delete(String data) {
		SQLiteDatabase database = helper.getWritableDatabase();

		// Removes every row whose data equals the argument exactly and returns how many were
		// removed, 0 when nothing matched.
		int num = database.delete("replacement", "replacementdata=?",
				new String[] { data });

		database.close();
		LibDBLogPrint.printLogToFile("删除补发数据成功"+data);
		return num;
	}


	/**
	 * 查找所有数据库数据  返回的是ReplacementData集合
	 */

	public List<ReplacementData> findAll(){
		SQLiteDatabase database = helper.getReadableDatabase();
		// No filter or sort order is given, so rows come back in whatever order SQLite returns
		// them.
		Cursor cursor = database.query("replacement", new String[]{"name","replacementdata"}, null, null, null, null, null);
		ReplacementData replacementData = null;
		List<ReplacementData> replacementDataList;
		replacementDataList = new ArrayList<ReplacementData>();

		// An empty table yields an empty list, never null.
		while (cursor.moveToNext()){
			String name = cursor.getString(0);
			String data = cursor.getString(1);
			replacementData = new ReplacementData(name,data);
			replacementDataList.add(replacementData);
		}
		cursor.close();
		database.close();
		return replacementDataList;
	}


}
