/*
 * Keeps elevator quality-check plans in step between two SQLite databases: the one from
 * DnDbHelper, which is read for qc_plan, qc_itemV21 and qc_type, and the one from UpDbHelper,
 * which holds checked_rst, check_table and up_check_item. savePlan copies qc_plan into
 * checked_rst, keyed by the triple mfg, kind and pre_date, and deletes checked_rst rows that have
 * left the plan. The read and update methods address single checked_rst rows by that same triple,
 * passed in through Bundle keys. saveProject fills check_table with items for one position, and
 * checkItem checks the required items in up_check_item. Each method that touches a database opens
 * its helper links itself and closes them in its own finally block, so no connection or cursor is
 * shared between calls.
 */
package com.example.ytqcwork.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.CheckPlanChildEntity;
import com.example.ytqcwork.entity.CheckPlanParentEntity;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static methods and a log tag, with no fields that carry state from one call to the next, so
 * every call depends only on its arguments and the database contents.
 */
public class CheckPlanData {
    /**
     * Tag that LogModel.i uses for this class's log lines.
     */
    private static final String TAG = "YT**CheckPlanData";

    /**
     * Runs in two passes: first it walks every qc_plan row and inserts a checked_rst row for any
     * mfg/kind/pre_date triple that is missing, then it deletes every checked_rst row whose triple
     * was not seen in the first pass. Rows that already exist are neither updated nor reset, so
     * their check progress is kept even when plan fields such as address or phone have changed.
     */
    public static void savePlan(Context context) throws Exception {
        Cursor cursorPlan = null;
        Cursor cursorUp = null;
        Cursor cursorCS = null;
        try {
            // Both links are opened before any query, and the finally block below closes both,
            // even when a query throws part way through.
            SQLiteDatabase dbUp = UpDbHelper.getDBHelper(context).openLink();
            SQLiteDatabase dbDn = DnDbHelper.getDBHelper(context).openLink();

            String sql_plan = "select * from qc_plan ";
            cursorPlan = dbDn.rawQuery(sql_plan, new String[]{});
            // Collects one "mfg,kind,pre_date" key per plan row; the pruning pass below decides
            // deletions by this list. A null field concatenates as the text null, so the same null
            // yields the same key in both passes.
            List<String> listUse = new ArrayList<>();
            if (cursorPlan.getCount() > 0) {
                // Column indexes are looked up once, before the loop, and reused for every row of
                // the cursor.
                int mfg_column_index = cursorPlan.getColumnIndex("mfg");//作番
                int customer_column_index = cursorPlan.getColumnIndex("customer");//电梯客户
                int pre_check_date_column_index = cursorPlan.getColumnIndex("pre_check_date");//预检日
                int kind_column_index = cursorPlan.getColumnIndex("kind");//检查别
                int maintain_code_column_index = cursorPlan.getColumnIndex("maintain_code");//保养符号
                int address_column_index = cursorPlan.getColumnIndex("address");//服务小区
                int contractor_column_index = cursorPlan.getColumnIndex("contractor");//客户接待人
                int phone_column_index = cursorPlan.getColumnIndex("phone");//客户电话号码
                int hope_date_column_index = cursorPlan.getColumnIndex("hope_date");//希望保养日期
                int remark_column_index = cursorPlan.getColumnIndex("remark");//备注
                int kinds_column_index = cursorPlan.getColumnIndex("kinds");
                int key_no_column_index = cursorPlan.getColumnIndex("key_no");
                int sheet_no_seq_column_index = cursorPlan.getColumnIndex("sheet_no_seq");
                int sheet_no_column_index = cursorPlan.getColumnIndex("sheet_no");
                int app_key_no_column_index = cursorPlan.getColumnIndex("app_key_no");
                int machine_type_column_index = cursorPlan.getColumnIndex("machine_type");//保养型号
                int last_time_column_index = cursorPlan.getColumnIndex("last_time");//上次检查时间
                int el_type_column_index = cursorPlan.getColumnIndex("el_type");//梯种
                LogModel.i(TAG, "cursor.getCount():" + cursorPlan.getCount());
                if (cursorPlan.getCount() > 0) {
                    while (cursorPlan.moveToNext()) {
                        String mfg = cursorPlan.getString(mfg_column_index);
                        String kind = cursorPlan.getString(kind_column_index);
                        String pre_date = cursorPlan.getString(pre_check_date_column_index);
                        // Key order here is mfg, kind, pre_date, and the pruning pass builds its
                        // key in the same order; if either order changes, every existing
                        // checked_rst row stops matching and gets deleted.
                        listUse.add(mfg + "," + kind + "," + pre_date);
                        String key_no = cursorPlan.getString(key_no_column_index);
                        String sheet_no = cursorPlan.getString(sheet_no_column_index);
                        String sheet_no_seq = cursorPlan.getString(sheet_no_seq_column_index);
                        String app_key_no = cursorPlan.getString(app_key_no_column_index);
                        String address = cursorPlan.getString(address_column_index);
                        String customer = cursorPlan.getString(customer_column_index);
                        String maintain_code = cursorPlan.getString(maintain_code_column_index);
                        String contractor = cursorPlan.getString(contractor_column_index);
                        String phone = cursorPlan.getString(phone_column_index);
                        String hope_date = cursorPlan.getString(hope_date_column_index);
                        String remark = cursorPlan.getString(remark_column_index);
                        String machine_type = cursorPlan.getString(machine_type_column_index);
                        String last_time = cursorPlan.getString(last_time_column_index);
                        String el_type = cursorPlan.getString(el_type_column_index);

                        // Checks whether the upload database already has a row for this plan
                        // triple before inserting.
                        String selectSql = "select * from 'checked_rst' where mfg=?  and pre_date=? and kind=?";
                        String[] argsSQL = {mfg, pre_date, kind};
                        // The previous iteration's cursor is closed before the variable is
                        // reassigned, so at most one lookup cursor stays open; the last one is
                        // closed in finally.
                        if (cursorCS != null)
                            cursorCS.close();
                        cursorCS = dbUp.rawQuery(selectSql, argsSQL);
                        // Only a triple with no existing row is inserted; rerunning savePlan
                        // therefore adds no duplicates and leaves check_result, score, is_first
                        // and check_time as they were.
                        if (cursorCS.getCount() == 0) {
                            ContentValues values_checked = new ContentValues();
                            values_checked.put("mfg", mfg);//作番
                            values_checked.put("pre_date", pre_date);//预检日
                            values_checked.put("key_no", key_no);
                            values_checked.put("sheet_no", sheet_no);
                            values_checked.put("sheet_no_seq", sheet_no_seq);
                            values_checked.put("app_key_no", app_key_no);
                            values_checked.put("kind", kind);//检查别
                            values_checked.put("address", address);//服务小区
                            values_checked.put("customer", customer);//电梯客户
                            values_checked.put("maintain_code", maintain_code);//保养符号
                            values_checked.put("contractor", contractor);//客户接待人
                            values_checked.put("phone", phone);//客户电话号码
                            values_checked.put("hope_date", hope_date);//希望保养日期
                            values_checked.put("remark", remark);//备注
                            values_checked.put("machine_type", machine_type);
                            values_checked.put("el_type", el_type);//梯种
                            // A new row starts with check_result N and score 100. checkItem reads
                            // N as a failed check, so it requires the failure-reason item for a
                            // row that has not been judged yet.
                            values_checked.put("check_result", "N");//检查结果
                            values_checked.put("score", 100);//分数
                            values_checked.put("last_time", last_time);//上次检查时间
                            dbUp.insert("checked_rst", null, values_checked);
                        }
                    }

                }

            }
            // Second pass: every checked_rst row is tested against listUse. When qc_plan is empty,
            // listUse stays empty and this pass deletes every checked_rst row.
            String selectSql = "select * from 'checked_rst' ";
            String[] argsSQL = {};
            cursorUp = dbUp.rawQuery(selectSql, argsSQL);
            if (cursorUp.getCount() > 0) {
                int mfg_column_index = cursorUp.getColumnIndex("mfg");
                int pre_date_column_index = cursorUp.getColumnIndex("pre_date");
                int kind_column_index = cursorUp.getColumnIndex("kind");
                while (cursorUp.moveToNext()) {
                    String mfg = cursorUp.getString(mfg_column_index);
                    String kind = cursorUp.getString(kind_column_index);
                    String pre_date = cursorUp.getString(pre_date_column_index);
                    String value = mfg + "," + kind + "," + pre_date;
                    // Example: if qc_plan now holds only (A1, M, P1) and checked_rst also holds
                    // (A2, M, P1), then the key "A2,M,P1" is not in listUse and that row is
                    // deleted by the same three-column condition.
                    if (!listUse.contains(value)) {
                        String sql_delete = "delete from 'checked_rst' where mfg=?  and pre_date=? and kind=?";
                        String[] argsUse = {mfg, pre_date, kind};
                        dbUp.execSQL(sql_delete, argsUse);
                    }
                }
            }
        } finally {
            // Cursors are closed before the links that produced them. Each check against null
            // covers an exception thrown before that cursor was created.
            if (cursorPlan != null)
                cursorPlan.close();
            if (cursorCS != null)
                cursorCS.close();
            if (cursorUp != null)
                cursorUp.close();
            DnDbHelper.getDBHelper(context).closeLink();
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * Builds one parent entity per checked_rst row of the requested kind, each holding exactly one
     * child with the contact and schedule fields. The Bundle supplies kind and, under
     * YTConstants.QC_PLAN, the plan type, which decides how the display name is built.
     */
    public static List<CheckPlanParentEntity> getElvData(Context context, Bundle bundle) throws Exception {
        String kind = bundle.getString("kind");
        String qc_type = bundle.getString(YTConstants.QC_PLAN);
        Cursor cursorUp = null;
        List<CheckPlanParentEntity> entityList = new ArrayList<>();
        try {
            SQLiteDatabase dbUp = UpDbHelper.getDBHelper(context).openLink();
            DnDbHelper.getDBHelper(context).openLink();

            // Newest check_time comes first, and ties are broken by the earliest pre_date. SQLite
            // treats NULL as smaller than every value, so with desc, rows whose check_time is NULL
            // sort after the rows that have one.
            String sql_plan = "select * from'checked_rst' where kind=? order by check_time desc ,pre_date asc";
            String[] args = {kind};
            cursorUp = dbUp.rawQuery(sql_plan, args);
            if (cursorUp.getCount() > 0) {
                int mfg_column_index = cursorUp.getColumnIndex("mfg");//作番
                int customer_column_index = cursorUp.getColumnIndex("customer");//电梯客户
                int pre_check_date_column_index = cursorUp.getColumnIndex("pre_date");//预检日
                int kind_column_index = cursorUp.getColumnIndex("kind");//检查别
                int maintain_code_column_index = cursorUp.getColumnIndex("maintain_code");//保养符号
                int address_column_index = cursorUp.getColumnIndex("address");//服务小区
                int contractor_column_index = cursorUp.getColumnIndex("contractor");//客户接待人
                int phone_column_index = cursorUp.getColumnIndex("phone");//客户电话号码
                int hope_date_column_index = cursorUp.getColumnIndex("hope_date");//希望保养日期
                int remark_column_index = cursorUp.getColumnIndex("remark");//备注
                int check_time_column_index = cursorUp.getColumnIndex("check_time");//检查时间
                int score_column_index = cursorUp.getColumnIndex("score");//分数
                int result_column_index = cursorUp.getColumnIndex("check_result");//检查结果
                int is_first_column_index = cursorUp.getColumnIndex("is_first");//初次检查
                int machine_type_column_index = cursorUp.getColumnIndex("machine_type");//保养型号
                int el_type_column_index = cursorUp.getColumnIndex("el_type");//梯种
                while (cursorUp.moveToNext()) {
                    CheckPlanParentEntity entity = new CheckPlanParentEntity();
                    String mfg = cursorUp.getString(mfg_column_index);
                    String pre_date = cursorUp.getString(pre_check_date_column_index);
                    String kindValue = cursorUp.getString(kind_column_index);

                    entity.setMfg(mfg);
                    entity.setPre_date(pre_date);
                    entity.setKind(kindValue);
                    entity.setEl_type(cursorUp.getString(el_type_column_index));
                    entity.setMachine_type(cursorUp.getString(machine_type_column_index));
                    String check_time = cursorUp.getString(check_time_column_index);
                    // Name is set only for the PLAN_GS or PLAN_BY plan types; for any other value
                    // of qc_type the entity's name is left unset.
                    if (YTConstants.PLAN_GS.equals(qc_type)) {
                        entity.setName(cursorUp.getString(customer_column_index));
                    }
                    if (YTConstants.PLAN_BY.equals(qc_type)) {
                        String is_first = cursorUp.getString(is_first_column_index);
                        // is_first is set to 1 by upFirst and to 0 by saveType. Example: is_first
                        // "1", score 100 and customer X give "分数：100-->X", while a null or "0"
                        // is_first gives just X.
                        if (is_first != null && !is_first.equals("0")) {
                            int score = cursorUp.getInt(score_column_index);
                            entity.setName("分数：" + score + "-->" + cursorUp.getString(customer_column_index));
                        } else {
                            entity.setName(cursorUp.getString(customer_column_index));
                        }
                    }
                    entity.setCheck_time(check_time);
                    entity.setResult(cursorUp.getString(result_column_index));
                    // The child list always has a single element: kind is copied into check,
                    // maintain_code into plan, contractor into contacts and hope_date into
                    // finish_date.
                    List<CheckPlanChildEntity> childEntityList = new ArrayList<>();
                    CheckPlanChildEntity childEntity = new CheckPlanChildEntity();
                    String check = cursorUp.getString(kind_column_index);
                    childEntity.setCheck(check);
                    String maintain_code = cursorUp.getString(maintain_code_column_index);
                    childEntity.setPlan(maintain_code);
                    String address = cursorUp.getString(address_column_index);
                    childEntity.setAddress(address);
                    String contractor = cursorUp.getString(contractor_column_index);
                    childEntity.setContacts(contractor);
                    String phone = cursorUp.getString(phone_column_index);
                    childEntity.setPhone(phone);
                    String finish_date = cursorUp.getString(hope_date_column_index);
                    childEntity.setFinish_date(finish_date);
                    String remark = cursorUp.getString(remark_column_index);
                    childEntity.setRemark(remark);
                    childEntityList.add(childEntity);
                    entity.setChildList(childEntityList);
                    entityList.add(entity);
                }
            }
        } finally {
            if (cursorUp != null) {
                cursorUp.close();
            }
            // Both helper links are closed here, matching the two openLink calls at the start of
            // the try block.
            DnDbHelper.getDBHelper(context).closeLink();
            UpDbHelper.getDBHelper(context).closeLink();
        }
        return entityList;
    }

    /**
     * Adds fields from the checked_rst row matching the Bundle's mfg, kind and pre_date into that
     * same Bundle, which it then returns. When no row matches, the Bundle comes back unchanged.
     */
    public static Bundle getMfgData(Context context, Bundle bundle) {
        Cursor cursorPlan = null;

        try {

            String mfg = bundle.getString("mfg");
            String kind = bundle.getString("kind");
            String pre_date = bundle.getString("pre_date");
            SQLiteDatabase dbUp = UpDbHelper.getDBHelper(context).openLink();

            String sql_plan = "select * from 'checked_rst'" +
                    "where mfg=? and kind=? and pre_date=?" +
                    "order by check_time desc";
            String[] argsSQL = {mfg, kind, pre_date};
            cursorPlan = dbUp.rawQuery(sql_plan, argsSQL);
            // With no matching row, nothing is copied, and callers reading key_no or machine_type
            // get whatever the Bundle already held.
            if (cursorPlan.getCount() > 0) {
                int pre_date_column_index = cursorPlan.getColumnIndex("pre_date");
                int kind_column_index = cursorPlan.getColumnIndex("kind");
                int machine_type_column_index = cursorPlan.getColumnIndex("machine_type");
                int key_no_column_index = cursorPlan.getColumnIndex("key_no");
                int sheet_no_seq_column_index = cursorPlan.getColumnIndex("sheet_no_seq");
                int sheet_no_column_index = cursorPlan.getColumnIndex("sheet_no");
                int app_key_no_column_index = cursorPlan.getColumnIndex("app_key_no");
                int check_time_column_index = cursorPlan.getColumnIndex("check_time");
                int el_type_column_index = cursorPlan.getColumnIndex("el_type");
                int customer_column_index = cursorPlan.getColumnIndex("customer");
                int last_time_column_index = cursorPlan.getColumnIndex("last_time");//上次检查时间
                int is_first_column_index = cursorPlan.getColumnIndex("is_first");
                // Only the first row is read, which under the check_time desc order is the most
                // recently checked one if duplicates exist.
                if (cursorPlan.moveToFirst()) {
                    // Prefixing "" turns a null column into the text "null" for these six keys.
                    // saveProject treats a machine_type of "null" as missing and throws, so an
                    // unset machine type shows up there. customer, last_time, el_type and is_first
                    // are copied raw and may be null.
                    bundle.putString("key_no", "" + cursorPlan.getString(key_no_column_index));
                    bundle.putString("app_key_no", "" + cursorPlan.getString(app_key_no_column_index));
                    bundle.putString("sheet_no", "" + cursorPlan.getString(sheet_no_column_index));
                    bundle.putString("sheet_no_seq", "" + cursorPlan.getString(sheet_no_seq_column_index));
                    bundle.putString("check_time", "" + cursorPlan.getString(check_time_column_index));
                    bundle.putString("machine_type", "" + cursorPlan.getString(machine_type_column_index));
                    bundle.putString("customer", cursorPlan.getString(customer_column_index));
                    bundle.putString("last_time", cursorPlan.getString(last_time_column_index));
                    bundle.putString("el_type", cursorPlan.getString(el_type_column_index));
                    bundle.putString("is_first", cursorPlan.getString(is_first_column_index));
                }
            }
        } finally {
            if (cursorPlan != null)
                cursorPlan.close();
            // Only the upload link was opened in this method, so only that one is closed.
            UpDbHelper.getDBHelper(context).closeLink();
        }
        return bundle;
    }

    /**
     * Marks the checked_rst row for the Bundle's triple with is_first "1" and stamps check_time.
     * After this, getElvData shows that row's score before the customer name under PLAN_BY.
     */
    public static void upFirst(Context context, Bundle bundle) {
        try {
            String mfg = bundle.getString("mfg");
            String kind = bundle.getString("kind");
            String pre_date = bundle.getString("pre_date");
            // check_time comes from FormatModel.dateFormat(0), the same call saveType, saveResult
            // and saveProject use, so all stamps share one text format for the check_time desc
            // sort.
            String check_time = FormatModel.dateFormat(0);
            SQLiteDatabase dbUp = UpDbHelper.getDBHelper(context).openLink();
            String sql_up = "update 'checked_rst'" +
                    "set is_first =? ,check_time=?" +
                    "where mfg=? and kind=? and pre_date=?";
            // Arguments follow the placeholder order: the two SET values first, then the three
            // WHERE values.
            String[] argsSQL = {"1", check_time, mfg, kind, pre_date};
            dbUp.execSQL(sql_up, argsSQL);
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * Builds eight label/content pairs for a grid view in a fixed display order, reading only the
     * Bundle and never a database. Most content keys (sheet_no, sheet_no_seq, app_key_no, key_no,
     * last_time) are the ones getMfgData puts into the Bundle, so this reads them after that call;
     * a key that is absent gives null content.
     */
    public static List<Map<String, String>> getGvData(Bundle bundle) {
        List<Map<String, String>> listGV = new ArrayList<>();
        Map<String, String> map1 = new HashMap<>();
        // Each map uses the keys name and content, which the grid adapter reads; the labels are
        // the display text shown beside each value.
        map1.put("name", "作番号");
        map1.put("content", bundle.getString("mfg"));
        listGV.add(map1);
        Map<String, String> map2 = new HashMap<>();
        map2.put("name", "复检单号");
        map2.put("content", bundle.getString("sheet_no"));
        listGV.add(map2);

        Map<String, String> map3 = new HashMap<>();
        map3.put("name", "检查别");
        map3.put("content", bundle.getString("kind"));
        listGV.add(map3);

        Map<String, String> map4 = new HashMap<>();
        map4.put("name", "复检序号");
        map4.put("content", bundle.getString("sheet_no_seq"));
        listGV.add(map4);
        Map<String, String> map5 = new HashMap<>();
        map5.put("name", "预检日");
        map5.put("content", bundle.getString("pre_date"));
        listGV.add(map5);
        Map<String, String> map6 = new HashMap<>();
        map6.put("name", "预排单号");
        map6.put("content", bundle.getString("app_key_no"));
        listGV.add(map6);
        Map<String, String> map7 = new HashMap<>();
        // This entry uses the raw key name key_no as its label instead of a display caption.
        map7.put("name", "key_no");
        map7.put("content", bundle.getString("key_no"));
        listGV.add(map7);
        Map<String, String> map8 = new HashMap<>();
        map8.put("name", "上次检查时间");
        map8.put("content", bundle.getString("last_time"));
        listGV.add(map8);
        return listGV;
    }

    /**
     * Stores the chosen machine_type on the row for the Bundle's triple, resets is_first to "0"
     * and stamps check_time. After this, getElvData shows the plain customer name again, and
     * getMfgData returns the new machine_type that saveProject needs.
     */
    public static void saveType(Context context, Bundle bundle) {
        String mfg = bundle.getString("mfg");
        String kind = bundle.getString("kind");
        String pre_date = bundle.getString("pre_date");
        String machine_type = bundle.getString("machine_type");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase dbUp = UpDbHelper.getDBHelper(context).openLink();

            String sql_up = "update 'checked_rst'" +
                    "set is_first=?, machine_type=?,check_time=?" +
                    "where mfg=? and kind=? and pre_date=?";
            // Argument order matches the placeholders: is_first, machine_type and check_time, then
            // mfg, kind and pre_date.
            String[] argsSQL = {"0", machine_type, check_time, mfg, kind, pre_date};
            dbUp.execSQL(sql_up, argsSQL);

        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * Writes the Bundle's result into check_result for the row's triple and stamps check_time.
     * checkItem later reads this value to decide whether the failure-reason item is required.
     */
    public static void saveResult(Context context, Bundle bundle) {
        String mfg = bundle.getString("mfg");
        String kind = bundle.getString("kind");
        String pre_date = bundle.getString("pre_date");
        String result = bundle.getString("result");
        // Logs the whole Bundle, so the incoming key/value pairs are visible when a result is
        // saved.
        LogModel.i(TAG, "bundle:" + bundle);
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase dbUp = UpDbHelper.getDBHelper(context).openLink();
            String sql_up = "update 'checked_rst' " +
                    "set check_result=?,check_time=?" +
                    "where mfg=? and kind=? and pre_date=?";
            String[] argsSQL = {result, check_time, mfg, kind, pre_date};
            dbUp.execSQL(sql_up, argsSQL);

        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * Fills check_table with the inspection items for one position, the Bundle's part, for a
     * single mfg/pre_date. It inserts one row for each qc_itemV21 item that passes the plan-type
     * filter, is listed in qc_type for the machine type, and is not already in check_table. The
     * three checks below throw before any database is opened.
     */
    public static void saveProject(Context context, Bundle bundle) throws Exception {

        String part = bundle.getString("part");
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String data = "";
        String machine_type = bundle.getString("machine_type");
        String key_no = bundle.getString("key_no");
        String qc_plan = bundle.getString(YTConstants.QC_PLAN);
        String el_type = bundle.getString("el_type");
        String customer = bundle.getString("customer");
        // The literal text "null" is also rejected, because getMfgData turns a missing
        // machine_type into that text. The messages ask the user to pick a machine type, or to
        // confirm the elevator type or check kind with quality assurance.
        if (machine_type == null || machine_type.isEmpty() || machine_type.equals("null")) {
            throw new Exception("未找到对应机型，请先选择机型");
        }
        if (el_type == null || el_type.isEmpty() || el_type.equals("null")) {
            throw new Exception("未找到对应梯型，请联系品保确认");
        }
        if (kind == null || kind.isEmpty() || kind.equals("null")) {
            throw new Exception("未找到对应检查别，请联系品保确认");
        }
        Cursor cursorQC = null;
        Cursor cursorType = null;
        Cursor cursorUp = null;
        try {
            SQLiteDatabase dbDn = DnDbHelper.getDBHelper(context).openLink();
            SQLiteDatabase dbUp = UpDbHelper.getDBHelper(context).openLink();
            // Candidate items are those of the given position and elevator type. With no
            // candidates, nothing is inserted and no error is raised.
            String sql_item = "select *  from qc_itemV21 where  position = ? and el_type=?";
            String[] argsSQL = {part, el_type};
            cursorQC = dbDn.rawQuery(sql_item, argsSQL);
            // One timestamp is taken before the loop, so every row inserted in this call gets the
            // same check_time.
            String check_time = FormatModel.dateFormat(0);
            if (cursorQC.getCount() > 0) {
                int bad_coder_column_index = cursorQC.getColumnIndex("item_code");//不良代码
                int bad_item_column_index = cursorQC.getColumnIndex("subitem");//不良点详细
                int data_units_column_index = cursorQC.getColumnIndex("para");//数据单位
                int main_item_column_index = cursorQC.getColumnIndex("main_item");//大区分
                int gs_check_column_index = cursorQC.getColumnIndex("gs_check");//管生
                int mt_check_column_index = cursorQC.getColumnIndex("mt_check");//保养
                int gs_duty_column_index = cursorQC.getColumnIndex("rank_depart_gs");//负责单位（管生）
                int mt_duty_column_index = cursorQC.getColumnIndex("rank_depart_mt");//责任单位（保养）
                int duty_level_column_index = cursorQC.getColumnIndex("rank_level");//责任分级
                int is_mt_column_index = cursorQC.getColumnIndex("is_mt");//是否保养
                int mid_check_column_index = cursorQC.getColumnIndex("mid_check");//是否中检
                int need_photo1_column_index = cursorQC.getColumnIndex("need_photo1");//需上传照片
                int need_photo2_column_index = cursorQC.getColumnIndex("need_photo2");//需上传照片
                int order_main_column_index = cursorQC.getColumnIndex("order_main");//显示顺序
                int order_sub_column_index = cursorQC.getColumnIndex("order_sub");//显示顺序
                while (cursorQC.moveToNext()) {
                    String bad_coder = cursorQC.getString(bad_coder_column_index);
                    String bad_item = cursorQC.getString(bad_item_column_index);
                    String units = cursorQC.getString(data_units_column_index);
                    String main_item = cursorQC.getString(main_item_column_index);
                    String mid_check = cursorQC.getString(mid_check_column_index);
                    String gs_check = cursorQC.getString(gs_check_column_index);
                    String mt_check = cursorQC.getString(mt_check_column_index);
                    String rank_depart_gs = cursorQC.getString(gs_duty_column_index);
                    String rank_depart_mt = cursorQC.getString(mt_duty_column_index);
                    String rank_level = cursorQC.getString(duty_level_column_index);
                    String is_mt = cursorQC.getString(is_mt_column_index);
                    String need_photo1 = cursorQC.getString(need_photo1_column_index);
                    String need_photo2 = cursorQC.getString(need_photo2_column_index);
                    String order_main = cursorQC.getString(order_main_column_index);
                    String order_sub = cursorQC.getString(order_sub_column_index);
                    String rank_depart;
                    // A null plan type raises AssertionError. That is an Error, not an Exception,
                    // so handlers that catch only Exception do not catch it.
                    if (qc_plan == null) {
                        throw new AssertionError();
                    } else if (YTConstants.PLAN_GS.equals(qc_plan)) {
                        if (kind.contains("M")) {
                            if ("0".equals(mid_check)) continue;
                        } else if ("0".equals(gs_check)) continue;
                        rank_depart = rank_depart_gs;
                    } else {
                        if ("0".equals(mt_check)) continue;
                        // items without a two-character is_mt flag or without a customer are skipped
                        if (is_mt != null && is_mt.length() == 2 && customer != null) {
                            // The first character of is_mt covers 标准型 customers and the second
                            // covers 经济型 customers. Example: with is_mt "10", a 标准型 customer keeps
                            // the item and a 经济型 customer skips it; a customer matching neither
                            // keeps it.
                            if (customer.contains("标准型") && "0".equals(is_mt.substring(0, 1))) {
                                continue;
                            }
                            if (customer.contains("经济型") && "0".equals(is_mt.substring(1, 2))) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                        rank_depart = rank_depart_mt;
                    }

                    // The item is kept only if qc_type has a row for this item_code and machine
                    // type, so one position gives different item sets for different machine types.
                    String sqlType = "select *  from qc_type where  item_code = ? and  machine_type = ? ";
                    String[] arguse = {bad_coder, machine_type};
                    // The previous lookup cursor is closed before reuse, so at most one qc_type
                    // cursor is open; the finally block closes the last one.
                    if (cursorType != null)
                        cursorType.close();
                    cursorType = dbDn.rawQuery(sqlType, arguse);
                    if (cursorType.getCount() == 0) {//去除尚未维护不良项目
                        continue;
                    }
                    // The duplicate check uses only mfg, pre_date and bad_coder, not position or
                    // kind, so an item code already inserted for this mfg and pre_date is not
                    // inserted again. Running saveProject twice for the same part therefore adds
                    // nothing new.
                    String selectCRSql = "select *  from 'check_table'" +
                            "where  mfg = ? and pre_date=? and bad_coder=? ";
                    String[] argseCRSQL = {mfg, pre_date, bad_coder};
                    if (cursorUp != null)
                        cursorUp.close();
                    cursorUp = dbUp.rawQuery(selectCRSql, argseCRSQL);
                    if (cursorUp.getCount() == 0) {

                        ContentValues values = new ContentValues();
                        values.put("position", part);
                        values.put("mfg", mfg);
                        values.put("kind", kind);
                        values.put("pre_date", pre_date);
                        values.put("main_item", main_item);
                        values.put("bad_coder", bad_coder);
                        values.put("bad_item", bad_item);
                        // New items start with both judgements Y, upload_flag 0, empty data,
                        // photos and remark. The photo-need flags and display order come from the
                        // qc_itemV21 row.
                        values.put("first_judge", "Y");
                        values.put("second_judge", "Y");
                        values.put("key_no", key_no);
                        values.put("data", data);
                        values.put("order_main", order_main);
                        values.put("order_sub", order_sub);
                        // rank_depart is the GS or maintenance duty department chosen by the
                        // plan-type branch above.
                        values.put("duty_unit", rank_depart);//负责单位
                        values.put("duty_grade", rank_level);
                        values.put("data_unit", units);
                        values.put("upload_flag", 0);
                        values.put("photo1", "");
                        values.put("photo2", "");
                        values.put("remark", "");
                        values.put("check_time", check_time);
                        values.put("need_photo1", need_photo1);
                        values.put("need_photo2", need_photo2);
                        dbUp.insert("check_table", null, values);

                    }
                }
            }
        } finally {
            if (cursorQC != null)
                cursorQC.close();
            if (cursorType != null)
                cursorType.close();
            if (cursorUp != null)
                cursorUp.close();
            // Both links are closed in finally, so a validation or query exception inside the try
            // block still releases them.
            DnDbHelper.getDBHelper(context).closeLink();
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * For each Bundle, in list order, checks that every up_check_item row with is_must Y for that
     * triple has been checked. It throws an Exception naming the first unchecked item, so later
     * Bundles are not examined. Returning normally means every Bundle passed; an empty list passes
     * at once.
     */
    public static void checkItem(Context context, List<Bundle> bundleList) throws Exception {

        Cursor cursor = null;
        Cursor cursorPlan = null;
        try {
            SQLiteDatabase dbUp = UpDbHelper.getDBHelper(context).openLink();
            for (int i = 0; i < bundleList.size(); i++) {
                Bundle bundleTemp = bundleList.get(i);
                String mfg = bundleTemp.getString("mfg");
                String pre_date = bundleTemp.getString("pre_date");
                String kind = bundleTemp.getString("kind");
                String sql_plan = "select * from 'checked_rst'" +
                        "where mfg=? and kind=? and pre_date=?" +
                        "order by check_time desc";
                String[] argsSQL = {mfg, kind, pre_date};
                if (cursorPlan != null)
                    cursorPlan.close();
                cursorPlan = dbUp.rawQuery(sql_plan, argsSQL);
                // Defaults to N when checked_rst has no row for the triple, which makes the
                // failure-reason item required in that case.
                String checkResult = "N";
                // Only the first row, the newest by check_time, supplies the result.
                if (cursorPlan.moveToFirst()) {
                    int result_column_index = cursorPlan.getColumnIndex("check_result");
                    checkResult = cursorPlan.getString(result_column_index);
                }
                String sqlItem = "select * from up_check_item " +
                        "where mfg=? and pre_date=? and kind=?";
                String[] arg = new String[]{mfg, pre_date, kind};
                if (cursor != null)
                    cursor.close();
                cursor = dbUp.rawQuery(sqlItem, arg);
                // A triple with no up_check_item rows at all is an error, not an automatic pass.
                if (cursor.getCount() <= 0) {
                    throw new Exception("未查询到对应检查项目");
                }
                int is_must_column_index = cursor.getColumnIndex("is_must");
                int is_check_column_index = cursor.getColumnIndex("is_check");
                int check_item_column_index = cursor.getColumnIndex("check_item");
                while (cursor.moveToNext()) {
                    String is_check = cursor.getString(is_check_column_index);
                    String check_item = cursor.getString(check_item_column_index);
                    String is_must = cursor.getString(is_must_column_index);
                    if ("Y".equals(is_must)) {
                        // is_check counts as unchecked only when it is null or exactly N; any
                        // other value counts as done.
                        if (is_check == null || is_check.equals("N")) {
                            // The failure-reason item is required only for a failed check.
                            // Example: check_result "Y" with that item unchecked passes, while
                            // check_result "N" throws with the item name followed by 未维护.
                            if ("不合格原因判定".equals(check_item)) {
                                if ("N".equals(checkResult)) {
                                    throw new Exception(check_item + "未维护");
                                }
                            } else {
                                throw new Exception(check_item + "未维护");
                            }
                        }
                    }
                }
            }


        } finally {
            if (cursorPlan != null)
                cursorPlan.close();
            if (cursor != null)
                cursor.close();
            // Only the upload database is used here, so only its link is closed, after both
            // cursors.
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }
}
