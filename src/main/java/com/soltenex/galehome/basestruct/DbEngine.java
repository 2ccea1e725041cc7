/*
 * Stores the launcher's app list in a local SQLite database with two tables: apptable holds
 * top-level apps and folders, told apart by the isFolder column, and foldertable holds the apps
 * inside folders. Each foldertable row points to its folder through the folder's apptable _ID.
 * Callers construct the engine and must call open() before any other method, because every method
 * works on the shared mSQLiteDb, and close() when done. Writes build ContentValues from an
 * AppInfo, try an insert and fall back to an update by id. Reads rebuild AppInfo objects with a
 * launch Intent and a decoded PNG icon, and load each folder's children from foldertable.
 * beginTran and endTran bracket batches of writes.
 */
package com.soltenex.galehome.basestruct;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.soltenex.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class DbEngine {
	// ======================= 表字段部分
	// ===========================================
	private static final String KEY_FD_APPID = "_appid";
	private static final String KEY_FD_ID = "floder_id";
	private static final String KEY_FD_LAUNCHERNAME = "floder_launchername";
	private static final String KEY_FD_PKGNAME = "floder_pkgname";
	private static final String KEY_FD_APPNAME = "floder_appname";
	private static final String KEY_FD_INSTALLTIME = "floder_installedTime";
	private static final String KEY_FD_PKGSIZE = "floder_pkgsize";
	private static final String KEY_FD_STARTCOUNT = "floder_startcount";
	private static final String KEY_FD_ORDER = "floder_order";
	private static final String KEY_FD_ICON = "floder_icon";
	private static final String KEY_FD_APPSTATUS = "floder_appstatus";

	/**
	 * Columns of apptable. The isFolder column is 1 for a folder row and 0 for an app row.
	 */
	private static final String KEY_APPSTATUS = "appstatus";
	private static final String KEY_ID = "_ID";
	private static final String KEY_ISFOLDER = "isFolder";
	private static final String KEY_LAUNCHERNAME = "launchername";
	private static final String KEY_PKGNAME = "pkgname";
	private static final String KEY_APPNAME = "appname";
	private static final String KEY_INSTALLTIME = "installedTime";
	private static final String KEY_PKGSIZE = "pkgsize";
	private static final String KEY_STARTCOUNT = "startcount";
	private static final String KEY_ORDER = "cust_order";
	private static final String KEY_ICON = "icon";

	/**
	 * This order fixes the cursor indexes used by every read: 0 id, 1 isFolder, 2 launcher class,
	 * 3 package, 4 name, 5 install time, 6 size, 7 start count, 8 order, 9 status, 10 icon.
	 * Reordering it breaks all the getX(n) calls.
	 */
	private static final String[] KEY_COLUMNS = new String[] { KEY_ID,
			KEY_ISFOLDER, KEY_LAUNCHERNAME, KEY_PKGNAME, KEY_APPNAME,
			KEY_INSTALLTIME, KEY_PKGSIZE, KEY_STARTCOUNT, KEY_ORDER,
			KEY_APPSTATUS, KEY_ICON };

	/**
	 * Same index layout as KEY_COLUMNS, except that index 1 holds the owning folder id. The
	 * foldertable reads depend on this order.
	 */
	private static final String[] KEY_FD_COLUMNS = new String[] { KEY_FD_APPID,
			KEY_FD_ID, KEY_FD_LAUNCHERNAME, KEY_FD_PKGNAME, KEY_FD_APPNAME,
			KEY_FD_INSTALLTIME, KEY_FD_PKGSIZE, KEY_FD_STARTCOUNT,
			KEY_FD_ORDER, KEY_FD_APPSTATUS, KEY_FD_ICON };

	// =================================================================
	// 数据库定义部分
	// =================================================================
	// 将表字段作为数据库属性
	private static final String DB_CREATE = "CREATE TABLE apptable ("
			+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_ISFOLDER + " INTEGER ,"
			+ KEY_LAUNCHERNAME + " NVARCHAR(256)," + KEY_PKGNAME
			+ " NVARCHAR(256)," + KEY_APPNAME + " NVARCHAR(256),"
			+ KEY_INSTALLTIME + " INTEGER," +

			KEY_PKGSIZE + " INTEGER," + KEY_STARTCOUNT + " INTEGER," + KEY_ORDER
			+ " INTEGER," + KEY_APPSTATUS + " INTEGER," + KEY_ICON + " BLOB)";

	/**
	 * foldertable mirrors apptable column for column, with a folder id in place of the isFolder
	 * flag.
	 */
	private static final String DB_FD_CREATE = "CREATE TABLE foldertable ("
			+ KEY_FD_APPID + " INTEGER PRIMARY KEY," + KEY_FD_ID
			+ " INTEGER ," + KEY_FD_LAUNCHERNAME + " NVARCHAR(256),"
			+ KEY_FD_PKGNAME + " NVARCHAR(256)," + KEY_FD_APPNAME
			+ " NVARCHAR(256)," + KEY_FD_INSTALLTIME + " INTEGER,"
			+ KEY_FD_PKGSIZE + " INTEGER," + KEY_FD_STARTCOUNT + " INTEGER,"
			+ KEY_FD_ORDER + " INTEGER," + KEY_FD_APPSTATUS + " INTEGER,"
			+ KEY_FD_ICON + " BLOB)";

	// 数据库名称
	private static final String DB_NAME = "applehome.db";
	// 应用信息表名
	private static final String DB_APPTABLE = "apptable";
	// 文件夹信息表名
	private static final String FOLDER_TABLE = "foldertable";
    //数据库版本号
    private static final int DB_VERSION = 11;

    /**
     * Set by open() and shared by every query and write. It stays null until open() is called.
     */
    private SQLiteDatabase mSQLiteDb = null;
    private Context mContext = null;
    private DbHelper mDbHelper = null;

	/**
	 * Only keeps the context. No database is touched until open().
	 */
	public DbEngine(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * getWritableDatabase creates the file or runs the helper's create or upgrade callbacks as
	 * needed. If the version stored in the file still differs from DB_VERSION afterwards, both
	 * tables are dropped and recreated through onUpgrade, which discards all saved entries.
	 */
	public void open() throws SQLException {
        mDbHelper = new DbHelper(mContext);

        mSQLiteDb = mDbHelper.getWritableDatabase();
        if(mSQLiteDb.getVersion() != DB_VERSION) {
            mDbHelper.onUpgrade(mSQLiteDb, mSQLiteDb.getVersion(), DB_VERSION);
        }
    }

    /**
     * Closes the helper's database. mSQLiteDb must not be used again until open() is called.
     */
    public void close() {
        mDbHelper.close();
    }
	
	
	/*************************文件夹应用信息操作**************************************/
	
	/**
	 * 添加应用到数据库中
	 *
	 * @param appInfo
	 * @param updateOrder
	 *            若不需要更新order，设置false
	 * @param isUpdateIcon
	 *            若不需要更新icon，设置false
	 * @return 操作成功与否
	 */
	public boolean addFolderItem(AppInfo appInfo, boolean updateOrder,
			boolean isUpdateIcon) {
		// app_id is never put into the values, so an insert lets SQLite assign a new _appid. The
		// method returns true when the insert succeeds, or when the fallback update changes at
		// least one row.
		ContentValues cv = new ContentValues();

		// 得到文件夹的id
		cv.put(KEY_FD_ID, appInfo.folder_id);
		// 对应 launchername
		cv.put(KEY_FD_LAUNCHERNAME, appInfo.intent.getComponent()
				.getClassName());
		// 对应 pkgname
		cv.put(KEY_FD_PKGNAME, appInfo.intent.getComponent().getPackageName());
		cv.put(KEY_FD_APPNAME, appInfo.name);
		cv.put(KEY_FD_INSTALLTIME, appInfo.installedTime);
		cv.put(KEY_FD_PKGSIZE, appInfo.packageSize);
		cv.put(KEY_FD_STARTCOUNT, appInfo.startCount);
		// When updateOrder is false the order column is left out of the values: an insert leaves
		// it NULL and an update keeps the stored value.
		if (updateOrder)
			cv.put(KEY_FD_ORDER, appInfo.order);
		cv.put(KEY_FD_APPSTATUS, appInfo.appstatus);

		// Only a BitmapDrawable icon is encoded, as lossless PNG. Any other Drawable leaves img
		// null, which writes NULL into the icon column. If compress reports failure, it retries
		// once on a filtered copy of the bitmap at the same size.
		if (isUpdateIcon) {
			byte[] img = null;

			Drawable icon = appInfo.icon;
			if (icon instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				boolean res;
				res = bitmap.compress(CompressFormat.PNG, 100, os);
				if (!res) {
					bitmap = Bitmap.createScaledBitmap(bitmap,
							bitmap.getWidth(), bitmap.getHeight(), true);
					os = new ByteArrayOutputStream();
					bitmap.compress(CompressFormat.PNG, 100, os);
				}
				img = os.toByteArray();
			}
			cv.put(KEY_FD_ICON, img);
		}

		boolean res = true;

		// insert returns -1 when the row could not be added. In that case the same values are
		// applied to the row whose _appid equals appInfo.app_id.
		if (mSQLiteDb.insert(FOLDER_TABLE, null, cv) == -1) {
			int err = mSQLiteDb.update(FOLDER_TABLE, cv, KEY_FD_APPID + " = "
					+ appInfo.app_id, null);
			if (err > 0) {
				LogUtil.i("更新应用" + appInfo.intent.getComponent().getClassName()
						+ " 成功");
				res = true;
			} else {
				LogUtil.e("更新应用" + appInfo.intent.getComponent().getClassName()
						+ "失败");
				res = false;
			}
		}

		return res;
	}

	/**
	 * 添加应用到数据库中
	 *
	 * @param appInfo
	 * @param updateOrder
	 *            若不需要更新order，设置false
	 * @param isUpdateIcon
	 *            若不需要更新icon，设置false
	 * @return 操作成功与否
	 * @throws SQLException
	 */
	public boolean addAppItem(AppInfo appInfo, boolean updateOrder, boolean isUpdateIcon) throws SQLException {
		// Writes a top-level entry. Folder entries take the first branch and also write their
		// children into foldertable, and plain apps take the path after it. SQLException is
		// declared for callers, while insert and update failures are reported through the return
		// value.
		ContentValues cv = new ContentValues();

		// Folder rows have no component, so the literal text "null" fills the launcher and package
		// columns, and the name, counters and icon come from appInfo.
		if (appInfo.isFolder == 1) {
			cv.put(KEY_ISFOLDER, appInfo.isFolder);
			cv.put(KEY_LAUNCHERNAME, "null");
			cv.put(KEY_PKGNAME, "null");
			cv.put(KEY_APPNAME, appInfo.name);
			cv.put(KEY_INSTALLTIME, appInfo.installedTime);
			cv.put(KEY_PKGSIZE, appInfo.packageSize);
			cv.put(KEY_STARTCOUNT, appInfo.startCount);
			if (updateOrder)
				cv.put(KEY_ORDER, appInfo.order);
			cv.put(KEY_APPSTATUS, appInfo.appstatus);

			if (isUpdateIcon) {
				byte[] img = null;

				Drawable icon = appInfo.icon;
				if (icon instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();

					ByteArrayOutputStream os = new ByteArrayOutputStream();
					boolean res;
					res = bitmap.compress(CompressFormat.PNG, 100, os);
					if (!res) {
						bitmap = Bitmap.createScaledBitmap(bitmap,
								bitmap.getWidth(), bitmap.getHeight(), true);
						os = new ByteArrayOutputStream();
						bitmap.compress(CompressFormat.PNG, 100, os);
					}
					img = os.toByteArray();
				}

				cv.put(KEY_ICON, img);
			}

			// If the insert fails but the update by app_id changes a row, the method returns true
			// at once and does not write the children. If the update also changes nothing, it goes
			// on to the child writes.
			if (mSQLiteDb.insert(DB_APPTABLE, null, cv) == -1) {
				int err = mSQLiteDb.update(DB_APPTABLE, cv, KEY_ID + " = "
						+ appInfo.app_id, null);
				if (err > 0) {
					return true;
				} else {
					LogUtil.e("更新应用" + appInfo.name + "失败");
				}
			}

			// 对于文件夹类型需要添加文件应用到 foldertable
			AppInfo tem;
			// The new row's _ID is not taken from insert's return value but read back by
			// installedTime, so for folders installedTime acts as the lookup key. getAppInfo(long)
			// returns the first row whose installedTime matches.
			if (appInfo.isFolder == 1)
				tem = getAppInfo(appInfo.installedTime, false);
			else
				tem = getAppInfo(appInfo.intent.getComponent().getClassName(),
						false);

			if (tem == null)
				LogUtil.e("addAppItem 出错");

			// Both ids become the folder's _ID, which is the value its foldertable rows must carry
			// in floder_id.
			appInfo.app_id = tem.app_id;
			appInfo.folder_id = tem.app_id;

			// Each child is stamped with the folder's id and written with its order and icon. A
			// child whose insert and update both fail only logs an error, and this method still
			// returns true.
			int count = appInfo.appArray.size();
			for (int index = 0; index < count; index++) {
				AppInfo folderItem = appInfo.appArray.get(index);
				folderItem.folder_id = appInfo.folder_id;
				addFolderItem(folderItem, true, true);
			}

			return true;
		}

		// A plain app is stored with isFolder 0, and its launcher class and package come from the
		// intent's component.
		cv.put(KEY_ISFOLDER, 0);
		cv.put(KEY_LAUNCHERNAME, appInfo.intent.getComponent().getClassName());
		cv.put(KEY_PKGNAME, appInfo.intent.getComponent().getPackageName());
		cv.put(KEY_APPNAME, appInfo.name);
		cv.put(KEY_INSTALLTIME, appInfo.installedTime);
		cv.put(KEY_PKGSIZE, appInfo.packageSize);
		cv.put(KEY_STARTCOUNT, appInfo.startCount);
		if (updateOrder)
			cv.put(KEY_ORDER, appInfo.order);
		cv.put(KEY_APPSTATUS, appInfo.appstatus);

		if (isUpdateIcon) {
			byte[] img = null;

			Drawable icon = appInfo.icon;

			if (icon instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				boolean res;
				res = bitmap.compress(CompressFormat.PNG, 100, os);
				if (!res) {
					bitmap = Bitmap.createScaledBitmap(bitmap,
							bitmap.getWidth(), bitmap.getHeight(), true);
					os = new ByteArrayOutputStream();
					bitmap.compress(CompressFormat.PNG, 100, os);
				}
				img = os.toByteArray();
			}
			// 写入bitmap
			cv.put(KEY_ICON, img);
		}

		boolean res = true;

		// Returns true on a fresh insert. When the insert fails, the result depends on whether the
		// update by app_id changed any row.
		if (mSQLiteDb.insert(DB_APPTABLE, null, cv) == -1) {
			int err = mSQLiteDb.update(DB_APPTABLE, cv, KEY_ID + " =  "
					+ appInfo.app_id, null);
			if (err > 0) {
				LogUtil.i("更新应用" + appInfo.intent.getComponent().getClassName()
						+ " 成功");
				res = true;
			} else {
				LogUtil.e("更新应用" + appInfo.intent.getComponent().getClassName()
						+ "失败");
				res = false;
			}
		} else {
			LogUtil.i("添加应用 " + appInfo.intent.getComponent().getClassName()
					+ " 成功");
			res = true;
		}

		return res;
	}

	/**
	 * 从数据库删除某个文件夹应用数据
	 *
	 * @param pkgclassname
	 * @return 是否删除成功
	 */
	public boolean removeFolderItem(String pkgclassname, int folder_id) {

		// Takes an app out of a folder. The foldertable row is read back, written to apptable as a
		// top-level app (getFolderItem marks it isFolder 0, folder id -1), and then removed from
		// foldertable. It returns false only when an SQLException is caught.
		boolean res = true;

		try {

			AppInfo info = getFolderItem(pkgclassname, folder_id);

			addAppItem(info, true, true);

			// The class name is passed as a bound argument, while the folder id is concatenated in
			// as an integer. Only rows of that folder with that class are deleted.
			int err = mSQLiteDb.delete(FOLDER_TABLE, KEY_FD_LAUNCHERNAME
					+ " = ? and " + KEY_FD_ID + " = " + folder_id,
					new String[] { String.valueOf(pkgclassname) });
			LogUtil.i("删除应用条数为 " + err);

		} catch (SQLException ex) {
			LogUtil.e("删除应用抛出异常： " + ex.toString());
			res = false;
		}

		return res;
	}

	
	/*************************应用概况信息操作**************************************/
	
	/**
	 * 从数据库删除某个应用数据
	 *
	 * @param pkgname
	 * @return 是否删除成功
	 */
	public boolean removeAppInfo(String pkgname) {
		// The value is matched against both the launcher class and the package columns. Passing a
		// package name therefore removes every activity of that package, and passing a class name
		// removes just that entry.
		String s = "DELETE FROM " + DB_APPTABLE + " WHERE " + KEY_LAUNCHERNAME
				+ " = '" + pkgname + "' OR " + KEY_PKGNAME + " = '" + pkgname
				+ "'";

		boolean res = true;

		try {
			int err = mSQLiteDb.delete(DB_APPTABLE, KEY_LAUNCHERNAME + " = ? OR "
					+ KEY_PKGNAME + " = ?",
					new String[] { String.valueOf(pkgname), String.valueOf(pkgname) });
			LogUtil.i("删除应用条数为 " + err);

			// Matching rows inside folders are removed as well, so the app disappears from both
			// tables.
			mSQLiteDb.delete(FOLDER_TABLE, KEY_FD_LAUNCHERNAME + " = ? OR "
					+ KEY_FD_PKGNAME + " = ?",
					new String[] { String.valueOf(pkgname), String.valueOf(pkgname) });
		} catch (SQLException ex) {
			LogUtil.e("删除应用抛出异常： " + ex.toString());
			res = false;
		}

		return res;
	}

	/**
	 * 更新应用数据库中的应用启动次数
	 *
	 * @param pkgclassname
	 * @param count
	 * @return 操作成功与否
	 */
	public boolean updateStartCount(String pkgclassname, int count) {
		// Sets the start count on every apptable row with that launcher class. Returns true if at
		// least one row changed, and false when the class is not stored.
		ContentValues cv = new ContentValues();
		cv.put(KEY_STARTCOUNT, count);
		int err = mSQLiteDb.update(DB_APPTABLE, cv, KEY_LAUNCHERNAME + " = ?",
				new String[] { String.valueOf(pkgclassname) });
		if (err > 0)
			return true;
		return false;
	}

	/**
	 * 更新文件夹应用数据库中的应用启动次数
	 *
	 * @param pkgclassname
	 * @param count
	 * @return 操作成功与否
	 */
	public boolean updateStartCount(String pkgclassname, int folder_id, int count) {
		// Same as the two-argument overload, but limited to foldertable rows of the given folder.
		// The class name is written back with the same value it is matched on.
		ContentValues cv = new ContentValues();
		cv.put(KEY_FD_LAUNCHERNAME, pkgclassname);
		cv.put(KEY_FD_STARTCOUNT, count);
		int err = mSQLiteDb.update(FOLDER_TABLE, cv, KEY_FD_LAUNCHERNAME
				+ " = ? and " + KEY_FD_ID + " = " + folder_id,
				new String[] { String.valueOf(pkgclassname) });
		if (err > 0)
			return true;
		return false;
	}

	/**
	 * 更新数据库中的文件夹应用数据
	 *
	 * @param appInfo
	 * @param updateOrder
	 *            若不需要更新order，设置false
	 * @param isUpdateIcon
	 *            若不需要更新icon，设置false
	 * @return 操作成功与否
	 */
	public boolean updateFolderItem(AppInfo appInfo, int folder_id, boolean updateOrder,
			boolean isUpdateIcon) {
		// Unlike addFolderItem, this method never inserts: it only updates the row whose _appid
		// equals appInfo.app_id, and returns false when no such row exists. The floder_id column
		// is not part of the written values, so the row stays in its current folder.
		ContentValues cv = new ContentValues();

		cv.put(KEY_FD_LAUNCHERNAME, appInfo.intent.getComponent()
				.getClassName());
		cv.put(KEY_FD_PKGNAME, appInfo.intent.getComponent().getPackageName());
		cv.put(KEY_FD_APPNAME, appInfo.name);
		cv.put(KEY_FD_INSTALLTIME, appInfo.installedTime);
		cv.put(KEY_FD_PKGSIZE, appInfo.packageSize);
		cv.put(KEY_FD_STARTCOUNT, appInfo.startCount);
		if (updateOrder)
			cv.put(KEY_FD_ORDER, appInfo.order);
		cv.put(KEY_FD_APPSTATUS, appInfo.appstatus);

		if (isUpdateIcon) {
			byte[] img = null;

			Drawable icon = appInfo.icon;

			if (icon instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				boolean res;
				res = bitmap.compress(CompressFormat.PNG, 100, os);
				if (!res) {
					bitmap = Bitmap.createScaledBitmap(bitmap,
							bitmap.getWidth(), bitmap.getHeight(), true);
					os = new ByteArrayOutputStream();
					bitmap.compress(CompressFormat.PNG, 100, os);
				}
				img = os.toByteArray();
			}

			cv.put(KEY_FD_ICON, img);
		}

		boolean res = true;

		int err = mSQLiteDb.update(FOLDER_TABLE, cv, KEY_FD_APPID + " = "
				+ appInfo.app_id, null);

		if (err > 0) {
			LogUtil.i("更新应用" + appInfo.intent.getComponent().getClassName()
					+ " 成功");
			res = true;
		} else {
			LogUtil.e("更新应用" + appInfo.intent.getComponent().getClassName()
					+ "失败");
			res = false;
		}

		return res;
	}

	/**
	 * 更新数据库中的应用数据
	 *
	 * @param appInfo
	 * @param updateOrder
	 *            若不需要更新order，设置false
	 * @param isUpdateIcon
	 *            若不需要更新icon，设置false
	 * @return 操作成功与否
	 */
	public boolean updateAppInfo(AppInfo appInfo, boolean updateOrder,
			boolean isUpdateIcon) {
		ContentValues cv = new ContentValues();

		// For a folder only isFolder, name, install time and, if requested, the icon are written.
		// Its order, size, start count and status columns keep their stored values.
		if (appInfo.isFolder == 1) {
			cv.put(KEY_ISFOLDER, appInfo.isFolder);
			cv.put(KEY_APPNAME, appInfo.name);
			cv.put(KEY_INSTALLTIME, appInfo.installedTime);

			if (isUpdateIcon) {
				byte[] img = null;

				Drawable icon = appInfo.icon;

				if (icon instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();

					ByteArrayOutputStream os = new ByteArrayOutputStream();
					boolean res;
					res = bitmap.compress(CompressFormat.PNG, 100, os);
					if (!res) {
						bitmap = Bitmap.createScaledBitmap(bitmap,
								bitmap.getWidth(), bitmap.getHeight(), true);
						os = new ByteArrayOutputStream();
						bitmap.compress(CompressFormat.PNG, 100, os);
					}
					img = os.toByteArray();
				}

				cv.put(KEY_ICON, img);
			}

			boolean res = true;

			int err = mSQLiteDb.update(DB_APPTABLE, cv, KEY_ID + " = "
					+ appInfo.app_id, null);

			if (err > 0) {
				LogUtil.i("更新应用" + appInfo.name + " 成功");
				res = true;
			} else {
				LogUtil.e("更新应用" + appInfo.name + "失败");
				// The result stays true even when no folder row matched by id. A folder has no class
				// name, so the code below looks it up again by installedTime, as addAppItem does.
				res = true;

				// Fallback when the update matched no _ID: the folder is found by installedTime,
				// and its children are written into foldertable under the id found there.
				AppInfo tem;

				tem = getAppInfo(appInfo.installedTime, false);

				// This is the only folder case that returns false: no apptable row has this
				// installedTime.
				if (tem == null) {
					LogUtil.e("updateAppInfo 出错");
					return false;
				}

				appInfo.app_id = tem.app_id;
				// For folder rows getAppInfo sets folder_id equal to app_id, so the children get
				// the folder's own _ID.
				appInfo.folder_id = tem.folder_id;

				int count = appInfo.appArray.size();
				for (int index = 0; index < count; index++) {
					AppInfo folderItem = appInfo.appArray.get(index);
					folderItem.folder_id = appInfo.folder_id;
					addFolderItem(folderItem, true, true);
				}
			}

			return res;
		}

		// Updates a plain app by _ID. It returns false when no row has appInfo.app_id and, unlike
		// addAppItem, it never inserts.
		cv.put(KEY_ISFOLDER, 0);
		cv.put(KEY_LAUNCHERNAME, appInfo.intent.getComponent().getClassName());
		cv.put(KEY_PKGNAME, appInfo.intent.getComponent().getPackageName());
		cv.put(KEY_APPNAME, appInfo.name);
		cv.put(KEY_INSTALLTIME, appInfo.installedTime);
		cv.put(KEY_PKGSIZE, appInfo.packageSize);
		cv.put(KEY_STARTCOUNT, appInfo.startCount);
		if (updateOrder)
			cv.put(KEY_ORDER, appInfo.order);
		cv.put(KEY_APPSTATUS, appInfo.appstatus);

		if (isUpdateIcon) {
			byte[] img = null;

			Drawable icon = appInfo.icon;

			if (icon instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				boolean res;
				res = bitmap.compress(CompressFormat.PNG, 100, os);
				if (!res) {
					bitmap = Bitmap.createScaledBitmap(bitmap,
							bitmap.getWidth(), bitmap.getHeight(), true);
					os = new ByteArrayOutputStream();
					bitmap.compress(CompressFormat.PNG, 100, os);
				}
				img = os.toByteArray();
			}

			cv.put(KEY_ICON, img);
		}

		boolean res = true;

		int err = mSQLiteDb.update(DB_APPTABLE, cv, KEY_ID + " =  "
				+ appInfo.app_id, null);

		if (err > 0) {
			LogUtil.i("更新应用" + appInfo.intent.getComponent().getClassName()
					+ " 成功");
			res = true;
		} else {
			LogUtil.e("更新应用" + appInfo.intent.getComponent().getClassName()
					+ "失败");
			res = false;
		}

		return res;
	}

	/**
	 * 获得数据库中的所有应用数据
	 *
	 * @return 所有应用对象的集合，查询失败返回 null
	 */
	public ArrayList<AppInfo> getAllAppInfos() {
		// Returns null only when the query throws. An empty table gives an empty list.
		ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();

		String orderby = null;
		switch (AppInfoComparetor.compartion) {
		case 0: {
			orderby = " appname ";
		}
			break;
		case 1: {
			orderby = " installedTime ";
		}
			break;
		case 2: {
			orderby = " pkgsize ";
		}
			break;
		case 3: {
			orderby = " startcount ";
		}
			break;
		case 4: {
			orderby = " order ";
		}
			break;
		default: {
			orderby = " pkgname ";
		}
			break;
		}

		if (AppInfoComparetor.isAscent) {
			orderby += " ASC";
		} else {
			orderby += " DESC ";
		}

		Cursor curor = null;

		try {
			// Reads every row of apptable with all columns, in no particular order. The order
			// callers see is set by the in-memory sort at the end.
			curor = mSQLiteDb.query(DB_APPTABLE, KEY_COLUMNS, null, null,
					null, null, null);
		} catch (Exception ex) {
			LogUtil.e("从数据库获取应用信息失败 " + ex.toString());
			return null;
		}

		while (curor.moveToNext()) {
			AppInfo info = new AppInfo();

			// Column 1 is isFolder. A folder's own _ID doubles as its folder_id, and its children
			// are loaded with one extra query per folder.
			if (curor.getInt(1) == 1) {
				info.app_id = curor.getInt(0);
				info.folder_id = info.app_id;
				info.isFolder = 1;
				info.name = curor.getString(4);
				info.installedTime = curor.getLong(5);
				info.packageSize = curor.getInt(6);
				info.startCount = curor.getInt(7);
				info.order = curor.getInt(8);
				info.appstatus = curor.getInt(9);

				byte[] img = curor.getBlob(10);
				// A NULL icon blob gives a null bitmap, which is still wrapped in a
				// BitmapDrawable, so info.icon is set on every row read here.
				Bitmap bitmap = img == null ? null : BitmapFactory.decodeByteArray(img, 0,
						img.length);
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				info.icon = drawable;

				// 获得foldertable中的应用
				info.appArray = getFolderItems(info.folder_id);
			} else {
			
				// Rebuilds the launch intent as a MAIN/LAUNCHER intent whose component is the
				// package in column 3 and the class in column 2, started in a new task or an
				// existing one reset.
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(new ComponentName(curor.getString(3),
						curor.getString(2)));
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);

				// folder_id -1 marks an app that sits at the top level rather than inside a
				// folder.
				info.folder_id = -1;
				info.isFolder = 0;
				info.app_id = curor.getInt(0);
				info.intent = intent;
				info.name = curor.getString(4);
				info.installedTime = curor.getLong(5);
				info.packageSize = curor.getLong(6);
				info.startCount = (int) curor.getLong(7);
				info.order =curor.getInt(8);
				info.appstatus = curor.getInt(9);

				byte[] img = curor.getBlob(10);
				Bitmap bitmap = img == null ? null : BitmapFactory.decodeByteArray(img, 0,img.length);
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				info.icon = drawable;
			}

			appInfos.add(info);
		}
		curor.close();

		// The returned order comes from AppInfoComparetor applied to the loaded objects after the
		// cursor is closed.
		Collections.sort(appInfos, new AppInfoComparetor());

		return appInfos;
	}

	/**************** 供调用函数************************************/
	
	/**
	 * 获得数据库中的文件夹应用数据
	 *
	 * @param pkgclassname
	 *            应用类名
	 * @param folder_id
	 *            文件夹id
	 * @return AppInfo 指针
	 */
	AppInfo getFolderItem(String pkgclassname, int folder_id) {

		// Looks up one app inside one folder by folder id and launcher class, and returns the
		// first matching row or null. The result is marked isFolder 0 with folder_id -1, which is
		// what lets removeFolderItem store it as a top-level app.
		Cursor curor = null;

		AppInfo info;

		try {
			curor = mSQLiteDb.query(FOLDER_TABLE, KEY_FD_COLUMNS,
					KEY_FD_ID + " = " + folder_id + " and "
							+ KEY_FD_LAUNCHERNAME + " = ?",
					new String[] { String.valueOf(pkgclassname) }, null, null, null);
		} catch (Exception ex) {
			LogUtil.e("getFolderItems 从数据库获取应用信息失败: " + ex.toString());
		}

		if (curor.moveToNext()) {
			info = new AppInfo();

			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(curor.getString(3), curor
					.getString(2)));
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			info.isFolder = 0;
			info.folder_id = -1;
			info.app_id = curor.getInt(0);
			info.intent = intent;
			info.name = curor.getString(4);
			info.installedTime = curor.getLong(5);
			info.packageSize = curor.getLong(6);
			info.startCount = (int) curor.getLong(7);
			info.order = curor.getInt(8);
			info.appstatus = curor.getInt(9);

			byte[] img = curor.getBlob(10);
			Bitmap bitmap = img == null ? null : BitmapFactory.decodeByteArray(img, 0, img.length);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			info.icon = drawable;
		} 
		else info = null;
		curor.close();

		return info;
	}

	/**
	 * 根据文件夹ID 获得数据库中的 文件夹应用数据
	 *
	 * @param folder_id
	 *            文件夹id
	 * @return 所有应用对象的集合
	 */
	ArrayList<AppInfo> getFolderItems(int folder_id) {
		// Returns every foldertable row whose floder_id equals folder_id, in no particular order.
		// The list is empty when the folder has no apps.
		Cursor curor = null;

		try {
			curor = mSQLiteDb.query(FOLDER_TABLE, KEY_FD_COLUMNS,
					KEY_FD_ID + " = " + folder_id, null, null, null, null);
		} catch (Exception ex) {
			LogUtil.e("getFolderItems 从数据库获取应用信息失败: " + ex.toString());
		}

		ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();

		while (curor.moveToNext()) {
			AppInfo info = new AppInfo();

			info.isFolder = 0;
			// The folder id is copied from the argument rather than read from column 1, since the
			// query already restricts rows to that value.
			info.folder_id = folder_id;
			info.app_id = curor.getInt(0);

			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(curor.getString(3), curor
					.getString(2)));
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			info.intent = intent;
			info.name = curor.getString(4);
			info.installedTime = curor.getLong(5);
			info.packageSize = curor.getLong(6);
			info.startCount = (int) curor.getLong(7);
			info.order = curor.getInt(8);
			info.appstatus = curor.getInt(9);

			byte[] img = curor.getBlob(10);
			Bitmap bitmap = img == null ? null : BitmapFactory.decodeByteArray(img, 0, img.length);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			info.icon = drawable;

			appInfos.add(info);
		}
		curor.close();

		return appInfos;
	}

	/**
	 * 根据应用安装时间 获得数据库中的 应用数据
	 *
	 * @param installTime
	 *            安装时间
	 * @param isLoadIcon
	 *            是否加载图标
	 * @return 应用对象，未找到返回 null
	 */
	AppInfo getAppInfo(long installTime, boolean isLoadIcon) {
		// Matches installedTime exactly and builds its result from the first matching row only, or
		// returns null when none match. Icons are decoded only when isLoadIcon is true, to spare
		// the decode when callers need just ids.
		Cursor curor = null;

		try {
			curor = mSQLiteDb.query(DB_APPTABLE, KEY_COLUMNS, KEY_INSTALLTIME
					+ " = " + installTime, null, null, null, null);
		} catch (Exception ex) {
			LogUtil.e("从数据库获取应用信息失败 " + ex.toString());
		}

		AppInfo info;

		if (curor.moveToNext()) {
			info = new AppInfo();

			// For a folder row only its name and ids are filled in. Its install time, counters and
			// children are left at their defaults.
			if (curor.getInt(1) == 1) {
				info.isFolder = 1;

				info.name = curor.getString(4);
				info.app_id = curor.getInt(0);
				info.folder_id = info.app_id;

				if (isLoadIcon) {
					byte[] img = curor.getBlob(10);
					Bitmap bitmap = img == null ? null : BitmapFactory.decodeByteArray(img, 0,
							img.length);
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					info.icon = drawable;
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(new ComponentName(curor.getString(3),
						curor.getString(2)));
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);

				info.isFolder = 0;
				info.folder_id = -1;
				info.app_id = curor.getInt(0);
				info.intent = intent;
				info.name = curor.getString(4);
				info.installedTime = curor.getLong(5);
				info.packageSize = curor.getLong(6);
				info.startCount = (int) curor.getLong(7);
				info.order = curor.getInt(8);
				info.appstatus = curor.getInt(9);

				if (isLoadIcon) {
					byte[] img = curor.getBlob(10);
					Bitmap bitmap = img == null ? null : BitmapFactory.decodeByteArray(img, 0,
							img.length);
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					info.icon = drawable;
				}
			}
		} else
			info = null;
		curor.close();

		return info;
	}

	/**
	 * 根据应用类名 获得数据库中的 应用数据
	 *
	 * @param classname
	 *            应用类名
	 * @param isLoadIcon
	 *            是否加载图标
	 * @return 应用对象 指针，未找到返回 null
	 */
	AppInfo getAppInfo(String classname, boolean isLoadIcon) {
		// The SQL = match on text is case-sensitive in SQLite by default, and the loop then also
		// checks each returned class with equalsIgnoreCase before building its result. The first
		// row that passes is returned, and null is returned when none do.
		Cursor curor = null;

		try {
			curor = mSQLiteDb.query(DB_APPTABLE, KEY_COLUMNS,
					KEY_LAUNCHERNAME + " = ?",
					new String[] { String.valueOf(classname) }, null,
					null, null);
		} catch (Exception ex) {
			LogUtil.e("从数据库获取应用信息失败 " + ex.toString());
		}

		AppInfo info;

		while (curor.moveToNext()) {
			if (curor.getString(2).equalsIgnoreCase(classname)) {
				info = new AppInfo();

				if (curor.getInt(1) == 1) {
					info.isFolder = 1;

					info.name = curor.getString(4);
					info.app_id = curor.getInt(0);
					info.folder_id = info.app_id;

					if (isLoadIcon) {
						byte[] img = curor.getBlob(10);
						Bitmap bitmap = img == null ? null : BitmapFactory.decodeByteArray(img, 0,
								img.length);
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						info.icon = drawable;
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_MAIN, null);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setComponent(new ComponentName(curor.getString(3),
							curor.getString(2)));
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_NEW_TASK);

					info.isFolder = 0;
					info.folder_id = -1;
					info.app_id = curor.getInt(0);
					info.intent = intent;
					info.name = curor.getString(4);
					info.installedTime = curor.getLong(5);
					info.packageSize = curor.getLong(6);
					info.startCount = (int) curor.getLong(7);
					info.order = curor.getInt(8);
					info.appstatus = curor.getInt(9);

					if (isLoadIcon) {
						byte[] img = curor.getBlob(10);
						Bitmap bitmap = img == null ? null : BitmapFactory.decodeByteArray(img, 0,
								img.length);
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						info.icon = drawable;
					}
				}

				// The cursor is closed here because this path returns before the close after the
				// loop.
				curor.close();
				return info;
			}

		}
		curor.close();

		info = null;
		return info;
	}

	/**
	 * 删除所有应用信息
	 *
	 */
	public void removeAllAppInfos() {
		// The where clause "1" is true for every row, so both tables are emptied and the first
		// delete reports how many apptable rows went.
		try {
			int err = mSQLiteDb.delete(DB_APPTABLE, "1", null);
			LogUtil.i("删除应用条数为 " + err);

			mSQLiteDb.delete(FOLDER_TABLE, "1", null);
			LogUtil.i("删除应用条数为 " + err);
		} catch (SQLException ex) {
			LogUtil.e("删除应用抛出异常： " + ex.toString());
		}
	}

	/**
	 * 开始数据库事务
	 *
	 */
	public void beginTran() {
		// Must be paired with endTran on the same thread. Writes made in between are committed
		// together.
		mSQLiteDb.beginTransaction();
	}

	/**
	 * 提交并结束数据库事务
	 *
	 */
	public void endTran() {
		// The transaction is always marked successful before it ends, so every write since
		// beginTran is committed. There is no path here that rolls back.
		mSQLiteDb.setTransactionSuccessful();
		// 批量提交模式操作
		mSQLiteDb.endTransaction();
	}

	/**
	 * Opens applehome.db at DB_VERSION and creates or drops both tables. It is used only by
	 * open().
	 */
	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context ctx) {
			super(ctx, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates apptable, then foldertable. An SQLException is logged and not rethrown, so a
			// failed create leaves the tables missing without telling the caller.
			try {
				db.execSQL(DB_CREATE);
				db.execSQL(DB_FD_CREATE);
			} catch (SQLException ex) {
				LogUtil.e("创建数据库失败 " + ex.toString());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade keeps no data: both tables are dropped and recreated empty, whatever the
			// old and new versions are.
			try {
				db.execSQL("DROP TABLE IF EXISTS " + DB_APPTABLE);
				db.execSQL("DROP TABLE IF EXISTS " + FOLDER_TABLE);

				onCreate(db);
			} catch (Exception ex) {
				LogUtil.e("数据库更新失败 " + ex.toString());
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A downgrade also drops both tables. onCreate runs outside the try because it catches
			// its own SQLException.
			try {
				db.execSQL("DROP TABLE IF EXISTS " + DB_APPTABLE);
				db.execSQL("DROP TABLE IF EXISTS " + FOLDER_TABLE);
			} catch (Exception ex) {
				LogUtil.e("数据库回滚失败 " + ex.toString());
			}

			onCreate(db);
		}
	}
}
