/*
 * Writes log rows through DbOptService into one database and table fixed at construction, stamping
 * each row with SysFuncManager's full time string. An operation log that fails to insert is
 * recorded instead as an error log in the same table, and error logging drops any exception of its
 * own, so neither method throws to its caller.
 */
package velrazo.common;

import android.app.Activity;
import android.content.ContentValues;

/**
 * 系统日志基类
 * 
 * @param mActivity
 *            Activity
 * @param strName
 *            数据库名
 * @param tName
 *            表名
 * 
 */
@SuppressWarnings({ "unused" })
public class SysLogManager {
	public Activity mActivity = null;
	public String strName = "";
	public String tName = "";

	public SysLogManager(Activity activity, String dbName, String tabName) {
		mActivity = activity;
		strName = dbName;
		tName = tabName;
	}

	/**
	 * 操作日志
	 * 
	 * @param id
	 * @param opt
	 * @param result
	 * @param type
	 * 
	 * @category 操作日志
	 */
	public void OptLog(String id, String opt, String result, String type) {

		try {
			// A new service and value set is built on each call; nothing is held between calls.
			DbOptService dbOpt = new DbOptService(mActivity, strName, tName);
			SysFuncManager sysFuncManager = new SysFuncManager();
			ContentValues values = new ContentValues();
			String _id = null;
			String time = sysFuncManager.SysTime();
			// The id column is written as an explicit null rather than taken from the caller.
			values.put("id", _id);
			values.put("user_id", id);
			values.put("operation", opt);
			values.put("result", result);
			values.put("operate_time", time);
			values.put("operate_type", type);
			dbOpt.add(values);
		} catch (Exception ex) {
			// The exception text becomes the error record, tagged with the fixed type "czrz".
			ErrLog(id, ex.toString(), "czrz");
		}

	}

	/**
	 * 错误日志
	 * 
	 * @param id
	 * @param errRecord
	 * @param type
	 * 
	 * @category 错误日志
	 */
	public void ErrLog(String id, String errRecord, String type) {
		// Any failure here is swallowed, so a failed error log leaves no trace and cannot recurse.
		try {
			DbOptService dbOpt = new DbOptService(mActivity, strName, tName);
			SysFuncManager sysFuncManager = new SysFuncManager();
			ContentValues values = new ContentValues();
			String _id = null;
			String time = sysFuncManager.SysTime();
			values.put("id", _id);
			values.put("user_id", id);
			values.put("err_record", errRecord);
			values.put("err_time", time);
			values.put("err_type", type);
			dbOpt.add(values);
		} catch (Exception ex) {

		}
	}
	
	
}
