/*
 * Defines the SQLite schema for a table of order records keyed by an autoincrementing id, with the
 * order id, creation time, count, package names and code held as text and the two status flags as
 * integers. OrderDataDbHelper builds all its SQL from these column constants. onUpgrade discards
 * the table, so raising DATABASE_VERSION erases stored orders.
 */
package com.solvonex.dualparallel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDataDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "multorders.db";
	private static final int DATABASE_VERSION = 2;
	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "multorders_table";

	// 主键
	public static final String ID = "id";
	// orderId
	public static final String ORDER_ID = "orderId";
	// createTime
	public static final String CREATE_TIME = "createTime";
	public static final String ORDER_NUM = "order_num";
	// 包名
	public static final String PACKAGENAME = "packagename";
	// 制作包名
	public static final String MK_PACKAGENAME = "mkPackagename";

	// makeStatus
	public static final String MAKE_STATUS = "makeStatus";
	// orderStatus
	public static final String ORDER_STATUS = "orderStatus";
	
	
	public static final String F_CODE = "fcode";

	public OrderDataDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE " + TABLE_NAME + " ");
		sb.append("(");
		// The id is assigned by SQLite; the helper never writes it and matches rows by orderId
		// instead.
		sb.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(ORDER_ID + " VARCHAR, ");
		sb.append(CREATE_TIME + " VARCHAR, ");
		sb.append(ORDER_NUM + " VARCHAR, ");
		sb.append(PACKAGENAME + " VARCHAR, ");
		sb.append(MK_PACKAGENAME + " VARCHAR, ");
		sb.append(F_CODE + " VARCHAR, ");
//		0 : 未做; 1:已做
		sb.append(MAKE_STATUS + " INTEGER, ");
//		0 : 没成功; 1:成功
		sb.append(ORDER_STATUS + " INTEGER");
		sb.append("); ");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration: every stored order is lost before onCreate builds the empty table.
		db.execSQL("drop table if exists " + TABLE_NAME);
		onCreate(db);
	}
}
