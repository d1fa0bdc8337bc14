/*
 * Defines the schema of the qcData database: createTable runs one CREATE TABLE IF NOT EXISTS
 * statement per table on the database passed to the constructor, and tabs lists the table names
 * that DnDbHelper drops or empties. Because every statement is IF NOT EXISTS, running createTable
 * again leaves existing tables and their columns as they are and creates only the missing ones.
 */
package com.example.ytqcwork.db;

import android.database.sqlite.SQLiteDatabase;

public class DnDbModel {
    private final SQLiteDatabase db;
    /**
     * tabs names every table createTable makes except mfg_item, so a drop or clear through
     * DnDbHelper never touches mfg_item. A table added below must also be added here to be dropped
     * on upgrade.
     */
    static String[] tabs = {"qc_mob", "qc_plan", "qc_excel", "qc_type", "qc_itemV21", "qc_pcb",
            "qc_relate", "qc_remedy", "qc_last", "qc_chang_part", "qc_duty_unit",
            "qc_instrument", "qc_count", "item_ver",};

    DnDbModel(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Called from DnDbHelper.onCreate and again after dropDB in onUpgrade and onDowngrade; the
     * statements run in this order, and an exception from one execSQL stops the ones after it.
     */
    void createTable() {

        //设备信息
        String qc_mob = "CREATE TABLE IF NOT EXISTS qc_mob (" +
                "imei text ," +
                "employee_no text ," +
                "version text ," +
                "cnt text ," +
                "auth text ," +
                "imei2 text," +
                "sdate text );";

        // qc_mob has no key column, so nothing prevents several rows; UserData.getUserInfo reads
        // only the first.
        db.execSQL(qc_mob);

        //检查计划
        String qc_plan = "create table if not exists qc_plan (" +
                "_id integer primary key autoincrement, " +
                "contractor text , " +
                "address text , " +
                "machine_type text ," +
                "sheet_no_seq text , " +
                "kind text , " +
                "pre_check_date text ," +
                "app_key_no text , " +
                "kinds text , " +
                "remark text , " +
                "con_mode text , " +
                "sheet_no text , " +
                "phone text , " +
                "order_main varchar (3)," +
                "order_sub varchar (3)," +
                "last_time text , " +
                "maintain_code text , " +
                "hope_date text , " +
                "mfg text , " +
                "customer text , " +
                "key_no text," +
                "el_type text);";
        db.execSQL(qc_plan);

        //附件
        String qc_excel = "create table if not exists qc_excel (" +
                "_id integer primary key autoincrement, " +
                "name text," +
                "url text," +
                "short_name text," +
                "timestamp text," +
                "flag text);";
        db.execSQL(qc_excel);

        //机种项目类型
        String qc_type = "create table if not exists qc_type (" +
                "_id integer primary key , " +
                "machine_type  text , " +
                "item_code text );";
        db.execSQL(qc_type);

        //检查项目
        String qc_item = "create table if not exists qc_itemV21 (" +
                "_id integer primary key , " +
                "item_code  text , " +
                " rank_depart_gs text ," +
                "el_type  text , " +
                "is_mt  text , " +
                "order_sub  text , " +
                "mt_check  text , " +
                "rank_seq  text , " +
                "remark  text , " +
                "rank_level  text , " +
                "gs_check  text , " +
                "para  text , " +
                "main_safe_item text , " +
                "rank_code text ," +
                "bad_point text , " +
                "order_main text , " +
                "subitem  text , " +
                "position text , " +
                "rank_depart_mt text , " +
                "month_point text , " +
                "main_item  text , " +
                "mid_check text ," +
                "last_time text," +
                "need_photo1 varchar (2),"+
                "need_photo2 varchar (2),"+
                "need_color varchar (1));";
        db.execSQL(qc_item);

        //机号项目
        String mfg_item = "create table if not exists mfg_item (" +
                "_id integer primary key , " +
                "mfg_no text , " +
                "kind varchar (3),"+
                "pre_date text, "+
                "position  text , " +
                "checked  varchar (2) , " +
                "limit_lower text ," +
                "limit_upper text ," +
                "regular text , " +
                "main_item text ," +
                "rank_code  text , " +
                "rank_seq  text , " +
                " item_code text ," +
                "subitem  text , " +
                "para  text , " +
                " rank_depart text ," +
                "rank_level  text , " +
                "remark  text , " +
                " order_main text ," +
                "order_sub  text , " +
                "el_type  text , " +
                " need_photo1 varchar (2),"+
                "need_photo2 varchar (2),"+
                "need_color varchar (1));";

        db.execSQL(mfg_item);

        //pcb
        String qc_pcb = "create table if not exists qc_pcb (" +
                "_id integer primary key , " +
                "mfg  text , " +
                " main_no text ," +
                "main_code  text , " +
                "part_name  text , " +
                "status  text , " +
                "pcb_type  text );";
        db.execSQL(qc_pcb);

        //电气相关
        String qc_relate = "create table if not exists qc_relate (" +
                "_id integer primary key , " +
                "mfg  text , " +
                " item text ," +
                "name1  text , " +
                "spec1  text , " +
                "name2  text , " +
                "spec2  text , " +
                "type  text);";
        db.execSQL(qc_relate);

        //本体额外计划
        String qc_remedy = "CREATE TABLE IF NOT EXISTS qc_remedy (" +
                "_id integer primary key , " +
                "mfg  text , " +
                "spe_no text , " +
                "spe_content text , " +
                "finish_date text );";
        db.execSQL(qc_remedy);

        //上次结果
        String qc_last = "create table if not exists qc_last (" +
                "_id integer primary key , " +
                "mfg  text , " +
                " item_code text ," +
                "item_remark  text , " +
                "para  text , " +
                "sch_code  text , " +
                "last_check_date  text );";
        db.execSQL(qc_last);

        //备件
        String qc_chang_part = "CREATE TABLE IF NOT EXISTS qc_chang_part(" +
                "_id integer primary key autoincrement, " +
                "mfg text," +
                "sheet_no text, " +
                " part_no text," +
                " critical_no text, " +
                " qtys text," +
                " unit text, " +
                " part_name text," +
                " part_size text, " +
                " apply_date text," +
                " out_date text);";
        db.execSQL(qc_chang_part);

        //责任单位
        String qc_duty_unit = "CREATE TABLE IF NOT EXISTS qc_duty_unit(" +
                "_id integer primary key autoincrement, " +
                "el_type text, " +
                "duty_depart text, " +
                "mt text, " +
                "gs text);";
        db.execSQL(qc_duty_unit);

        //仪器
        String qc_instrument = "CREATE TABLE IF NOT EXISTS qc_instrument(" +
                "_id integer primary key autoincrement, " +
                "instrument_name text, " +
                "instrument_no text, " +
                "status text);";
        db.execSQL(qc_instrument);

        //计划
        String qc_count = "CREATE TABLE IF NOT EXISTS qc_count (" +
                "_id integer primary key autoincrement, " +
                "mfg text, " +
                "pre_date text, "+
                "kind text, " +
                "type text, " +
                "date text);";
        db.execSQL(qc_count);

        //历史版本
        String item_ver= "create table if not exists item_ver (" +
                "_id integer primary key , " +
                "mfg_no text , " +
                "kind varchar (3),"+
                "pre_date text, "+
                "ver varchar (3) );";
        db.execSQL(item_ver);
    }
}
