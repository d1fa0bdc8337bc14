/*
 * Holds the server endpoints and one time span used by the app's network code as public static
 * fields. The fields are not final, so a reassignment at runtime is seen by every later reader.
 * QC_DOWNLOAD is the address DownItem.getItem posts both of its requests to.
 */
package com.example.ytqcwork.https;

public class HttpSettings {
    /**
     * Milliseconds: 5 * 60 * 1000 = 300000, held as a double.
     */
    public static double DownLoadTimeSpan = 5 * 60 * 1000;//默认5分钟
    public static String neturl = "https://portal.example/servertime.php";
    public static String verurl = "https://portal.example/phone/version.php?group=4";
    public static String url_upload =  "https://portal.example/phone/upload_new.php";
    public static String data_upload =  "https://portal.example/phone/ytqcwork/ytqc_data_upload_interface_V2_test.php";
    public static String url_download =  "https://portal.example/phone/ytqcwork/ytqc_data_download_interface_V3.php";
    public static String apk_download =  "https://portal.example/phone/ytqcwork/YTQCWork.apk";
    public static String pwd_lost = "https://portal.example/phone/ytqcwork/ytqc_pwd_lost.php";
    public static String data_download4 = "https://portal.example/phone/ytqcwork/ytqc_data_download_interface_V4.php";
    public static String UPLOAD_FILE = "https://portal.example/phone/ytqcwork/interface/ytqc_upload_file.php";

    /**
     * QC接口(包含登录接口、下载接口、上传接口)
     */
    public static String QC_LOGIN = "https://api.example:8443/clientApi/pad/qc/ytqc_login.php";
    public static String QC_DOWNLOAD = "https://api.example:8443/clientApi/pad/qc/ytqc_download_interface.php";
    public static String QC_UPLOAD = "https://api.example:8443/clientApi/pad/qc/ytqc_upload_interface.php";

    /**
     * 考勤接口(KyModel)
     */
    public static String ky_url = "https://server.example/ywx/ky/qcInterface.php";
    /**
     * 电梯检测网页(DetectWebActivity)
     */
    public static String detect_url = "https://portal.example/phone/ytqcwork/ytqc_detect.php";

}
