/*
 * Stores downloaded courses and their courseware in two SQLite tables linked by accountid and
 * courseId; most queries are also scoped by accountid, and often by orgId, so each user's records
 * stay apart. The data methods are synchronized on the dao, so one instance runs its own reads and
 * writes one at a time, and each reaches the database through getDb. Add methods insert rows, the
 * updata methods change single fields keyed by accountid and coursewareId, and reads rebuild
 * DownloadTask and DownloadItem objects column by column.
 */
package com.veldelin.simpleness.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录：course 表存下载的课程，courseware 表存课件及其下载状态
 */
public class DownloadDao {
	private static final String DB_NAME = "download.db";
	/**
	 * onCreate runs only when download.db does not yet exist, so an edited schema reaches existing
	 * installs only through a higher version and onUpgrade.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE_COURSE = "course";
	private static final String TABLE_COURSEWARE = "courseware";

	private DBHelper dbHelper;

	public DownloadDao(Context context) {
		// The application context is kept so that the helper does not hold on to an activity
		// passed in.
		dbHelper = new DBHelper(context.getApplicationContext());
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Neither table has a unique constraint, so adding the same course or courseware twice
			// stores two rows.
			db.execSQL("CREATE TABLE " + TABLE_COURSE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " accountid INTEGER, orgId INTEGER, courseTitle TEXT, courseType TEXT,"
					+ " courseId INTEGER, realCourseId INTEGER, coursePhotoPath TEXT,"
					+ " time INTEGER, isFree INTEGER)");
			db.execSQL("CREATE TABLE " + TABLE_COURSEWARE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " accountid INTEGER, orgId INTEGER, coursewareId INTEGER, coursewareTitle TEXT,"
					+ " coursewareTotal INTEGER, doneSize INTEGER, downloadStatu INTEGER,"
					+ " courseId INTEGER, filePath TEXT, time INTEGER, authorizeNumber INTEGER,"
					+ " coursewareType INTEGER, encrypt INTEGER, errorCode INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private SQLiteDatabase getDb() {
		// SQLiteOpenHelper opens the database on the first call and returns the same open instance
		// afterwards, so calling this for every query is cheap.
		return dbHelper.getWritableDatabase();
	}

	/**
	 * 保存课程
	 */
	public synchronized void addCourseInfo(List<DownloadTask> tasks) {
		// A null list is ignored, and an empty list inserts nothing.
		if (tasks == null) {
			return;
		}
		SQLiteDatabase db = getDb();
		// Each task becomes one row; isFree is stored as 1 or 0 and read back with == 1 in
		// getCourseInfos.
		for (DownloadTask task : tasks) {
			ContentValues values = new ContentValues();
			values.put("accountid", task.getAccountid());
			values.put("orgId", task.getOrgId());
			values.put("courseTitle", task.getCourseTitle());
			values.put("courseType", task.getCourseType());
			values.put("courseId", task.getCourseId());
			values.put("realCourseId", task.getRealCourseId());
			values.put("coursePhotoPath", task.getCoursePhotoPath());
			values.put("time", task.getTime());
			values.put("isFree", task.isFree() ? 1 : 0);
			db.insert(TABLE_COURSE, null, values);
		}
	}

	/**
	 * 保存课件
	 */
	public synchronized void addCoursewareInfo(List<DownloadItem> items) {
		if (items == null) {
			return;
		}
		SQLiteDatabase db = getDb();
		// Every field of the item is written, including its current doneSize and status; encrypt
		// becomes 1 or 0 to match the == 1 test in readItem.
		for (DownloadItem item : items) {
			ContentValues values = new ContentValues();
			values.put("accountid", item.getAccountid());
			values.put("orgId", item.getOrgId());
			values.put("coursewareId", item.getCoursewareId());
			values.put("coursewareTitle", item.getCoursewareTitle());
			values.put("coursewareTotal", item.getCoursewareTotal());
			values.put("doneSize", item.getDoneSize());
			values.put("downloadStatu", item.getDownloadStatu());
			values.put("courseId", item.getCourseId());
			values.put("filePath", item.getFilePath());
			values.put("time", item.getTime());
			values.put("authorizeNumber", item.getAuthorizeNumber());
			values.put("coursewareType", item.getCoursewareType());
			values.put("encrypt", item.isEncrypt() ? 1 : 0);
			values.put("errorCode", item.getErrorCode());
			db.insert(TABLE_COURSEWARE, null, values);
		}
	}

