/*
 * Reads and creates rows of the check_table_add table in the local database reached through
 * UpDbHelper, turning each row into a CheckItemEntity. Every method takes its filter values from a
 * Bundle, opens the helper's link, queries or inserts, and in a finally block closes the cursor
 * and then the link, so no database state outlives a call. getList and getAddList select by mfg,
 * pre_date, kind and position, and getAddList also inserts a blank row. That row's flag, a
 * millisecond timestamp string, is the value getEntity later looks up to fetch that single row
 * again.
 */
package com.example.ytqcwork.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.CheckItemEntity;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and a log tag, so there is no instance state to set up before calling.
 */
public class ProjectAddData {
	private static final String TAG = "YT**ProjectAddData";

	/**
	 * 获取新增点检明细列表
	 */
	public static List<CheckItemEntity> getList(Context context, Bundle bundle) {
		// The Bundle key is "part", but its value is matched against the position column; a
		// missing key gives null from getString.
		String part = bundle.getString("part");
		String mfg = bundle.getString("mfg");
		String pre_date = bundle.getString("pre_date");
		String kind = bundle.getString("kind");
		String select_child;
		List<CheckItemEntity> list = new ArrayList<CheckItemEntity>();
		
		Cursor cursor = null;
		try {
			SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
			select_child = "select *  from 'check_table_add' where  mfg = ? and pre_date=? and kind=? and position = ? ";
			// Arguments bind to the placeholders in order: mfg, pre_date, kind, position. With a
			// String[] argument, a null entry makes rawQuery throw IllegalArgumentException rather
			// than match nothing.
			cursor = upSql.rawQuery(select_child, new String[] { mfg,pre_date,kind,part });
			// With no matching rows the loop is skipped, and the method returns an empty list,
			// never null.
			if (cursor.getCount() > 0) {
				// Column indexes are resolved once before the loop rather than per row; only these
				// twelve columns reach the entity, so key_no, first_judge, position and check_time
				// stay in the table.
				int index_bad_coder = cursor.getColumnIndex("bad_coder");
				int index_bad_item = cursor.getColumnIndex("bad_item");
				int index_data = cursor.getColumnIndex("data");
				int index_data_unit = cursor.getColumnIndex("data_unit");
				int index_second_judge = cursor.getColumnIndex("second_judge");
				int index_duty_unit = cursor.getColumnIndex("duty_unit");
				int index_duty_grade = cursor.getColumnIndex("duty_grade");
				int index_remark = cursor.getColumnIndex("remark");
				int index_photo1 = cursor.getColumnIndex("photo1");
				int index_photo2 = cursor.getColumnIndex("photo2");
				int index_main_item = cursor.getColumnIndex("main_item");
				int index_flag = cursor.getColumnIndex("flag");
				while (cursor.moveToNext()) {
					CheckItemEntity entity = new CheckItemEntity();
					entity.setMain_item(cursor.getString(index_main_item));
					entity.setBad_coder(cursor.getString(index_bad_coder));
					entity.setBad_item(cursor.getString(index_bad_item));
					entity.setData(cursor.getString(index_data));
					entity.setData_unit(cursor.getString(index_data_unit));
					entity.setSecond_judge(cursor.getString(index_second_judge));
					entity.setDuty_unit(cursor.getString(index_duty_unit));
					entity.setDuty_grade(cursor.getString(index_duty_grade));
					entity.setRemark(cursor.getString(index_remark));
					entity.setPhoto1(cursor.getString(index_photo1));
					entity.setPhoto2(cursor.getString(index_photo2));
					// flag is copied so a caller can pass it back to getEntity to reload exactly
					// this row.
					entity.setFlag(cursor.getString(index_flag));
					list.add(entity);
				}
				
			}
		} finally {
			// The null check covers a failure in openLink or rawQuery before the cursor was
			// assigned; the cursor is closed before closeLink so it is never touched after the
			// link is shut.
			if (cursor != null) {
				cursor.close();
			}
			UpDbHelper.getDBHelper(context).closeLink();
		}
		LogModel.i(TAG, "list.size():" + list.size());
		return list;
	}

