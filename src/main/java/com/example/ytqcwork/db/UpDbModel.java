/*
 * Creates the SQLite tables that check records are written into, by running a fixed series of
 * CREATE TABLE IF NOT EXISTS statements on the database given to the constructor. The class holds
 * no other state and never opens, closes or upgrades the database, so the caller owns the
 * connection and must pass an open, writable one before calling createTable. Every table except
 * up_picture has mfg, kind and pre_date columns.
 */
package com.example.ytqcwork.db;

import android.database.sqlite.SQLiteDatabase;

public class UpDbModel {

    /**
     * Handle supplied by the caller and used only by createTable.
     */
    private SQLiteDatabase db;

    public UpDbModel(SQLiteDatabase db){
        this.db = db;
    }

    /**
     * Runs the statements in order. If a statement fails, execSQL throws SQLException and the
     * method stops: tables created earlier stay, and later ones are not made. Because of IF NOT
     * EXISTS, a repeat call leaves existing tables and their rows alone. It also means a column
     * added here never reaches a table that already exists.
     */
    public void createTable() {
        // SQLite takes the quoted name as the identifier, so the table is named checked_rst.
        // check_time and check_result have no declared type, so SQLite gives them no affinity and
        // keeps each value as bound. varchar (2) gets text affinity, and its length is not
        // enforced.
        String up_plan = "create table if not exists 'checked_rst' (_id integer primary key autoincrement, mfg text, pre_date text, kind text ,key_no text,sheet_no text ,sheet_no_seq text ,app_key_no text ,check_time,check_result, address text,is_first varchar (2),customer text,maintain_code text,contractor text,phone text,hope_date text,remark text, score integer,plan_type text,el_type text, machine_type text,last_time text);";
        db.execSQL(up_plan);

        String up_check_item = "create table if not exists up_check_item (_id integer primary key autoincrement, mfg text, pre_date text,  kind text ,score integer,check_item text,is_must text,is_check text,icon integer,item_id text,catalog integer,check_time text, flag text);";
        db.execSQL(up_check_item);

        String up_remedy = "create table if not exists 'spe_main' (_id integer primary key autoincrement, flag2 text,key_no text, mfg text, kind text, pre_date text, code text,  content text,  state text, unit text,  grade text,  bad_code text, photo1 text,  photo2 text, upload_flag text, check_time text, flag text, remark text);";
        db.execSQL(up_remedy);
        // spe_main_add repeats spe_main column for column, so an edit to one definition leaves the
        // two shapes different unless both are changed.
        String up_remedy_add = "create table if not exists 'spe_main_add' (_id integer primary key autoincrement, flag2 text,key_no text, mfg text, kind text, pre_date text, code text,  content text,  state text, unit text,  grade text,  bad_code text, photo1 text,  photo2 text, upload_flag text, check_time text, flag text, remark text);";
        db.execSQL(up_remedy_add);
        String up_last_check = "CREATE TABLE IF NOT EXISTS 'last_check_record' (_id integer primary key autoincrement, mfg text,  kind text,  pre_date text, bad_code text,  bad_content text, last_data text,  data text,  result text, last_check_time text, upload_flag text,  remark text,check_time text);";
        db.execSQL(up_last_check);
        String up_part_change = "CREATE TABLE IF NOT EXISTS 'part_change_detail_table' (_id integer primary key autoincrement, key_no text,  mfg text, kind text,  pre_date text,material_no text, another_coder text,  safety_coder text, amount text,  unit text, product_name text,  specifications text, apply_date text,  delivery_date text, remark text,  photo1 text, photo2 text,  upload_flag text, check_time text);";
        db.execSQL(up_part_change);

        String up_check_table = "CREATE TABLE IF NOT EXISTS 'check_table' (_id integer primary key autoincrement, flag2 text, mfg text, kind text,  pre_date text, position text, flag text,key_no text,  main_item text, first_judge text,  bad_coder text, bad_item text, data text, data_unit text,second_judge text,  duty_unit text, duty_grade text,  remark text,order_main varchar (3),order_sub varchar (3),need_photo1 varchar (2),need_photo2 varchar (2),limit_lower text ,limit_upper text ,regular text ,month_point text,  check_time text);";
        db.execSQL(up_check_table);
        // check_table_01 has every check_table column plus photo1, photo2, upload_flag, checked
        // and need_color. check_table_add drops the order, need_photo, limit and regular columns
        // but keeps the photos and upload_flag.
        String up_check_table_01 = "CREATE TABLE IF NOT EXISTS 'check_table_01' (_id integer primary key autoincrement, flag2 text, mfg text, kind text,  pre_date text, position text, flag text,key_no text,  main_item text, first_judge text,  bad_coder text, bad_item text, data text, data_unit text,second_judge text,  duty_unit text, duty_grade text,  remark text,order_main varchar (3),order_sub varchar (3),need_photo1 varchar (2),need_photo2 varchar (2),photo1 text,  photo2 text, upload_flag text,checked varchar (2),limit_lower text ,limit_upper text ,regular text ,month_point text,  check_time text, need_color text);";
        db.execSQL(up_check_table_01);
        String up_check_table_add = "CREATE TABLE IF NOT EXISTS 'check_table_add' (_id integer primary key autoincrement, flag2 text, mfg text, kind text,  pre_date text, position text, flag text,key_no text,  main_item text, first_judge text,  bad_coder text, bad_item text, data text, data_unit text,second_judge text,  duty_unit text, duty_grade text,  remark text, photo1 text,  photo2 text, upload_flag text,month_point text,  check_time text);";
        db.execSQL(up_check_table_add);
        // This table declares _id integer primary key without autoincrement, as do otheritem,
        // jingdao_structure, unqualified_reason, discovery_content and up_picture. The id is still
        // the rowid and is filled in when an insert omits it. Once the highest row is deleted, its
        // id can be given out again.
        String up_excel = "CREATE TABLE IF NOT EXISTS  'check_related_record_table'( _id integer primary key , mfg text , pre_date text , kind text, file_name text ,upload_flag text,check_time text );";
        db.execSQL(up_excel);

        String up_sign = "CREATE TABLE IF NOT EXISTS 'otheritem'( _id integer primary key , mfg text ,kind text, pre_date text , item_name text,item_value text,ckresult text,ckdate text,remark text,cktype text,upload_flag text );";
        db.execSQL(up_sign);

        String up_balance = "CREATE TABLE IF NOT EXISTS 'pingheng_electricity'( _id integer primary key autoincrement, mfg text,  kind text,  pre_date text, bc_up text,  bc_dn text, check_time text,upload_flag text );";
        db.execSQL(up_balance);

        String up_pcb = "CREATE TABLE IF NOT EXISTS 'pcb_version'( _id integer primary key autoincrement, mfg text,  kind text,  pre_date text, pcb_type text,  system_code text, site_code text,  judge text, duty_unit text,  duty_level text, bad_code text,  photo1 text, photo2 text,  remark text, upload_flag text,  check_time text );";
        db.execSQL(up_pcb);
        String up_shaft_struct = "CREATE TABLE IF NOT EXISTS 'jingdao_structure'( _id integer primary key , mfg text , pre_date text , kind text, shaft_left text,shaft_after text, shaft_right text , upload_flag text, check_time text );";
        db.execSQL(up_shaft_struct);
        String up_unqualified_reason = "CREATE TABLE IF NOT EXISTS 'unqualified_reason'( _id integer primary key , mfg text , pre_date text , kind text, unqualified_reason text,  upload_flag text, check_time text );";
        db.execSQL(up_unqualified_reason);
        String up_questionnaire = "CREATE TABLE IF NOT EXISTS 'discovery_content'( _id integer primary key , mfg text , pre_date text , kind text, level text,content text,reason text,unit text ,name text ,phone text,upload_flag text,check_time text );";
        db.execSQL(up_questionnaire);
        // The table has no unique constraint, so the same file_name can be inserted more than
        // once.
        String up_picture = "CREATE TABLE IF NOT EXISTS up_picture (_id integer primary key , file_name text ,upload_flag text,check_time text );";
        db.execSQL(up_picture);


    }
}