	/**
	 * 该用户的这个课程下是否已有课件
	 */
	public synchronized boolean hasCoursewareAtCourse(String accountid, String courseId) {
		// Runs the same count query as hasCoursewareInCourse, so the two always agree.
		return hasCoursewareInCourse(accountid, courseId);
	}

	/**
	 * 该用户的这个课程下是否还有课件
	 */
	public synchronized boolean hasCoursewareInCourse(String accountid, String courseId) {
		// Counts rows instead of fetching them; the result is true as soon as one courseware row
		// matches both the user and the course, in any orgId.
		Cursor cursor = getDb().rawQuery("SELECT COUNT(*) FROM " + TABLE_COURSEWARE + " WHERE accountid = ? AND courseId = ?",
				new String[] { accountid, courseId });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count > 0;
	}

	/**
	 * 该课程下是否有正在下载或等待下载的课件
	 */
	public synchronized boolean hasCourseInDownload(String accountid, String courseId) {
		// Statuses 0 and 1 are the same pair that updateAllStatus moves to 2, so right after that
		// update this returns false for every course of that user and org.
		Cursor cursor = getDb().rawQuery("SELECT COUNT(*) FROM " + TABLE_COURSEWARE
				+ " WHERE accountid = ? AND courseId = ? AND (downloadStatu = 0 OR downloadStatu = 1)",
				new String[] { accountid, courseId });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count > 0;
	}

	/**
	 * 该用户在该网校下处于某状态的课件数
	 */
	public synchronized int hasCoursewareInStatus(String accountid, String orgId, String status) {
		// Returns the number of matching rows, 0 when none; status is passed as text and bound
		// like the other arguments.
		Cursor cursor = getDb().rawQuery("SELECT COUNT(*) FROM " + TABLE_COURSEWARE
				+ " WHERE accountid = ? AND orgId = ? AND downloadStatu = ?",
				new String[] { accountid, orgId, status });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/**
	 * 取一个处于某状态的课件，按加入下载的先后
	 */
	public synchronized DownloadItem getCourseware(String accountid, String orgId, String status) {
		// ORDER BY _id with LIMIT 1 returns the earliest inserted row, so callers taking items one
		// at a time get them in the order they were added.
		Cursor cursor = getDb().rawQuery("SELECT * FROM " + TABLE_COURSEWARE
				+ " WHERE accountid = ? AND orgId = ? AND downloadStatu = ? ORDER BY _id LIMIT 1",
				new String[] { accountid, orgId, status });
		DownloadItem item = null;
		if (cursor.moveToFirst()) {
			item = readItem(cursor);
		}
		cursor.close();
		return item;
	}

	/**
	 * 取该用户处于某状态的这个课件，没有时返回null
	 */
	public synchronized DownloadItem getDownLoadItem(String accountid, String coursewareId, String status) {
		// There is no ORDER BY, so if several rows match, the one SQLite yields first is returned.
		Cursor cursor = getDb().rawQuery("SELECT * FROM " + TABLE_COURSEWARE
				+ " WHERE accountid = ? AND coursewareId = ? AND downloadStatu = ?",
				new String[] { accountid, coursewareId, status });
		DownloadItem item = null;
		if (cursor.moveToFirst()) {
			item = readItem(cursor);
		}
		cursor.close();
		return item;
	}

	/**
	 * 该课程下已加入下载的课件id
	 */
	public synchronized List<Integer> getCoursewareIdIncourseId(String accountid, String courseId) {
		List<Integer> ids = new ArrayList<Integer>();
		Cursor cursor = getDb().rawQuery("SELECT coursewareId FROM " + TABLE_COURSEWARE + " WHERE accountid = ? AND courseId = ?",
				new String[] { accountid, courseId });
		// moveToNext from the initial position walks every row and leaves an empty list when none
		// match.
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
		}
		cursor.close();
		return ids;
	}