	/**
	 * 获取新增点检明细列表，并新增一条空白记录
	 */
	public static List<CheckItemEntity> getAddList(Context context, Bundle bundle) {
		// Uses the same filter keys as getList, plus key_no, which is written only into the
		// inserted row and is never used in the query.
		String part = bundle.getString("part");
		String mfg = bundle.getString("mfg");
		String pre_date = bundle.getString("pre_date");
		String kind = bundle.getString("kind");
		String key_no = bundle.getString("key_no");
		String select_child;
		List<CheckItemEntity> list = new ArrayList<CheckItemEntity>();
		Cursor cursor = null;
		try {
			SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
			select_child = "select *  from 'check_table_add' where  mfg = ? and pre_date=? and kind=? and position = ? ";
			cursor = upSql.rawQuery(select_child, new String[] { mfg,pre_date,kind,part });
			// Existing rows are read first, so the blank entity appended below always ends the
			// list; for example, two saved rows give a returned list of size three.
			if (cursor.getCount() > 0) {
				int index_bad_coder = cursor.getColumnIndex("bad_coder");
				int index_bad_item = cursor.getColumnIndex("bad_item");
				int index_data = cursor.getColumnIndex("data");
				int index_data_unit = cursor.getColumnIndex("data_unit");
				int index_second_judge = cursor.getColumnIndex("second_judge");
				int index_duty_unit = cursor.getColumnIndex("duty_unit");
				int index_duty_grade = cursor.getColumnIndex("duty_grade");
				int index_remark = cursor.getColumnIndex("remark");
				int index_photo1 = cursor.getColumnIndex("photo1");
				int index_photo2 = cursor.getColumnIndex("photo2");
				int index_main_item = cursor.getColumnIndex("main_item");
				int index_flag = cursor.getColumnIndex("flag");
				while (cursor.moveToNext()) {
					CheckItemEntity entity = new CheckItemEntity();
					entity.setMain_item(cursor.getString(index_main_item));
					entity.setBad_coder(cursor.getString(index_bad_coder));
					entity.setBad_item(cursor.getString(index_bad_item));
					entity.setData(cursor.getString(index_data));
					entity.setData_unit(cursor.getString(index_data_unit));
					entity.setSecond_judge(cursor.getString(index_second_judge));
					entity.setDuty_unit(cursor.getString(index_duty_unit));
					entity.setDuty_grade(cursor.getString(index_duty_grade));
					entity.setRemark(cursor.getString(index_remark));
					entity.setPhoto1(cursor.getString(index_photo1));
					entity.setPhoto2(cursor.getString(index_photo2));
					entity.setFlag(cursor.getString(index_flag));
					
					list.add(entity);
				}
			}
			LogModel.i(TAG, "list.size():" + list.size());
			// The current time in milliseconds, as a decimal string, identifies the new row; two
			// calls within the same millisecond would produce the same flag.
			String  flag = System.currentTimeMillis()+"";
			String check_time = FormatModel.dateFormat(0);
			// Every text column gets an empty string instead of NULL, and both judges start at
			// "Y". Position, mfg, kind and pre_date repeat the query's filter, so a later getList
			// with the same Bundle returns this row.
			ContentValues cv = new ContentValues(); // 实例化一个ContentValues用来装载待插入的数据
			cv.put("position", part);
			cv.put("mfg", mfg);
			cv.put("kind", kind);
			cv.put("pre_date", pre_date);
			cv.put("main_item", "");
			cv.put("bad_coder", "");
			cv.put("bad_item", "");
			cv.put("first_judge", "Y");
			cv.put("second_judge", "Y");
			cv.put("key_no", key_no);
			cv.put("data", "");
			cv.put("data_unit", "");
			cv.put("duty_unit", "");
			cv.put("duty_grade", "");
			cv.put("remark", "");
			cv.put("photo1", "");
			cv.put("photo2", "");
			cv.put("check_time", check_time);
			cv.put("flag", flag);
			// The cursor was already read to its end, so the row inserted here is not part of this
			// pass; the separately built entity below stands in for it.
			upSql.insert("check_table_add", null, cv);
			// Mirrors the inserted values, with second_judge "Y" and the same flag, so the caller
			// can show the new row without querying again.
			CheckItemEntity entity = new CheckItemEntity();
			entity.setMain_item("");
			entity.setBad_coder("");
			entity.setBad_item("");
			entity.setData("");
			entity.setData_unit("");
			entity.setSecond_judge("Y");
			entity.setDuty_unit("");
			entity.setDuty_grade("");
			entity.setRemark("");
			entity.setPhoto1("");
			entity.setPhoto2("");
			entity.setFlag(flag);
			list.add(entity);
			LogModel.i(TAG, "select 02");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			UpDbHelper.getDBHelper(context).closeLink();
		}
		LogModel.i(TAG, "list.size():" + list.size());
		return list;
	}

