/*
 * Builds the target File for a camera photo in the picture folder, naming it from bundle fields
 * and the current time, without creating the file itself.
 */
package com.example.ytqcwork.models;

import android.os.Bundle;

import com.example.ytqcwork.app.YTConstants;

import java.io.File;

public class PhotoModel {
    private static final String TAG="YT##PhotoModel";
    public static File getPhotoFile(Bundle bundle){
        File cameraFile=null;
        try{
            File folder=new File(YTConstants.FILE_PICTURE);
            if(!folder.exists()){
                folder.mkdirs();
            }
            String user=bundle.getString("user");
            String mfg=bundle.getString("mfg");
            String photo_mark=bundle.getString("photo_mark");
            String photo_position=bundle.getString("photo_position");
            String date= FormatModel.dateFormat(10);
            // User u, mark m, mfg f and position p give u_04_m_f_p_ followed by the yyyyMMddHHmmss
            // time and .jpg; a missing key inserts "null".
            String filename= user+"_04_"+photo_mark+"_"+mfg+"_"+photo_position+"_"+date+".jpg";
            LogModel.i(TAG, "filename:" + filename);
            cameraFile= new File(folder,filename);
        }catch(Exception e){
            LogModel.printLog(TAG,e);
        }
        return cameraFile;
    }
}
