/*
 * Stores and reads AppBean records in the table defined by ManagerAppListDB, mapping each bean
 * field to a column by hand in insert, update, find and findByPackageName. The constructor opens
 * one writable connection that every method shares until closeDB closes it. Because the table has
 * no key, insertOrUpdate looks up the package name first and chooses update or insert, which keeps
 * one row per package only when callers go through it; plain insert can add a second row for the
 * same package. Reads copy each row into a new AppBean, so later table changes do not affect
 * returned beans.
 */
package com.solvonex.dualparallel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solvonex.dualparallel.bean.AppBean;

import java.util.ArrayList;
import java.util.List;

public class ManagerAppListDbHelper {

	private Context _ctx ;
	private SQLiteDatabase db;
	private ManagerAppListDB helper;

	public ManagerAppListDbHelper(Context context) {
		 _ctx = context;
		 helper = new ManagerAppListDB(context);
		 // getWritableDatabase may run ManagerAppListDB.onCreate or onUpgrade on first open.
		 db=helper.getWritableDatabase();
	}

	/**
	 * Upsert keyed by package name: a stored row for the same packageName is overwritten in full,
	 * otherwise a new row is added.
	 */
	public void insertOrUpdate(AppBean model) {
		 AppBean existing = findByPackageName(model.packageName);
		if (existing != null) {
			update(model);
		} else {
			insert(model);
		}
	}

	/**
	 * Writes every bean field, including nulls, and returns the new row id, or -1 if SQLite
	 * rejects the insert.
	 */
	public long insert(AppBean model) {
		 ContentValues values = new ContentValues();

			values.put(ManagerAppListDB.PACKAGE_NAME, model.packageName);
			values.put(ManagerAppListDB.APP_NAME, model.appName);
			values.put(ManagerAppListDB.INSTALL_TIME, model.installed_time);
			values.put(ManagerAppListDB.VERSION_CODE, model.versionCode);
			values.put(ManagerAppListDB.IS_INSTALLED, model.isInstalled);
			values.put(ManagerAppListDB.IS_UPGRADE, model.isUpgrade);
			values.put(ManagerAppListDB.APP_SIZE, model.appSize);
			values.put(ManagerAppListDB.FILEPATH, model.filePath);
			values.put(ManagerAppListDB.ORIGENAL_PK_NAME, model.origenal_pkName);
		return db.insert(ManagerAppListDB.TABLE_NAME, null, values);
	}

	/**
	 * Deletes every row whose package_name equals the given value.
	 */
	public void delete(String packageName) {
		String[] args = { packageName };
		db.delete(ManagerAppListDB.TABLE_NAME, ManagerAppListDB.PACKAGE_NAME
				+ " = ?", args);
	}

	/**
	 * Rewrites all columns of every row whose package_name matches the bean's, so fields left null
	 * in the bean become null in the table; no row changes if none matches.
	 */
	public void update(AppBean model) {
		String[] args = { model.packageName };
		 ContentValues values = new ContentValues();
			values.put(ManagerAppListDB.PACKAGE_NAME, model.packageName);
			values.put(ManagerAppListDB.APP_NAME, model.appName);
			values.put(ManagerAppListDB.INSTALL_TIME, model.installed_time);
			values.put(ManagerAppListDB.IS_INSTALLED, model.isInstalled);
			values.put(ManagerAppListDB.VERSION_CODE, model.versionCode);
			values.put(ManagerAppListDB.IS_UPGRADE, model.isUpgrade);
			values.put(ManagerAppListDB.APP_SIZE, model.appSize);
			values.put(ManagerAppListDB.FILEPATH, model.filePath);
			values.put(ManagerAppListDB.ORIGENAL_PK_NAME, model.origenal_pkName);

		db.update(ManagerAppListDB.TABLE_NAME, values,
				ManagerAppListDB.PACKAGE_NAME + " = ?", args);
	}

	/**
	 * 更新安装状态和版本号
	 */
	public void installedUpdate(String packageName, int versionCode, int is_installed) {
		 // Only is_installed and version_code are written; the other columns of the matching rows
		 // keep their values.
		 ContentValues values = new ContentValues();
		values.put(ManagerAppListDB.IS_INSTALLED, is_installed);
		values.put(ManagerAppListDB.VERSION_CODE, versionCode);

 		db.update(ManagerAppListDB.TABLE_NAME, values, ManagerAppListDB.PACKAGE_NAME + "=?", new String[] { packageName });
	}


