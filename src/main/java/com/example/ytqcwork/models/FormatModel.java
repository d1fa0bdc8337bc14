/*
 * Returns the current time as text in the pattern chosen by an integer code, building a fresh
 * SimpleDateFormat on each call with the device's default time zone and locale.
 */
package com.example.ytqcwork.models;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatModel {
    public static String dateFormat(int code){
        SimpleDateFormat sdf;
        switch (code){
            case 0:
                sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                break;
            case 1:
                sdf=new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 2:
                sdf=new SimpleDateFormat("HH:mm:ss");
                break;
            case 4:
                sdf=new SimpleDateFormat("yyyyMMdd");
                break;
            case 5:
                sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                break;
            case 6:
                sdf=new SimpleDateFormat("yyyy/MM/dd");
                break;
            case 10:
                sdf=new SimpleDateFormat("yyyyMMddHHmmss");
                break;
            // Any code outside the listed cases, such as 7, yields null, so callers that
            // concatenate the result get the text "null".
            default:
                return null;
        }
        return sdf.format(new Date());
    }
}