	/**
	 * 该用户在该网校下载的课程
	 */
	public synchronized ArrayList<DownloadTask> getCourseInfos(String accountid, String orgId) {
		ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
		// Ordered by _id, so courses come back in the order they were added.
		Cursor cursor = getDb().rawQuery("SELECT * FROM " + TABLE_COURSE + " WHERE accountid = ? AND orgId = ? ORDER BY _id",
				new String[] { accountid, orgId });
		while (cursor.moveToNext()) {
			// Columns are looked up by name, so every name here must match the CREATE TABLE text
			// exactly.
			DownloadTask task = new DownloadTask(
					cursor.getInt(cursor.getColumnIndex("accountid")),
					cursor.getInt(cursor.getColumnIndex("orgId")),
					cursor.getString(cursor.getColumnIndex("courseTitle")),
					cursor.getString(cursor.getColumnIndex("courseType")),
					cursor.getInt(cursor.getColumnIndex("courseId")),
					cursor.getInt(cursor.getColumnIndex("realCourseId")),
					cursor.getString(cursor.getColumnIndex("coursePhotoPath")),
					cursor.getLong(cursor.getColumnIndex("time")),
					cursor.getInt(cursor.getColumnIndex("isFree")) == 1);
			tasks.add(task);
		}
		cursor.close();
		return tasks;
	}

