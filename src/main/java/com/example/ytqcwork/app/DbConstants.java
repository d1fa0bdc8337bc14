/*
 * Holds the table name strings used for the app's record tables, so the names are defined in one
 * place. Some constant names differ from their string values, so search by value when tracing a
 * table.
 */
package com.example.ytqcwork.app;

public final class DbConstants {
    /**
     * The private constructor stops instances from being created; members are used only as static
     * constants.
     */
    private  DbConstants() {

    }
    /**
     * 进行关联的excel excel_table
     */
    public static final String UP_EXCEL ="check_related_record_table";
    public static final String UP_CHECK_TABLE ="check_table";
    public static final String UP_CHECK_TABLE_01 ="check_table_01";
    public static final String UP_CHECK_TABLE_ADD ="check_table_add";//附表

    public static final String UP_PART_CHANGE = "part_change_detail_table";//换件详情表
    public static final String UP_UNQUALIFIED_REASON = "unqualified_reason";//不合格原因
    public static final String UP_PLAN = "checked_rst";
    public static final String UP_BALANCE = "pingheng_electricity";  //平衡电流表
    public static final String UP_REMEDY = "spe_main";
    public static final String UP_REMEDY_ADD = "spe_main_add";
    public static final String UP_PCB = "pcb_version";
    public static final String UP_FILE = "up_picture";
    /**
     * 调查表 表
     */
    public static final String UP_QUESTIONNAIRE = "discovery_content";
    public static final String UP_SHAFT_STRUCT = "jingdao_structure";
    public static final String UP_SIGN = "otheritem";
    public static final String UP_LAST_CHECK = "last_check_record";
}
