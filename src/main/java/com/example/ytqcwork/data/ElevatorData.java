/*
 * Copies the downloaded quality-check data for one elevator into the local upload database so it
 * can be filled in and sent back. save reads mfg, pre_date, kind, key_no and the plan from a
 * Bundle and runs five private steps in a fixed order. Each step opens both database links and
 * reads the rows for the mfg from a download table. It inserts into a local table only the rows
 * whose key is not yet stored for that mfg, pre_date and kind, then deletes local rows whose key
 * no longer appears in the download. Three steps whose download table is empty instead mark the
 * matching up_check_item row as checked with score 0; every step closes its cursors and both links
 * in finally.
 */
package com.example.ytqcwork.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.R;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and a log tag and keeps no state between calls, so each step reads
 * everything it needs from the Bundle and the two databases.
 */
public class ElevatorData {

	private static final String TAG = "YT**ElevatorData";

	/**
	 * Order matters: saveCheckItem runs first and throws when mfg_item has no rows for the mfg, so
	 * none of the later steps run. Any exception from a step propagates to the caller.
	 */
	public static void save(Context context, Bundle b) throws Exception {
		saveCheckItem(context, b);
		saveRemedy(context, b);
		// saveLastCheck runs twice in a row. The second call reads the same download rows and
		// inserts only keys missing from last_check_record, so it adds and deletes nothing more;
		// in the empty case it repeats the same up_check_item update.
		saveLastCheck(context, b);
		saveLastCheck(context, b);
		savePartChange(context, b);
		// saveSpecialItem runs after saveCheckItem because saveCheckItem's cleanup skips rows
		// under the special-function main item; those rows are added and pruned here against
		// qc_relate rather than mfg_item.
		saveSpecialItem(context, b);
	}

