/*
 * Manages the per-mfg check items kept on the device. checkItem picks the requested mfgs that
 * already have rows in mfg_item, and deleteItem removes those mfgs from mfg_item in the download
 * database and from the check tables in the upload database. getItem then sends two AES-encrypted
 * POSTs to QC_DOWNLOAD, one for the version and one for the items. It writes each decrypted answer
 * into item_ver and mfg_item inside its own transaction. insertItem only inserts, so running
 * deleteItem first for the mfgs checkItem returns keeps mfg_item from holding both old and new
 * rows. Each public method opens and closes its own database links.
 */
package com.example.ytqcwork.https;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.models.AESModel;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.HttpModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.UserModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.NativeHandler;

public class DownItem {
    private static final String TAG = "YT**DownItem";
    private static final boolean isLog = false;

    /**
     * Returns the input bundles whose "mfg" already has at least one mfg_item row, in input order;
     * an empty input returns an empty list, and a bundle listed twice is returned twice.
     */
    public static List<Bundle> checkItem(Context context, List<Bundle> itemBundles) throws Exception {
        List<Bundle> itemBundles_old = new ArrayList<>();
        SQLiteDatabase db_down = DnDbHelper.getDBHelper(context).openLink();//打开下载的数据库
        Cursor cursor = null;
        try {
            for (int i = 0; i < itemBundles.size(); i++) {
                Bundle itemBundle = itemBundles.get(i);
                String mfg = itemBundle.getString("mfg");
                String pre_date = itemBundle.getString("pre_date");
                String kind = itemBundle.getString("kind");
                String sql = "select * from mfg_item where mfg_no=? ";
                // The previous iteration's cursor is closed before a new query, so only one cursor
                // is open at a time; the last one is closed in the finally block.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = db_down.rawQuery(sql, new String[]{mfg});
                if (cursor.getCount() > 0) {
                    itemBundles_old.add(itemBundle);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DnDbHelper.getDBHelper(context).closeLink();//关闭下载的数据库
        }
        return itemBundles_old;
    }

    /**
     * mfg_item rows are removed by mfg alone, so every row of that mfg goes, while the two upload
     * tables only lose rows that also match the bundle's pre_date and kind.
     */
    public static void deleteItem(Context context, List<Bundle> itemBundles_old) throws Exception {
        SQLiteDatabase db_down = DnDbHelper.getDBHelper(context).openLink();//打开下载的数据库
        SQLiteDatabase db_up = UpDbHelper.getDBHelper(context).openLink();//打开上传的数据库
        try {
            for (int i = 0; i < itemBundles_old.size(); i++) {
                Bundle itemBundle = itemBundles_old.get(i);
                //从下载的数据库删除
                String mfg = itemBundle.getString("mfg");
                String pre_date = itemBundle.getString("pre_date");
                String kind = itemBundle.getString("kind");
                String sql_delete_mfg_item = "delete from mfg_item where mfg_no=?";
                db_down.execSQL(sql_delete_mfg_item, new String[]{mfg});
                //从上传的数据库删除
                String sql_delete_up_check_item = "delete from up_check_item where mfg=?  and pre_date=? and kind=?";
                db_up.execSQL(sql_delete_up_check_item, new String[]{mfg, pre_date, kind});
                String sql_delete_check_table_01 = "delete  from 'check_table_01' where  mfg =? and pre_date=? and kind=? ";
                db_up.execSQL(sql_delete_check_table_01, new String[]{mfg, pre_date, kind});
            }
        } finally {
            // Both links are closed even when a delete throws.
            DnDbHelper.getDBHelper(context).closeLink();//关闭下载的数据库
            UpDbHelper.getDBHelper(context).closeLink();//关闭上传的数据库
        }

    }

    /**
     * key_dat is JSON holding a token, sent as the Authorization header, and a key that
     * NativeHandler decrypts and that then serves as the AES key for both requests and both
     * answers. The version request runs first; if it fails, nothing is stored and the item request
     * is never sent. If the item request fails, the item_ver rows from the first step are already
     * committed.
     */
    public static void getItem(Context context, String key_dat, List<Bundle> itemBundles) throws Exception {
        JSONObject json_key = JSONObject.parseObject(key_dat);
        String token = json_key.getString("token");
        String key = NativeHandler.DecryptServerData(context, json_key.getString("key"));
        SQLiteDatabase db_down = DnDbHelper.getDBHelper(context).openLink();//打开下载的数据库
        try {
            //下载版本信息
            HashMap<String, Object> map_ver = new HashMap<>();
            map_ver.put("empl", UserModel.getUser(context));
            map_ver.put("field", "ver");
            map_ver.put("timestamp", FormatModel.dateFormat(4));
            List<Map<String, Object>> mfgList_ver = new ArrayList<>();
            for (int i = 0; i < itemBundles.size(); i++) {
                Bundle itemBundle = itemBundles.get(i);
                Map<String, Object> mfgMap = new HashMap<>();
                mfgMap.put("mfg_no", itemBundle.getString("mfg"));
                mfgMap.put("kind", itemBundle.getString("kind"));
                mfgMap.put("el_type", itemBundle.getString("el_type"));
                mfgMap.put("machine_type", itemBundle.getString("machine_type"));
                mfgList_ver.add(mfgMap);
                // Each pass puts the same list under "mfg" again; with an empty itemBundles the
                // "mfg" key is left out of the payload.
                map_ver.put("mfg", mfgList_ver);
            }
            String encrypt_ver = AESModel.encrypt(JSON.toJSONString(map_ver), key, YTConstants.IV);
            HashMap<String, Object> body_ver = new HashMap<>();
            body_ver.put("data", encrypt_ver);
            MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
            RequestBody requestBody_ver = RequestBody.create(JSON.toJSONString(body_ver), mediaType);
            Request request_ver = new Request.Builder().url(HttpSettings.QC_DOWNLOAD).addHeader("Authorization", token)
                    .post(requestBody_ver).build();
            Response response_ver;
            try {
                Call call = OkHttpModel.init().okHttpClient.newCall(request_ver);
                // execute() blocks until the server answers, and Android forbids network calls on
                // the main thread, so getItem has to run on a background thread.
                response_ver = call.execute();
            } catch (IOException e) {
                LogModel.printLog(TAG, e);
                throw new Exception("网络异常，请稍后重试！\n" + e.getMessage());
            }
            // On a non-2xx status the response is closed before throwing, so the connection is
            // released.
            if (!response_ver.isSuccessful()) {
                response_ver.close();
                throw new Exception("网络异常，请稍后重试！\nUnexpected code " + response_ver);
            }
            ResponseBody responseBody_ver = response_ver.body();
            // string() reads the whole body into memory at once; the body and response are closed
            // right after.
            String getData_ver = responseBody_ver.string();
            responseBody_ver.close();
            response_ver.close();
            // The answer must be JSON with an integer "code", a "message" and an encrypted "data";
            // code 0 means success and any other code throws with the server's message as text.
            if (!HttpModel.isJson(getData_ver)) {
                throw new Exception("数据异常(json)！\n" + getData_ver);
            }
            JSONObject object_ver = JSONObject.parseObject(getData_ver);
            // If "code" is missing, getInteger yields null and unboxing it into an int throws
            // NullPointerException.
            int code_ver = object_ver.getInteger("code");
            String message_ver = object_ver.getString("message");
            if (code_ver != 0) {
                LogModel.i(TAG, "message:" + message_ver);
                throw new Exception(message_ver);
            }
            String data_ver = AESModel.decrypt(object_ver.getString("data"), key, YTConstants.IV);
            insertVer(db_down, data_ver, itemBundles);

            //下载检查项目
            HashMap<String, Object> map_item = new HashMap<>();
            map_item.put("empl", UserModel.getUser(context));
            map_item.put("field", "mfg_item");
            map_item.put("timestamp", FormatModel.dateFormat(4));
            List<Map<String, Object>> mfgList_item = new ArrayList<>();
            for (int i = 0; i < itemBundles.size(); i++) {
                Bundle itemBundle = itemBundles.get(i);
                Map<String, Object> mfgMap = new HashMap<>();
                mfgMap.put("mfg_no", itemBundle.getString("mfg"));
                mfgMap.put("kind", itemBundle.getString("kind"));
                mfgMap.put("el_type", itemBundle.getString("el_type"));
                mfgMap.put("machine_type", itemBundle.getString("machine_type"));
                mfgList_item.add(mfgMap);
                map_item.put("mfg", mfgList_item);
            }
            String encrypt_item = AESModel.encrypt(JSON.toJSONString(map_item), key, YTConstants.IV);
            HashMap<String, Object> body_item = new HashMap<>();
            body_item.put("data", encrypt_item);
            RequestBody requestBody_item = RequestBody.create(JSON.toJSONString(body_item), mediaType);
            Request request_item = new Request.Builder().url(HttpSettings.QC_DOWNLOAD).addHeader("Authorization", token)
                    .post(requestBody_item).build();
            Response response_item;
            try {
                Call call = OkHttpModel.init().okHttpClient.newCall(request_item);
                response_item = call.execute();
            } catch (IOException e) {
                LogModel.printLog(TAG, e);
                throw new Exception("网络异常，请稍后重试！\n" + e.getMessage());
            }
            if (!response_item.isSuccessful()) {
                response_item.close();
                throw new Exception("网络异常，请稍后重试！\nUnexpected code " + response_item);
            }
            ResponseBody responseBody_item = response_item.body();
            String getData_item = responseBody_item.string();
            responseBody_item.close();
            response_item.close();
            if (!HttpModel.isJson(getData_item)) {
                throw new Exception("数据异常(json)！\n" + getData_item);
            }
            JSONObject object_item = JSONObject.parseObject(getData_item);
            int code_item = object_item.getInteger("code");
            String message_item = object_item.getString("message");
            if (code_item != 0) {
                LogModel.i(TAG, "message:" + message_item);
                throw new Exception(message_item);
            }
            String data_item = AESModel.decrypt(object_item.getString("data"), key, YTConstants.IV);
            insertItem(db_down, data_item);
        } finally {
            // Closed even when a request, decryption or insert throws.
            DnDbHelper.getDBHelper(context).closeLink();//关闭下载的数据库
        }
    }

    /**
     * Expects {"ver":{"ver":...}} and writes that one version to every bundle. Each mfg, pre_date
     * and kind is deleted from item_ver and inserted again, which keeps one row per triple: two
     * bundles with ver "3" give two rows, both with ver "3".
     */
    private static void insertVer(SQLiteDatabase db_down, String data, List<Bundle> itemBundles) {
        JSONObject json = JSON.parseObject(data);
        db_down.beginTransaction();//开启事务
        try {
            JSONObject json_ver = json.getJSONObject("ver");
            String ver = json_ver.getString("ver");
            for (int i = 0; i < itemBundles.size(); i++) {
                Bundle itemBundle = itemBundles.get(i);
                String mfg_no = itemBundle.getString("mfg");
                String pre_date = itemBundle.getString("pre_date");
                String kind = itemBundle.getString("kind");
                String sql = "delete from item_ver where mfg_no=?and pre_date=? and kind=?";
                db_down.execSQL(sql, new String[]{mfg_no, pre_date, kind});
                ContentValues values = new ContentValues();
                values.put("mfg_no", mfg_no);
                values.put("kind", kind);
                values.put("pre_date", pre_date);
                values.put("ver", ver);
                db_down.insert("item_ver", null, values);
            }
            db_down.setTransactionSuccessful();//设置事务操作完成
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            throw e;
        } finally {
            db_down.endTransaction();//结束事务处理
        }
    }

    /**
     * Each element of the "mfg_item" array becomes one mfg_item row with its values copied as
     * strings, and a missing key is stored as null. An empty array commits with nothing inserted.
     */
    private static void insertItem(SQLiteDatabase db_down, String data) {
        JSONObject json = JSON.parseObject(data);
        db_down.beginTransaction();//开启事务
        try {
            JSONArray mfg_item_array = json.getJSONArray("mfg_item");
            for (int i = 0; i < mfg_item_array.size(); i++) {
                JSONObject object = mfg_item_array.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("mfg_no", object.getString("mfg_no"));
                values.put("position", object.getString("position"));
                values.put("main_item", object.getString("main_item"));
                values.put("item_code", object.getString("item_code"));
                values.put("subitem", object.getString("subitem"));
                values.put("para", object.getString("para"));
                values.put("rank_depart", object.getString("rank_depart"));
                values.put("rank_level", object.getString("rank_level"));
                values.put("remark", object.getString("remark"));
                values.put("order_main", object.getString("order_main"));
                values.put("order_sub", object.getString("order_sub"));
                values.put("need_photo1", object.getString("need_photo1"));
                values.put("need_photo2", object.getString("need_photo2"));
                values.put("el_type", object.getString("el_type"));
                values.put("limit_lower", object.getString("limit_lower"));
                values.put("limit_upper", object.getString("limit_upper"));
                values.put("regular", object.getString("regular"));
                values.put("checked", object.getString("checked"));
                values.put("need_color", object.getString("need_color"));
                // SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so such a
                // row is skipped and the transaction still commits the others.
                db_down.insert("mfg_item", null, values);
            }
            db_down.setTransactionSuccessful();//设置事务操作完成
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            throw e;
        } finally {
            db_down.endTransaction();//结束事务处理
        }
    }
}
