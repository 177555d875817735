/*
 * Records orders in the table from OrderDataDB and moves them from open to done.
 * addUnCompleteOrder inserts a row with both status flags 0 for a given made-package name;
 * completeOneOrder later finds the first such open row for that name and sets both flags to 1.
 * Each static helper opens its own instance and closes it when done, while instance methods share
 * one writable connection and are synchronized on that instance only.
 */
package com.solvonex.dualparallel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvonex.dualparallel.bean.OrderBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderDataDbHelper {

	private final SQLiteDatabase db;

	public   OrderDataDbHelper(Context ctx) {
		OrderDataDB helper = new OrderDataDB(ctx);
		db = helper.getWritableDatabase();
	}


	public     static void   addUnCompleteOrder(Context ctx,String orderId,String mkPackageName) {
		OrderDataDbHelper orderDataDbHelper=new OrderDataDbHelper(ctx);
		OrderBean orderBean = new OrderBean();
		orderBean.orderNum = "0";
		orderBean.orderId = orderId;
		// type is not among the columns getContentValutByModel writes, so it never reaches the
		// table.
		orderBean.type = 1;
		orderBean.packageName = "";
		orderBean.mkPackageName = mkPackageName;
		// An empty fcode keeps this row out of getFcodeOrder, whose filter is fcode != ''.
		orderBean.fcode = "";

		// The pattern puts a slash after the day, before the space and the time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss");
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(System.currentTimeMillis());

		orderBean.createTime = format.format(cl.getTime()) + "";
		orderBean.makeStatus = 0;
		orderBean.orderStatus = 0;
		orderDataDbHelper.insert(orderBean);
		orderDataDbHelper.closeDB();
	}
	public     static boolean   completeOneOrder(Context ctx,String mkPackageName) {
		OrderDataDbHelper orderDataDbHelper=new OrderDataDbHelper(ctx);
		 // Returns null when no row has orderStatus 0 for this name, in which case nothing is
		 // updated.
		 OrderBean curOrderBean = orderDataDbHelper.getUnCompleteOrder(mkPackageName);
		if (curOrderBean == null) {
			return false;
		}
		curOrderBean.orderStatus=1;
		curOrderBean.makeStatus=1;
		// update matches by orderId, so every row sharing that orderId receives the completed
		// flags.
		orderDataDbHelper.update(curOrderBean);
		orderDataDbHelper.closeDB();
		return true;
	}
	public synchronized long insert(OrderBean model) {
		ContentValues values = getContentValutByModel(model);
		return db.insert(OrderDataDB.TABLE_NAME, null, values);
	}

	public synchronized  OrderBean  getUnCompleteOrder(String mkPackageName) {
		// When several open orders exist for the name, only the first row the query returns is
		// used.
		Cursor cursor = db.query(OrderDataDB.TABLE_NAME, null, OrderDataDB.ORDER_STATUS + "=? and "+ OrderDataDB.MK_PACKAGENAME + "=?",
				new String[] {"0",mkPackageName}, null,
				null, null);
		if (cursor != null && cursor.moveToNext()) {
			return cursorToModel(cursor);
		}
		return null;
	}



	public synchronized  OrderBean  getFcodeOrder() {
		// Rows whose fcode is NULL never match, because NULL != '' is not true in SQL.
		Cursor cursor = db.query(OrderDataDB.TABLE_NAME, null, OrderDataDB.ORDER_STATUS + "=? and "+OrderDataDB.F_CODE + "!=?",
				new String[] {"0",""}, null,
				null, null);
		if (cursor != null && cursor.moveToNext()) {
			return cursorToModel(cursor);
		}
		return null;
	}



	public synchronized List<OrderBean> findAllOrders() {
		List<OrderBean> orderBeans = new ArrayList<OrderBean>();
		// Null selection means all rows; the empty argument array supplies nothing to bind.
		Cursor cursor = db.query(OrderDataDB.TABLE_NAME, null, null,
				new String[] {}, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				orderBeans.add(cursorToModel(cursor));
			}
		}
		return orderBeans;
	}



	/**
	 * Rewrites every column from the bean for all rows with the same orderId; the id column is
	 * left untouched.
	 */
	public synchronized void update(OrderBean model) {
		String[] args = { model.orderId + "" };
		ContentValues values = getContentValutByModel(model);
		db.update(OrderDataDB.TABLE_NAME, values, OrderDataDB.ORDER_ID + " = ?", args);
	}

	public synchronized void delete(int orderId) {
		String[] args = { orderId + "" };
		db.delete(OrderDataDB.TABLE_NAME, OrderDataDB.ORDER_ID + " = ?", args);
	}

	/**
	 * Reads the row at the cursor's current position; the caller must have moved it onto a row
	 * first.
	 */
	private synchronized OrderBean cursorToModel(Cursor cursor) {
		OrderBean orderBean = new OrderBean();
		orderBean.createTime = cursor.getString(cursor.getColumnIndex(OrderDataDB.CREATE_TIME));
		orderBean.orderId = cursor.getString(cursor.getColumnIndex(OrderDataDB.ORDER_ID));
		orderBean.orderNum = cursor.getString(cursor.getColumnIndex(OrderDataDB.ORDER_NUM));
		orderBean.packageName = cursor.getString(cursor.getColumnIndex(OrderDataDB.PACKAGENAME));
		orderBean.mkPackageName = cursor.getString(cursor.getColumnIndex(OrderDataDB.MK_PACKAGENAME));
		orderBean.makeStatus = cursor.getInt(cursor.getColumnIndex(OrderDataDB.MAKE_STATUS));
		orderBean.orderStatus = cursor.getInt(cursor.getColumnIndex(OrderDataDB.ORDER_STATUS));
		orderBean.fcode=cursor.getString(cursor.getColumnIndex(OrderDataDB.F_CODE));
		return orderBean;
	}

	private ContentValues getContentValutByModel(OrderBean model) {
		ContentValues values = new ContentValues();
		
		values.put(OrderDataDB.ORDER_ID, model.orderId);
		values.put(OrderDataDB.ORDER_NUM, model.orderNum);
		values.put(OrderDataDB.CREATE_TIME, model.createTime);

		values.put(OrderDataDB.PACKAGENAME, model.packageName);
		values.put(OrderDataDB.MK_PACKAGENAME, model.mkPackageName);
		values.put(OrderDataDB.MAKE_STATUS, model.makeStatus);
		values.put(OrderDataDB.ORDER_STATUS, model.orderStatus);
		values.put(OrderDataDB.F_CODE, model.fcode);
		return values;
	}
	public void closeDB(){
		this.db.close();
	}
}
