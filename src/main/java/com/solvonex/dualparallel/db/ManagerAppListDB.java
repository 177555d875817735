/*
 * Defines the SQLite schema for a single table of app records, one row per package, with all
 * columns nullable and no primary key. ManagerAppListDbHelper builds its queries from these
 * column-name constants, so a renamed constant changes the SQL on both sides. Raising
 * DATABASE_VERSION triggers onUpgrade, which discards every stored row.
 */
package com.solvonex.dualparallel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ManagerAppListDB extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "MANAGERAPPLIST.db";
	public static final int DATABASE_VERSION = 2;
	public static final String TABLE_NAME = "managerapplist_table";
	public static final String PACKAGE_NAME = "package_name";
	// 原安装包名
	public static final String ORIGENAL_PK_NAME="origenal_pk_name";

	public static final String APP_NAME = "app_name";

	public static final String INSTALL_TIME = "install_time";
	public static final String IS_INSTALLED = "is_installed";
	/**
	 * The Java name and the stored column name differ; SQL sees only "is_inhome".
	 */
	public static final String IS_UPGRADE = "is_inhome";
	public static final String VERSION_CODE = "version_code";
	public static final String APP_SIZE = "app_size";
	public static final String FILEPATH = "filepath";




	public ManagerAppListDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE " + TABLE_NAME + " ");
		sb.append("(");
		sb.append(PACKAGE_NAME + " VARCHAR, ");
		sb.append(ORIGENAL_PK_NAME + " VARCHAR, ");
		sb.append(APP_NAME + " VARCHAR, ");
		sb.append(FILEPATH + " VARCHAR, ");
		sb.append(INSTALL_TIME + " VARCHAR, ");
		sb.append(IS_INSTALLED + " INTEGER, ");
		sb.append(IS_UPGRADE + " INTEGER, ");
		sb.append(VERSION_CODE + " INTEGER, ");
		sb.append(APP_SIZE + " VARCHAR");


		sb.append(");");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops rather than migrates, so any version change loses all records before onCreate
		// recreates the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