	/**
	 * Mirrors each qc_remedy row for the mfg into spe_main, keyed by code (read from spe_no)
	 * together with mfg, pre_date and kind. New rows start with state Y, upload_flag 0, an empty
	 * remark and the fixed unit, grade and bad_code values set below; existing rows are not
	 * overwritten.
	 */
	private static void saveRemedy(Context context, Bundle b) {
		// The update in the empty branch only matches up_check_item rows whose check_item equals
		// this resource text.
		String check_item = context.getString(R.string.remedy_project);
		SQLiteDatabase sql = null;
		SQLiteDatabase up = null;

		Cursor cr = null;
		Cursor crUp = null;
		Cursor crUse = null;

		try {
			// sql is the download database and up is the local upload database; both links are
			// closed in finally whether the body succeeds or throws.
			sql = DnDbHelper.getDBHelper(context).openLink();
			up = UpDbHelper.getDBHelper(context).openLink();

			String mfg = b.getString("mfg");
			String pre_date = b.getString("pre_date");
			String kind = b.getString("kind");
			String key_no = b.getString("key_no");

			String sel = "select * from qc_remedy where mfg=?";
			cr = sql.rawQuery(sel, new String[] { mfg });

			// Computed once per call, so every row inserted by this call carries the same
			// check_time.
			String check_time = FormatModel.dateFormat(0);

			LogModel.i(TAG, "saveRemedy:" + cr.getCount());

			if (cr.getCount() > 0) {
				int index_spe_no = cr.getColumnIndex("spe_no");
				int index_spe_content = cr.getColumnIndex("spe_content");

				List<String> listUseItem = new ArrayList<String>();
				while (cr.moveToNext()) {
					String code = cr.getString(index_spe_no);
					String content = cr.getString(index_spe_content);
					// The key is built in the order mfg, code, pre_date, kind, and the cleanup
					// below builds it in the same order, so the two must change together. Example:
					// mfg "M1", code "C2", pre_date "P", kind "K" gives "M1,C2,P,K".
					listUseItem.add(mfg + "," + code + "," + pre_date + ","
							+ kind);
					LogModel.i(TAG, "code:" + code);
					String sql_up = "select * from 'spe_main' where mfg=? and code=? and pre_date=? and kind=?";
					crUp = up.rawQuery(sql_up, new String[] { mfg, code,
							pre_date, kind });
					// Any count above zero skips the insert, so running save again adds no
					// duplicate rows for keys already stored.
					if (crUp.getCount() == 0) {
						ContentValues cv = new ContentValues();
						cv.put("mfg", mfg);
						cv.put("kind", kind);
						cv.put("pre_date", pre_date);
						cv.put("code", code);
						cv.put("content", content);
						cv.put("state", "Y");
						cv.put("unit", "11");
						cv.put("grade", "B");
						cv.put("key_no", key_no);
						cv.put("upload_flag", "0");
						cv.put("remark", "");
						cv.put("bad_code", "QX1301");
						cv.put("check_time", check_time);

						up.insert("spe_main", null, cv);
					}
					crUp.close();
				}

				// remove local records that are no longer in the downloaded data
				String sel1 = "select *  from 'spe_main'where  mfg = ? and pre_date=? and kind=?";
				// Each local spe_main row for this mfg, pre_date and kind is checked against
				// listUseItem; contains is a linear scan, so the cost grows with local rows times
				// downloaded items.
				crUse = up.rawQuery(sel1, new String[] { mfg, pre_date, kind });
				if (crUse.getCount() > 0) {
					int index_code = crUse.getColumnIndex("code");
					while (crUse.moveToNext()) {
						String code = crUse.getString(index_code);
						String temp = mfg + "," + code + "," + pre_date + ","
								+ kind;
						// Example: local codes C1, C2, C3 against downloaded codes C1, C3 leaves
						// "M1,C2,P,K" out of listUseItem, so the delete removes the C2 row.
						if (!listUseItem.contains(temp)) {
							String del = "delete from 'spe_main'where  mfg = ? and pre_date=? and kind=? and code=? ";
							up.execSQL(del, new String[] { mfg, pre_date, kind,
									code });
						}
					}
				}

			} else {
				// nothing to check: mark the item as checked with score 0
				String up1 = "update up_check_item  set score=? ,is_check=? where  mfg =? and pre_date=? and kind =? and check_item=?";

				// Only this update runs here; the pruning above does not, so existing spe_main
				// rows for the key are kept when qc_remedy has no rows for the mfg.
				up.execSQL(up1, new Object[] { "0", "Y", mfg, pre_date, kind,
						check_item });
			}

		} finally {
			// crUp is also closed inside the loop; closing it here covers an exception thrown
			// while a lookup cursor is still open.
			if (cr != null)
				cr.close();

			if (crUp != null)
				crUp.close();

			if (crUse != null)
				crUse.close();

			DnDbHelper.getDBHelper(context).closeLink();
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}

	/**
	 * Mirrors qc_last rows for the mfg into last_check_record, keyed by bad_code (read from
	 * item_code), copying item_remark, para and last_check_date as bad_content, last_data and
	 * last_check_time. New rows start with result Y, empty data and remark, and upload_flag 0.
	 */
	private static void saveLastCheck(Context context, Bundle b) {
		String mfg;
		String pre_date;
		String kind;
		SQLiteDatabase sql = null;
		SQLiteDatabase up = null;
		Cursor cr = null;
		Cursor crUp = null;
		Cursor crUse = null;

		try {
			sql = DnDbHelper.getDBHelper(context).openLink();
			up = UpDbHelper.getDBHelper(context).openLink();

			mfg = b.getString("mfg");
			pre_date = b.getString("pre_date");
			kind = b.getString("kind");

			// Ordering by _id makes new local rows get inserted in the same order as the download
			// rows.
			String sel = "select * from qc_last where mfg =? order by _id";
			cr = sql.rawQuery(sel, new String[] { mfg });

			// The indices are looked up only when the cursor has rows, so the zero defaults are
			// never used for a read.
			int index_item_code = 0, index_item_remark = 0;
			int index_para = 0, index_last_check_date = 0;

			if (cr.getCount() > 0) {
				index_item_code = cr.getColumnIndex("item_code");
				index_item_remark = cr.getColumnIndex("item_remark");
				index_para = cr.getColumnIndex("para");
				index_last_check_date = cr.getColumnIndex("last_check_date");

				String check_time = FormatModel.dateFormat(0);
				String bad_code, content, last_data, last_time;
				List<String> listUseItem = new ArrayList<String>();

				while (cr.moveToNext()) {
					bad_code = cr.getString(index_item_code);
					// This key uses the order mfg, pre_date, kind, bad_code, unlike saveRemedy;
					// the cleanup below builds it in the same order.
					listUseItem.add(mfg + "," + pre_date + "," + kind + ","
							+ bad_code);
					content = cr.getString(index_item_remark);
					last_data = cr.getString(index_para);
					last_time = cr.getString(index_last_check_date);
					String sql_up = "select * from 'last_check_record' where mfg=? and pre_date=? and kind=? and bad_code=? ";
					crUp = up.rawQuery(sql_up, new String[] { mfg, pre_date,
							kind, bad_code });

					// Rows already stored keep their result, data and remark; only keys missing
					// locally are inserted.
					if (crUp.getCount() == 0) {
						ContentValues cv = new ContentValues();
						cv.put("mfg", mfg);
						cv.put("kind", kind);
						cv.put("pre_date", pre_date);
						cv.put("bad_code", bad_code);
						cv.put("bad_content", content);
						cv.put("last_data", last_data);
						cv.put("result", "Y");
						cv.put("data", "");
						cv.put("remark", "");
						cv.put("last_check_time", last_time);
						cv.put("upload_flag", "0");
						cv.put("check_time", check_time);

						up.insert("last_check_record", null, cv);
					}
					crUp.close();
				}

				// remove local records that are no longer in the downloaded data
				String sel1 = "select *  from 'last_check_record'where  mfg = ? and pre_date=? and kind=?";
				crUse = up.rawQuery(sel1, new String[] { mfg, pre_date, kind });

				if (crUse.getCount() > 0) {
					int index_bad_code = crUse.getColumnIndex("bad_code");
					while (crUse.moveToNext()) {
						bad_code = crUse.getString(index_bad_code);
						String temp = mfg + "," + pre_date + "," + kind + ","
								+ bad_code;
						if (!listUseItem.contains(temp)) {
							String del = "delete from 'last_check_record'where  mfg = ? and pre_date=? and kind=? and bad_code=? ";
							up.execSQL(del, new String[] { mfg, pre_date, kind,
									bad_code });
						}
					}
				}

			} else {
				// score and is_check are bound as the strings "0" and "Y", and only the
				// up_check_item row whose check_item equals the last_check resource text is
				// changed.
				String check_item = context.getString(R.string.last_check);
				String up1 = "update up_check_item  set score=? ,is_check=? where  mfg =? and pre_date=? and kind =? and check_item=?";
				up.execSQL(up1, new Object[] { "0", "Y", mfg, pre_date, kind,
						check_item });
			}

		} finally {
			if (cr != null)
				cr.close();

			if (crUp != null)
				crUp.close();

			if (crUse != null)
				crUse.close();

			DnDbHelper.getDBHelper(context).closeLink();
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}

	/**
	 * Mirrors qc_chang_part rows into part_change_detail_table, keyed by safety_coder. Columns are
	 * renamed on the way: sheet_no to material_no, part_no to another_coder, critical_no to
	 * safety_coder, qtys to amount, part_name to product_name, part_size to specifications and
	 * out_date to delivery_date. unit and apply_date keep their names.
	 */
	private static void savePartChange(Context context, Bundle b) {
		Cursor crDn = null;
		Cursor crUp = null;
		Cursor crUse = null;
		String sel = null;
		List<String> listUseItem = new ArrayList<String>();

		try {
			// These handles are local to the try block; the finally block closes the links through
			// the helpers rather than through these variables.
			SQLiteDatabase dnSql = DnDbHelper.getDBHelper(context).openLink();
			SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();

			String mfg = b.getString("mfg");
			String pre_date = b.getString("pre_date");
			String kind = b.getString("kind");
			String key_no = b.getString("key_no");

			sel = "select * from qc_chang_part where mfg =? order by _id";

			crDn = dnSql.rawQuery(sel, new String[] { mfg });

			String check_time = FormatModel.dateFormat(0);
			if (crDn.getCount() > 0) {
				String material_no, another_coder, safety_coder, amount, unit, product_name, specifications, apply_date, delivery_date;
				int index_material_no = crDn
						.getColumnIndex("sheet_no"), index_another_coder = crDn
						.getColumnIndex("part_no"), index_safety_coder = crDn
						.getColumnIndex("critical_no"), index_amount = crDn
						.getColumnIndex("qtys"), index_unit = crDn
						.getColumnIndex("unit"), index_product_name = crDn
						.getColumnIndex("part_name"), index_specifications = crDn
						.getColumnIndex("part_size"), index_apply_date = crDn
						.getColumnIndex("apply_date"), index_delivery_date = crDn
						.getColumnIndex("out_date");

				while (crDn.moveToNext()) {
					material_no = crDn.getString(index_material_no);
					another_coder = crDn.getString(index_another_coder);
					safety_coder = crDn.getString(index_safety_coder);
					amount = crDn.getString(index_amount);
					unit = crDn.getString(index_unit);
					product_name = crDn.getString(index_product_name);
					specifications = crDn.getString(index_specifications);
					apply_date = crDn.getString(index_apply_date);
					delivery_date = crDn.getString(index_delivery_date);

					// Matching uses safety_coder alone within mfg, pre_date and kind, so two
					// download rows with the same critical_no produce one local row: the second
					// finds the row inserted for the first.
					listUseItem.add(mfg + "," + pre_date + "," + kind + ","
							+ safety_coder);
					String sql_up = "select * from 'part_change_detail_table' where mfg=? and safety_coder=? and pre_date=? and kind=?";
					crUp = upSql.rawQuery(sql_up, new String[] { mfg,
							safety_coder, pre_date, kind });
					if (crUp.getCount() == 0) {
						ContentValues cv = new ContentValues();
						cv.put("mfg", mfg);
						cv.put("kind", kind);
						cv.put("key_no", key_no);
						cv.put("pre_date", pre_date);
						cv.put("material_no", material_no);
						cv.put("another_coder", another_coder);
						cv.put("safety_coder", safety_coder);
						cv.put("amount", amount);
						cv.put("unit", unit);
						cv.put("product_name", product_name);
						cv.put("specifications", specifications);
						cv.put("check_time", check_time);

						cv.put("apply_date", apply_date);
						cv.put("delivery_date", delivery_date);
						cv.put("upload_flag", "0");
						upSql.insert("part_change_detail_table", null, cv);
					}
					crUp.close();
				}

				// remove local records that are no longer in the downloaded data
				String sel1 = "select *  from 'part_change_detail_table'where  mfg = ? and pre_date=? and kind=?";
				// index_id points at the safety_coder column, the same value the keys in
				// listUseItem end with.
				crUse = upSql.rawQuery(sel1, new String[] { mfg, pre_date, kind });
				if (crUse.getCount() > 0) {
					int index_id = crUse.getColumnIndex("safety_coder");
					while (crUse.moveToNext()) {
						String id = crUse.getString(index_id);
						String temp = mfg + "," + pre_date + "," + kind + ","
								+ id;
						if (!listUseItem.contains(temp)) {
							String del = "delete from 'part_change_detail_table'where  mfg = ? and pre_date=? and kind=? and safety_coder=? ";
							upSql.execSQL(del, new String[] { mfg, pre_date,
									kind, id });
						}
					}
				}

			} else {
				// Uses the parts_replace resource text as the check_item matched in up_check_item
				// when no part rows were downloaded.
				String check_item = context.getString(R.string.parts_replace);

				String up1 = "update up_check_item  set score=? ,is_check=? where  mfg =? and pre_date=? and kind =? and check_item=?";
				upSql.execSQL(up1, new Object[] { "0", "Y", mfg, pre_date,
						kind, check_item });

			}

		} finally {
			if (crDn != null)
				crDn.close();

			if (crUp != null)
				crUp.close();

			if (crUse != null)
				crUse.close();

			DnDbHelper.getDBHelper(context).closeLink();
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}

	/**
	 * Builds the main check sheet in check_table_01 from mfg_item rows matched on mfg_no, keyed by
	 * bad_coder (read from item_code) within mfg, pre_date and kind. Three passes follow on the
	 * local table: insert missing items, roll second_judge up into first_judge per main item, then
	 * prune items no longer downloaded, leaving special-function rows to saveSpecialItem. An empty
	 * mfg_item result throws, which stops save before any other step.
	 */
	private static void saveCheckItem(Context context, Bundle b)
			throws Exception {

		String mfg = b.getString("mfg");
		String pre_date = b.getString("pre_date");
		String kind = b.getString("kind");

		Cursor crMain = null,
		crUp = null,
				crItem = null,
				cr = null, crUse = null;
		try {
			SQLiteDatabase dnSql = DnDbHelper.getDBHelper(context).openLink();
			SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();

			String sel = "select *  from mfg_item where mfg_no=?";
			crMain = dnSql.rawQuery(sel, new String[] { mfg });

			String check_time = FormatModel.dateFormat(0);

			List<String> listUseItem = new ArrayList<String>();
			if (crMain.getCount() > 0) {

				String main_item, bad_coder, bad_item, order_main, order_sub;
				String data_unit, duty_unit, duty_grade;
				String position, limit_lower, limit_upper, checked, regular;
				String need_photo1, need_photo2,need_color;

				// Download columns map to local ones: item_code to bad_coder, subitem to bad_item,
				// para to data_unit, rank_depart to duty_unit and rank_level to duty_grade; the
				// rest keep their names.
				int index_position = crMain.getColumnIndex("position"),
						index_checked = crMain.getColumnIndex("checked"),
						index_main_item = crMain.getColumnIndex("main_item"),
						index_bad_coder = crMain.getColumnIndex("item_code"),
						index_bad_item = crMain.getColumnIndex("subitem"),
						index_data_unit = crMain.getColumnIndex("para"),
						index_duty_unit = crMain.getColumnIndex("rank_depart"),
						index_duty_grade = crMain.getColumnIndex("rank_level"),
						index_order_main = crMain.getColumnIndex("order_main"),
						index_order_sub = crMain.getColumnIndex("order_sub"),
						index_limit_lower = crMain.getColumnIndex("limit_lower"),
						index_limit_upper = crMain.getColumnIndex("limit_upper"),
						index_regular = crMain.getColumnIndex("regular");
				int index_need_photo1 = crMain.getColumnIndex("need_photo1"), index_need_photo2 = crMain
						.getColumnIndex("need_photo2"),
						index_need_color = crMain.getColumnIndex("need_color");

				while (crMain.moveToNext()) {
					position = crMain.getString(index_position);
					main_item = crMain.getString(index_main_item);
					bad_item = crMain.getString(index_bad_item);

					bad_coder = crMain.getString(index_bad_coder);
					listUseItem.add(mfg + "," + pre_date + "," + kind + ","
							+ bad_coder);

					data_unit = crMain.getString(index_data_unit);

					duty_unit = crMain.getString(index_duty_unit);

					duty_grade = crMain.getString(index_duty_grade);
					need_photo1 = crMain.getString(index_need_photo1);
					need_photo2 = crMain.getString(index_need_photo2);
					need_color = crMain.getString(index_need_color);
					order_main = crMain.getString(index_order_main);
					order_sub = crMain.getString(index_order_sub);

					limit_lower = crMain.getString(index_limit_lower);
					limit_upper = crMain.getString(index_limit_upper);
					regular = crMain.getString(index_regular);
					checked = crMain.getString(index_checked);

					String selUp = "select *  from 'check_table_01'where  mfg = ? and pre_date=? and kind=? and bad_coder=? ";
					crUp = upSql.rawQuery(selUp, new String[] { mfg, pre_date,
							kind, bad_coder });

					// insert only items not yet stored locally
					if (crUp.getCount() == 0) {
						ContentValues cv = new ContentValues();

						cv.put("position", position);
						cv.put("mfg", mfg);
						cv.put("kind", kind);
						cv.put("pre_date", pre_date);
						cv.put("main_item", main_item);
						cv.put("bad_coder", bad_coder);
						cv.put("bad_item", bad_item);
						cv.put("first_judge", "Y");
						// second_judge starts as "X" only when the downloaded checked value is
						// exactly "X"; any other value, including null, gives "Y".
						if ("X".equals(checked)) {
							cv.put("second_judge", "X");
						}else {
							cv.put("second_judge", "Y");
						}
						
						cv.put("data", "");

						cv.put("order_main", order_main);
						cv.put("order_sub", order_sub);

						cv.put("duty_unit", duty_unit);
						cv.put("duty_grade", duty_grade);
						
						cv.put("data_unit", data_unit);
						
						cv.put("upload_flag", 0);
						cv.put("photo1", "");
						cv.put("photo2", "");
						cv.put("remark", "");

						cv.put("limit_lower", limit_lower);
						cv.put("limit_upper", limit_upper);
						cv.put("regular", regular);
						cv.put("checked", checked);

						cv.put("check_time", check_time);
						cv.put("need_photo1", need_photo1);
						cv.put("need_photo2", need_photo2);
						cv.put("need_color", need_color);
						upSql.insert("check_table_01", null, cv);
					}
					crUp.close();
				}

				LogModel.i(TAG, "up001");

				String row_judge, second;

				// The distinct list covers every local row for the key, including rows kept from
				// earlier runs and special-function rows added by an earlier save.
				String select_main = "select distinct main_item from 'check_table_01' where  mfg = ? and pre_date=? and kind=?    order by order_main, order_sub";
				crItem = upSql.rawQuery(select_main,
						new String[] { mfg, pre_date, kind });
				List<String> list = new ArrayList<String>();
				int index_main_item1 = 0;
				if (crItem.getCount() > 0) {
					index_main_item1 = crItem.getColumnIndex("main_item");
					while (crItem.moveToNext()) {
						main_item = crItem.getString(index_main_item1);
						list.add(main_item);
					}
				}

				// mark the main item as "X" when its sub items are judged "X"
				for (int i = 0; i < list.size(); i++) {
					main_item = list.get(i);
					String select_child = "select * from 'check_table_01' where  mfg =? and pre_date=? and kind=? and  main_item =? order by main_item";
					cr = upSql.rawQuery(select_child, new String[] { mfg,
							pre_date, kind, main_item });

					// Example: a main item whose rows are X, X, X gets first_judge X on all three.
					// Rows X, Y, X set isUp to false and nothing is updated. Rows Y, Y match but
					// are not X, so they are left as they are.
					if (cr.getCount() > 0) {
						boolean isUp = true;

						int index_second_judge = cr
								.getColumnIndex("second_judge");
						// moveToFirst leaves the cursor on the first row. The loop below therefore
						// compares each later row against the first row's second_judge, and isUp
						// stays true only while every row matches it.
						if (cr.moveToFirst()) {
							second = cr.getString(index_second_judge);
						} else {
							second = "Y";
						}

						while (cr.moveToNext()) {
							row_judge = cr.getString(index_second_judge);
							if (!second.equals(row_judge)) {
								isUp = false;
							}
						}

						// Only an "X" value is written into first_judge. Main items with a row not
						// judged "X" keep the first_judge they already have.
						if (isUp && "X".equals(second)) {
							String up_first = "update 'check_table_01' set first_judge =?  where  mfg =? and pre_date=? and kind=? and  main_item =? ";
							upSql.execSQL(up_first, new String[] { second, mfg,
									pre_date, kind, main_item });
						}

					}
					// cr is reused for each main item and closed here each time, so finally only
					// closes one if an exception interrupts the loop.
					cr.close();

				}

				LogModel.i(TAG, "up002");

				// remove local items that are no longer in the downloaded data, special functions excluded
				String sel1 = "select *  from 'check_table_01'where  mfg = ? and pre_date=? and kind=? and main_item <> ?";
				// The special-function name is bound as a parameter so those rows are never
				// compared with listUseItem, which holds only mfg_item codes.
				crUse = upSql.rawQuery(sel1, new String[] { mfg, pre_date, kind, "特殊功能" });
				if (crUse.getCount() > 0) {
					int index_bad_coder1 = crUse.getColumnIndex("bad_coder");
					while (crUse.moveToNext()) {
						bad_coder = crUse.getString(index_bad_coder1);
						String temp = mfg + "," + pre_date + "," + kind + ","
								+ bad_coder;
						if (!listUseItem.contains(temp)) {
							String del = "delete from 'check_table_01'where  mfg = ? and pre_date=? and kind=? and bad_coder=?and main_item <> ? ";
							upSql.execSQL(del, new String[] { mfg, pre_date,
									kind, bad_coder, "特殊功能" });
						}
					}
				}

			} else {
				// Thrown when mfg_item has no rows for the mfg; the finally block still closes the
				// cursors and both links before the exception reaches save.
				throw new Exception("请先下载作番资料");
			}

		} finally {
			if (crMain != null)
				crMain.close();

			if (crUp != null)
				crUp.close();

			if (crItem != null)
				crItem.close();

			if (cr != null)
				cr.close();

			if (crUse != null)
				crUse.close();

			DnDbHelper.getDBHelper(context).closeLink();
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}

	/**
	 * Adds the qc_relate rows of type "s" for the mfg to check_table_01 under the fixed
	 * special-function main item, keyed by bad_coder (from item), with bad_item taken from spec1.
	 * New rows get empty order, limit and photo fields, duty_grade B, and a duty_unit chosen from
	 * the plan. When qc_relate has no such rows, nothing is written or removed.
	 */
	private static void saveSpecialItem(Context context, Bundle b)
			throws Exception {
		String mfg = b.getString("mfg");
		String pre_date = b.getString("pre_date");
		String kind = b.getString("kind");
		String main_item = "特殊功能";
		String qc_plan = b.getString(YTConstants.QC_PLAN);

		SQLiteDatabase dnSql = null;
		SQLiteDatabase upSql = null;

		Cursor crDn = null;
		Cursor crUp = null;
		Cursor crUse = null;

		List<String> listUseItem = new ArrayList<String>();

		try {
			dnSql = DnDbHelper.getDBHelper(context).openLink();
			upSql = UpDbHelper.getDBHelper(context).openLink();

			String sel = "select * from qc_relate where mfg =?and type=? ";
			crDn = dnSql.rawQuery(sel, new String[] { mfg, "s" });

			String check_time = FormatModel.dateFormat(0);
			if (crDn.getCount() > 0) {

				String bad_coder, bad_item;

				int index_bad_coder = crDn.getColumnIndex("item"), index_bad_item = crDn
						.getColumnIndex("spec1");

				while (crDn.moveToNext()) {
					bad_coder = crDn.getString(index_bad_coder);
					bad_item = crDn.getString(index_bad_item);

					// The lookup is not limited to the special-function main item, so a bad_coder
					// that already exists under any main item for this key is not inserted again
					// here.
					String selUp = "select *  from 'check_table_01'where  mfg = ? and pre_date=?and kind=? and bad_coder=? ";
					crUp = upSql.rawQuery(selUp, new String[] { mfg, pre_date,
							kind, bad_coder });

					listUseItem.add(mfg + "," + pre_date + "," + kind + ","
							+ bad_coder);
					// insert only items not yet stored locally
					if (crUp.getCount() == 0) {
						ContentValues cv = new ContentValues();

						cv.put("position", main_item);
						cv.put("mfg", mfg);
						cv.put("kind", kind);
						cv.put("pre_date", pre_date);
						cv.put("main_item", main_item);
						cv.put("bad_coder", bad_coder);
						cv.put("bad_item", bad_item);
						cv.put("first_judge", "Y");
						cv.put("second_judge", "Y");
						cv.put("data", "");
						cv.put("order_main", "");
						cv.put("order_sub", "");

						// duty_unit is "16" when the Bundle's QC_PLAN equals YTConstants.PLAN_GS
						// and "26" for any other value.
						if (YTConstants.PLAN_GS.equals(qc_plan)) {
							cv.put("duty_unit", "16");
						} else {
							cv.put("duty_unit", "26");
						}
						cv.put("duty_grade", "B");

						cv.put("data_unit", "");

						cv.put("upload_flag", 0);
						cv.put("photo1", "");
						cv.put("photo2", "");
						cv.put("remark", "");

						cv.put("limit_lower", "");
						cv.put("limit_upper", "");
						cv.put("regular", "");
						cv.put("checked", "");

						cv.put("check_time", check_time);

						cv.put("need_photo1", "");
						cv.put("need_photo2", "");
						upSql.insert("check_table_01", null, cv);
					}
					crUp.close();
				}

				// remove local special items that are no longer in the downloaded data
				String sel1 = "select *  from 'check_table_01'where  mfg = ? and pre_date=? and kind=?and main_item=?";
				// Only rows under the special-function main item are pruned here. Example: local
				// special codes S1 and S2 against a qc_relate list holding only S1 deletes the S2
				// row.
				crUse = upSql.rawQuery(sel1, new String[] { mfg, pre_date, kind,
						main_item });
				if (crUse.getCount() > 0) {
					int index_bad_coder1 = crUse.getColumnIndex("bad_coder");
					while (crUse.moveToNext()) {
						bad_coder = crUse.getString(index_bad_coder1);
						String temp = mfg + "," + pre_date + "," + kind + ","
								+ bad_coder;
						if (!listUseItem.contains(temp)) {
							String del = "delete from 'check_table_01'where  mfg = ? and pre_date=? and kind=? and bad_coder=?and main_item=? ";
							upSql.execSQL(del, new String[] { mfg, pre_date,
									kind, bad_coder, main_item });
						}
					}
				}
			}

		} finally {
			if (crDn != null)
				crDn.close();

			if (crUp != null)
				crUp.close();

			if (crUse != null)
				crUse.close();

			DnDbHelper.getDBHelper(context).closeLink();
			UpDbHelper.getDBHelper(context).closeLink();
		}
	}
}
