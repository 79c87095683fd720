/*
 * Opens the app's SQLite database through SQLiteOpenHelper. When the database is first created, it
 * defines a clock table of text columns for schedule and dosage data. The constructor always
 * passes a null cursor factory and version 1 to the parent, whatever arguments it receives.
 */
package com.renmevio.healthmanagement.activity.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

	public SQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, 1);
	}

	private SQLiteDatabase dbW;
	private SQLiteDatabase dbR;


	@Override
	public void onCreate(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master where type='clock'", null);
		// The break makes this loop run at most once, so the table is created only when the
		// query's cursor has no rows; "if not exists" stops a repeat run from failing.
		while (!cursor.moveToNext()) {
			db.execSQL(
					"create table if not exists clock(_id integer primary key autoincrement,cloceday text not null," +
							"time text not null,day text not null,open text not null,name text," +
							"liaocheng text,cishu text,jiliang text,jiliangdanwei text)");
			break;
		}
		cursor.close();

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}
}
