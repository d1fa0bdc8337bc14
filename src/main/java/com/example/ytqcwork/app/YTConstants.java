/*
 * Gathers app-wide settings in one place. These are the log tag prefixes, a time interval, a
 * provider authority string, debug switches, storage paths, key and IV strings, a request timeout,
 * a column width and plan codes. Several fields are public static and not final, so any code can
 * change them at runtime.
 */
package com.example.ytqcwork.app;

public final class YTConstants {

    public static final String FILTER = "YT**";
    public static final String FILTER_DB = "YT##";
    public static final long TIME_INTERVAL = 1000L;
    public  static final String FILE_PROVIDER_PATH = "com.example.ytqcwork.provider";
    public  static boolean isDebug = false;//默认正式
    public static boolean dbDebug = true;//默认测试

    /**
     * Every path below is built by appending to this base and ends with a slash, so a file name
     * can be added directly. For example, FILE_PICTURE is the base followed by "cache/picture/".
     */
    private static final String FILE_BASE = "/storage/emulated/0/Android/data/com.example.ytqcwork/";

    public static final String FILE_PICTURE = FILE_BASE+"cache/picture/";

    public static final String FILE_EXPORT = FILE_BASE+"cache/export/";
    public static final String FILE_DOWNLOAD = FILE_BASE+"cache/download/";
    public static final String FILE_DATABASE = FILE_BASE+"files/database/";
    public static final String FILE_RECORD = FILE_BASE+"cache/record/";
    /**
     * 加密的PASSWORD
     */
    public static String DESKey = "<DES_KEY>";
    public static int PwdCnt = 4;//存保留位数
    public static String IV="<IV>";
    /**
     * 设置网络请求超时时间间隔
     */
    public static int LOAD_TIME = 20;
    /**
     * 设置表格每列宽度
     */
    public static int COLUMN_WIDTH = 20;

    public static String QC_PLAN = "qc_plan";
    /**
     * Plan codes are strings, so compare them with equals rather than ==.
     */
    public static String PLAN_GS = "1";
    public static String PLAN_BY = "2";
    private YTConstants(){
        //这个类不能实例化
    }
}