	/**
	 * 按 flag 获取单条新增点检明细
	 */
	public static CheckItemEntity getEntity(Context context, Bundle bundle) {
		// Starts as a blank entity, so when no row matches, the caller gets an object with unset
		// fields instead of null.
		CheckItemEntity entity = new CheckItemEntity();
		Cursor cursor = null;
		try {
			SQLiteDatabase up = UpDbHelper.getDBHelper(context).openLink();
			String mfg = bundle.getString("mfg");
			String pre_date = bundle.getString("pre_date");
			String kind = bundle.getString("kind");
			String flag = bundle.getString("flag");
			// Unlike the list queries, this one has no position filter, and the flag alone tells
			// rows apart within one mfg, kind and pre_date; the bind order below is mfg, kind,
			// pre_date, flag, matching these placeholders.
			String sql_up = "select * from 'check_table_add' where mfg=? and kind=? and pre_date=? and flag=?";
			cursor = up.rawQuery(sql_up, new String[] { mfg, kind,pre_date,flag });
			LogModel.i(TAG, "cursor.getCount():" + cursor.getCount());
			if (cursor.getCount()>0) {
				int index_bad_coder = cursor.getColumnIndex("bad_coder");
				int index_bad_item = cursor.getColumnIndex("bad_item");
				int index_data = cursor.getColumnIndex("data");
				int index_data_unit = cursor.getColumnIndex("data_unit");
				int index_second_judge = cursor.getColumnIndex("second_judge");
				int index_duty_unit = cursor.getColumnIndex("duty_unit");
				int index_duty_grade = cursor.getColumnIndex("duty_grade");
				int index_remark = cursor.getColumnIndex("remark");
				int index_photo1 = cursor.getColumnIndex("photo1");
				int index_photo2 = cursor.getColumnIndex("photo2");
				int index_main_item = cursor.getColumnIndex("main_item");
				int index_flag = cursor.getColumnIndex("flag");
				// The getCount guard already ensures this succeeds; if several rows share the
				// flag, only the first one the cursor yields is used.
				if (cursor.moveToFirst()) {
					entity = new CheckItemEntity();
					entity.setMain_item(cursor.getString(index_main_item));
					entity.setBad_coder(cursor.getString(index_bad_coder));
					entity.setBad_item(cursor.getString(index_bad_item));
					entity.setData(cursor.getString(index_data));
					entity.setData_unit(cursor.getString(index_data_unit));
					entity.setSecond_judge(cursor.getString(index_second_judge));
					entity.setDuty_unit(cursor.getString(index_duty_unit));
					entity.setDuty_grade(cursor.getString(index_duty_grade));
					entity.setRemark(cursor.getString(index_remark));
					entity.setPhoto1(cursor.getString(index_photo1));
					entity.setPhoto2(cursor.getString(index_photo2));
					entity.setFlag(cursor.getString(index_flag));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			UpDbHelper.getDBHelper(context).closeLink();
		}
		return entity;
	}
}
