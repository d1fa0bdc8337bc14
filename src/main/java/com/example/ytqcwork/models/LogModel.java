/*
 * Wraps android.util.Log so that each level prints only while YTConstants.isDebug is true. It also
 * turns exceptions or handler messages into short display strings or stack-frame text. save writes
 * a byte array to a timestamped text file under the record folder.
 */
package com.example.ytqcwork.models;

import android.annotation.SuppressLint;
import android.os.Message;
import android.util.Log;

import com.example.ytqcwork.app.YTConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogModel {
    private final static String TAG="YT**LogModel";
    public static void v(String tag,String msg) {
        if (YTConstants.isDebug) {Log.v(tag, msg);}
    }
    public static void d(String tag,String msg) {
        if (YTConstants.isDebug) {Log.d(tag, msg);}
    }
    public static void i(String tag,String msg) {
        if (YTConstants.isDebug) {Log.i(tag, msg);}
    }
    @SuppressWarnings("unused")
    public static void w(String tag,String msg) {
        if (YTConstants.isDebug) {Log.w(tag, msg);}
    }
    public static void e(String tag,String msg) {
        if (YTConstants.isDebug) {Log.e(tag, msg);}
    }
    /**
     * Returns "-01" for null and "-02" if building the text fails; otherwise new
     * Exception("timeout") gives "java.lang.Exception: timeout", which becomes "timeout".
     */
    public static String getShow(Exception e){
        String temp="-02";
        try {
            if(e==null){
                temp="-01";
            }else{
                temp=e.toString().replaceAll("java.lang.Exception:","").trim();
            }
        }catch(Exception ignored){ }
        return temp;
    }
    public static String getMsg(Message msg){
        String temp="-02";
        try {
            if(msg==null){
                temp="-01";
            }else{
                // A Message whose obj is null throws here, and the catch leaves the "-02" result.
                temp=msg.obj.toString().replaceAll("java.lang.Exception:","").trim();
            }
        }catch(Exception ignored){}
        return temp;
    }
    public static void printLog(String tag,Exception e){
        try{
            // Logs one debug line per stack frame, then the exception text at info level; a null
            // exception throws inside the try and only e2's trace is printed.
            for(int i=0;i<e.getStackTrace().length;i++){
                StackTraceElement stackTraceElement= e.getStackTrace()[i];
                d(tag,"File="+stackTraceElement.getFileName()
                        +"\t Line="+stackTraceElement.getLineNumber()
                        +"\t Method="+stackTraceElement.getMethodName());
            }
            i(tag,e.toString());
        }catch(Exception e2){
            e2.printStackTrace();
        }
    }
    public static String getError(Exception e){
        StringBuilder sb= new StringBuilder();
        // Frames are appended back to back into one string; an empty trace gives an empty string.
        for(int i=0;i<e.getStackTrace().length;i++){
            StackTraceElement stackTraceElement= e.getStackTrace()[i];
            sb.append("File=").append(stackTraceElement.getFileName())
                    .append("\t Line=").append(stackTraceElement.getLineNumber()).append("\t Method=").append(stackTraceElement.getMethodName());
        }
        return sb.toString();
    }
    public static void save(byte[] bytes,String flag)throws Exception{
        File fileFolder=new File(YTConstants.FILE_RECORD,"aSurvey/");
        boolean isOK=true;
        if (!fileFolder.exists()){isOK=fileFolder.mkdirs();}
        // If the folder cannot be made, the method returns quietly and writes nothing.
        if(isOK){
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
            String time=sdf.format(new Date());
            // The name is flag followed by the yyyyMMddHHmmss time, so two saves with one flag in
            // the same second target the same file, and the stream then overwrites it.
            String name=flag+time+".txt";
            File txt= new File(fileFolder,name);
            LogModel.i(TAG,txt.getAbsolutePath());
            if(!txt.exists()){isOK=txt.createNewFile();}
            if(isOK){
                try (FileOutputStream fos=new FileOutputStream(txt)) {
                    fos.write(bytes);
                }
            }
        }
    }
}