	/**
	 * 每个课程下的课件，与课程列表一一对应
	 */
	public synchronized ArrayList<ArrayList<DownloadItem>> getCoursewareInfos(String accountid, List<DownloadTask> tasks) {
		// The outer list matches tasks index for index: itemList.get(i) holds the courseware of
		// tasks.get(i) in _id order, and it is empty when that course has none. A null tasks gives
		// an empty outer list.
		ArrayList<ArrayList<DownloadItem>> itemList = new ArrayList<ArrayList<DownloadItem>>();
		if (tasks == null) {
			return itemList;
		}
		SQLiteDatabase db = getDb();
		for (DownloadTask task : tasks) {
			ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_COURSEWARE + " WHERE accountid = ? AND courseId = ? ORDER BY _id",
					new String[] { accountid, "" + task.getCourseId() });
			while (cursor.moveToNext()) {
				items.add(readItem(cursor));
			}
			cursor.close();
			itemList.add(items);
		}
		return itemList;
	}

	/**
	 * 该用户在该网校下所有课件的文件路径
	 */
	public synchronized ArrayList<String> getCoursewarePath(String accountid, String orgId) {
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = getDb().rawQuery("SELECT filePath FROM " + TABLE_COURSEWARE + " WHERE accountid = ? AND orgId = ?",
				new String[] { accountid, orgId });
		while (cursor.moveToNext()) {
			// Rows whose filePath is null are left out, so the list can be shorter than the number
			// of courseware rows.
			if (cursor.getString(0) != null) {
				paths.add(cursor.getString(0));
			}
		}
		cursor.close();
		return paths;
	}

	/**
	 * 课程的类型：nc 普通课程, sc 快照课程
	 */
	public synchronized String getCourseType(String accountid, String courseId) {
		// If the course was added more than once, the first row SQLite returns decides the result;
		// null is returned when no row matches.
		Cursor cursor = getDb().rawQuery("SELECT courseType FROM " + TABLE_COURSE + " WHERE accountid = ? AND courseId = ?",
				new String[] { accountid, courseId });
		String type = null;
		if (cursor.moveToFirst()) {
			type = cursor.getString(0);
		}
		cursor.close();
		return type;
	}

	public synchronized void deleteCourse(String accountid, String courseId) {
		// Removes only course rows; the courseware rows of that course remain until
		// deleteCourseware or deleteAllCourseware removes them.
		getDb().delete(TABLE_COURSE, "accountid = ? AND courseId = ?", new String[] { accountid, courseId });
	}

	public synchronized void deleteCourseware(String accountid, String coursewareId) {
		// Removes every row with that accountid and coursewareId, whatever its orgId or course.
		getDb().delete(TABLE_COURSEWARE, "accountid = ? AND coursewareId = ?", new String[] { accountid, coursewareId });
	}

	/**
	 * Together with deleteAllCourseware this clears everything the user has in one org; neither
	 * method touches the other's table.
	 */
	public synchronized void deleteAllCourse(String accountid, String orgId) {
		getDb().delete(TABLE_COURSE, "accountid = ? AND orgId = ?", new String[] { accountid, orgId });
	}

	public synchronized void deleteAllCourseware(String accountid, String orgId) {
		getDb().delete(TABLE_COURSEWARE, "accountid = ? AND orgId = ?", new String[] { accountid, orgId });
	}

	/**
	 * 暂停全部：正在下载和等待下载的课件改为暂停
	 */
	public synchronized void updateAllStatus(String accountid, String orgId) {
		ContentValues values = new ContentValues();
		values.put("downloadStatu", 2);
		// Only rows at status 0 or 1 change; for example, rows with statuses 0, 1 and 3 become 2,
		// 2 and 3.
		getDb().update(TABLE_COURSEWARE, values, "accountid = ? AND orgId = ? AND (downloadStatu = 0 OR downloadStatu = 1)",
				new String[] { accountid, orgId });
	}

	/**
	 * Like the other updata methods, this builds a one-field ContentValues and passes it to
	 * updateCourseware, so only that column changes.
	 */
	public synchronized void updataStatu(String accountid, String coursewareId, int status) {
		ContentValues values = new ContentValues();
		values.put("downloadStatu", status);
		updateCourseware(values, accountid, coursewareId);
	}

	/**
	 * doneSize and the total size are stored as long, matching the getLong reads in readItem.
	 */
	public synchronized void updataDoneSize(String accountid, String coursewareId, long doneSize) {
		ContentValues values = new ContentValues();
		values.put("doneSize", doneSize);
		updateCourseware(values, accountid, coursewareId);
	}

	public synchronized void updataTotalSize(String accountid, String coursewareId, long totalSize) {
		ContentValues values = new ContentValues();
		values.put("coursewareTotal", totalSize);
		updateCourseware(values, accountid, coursewareId);
	}

	public synchronized void updataEncryptStatu(String accountid, String coursewareId, boolean encrypt) {
		ContentValues values = new ContentValues();
		values.put("encrypt", encrypt ? 1 : 0);
		updateCourseware(values, accountid, coursewareId);
	}

	public synchronized void updataErrorCode(String accountid, String coursewareId, int errorCode) {
		ContentValues values = new ContentValues();
		values.put("errorCode", errorCode);
		updateCourseware(values, accountid, coursewareId);
	}

	/**
	 * The value goes into the authorizeNumber column, which readItem passes back into
	 * DownloadItem.
	 */
	public synchronized void updataTimesLeft(String accountid, String coursewareId, int timesLeft) {
		ContentValues values = new ContentValues();
		values.put("authorizeNumber", timesLeft);
		updateCourseware(values, accountid, coursewareId);
	}

	private void updateCourseware(ContentValues values, String accountid, String coursewareId) {
		// Not synchronized itself; each of its callers is a synchronized updata method that
		// already holds the lock.
		getDb().update(TABLE_COURSEWARE, values, "accountid = ? AND coursewareId = ?", new String[] { accountid, coursewareId });
	}

	/**
	 * Reads the cursor's current row; errorCode is not a constructor argument, so it is set after
	 * construction.
	 */
	private DownloadItem readItem(Cursor cursor) {
		DownloadItem item = new DownloadItem(
				cursor.getInt(cursor.getColumnIndex("accountid")),
				cursor.getInt(cursor.getColumnIndex("orgId")),
				cursor.getInt(cursor.getColumnIndex("coursewareId")),
				cursor.getString(cursor.getColumnIndex("coursewareTitle")),
				cursor.getLong(cursor.getColumnIndex("coursewareTotal")),
				cursor.getLong(cursor.getColumnIndex("doneSize")),
				cursor.getInt(cursor.getColumnIndex("downloadStatu")),
				cursor.getInt(cursor.getColumnIndex("courseId")),
				cursor.getString(cursor.getColumnIndex("filePath")),
				cursor.getLong(cursor.getColumnIndex("time")),
				cursor.getInt(cursor.getColumnIndex("authorizeNumber")),
				cursor.getInt(cursor.getColumnIndex("coursewareType")),
				cursor.getInt(cursor.getColumnIndex("encrypt")) == 1);
		item.setErrorCode(cursor.getInt(cursor.getColumnIndex("errorCode")));
		return item;
	}

	/**
	 * Closes the helper's database; a later call to any query reopens it through getDb.
	 */
	public void closeDb() {
		dbHelper.close();
	}
}
