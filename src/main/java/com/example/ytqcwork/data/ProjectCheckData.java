/*
 * Writes single-field edits into the check_table_01 table through UpDbHelper. Each method reads
 * its keys and new value from a Bundle, stamps check_time with FormatModel.dateFormat(0), opens
 * the helper's link, runs one parameterized UPDATE, and closes the link in finally even if the
 * statement throws. Most methods select rows by mfg, pre_date, kind and bad_coder, while upJudge
 * and upFirstJudge select by main_item, so one call can change many rows. Nothing is returned, and
 * an update that matches no row changes nothing without raising an error.
 */
package com.example.ytqcwork.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;

/**
 * Static-only; each method opens and closes its own link, so calls are independent and can come in
 * any order.
 */
public class ProjectCheckData {
	private static final String TAG = "YT**PartCheckData";

	/**
	 * 更新点检数据
	 */
	public static void upData(Context context, Bundle bundle) {
		String mfg = bundle.getString("mfg");
		String pre_date = bundle.getString("pre_date");
		String kind = bundle.getString("kind");
		String bad_coder = bundle.getString("bad_coder");
		// The new value comes from the "data_value" key, not "data", so callers must use that
		// name.
		String data = bundle.getString("data_value");
		String check_time = FormatModel.dateFormat(0);
		try {
			SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
			// Binds the new value and check_time first, then mfg, pre_date, kind and bad_coder,
			// matching the placeholders left to right.
			String sql_up = "update 'check_table_01' set data=?,check_time=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
			// With an Object[] argument a null key binds as SQL NULL, and "=" never matches NULL,
			// so the update touches no row.
			sql.execSQL(sql_up, new String[] { data, check_time, mfg, pre_date, kind, bad_coder });
		} finally {
			// closeLink runs even when execSQL throws, and the exception still reaches the caller.
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}

	/**
	 * 更新建议备注
	 */
	public static void upRemark(Context context, Bundle bundle) throws Exception {
		String mfg = bundle.getString("mfg");
		String pre_date = bundle.getString("pre_date");
		String kind = bundle.getString("kind");
		String bad_coder = bundle.getString("bad_coder");
		// The remark arrives under the "remark_value" key, not "remark".
		String remark = bundle.getString("remark_value");
		LogModel.i(TAG, "bundle:" + bundle.toString());
		String check_time = FormatModel.dateFormat(0);
		try {
			SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
			String sql_up = "update 'check_table_01' set remark=?,check_time=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
			sql.execSQL(sql_up, new String[] { remark, check_time, mfg, pre_date, kind, bad_coder });
		} finally {
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}

	/**
	 * 更新责任部门
	 */
	public static void upDutyUnit(Context context, Bundle bundle) throws Exception {
		String mfg = bundle.getString("mfg");
		String pre_date = bundle.getString("pre_date");
		String kind = bundle.getString("kind");
		String bad_coder = bundle.getString("bad_coder");
		String duty_unit = bundle.getString("duty_unit");
		String check_time = FormatModel.dateFormat(0);
		try {
			SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
			// Here the Bundle key "duty_unit" has the same name as the column it writes.
			String sql_up = "update 'check_table_01' set duty_unit=?,check_time=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
			sql.execSQL(sql_up, new String[] { duty_unit, check_time, mfg, pre_date, kind, bad_coder });
		} finally {
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}

	/**
	 * 更新责任等级
	 */
	public static void upDutyGrade(Context context, Bundle bundle) throws Exception {
		String mfg = bundle.getString("mfg");
		String pre_date = bundle.getString("pre_date");
		String kind = bundle.getString("kind");
		String bad_coder = bundle.getString("bad_coder");
		String duty_grade = bundle.getString("duty_grade");

		LogModel.i(TAG, "bundle:" + bundle.toString());
		String check_time = FormatModel.dateFormat(0);
		try {
			SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();

			// Binds the new grade and check_time first, then mfg, pre_date, kind and bad_coder.
			String sql_up = "update 'check_table_01' set duty_grade=?,check_time=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
			sql.execSQL(sql_up, new String[] { duty_grade, check_time, mfg, pre_date, kind, bad_coder });
		} finally {
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}

	/**
	 * 同时更新主项目在该部位下的第一、第二点检选择结果
	 */
	public static void upJudge(Context context, Bundle bundle) throws Exception {
		String mfg = bundle.getString("mfg");
		String pre_date = bundle.getString("pre_date");
		String kind = bundle.getString("kind");
		String main_item = bundle.getString("main_item");
		String part = bundle.getString("part");
		String judge = bundle.getString("judge");

		LogModel.i(TAG, "bundle:" + bundle.toString());
		String check_time = FormatModel.dateFormat(0);
		try {
			SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();

			// Both judge columns receive the same value, bound twice, and the filter uses
			// main_item and position instead of bad_coder, so every row of that main item at that
			// position changes together.
			String sql_up = "update 'check_table_01' set second_judge=?,first_judge=?,check_time=? where mfg=?  and pre_date=? and kind=? and main_item=? and position=?";
			sql.execSQL(sql_up, new String[] { judge, judge, check_time, mfg, pre_date, kind, main_item, part });
		} finally {
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}

	/**
	 * 更新第一项点检选择结果
	 */
	public static void upFirstJudge(Context context, Bundle bundle) throws Exception {
		String mfg = bundle.getString("mfg");
		String pre_date = bundle.getString("pre_date");
		String kind = bundle.getString("kind");
		String main_item = bundle.getString("main_item");
		String judge = bundle.getString("judge");
		LogModel.i(TAG, "upFirstJudge:" + judge);
		String check_time = FormatModel.dateFormat(0);
		try {
			SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
			// There is no position filter, so rows for this main_item under every position of the
			// mfg, pre_date and kind change; second_judge is left as it was.
			String sql_up = "update 'check_table_01' set first_judge=?,check_time=? where mfg=?  and pre_date=? and kind=? and main_item=?";
			sql.execSQL(sql_up, new String[] { judge, check_time, mfg, pre_date, kind, main_item });
		} finally {
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}

	/**
	 * 更新第二项点检选择结果
	 */
	public static void upSecondJudge(Context context, Bundle bundle) throws Exception {
		String mfg = bundle.getString("mfg");
		String pre_date = bundle.getString("pre_date");
		String kind = bundle.getString("kind");
		String bad_coder = bundle.getString("bad_coder");
		// The new judgement arrives under the "second_value" key.
		String second_judge = bundle.getString("second_value");
		String check_time = FormatModel.dateFormat(0);
		try {
			SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
			String sql_up = "update 'check_table_01' set second_judge=?,check_time=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
			sql.execSQL(sql_up, new String[] { second_judge, check_time, mfg, pre_date, kind, bad_coder });
		} finally {
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}

	/**
	 * 更新照片保存路径（01 为照片1，02 为照片2）
	 */
	public static void upPhoto(Context context, Bundle bundle) throws Exception {
		String mfg = bundle.getString("mfg");
		String pre_date = bundle.getString("pre_date");
		String kind = bundle.getString("kind");
		String bad_coder = bundle.getString("bad_coder");
		String photo_position = bundle.getString("photo_position");
		String save_path = bundle.getString("save_path");
		String check_time = FormatModel.dateFormat(0);
		try {
			SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
			// "01" writes photo1 and "02" writes photo2; any other value, including null, runs no
			// update but still opens and closes the link, and equals on the literal cannot throw
			// on null.
			if ("01".equals(photo_position)) {
				String sql_up = "update 'check_table_01' set photo1=? ,check_time=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
				sql.execSQL(sql_up, new String[] { save_path, check_time, mfg, pre_date, kind, bad_coder });
			}
			if ("02".equals(photo_position)) {
				// The path and check_time are written in the same statement, so the timestamp
				// always changes along with the photo column.
				String sql_up = "update 'check_table_01' set photo2=? ,check_time=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
				sql.execSQL(sql_up, new String[] { save_path, check_time, mfg, pre_date, kind, bad_coder });
			}
		} finally {
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}
}
