/*
 * Posts a user's employee value as JSON to a server and reduces the reply to a map holding an
 * integer code and an error text. It also checks whether the device has any connected network.
 * getResult relies on isJson to choose between the server's own code and a local -1 entry.
 */
package com.example.ytqcwork.models;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.ytqcwork.https.HttpSettings;
import com.example.ytqcwork.https.OkHttpModel;

import java.util.HashMap;
import java.util.Map;

public class KyModel {
    private final static String TAG="YT**LoginModel";
    public  static Map<String,Object> getResult(String user)throws Exception{
        Map<String,Object>result=new HashMap<>();
        String url=HttpSettings.ky_url;
        Map<String,String>map=new HashMap<>();
        map.put("empl",user);
        String params= JSON.toJSONString(map);
        String get= OkHttpModel.init().postSync(url,params,false);
        LogModel.i(TAG,"get:"+get);
        // An empty or unparseable reply becomes code -1 with a fixed message plus the raw body, so
        // the caller still gets both keys.
        if(TextUtils.isEmpty(get) || !isJson(get)){
            result.put("code",-1);
            result.put("error","访问服务器异常，请稍后重试\n"+get);
            return result;
        }
        JSONObject jsonObject=JSONObject.parseObject(get);
        // getInteger returns a boxed value; a reply without "code" makes the unboxing throw, and
        // that exception reaches the caller through the throws clause.
        int code=jsonObject.getInteger("code");
        String error=jsonObject.getString("error");
        result.put("code",code);
        result.put("error",error);
        return result;
    }
    // 检测网络是否可用
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo.length > 0) {
                // Returns true at the first network whose state is CONNECTED; every other state is
                // skipped.
                for (NetworkInfo anInfo : netInfo) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
    private static boolean isJson(String s){
        try {
            JSONObject.parseObject(s);
            return true;
        }catch(Exception e){
            LogModel.i(TAG,e.toString());
            return false;
        }
    }
}