	/**
	 * 获取全部应用记录
	 *
	 * @return
	 */
	public List<AppBean> find() {
		 // With no selection this reads all rows; each row becomes one AppBean through
		 // getColumnIndex lookups by column name.
		 Cursor cursor = db.query(
				 ManagerAppListDB.TABLE_NAME, null, null, null, null, null, null);
		// Returns an empty list when the table is empty and null only if the query yields no
		// cursor.
		List<AppBean> list = null;
		if (cursor != null) {
			list = new ArrayList<AppBean>();
			while (cursor.moveToNext()) {
				AppBean model = new AppBean();

				String package_name = cursor.getString(cursor.getColumnIndex(ManagerAppListDB.PACKAGE_NAME));
				String app_name= cursor.getString(cursor.getColumnIndex(ManagerAppListDB.APP_NAME));
				String installed_time = cursor.getString(cursor.getColumnIndex(ManagerAppListDB.INSTALL_TIME));
				String appSize = cursor.getString(cursor.getColumnIndex(ManagerAppListDB.APP_SIZE));
				String filePath = cursor.getString(cursor.getColumnIndex(ManagerAppListDB.FILEPATH));
				String origenalPkName = cursor.getString(cursor.getColumnIndex(ManagerAppListDB.ORIGENAL_PK_NAME));

				int is_installed = cursor.getInt(cursor.getColumnIndex(ManagerAppListDB.IS_INSTALLED));
				int version_code = cursor.getInt(cursor.getColumnIndex(ManagerAppListDB.VERSION_CODE));
 				int isUpgrade = cursor.getInt(cursor.getColumnIndex(ManagerAppListDB.IS_UPGRADE));

				model.appName=app_name;
				model.origenal_pkName=origenalPkName;


				model.packageName = package_name;
				model.installed_time = installed_time;
				model.appSize=appSize;
				model.filePath=filePath;
				model.isInstalled = is_installed;
				model.versionCode=version_code;
				model.isUpgrade =isUpgrade;
				list.add(model);
			}
			cursor.close();
		}
 		return list;
	}




	public AppBean findByPackageName(String packageName) {
		 // If several rows share the package name, only the first one returned is mapped.
		 Cursor cursor = db.query(ManagerAppListDB.TABLE_NAME, null,  ManagerAppListDB.PACKAGE_NAME
				 	+ "=?", new String[] { packageName }, null, null, null);
		 AppBean model = null ;
		// moveToFirst is false for no match, leaving model null so insertOrUpdate chooses insert.
		if (cursor != null && cursor.moveToFirst()) {
			model = new AppBean();
			String app_name= cursor.getString(cursor.getColumnIndex(ManagerAppListDB.APP_NAME));
			String installed_time = cursor.getString(cursor.getColumnIndex(ManagerAppListDB.INSTALL_TIME));
			String appSize = cursor.getString(cursor.getColumnIndex(ManagerAppListDB.APP_SIZE));
			String filePath = cursor.getString(cursor.getColumnIndex(ManagerAppListDB.FILEPATH));
			String origenalPkName = cursor.getString(cursor.getColumnIndex(ManagerAppListDB.ORIGENAL_PK_NAME));

			int is_installed = cursor.getInt(cursor.getColumnIndex(ManagerAppListDB.IS_INSTALLED));
			int version_code = cursor.getInt(cursor.getColumnIndex(ManagerAppListDB.VERSION_CODE));
			int isUpgrade = cursor.getInt(cursor.getColumnIndex(ManagerAppListDB.IS_UPGRADE));

			model.appName=app_name;
			model.origenal_pkName=origenalPkName;
			// The package name comes from the argument rather than the cursor.
			model.packageName = packageName;
			model.installed_time = installed_time;
			model.appSize=appSize;

			model.isInstalled = is_installed;
			model.versionCode=version_code;
            model.isUpgrade =isUpgrade;
			model.filePath=filePath;

}
		cursor.close();
 		return model;
	}

	/**
	 * 清空所有数据
	 */
	public void clearTableData() {
		// Runs through ExecSQL, so a failure is logged and swallowed rather than thrown to the
		// caller.
		ExecSQL("DELETE FROM " + ManagerAppListDB.TABLE_NAME);
	}



	/* 执行insert、update、delete之类创建表的sql语句 */
	private void ExecSQL(String sql) {
		try {
			db.execSQL(sql);
			Log.i("execSql: ", sql);
		} catch (Exception e) {
			Log.e("ExecSQL Exception", e.getMessage());
			e.printStackTrace();
		}
	}

	/* 执行select等sql语句 */
	private Cursor ExecSQLForCursor(String sql) {
		// Returns the cursor unclosed; the caller owns it and must close it.
		return db.rawQuery(sql, null);
	}

	/**
	 * Closes the connection opened in the constructor; call it last, as every other method uses
	 * that same db.
	 */
	public void closeDB() {
		this.db.close();
	}

}
