/*
 * Collects locally saved inspection results for a list of work orders and posts them to the QC
 * upload endpoint, then deletes the rows the server confirms. uploadData fills each work-order
 * Bundle from the checked_rst and item_ver tables through getMfgData. It then asks each get*
 * reader for that order's child rows, passing all of them one shared UpDbHelper database handle.
 * The combined map is serialised to JSON, encrypted through AESModel with a key and token obtained
 * from DownApi.getToken, and sent by upload with OkHttp. A reply with code 0 carries an encrypted
 * list of table and row pairs, which deleteData removes in one transaction. While they read, the
 * picture-bearing readers also insert each non-empty file path into the up_picture table.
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
import com.example.ytqcwork.R;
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

/**
 * 上传数据
 */
public class UpLoadApi {
    /**
     * Used for the user name, both database helpers, string resources and the token request; it is
     * kept for the whole life of the object.
     */
    private final Context context;
    /**
     * Log tag passed to LogModel when the transport fails or the server replies with a non-zero
     * code.
     */
    private final static String TAG = "YT**UpLoadApi";

    private final boolean isLog = false;

    /**
     * Only stores the context; no database or network work starts until uploadData is called.
     */
    public UpLoadApi (Context context) {
        this.context = context;
    }

    /**
     * Builds one payload for every given work order and sends it in a single request. Each Bundle
     * must hold the mfg, pre_date and kind strings. getMfgData writes extra keys into that same
     * Bundle, so the caller's list is changed by this call. An empty list still sends a request
     * whose field is an empty array. Any exception from a reader or from upload propagates to the
     * caller.
     */
    public void uploadData(List<Bundle> allData) throws Exception {
        // Top-level JSON object with three entries: empl (the current user), timestamp, and field,
        // which holds one map per work order.
        HashMap<String, Object> postData = new HashMap<>();
        String user = UserModel.getUser(context);
        postData.put("empl", user);
        // FormatModel.dateFormat(4) supplies the timestamp text; the layout of that text is
        // decided there, not here.
        String time= FormatModel.dateFormat(4);
        postData.put("timestamp",time);
        List<Map<String, Object>> field = new ArrayList<>();
        // This one handle is passed to every child-table reader below. It is closed once, in the
        // finally block after the loop, whether the loop ends normally or a reader throws.
        SQLiteDatabase upRead = UpDbHelper.getDBHelper(context).openLink();
        try {
            // Work orders are handled in list order, and field keeps that order, one entry per
            // input Bundle.
            for (int index = 0; index < allData.size(); index++) {
                // Holds one work order's main fields plus any child lists, keyed by the names the
                // server expects rather than the local column names.
                Map<String, Object> table = new HashMap<>();
                Bundle upItem = allData.get(index);
                /*---------------------------------总表----------------------------------------*/
                Bundle mfgData = getMfgData(context, upItem);
                // mfgData is the same object as upItem after getMfgData fills it. When checked_rst
                // has no row for this work order, keys such as _id, score and ver were never set,
                // so getString returns null for them here. Several keys are renamed on the way
                // out: pre_date becomes due_date, kind becomes sch_code and result becomes
                // checked_rst.
                table.put("mfg_no", mfgData.getString("mfg"));
                table.put("_id", mfgData.getString("_id"));
                table.put("due_date", mfgData.getString("pre_date"));
                table.put("sch_code", mfgData.getString("kind"));
                table.put("key_no", mfgData.getString("key_no"));
                table.put("score", mfgData.getString("score"));
                table.put("sheet_no", mfgData.getString("sheet_no"));
                table.put("sheet_no_seq", mfgData.getString("sheet_no_seq"));
                table.put("app_key_no", mfgData.getString("app_key_no"));
                table.put("checked_rst", mfgData.getString("result"));
                table.put("ver", mfgData.getString("ver"));
                /*--------------------------------特殊上传项------------------------------------------*/
                List<Map<String, Object>> tempSign = getSign(upRead, mfgData);
                // Each child list is attached only when it has rows, so a work order with no
                // records of a kind has no such key rather than an empty array. Every JSON key
                // equals the local table name its reader queries, which lets deleteData treat the
                // server's key as a table name.
                if (!tempSign.isEmpty()) {
                    table.put("otheritem", tempSign);
                }
                // spe_main rows; the photos in them are also queued in up_picture by the reader.
                List<Map<String, Object>> tempRemedy = getRemedy(upRead, mfgData);
                if (!tempRemedy.isEmpty()) {
                    table.put("spe_main", tempRemedy);
                }
                // spe_main_add rows, read the same way as spe_main plus one extra content column.
                List<Map<String, Object>> tempRemedyAdd = getRemedyAdd(upRead, mfgData);
                if (!tempRemedyAdd.isEmpty()) {
                    table.put("spe_main_add", tempRemedyAdd);
                }
                // last_check_record rows carry no pictures, so this reader writes nothing to
                // up_picture.
                List<Map<String, Object>> tempLastCheck = getLastCheck(upRead, mfgData);
                if (!tempLastCheck.isEmpty()) {
                    table.put("last_check_record", tempLastCheck);
                }
                // part_change_detail_table rows; this reader also sends the work order's mfg
                // inside every row.
                List<Map<String, Object>> tempPartChange = getPartChange(upRead, mfgData);
                if (!tempPartChange.isEmpty()) {
                    table.put("part_change_detail_table", tempPartChange);
                }
                // check_related_record_table rows hold one file each, sent by file name only.
                List<Map<String, Object>> tempSheetExcel = getSheetExcel(upRead, mfgData);
                if (!tempSheetExcel.isEmpty()) {
                    table.put("check_related_record_table", tempSheetExcel);
                }
                List<Map<String, Object>> tempCheckTab = getCheckTab(upRead, mfgData);
                if (!tempCheckTab.isEmpty()) {
                    table.put("check_table_01", tempCheckTab);
                }
                // check_table_add is read without the upload_flag condition the other readers use,
                // so its rows are included whatever their flag.
                List<Map<String, Object>> tempCheckTabAdd = getCheckTabAdd(upRead, mfgData);
                if (!tempCheckTabAdd.isEmpty()) {
                    table.put("check_table_add", tempCheckTabAdd);
                }
                // pingheng_electricity rows, with no pictures.
                List<Map<String, Object>> tempBalance = getBalance(upRead, mfgData);
                if (!tempBalance.isEmpty()) {
                    table.put("pingheng_electricity", tempBalance);
                }
                // pcb_version rows, with up to two pictures each.
                List<Map<String, Object>> tempPCB = getPCBData(upRead, mfgData);
                if (!tempPCB.isEmpty()) {
                    table.put("pcb_version", tempPCB);
                }
                // jingdao_structure rows, with no pictures.
                List<Map<String, Object>> tempShaftData = getShaftData(upRead, mfgData);
                if (!tempShaftData.isEmpty()) {
                    table.put("jingdao_structure", tempShaftData);
                }
                // unqualified_reason rows, with no pictures.
                List<Map<String, Object>> tempReasonData = getReasonData(upRead, mfgData);
                if (!tempReasonData.isEmpty()) {
                    table.put("unqualified_reason", tempReasonData);
                }
                // discovery_content rows, with no pictures.
                List<Map<String, Object>> tempQuestion = getQuestion(upRead, mfgData);
                if (!tempQuestion.isEmpty()) {
                    table.put("discovery_content", tempQuestion);
                }
                // Added even when every child list is empty, so each input Bundle yields exactly
                // one entry in field.
                field.add(table);
            }
        }finally {
            // Runs before the network call, so no local link from this method is held during the
            // upload. The upload database is opened again only by deleteData, and only after a
            // successful reply.
            UpDbHelper.getDBHelper(context).closeLink();
        }
        // field is set once, after the loop, so a reader exception leaves postData unsent and
        // nothing reaches the server.
        postData.put("field", field);

        // Serialised with fastjson. This plain JSON is the text upload encrypts; it is not what
        // goes over the network.
        String json = JSON.toJSONString(postData);

        // Throws on any transport, HTTP or server-side failure. Local rows are deleted only inside
        // upload, on success.
        upload(context, json);

    }


    /**
     * Encrypts json, posts it, then applies the server's deletion list. The token response must be
     * a JSON object with token and key fields. The key is passed through
     * NativeHandler.DecryptServerData, and the result is used with the fixed YTConstants.IV both
     * to encrypt the request and to decrypt the reply. Every failure is raised as a plain
     * Exception whose message starts with a localized string or with the server's own message.
     */
    private void upload(Context context, String json) throws Exception {
        // 获取token
        String token_data = DownApi.getToken(context);
        // DownApi.getToken is called for every upload, so each request uses a freshly fetched
        // token and key.
        JSONObject jsObj = JSONObject.parseObject(token_data);
        // Sent unchanged as the Authorization header value.
        String token = jsObj.getString("token");

        String key_data = jsObj.getString("key");
        // The value returned here is the key passed to AESModel below; the same variable is reused
        // later for decrypting the reply.
        String key = NativeHandler.DecryptServerData(context, key_data);

        String iv = YTConstants.IV;

        // 加密数据
        String encrypt_data = AESModel.encrypt(json, key, iv);
        // The wire body is {"data": <encrypted text>}, and data is its only field.
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("data", encrypt_data);
        String postStr = JSON.toJSONString(postData);

        // 发送请求
        MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
        // The JSON string is encoded with the charset named in the media type, UTF-8.
        RequestBody requestBody = RequestBody.create(postStr, mediaType);
        // HttpSettings.QC_UPLOAD is the only endpoint this class posts to.
        Request request = new Request.Builder()
                .url(HttpSettings.QC_UPLOAD)
                .addHeader("Authorization", token)
                .post(requestBody)
                .build();
        Call call;
        Response resp;
        try {
            // execute() blocks the calling thread until the response arrives. Android forbids
            // network calls on the main thread, so uploadData has to be called from a background
            // thread.
            call = OkHttpModel.init().okHttpClient.newCall(request);
            resp = call.execute();
        } catch (IOException e) {
            LogModel.printLog(TAG, e);
            String net_error_retry = context.getString(R.string.net_error_retry);
            throw new Exception(net_error_retry + e.getMessage());
        }
        // Any HTTP status outside 200 to 299 is reported as a network error. The response is
        // closed before throwing so its connection is released.
        if (!resp.isSuccessful()) {
            resp.close();
            String net_error_retry = context.getString(R.string.net_error_retry);
            throw new Exception(net_error_retry + "Unexpected code " + resp);
        } else {
            ResponseBody body = resp.body();
            // string() reads the whole body into memory and can be called only once, so the body
            // and response are closed straight after it.
            String data = body.string();
            body.close();
            resp.close();
            // A body that HttpModel.isJson rejects is reported with the raw text appended to the
            // localized data-error message.
            if (!HttpModel.isJson(data)) {
                String net_data_error = context.getString(R.string.net_data_error);
                throw new Exception(net_data_error + data);
            }
            JSONObject obj = JSONObject.parseObject(data);
            // The reply is shaped as {code, message, data}. Code 0 means accepted; any other value
            // is thrown as message and code joined by a comma. For example, message busy with code
            // 3 gives the exception text busy,3.
            int code = obj.getInteger("code");
            String message = obj.getString("message");
            if (code != 0) {
                LogModel.i(TAG, "message," + message);
                throw new Exception(message + "," + code);
            } else {
                // data is encrypted with the same key and IV as the request. The decrypted text
                // must be a JSON array in the form deleteData reads. Local rows are removed only
                // on this path, so a failed upload leaves them all in place for the next attempt.
                String returnData = obj.getString("data");
                String decrypt_result = AESModel.decrypt(returnData, key, iv);
                deleteData(context, decrypt_result);
            }
        }
    }


    /**
     * Fills upItem with the main-record fields that uploadData sends and returns that same Bundle.
     * It opens its own links to the download database (for item_ver) and to the upload database
     * (for checked_rst), and closes both in finally. If checked_rst has no row for the mfg,
     * pre_date and kind triple, nothing is added, not even ver. If it has several rows, only the
     * first is used.
     */
    private static Bundle getMfgData(Context context, Bundle upItem) {
        // Not a copy: every putString below writes into the caller's Bundle.
        Bundle returnData = upItem;
        String mfg = upItem.getString("mfg");
        String pre_date = upItem.getString("pre_date");
        String kind = upItem.getString("kind");
        SQLiteDatabase dnRead = null;
        SQLiteDatabase upRead = null;
        // Stays "" when item_ver has no matching row, or when the checked_rst lookup finds nothing
        // and ver is never stored.
        String ver = "";
        // Both cursors start as null so the finally block can tell which ones were actually opened
        // before a failure.
        Cursor ver_data_cursor = null;
        Cursor cursor = null;
        try {
            dnRead = DnDbHelper.getDBHelper(context).openLink();
            upRead = UpDbHelper.getDBHelper(context).openLink();

            // 获取保存的工单版本号
            String select_ver_sql = "select * from item_ver where  mfg_no=? and pre_date=? and kind=?";
            // The same three values identify a work order in both databases, although the column
            // is named mfg_no in item_ver and mfg in checked_rst.
            String[] ver_args = new String[]{mfg, pre_date, kind};
            ver_data_cursor = dnRead.rawQuery(select_ver_sql, ver_args);
            // Both getCount() and moveToFirst() guard the read; only the first matching row's ver
            // is used.
            if (ver_data_cursor.getCount() != 0) {
                int column_ver = ver_data_cursor.getColumnIndex("ver");
                if (ver_data_cursor.moveToFirst()) {
                    ver = ver_data_cursor.getString(column_ver);
                }
            }

            // 获取主表数据
            String select_plan_sql = "select * from 'checked_rst' where  mfg=? and pre_date=? and kind=?";
            // The query uses bound parameters, so the key values need no quoting.
            String[] plan_args = new String[]{mfg, pre_date, kind};
            cursor = upRead.rawQuery(select_plan_sql, plan_args);
            // With no matching row, the Bundle keeps only the keys the caller put in.
            if (cursor.getCount() > 0) {
                int column_id = cursor.getColumnIndex("_id");
                int key_no = cursor.getColumnIndex("key_no");
                int sheet_no_seq = cursor.getColumnIndex("sheet_no_seq");
                int sheet_no = cursor.getColumnIndex("sheet_no");
                int app_key_no = cursor.getColumnIndex("app_key_no");
                int score = cursor.getColumnIndex("score");
                // The local column is check_result, but it is stored under the Bundle key result,
                // which uploadData then sends as checked_rst.
                int result = cursor.getColumnIndex("check_result");
                if (cursor.moveToFirst()) {
                    // getValue turns NULL columns into "", so none of these keys is null once the
                    // row exists.
                    returnData.putString("key_no", getValue(cursor, key_no));
                    returnData.putString("score", getValue(cursor, score));
                    returnData.putString("sheet_no", getValue(cursor, sheet_no));
                    returnData.putString("sheet_no_seq", getValue(cursor, sheet_no_seq));
                    returnData.putString("app_key_no", getValue(cursor, app_key_no));
                    returnData.putString("result", getValue(cursor, result));
                    returnData.putString("_id", getValue(cursor, column_id));
                    returnData.putString("ver", ver);
                }
            }
        } finally {
            // Each cursor is closed before the links are released, whichever step threw.
            if (cursor != null) {
                cursor.close();
            }
            if (ver_data_cursor != null) {
                ver_data_cursor.close();
            }
            // Both links are closed on every path, including when a query throws.
            UpDbHelper.getDBHelper(context).closeLink();
            DnDbHelper.getDBHelper(context).closeLink();
        }
        return returnData;
    }

    /**
     * Reads the otheritem rows for one work order that still have upload_flag "0". item_value
     * holds a picture path: the payload gets only the part after the last slash, and the full path
     * is inserted into up_picture. Returns an empty list when nothing matches.
     */
    private static List<Map<String, Object>> getSign(SQLiteDatabase upRead, Bundle upItem) {
        String table = "otheritem";

        String id_name = "_id";
        String ckdate_name = "ckdate";
        String item_name_name = "item_name";
        String item_value_name = "item_value";
        String ckresult_name = "ckresult";
        String remark_name = "remark";
        String cktype_name = "cktype";

        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The table name sits in single quotes, which SQLite accepts as a table name here.
            // SQLite also tokenises "?and" without a space, so the concatenated text parses as
            // four conditions.
            String query = "select * from '" + table + "' where mfg=?" +
                    "and kind=? and pre_date=?and upload_flag=?";
            // The upload_flag parameter is the string "0", so only rows whose flag compares equal
            // to 0 are read.
            String[] queryParams = new String[] {mfg, kind, pre_date, "0"};
            cursor = upRead.rawQuery(query, queryParams);

            // Column indexes are looked up once before the loop. getColumnIndex returns -1 for a
            // column the table does not have.
            int column_id = cursor.getColumnIndex(id_name);
            int index_item_name = cursor.getColumnIndex(item_name_name);
            int index_item_value = cursor.getColumnIndex(item_value_name);
            int index_ckresult = cursor.getColumnIndex(ckresult_name);
            int index_remark = cursor.getColumnIndex(remark_name);
            int index_cktype = cursor.getColumnIndex(cktype_name);
            int index_check_time = cursor.getColumnIndex(ckdate_name);

            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext visits every row starting
                // with the first.
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name, getValue(cursor, column_id));
                    map.put(ckresult_name, getValue(cursor, index_ckresult));
                    map.put(ckdate_name, getValue(cursor, index_check_time));
                    map.put(remark_name, getValue(cursor, index_remark));
                    map.put(cktype_name, getValue(cursor, index_cktype));
                    // Read raw rather than through getValue so that null and empty can be handled
                    // apart from a real path; both end up as "" in the map.
                    String picture = cursor.getString(index_item_value);
                    if (picture != null) {
                        if (!picture.isEmpty()) {
                            // Example: /storage/pics/a.jpg gives a.jpg. A path with no slash gives
                            // lastIndexOf -1, so substring(0) keeps the whole string.
                            String tempSplit = picture.substring(picture.lastIndexOf("/") + 1);
                            map.put(item_value_name, tempSplit);
                            ContentValues value = new ContentValues();
                            // The up_picture row is written while the payload is built, before any
                            // request is sent, so it exists even if the upload later fails.
                            value.put("file_name", picture);
                            upRead.insert("up_picture", null, value);
                        } else {
                            map.put(item_value_name, "");
                        }
                    } else {
                        map.put(item_value_name, "");
                    }

                    // item_name is added last; map order does not matter because a HashMap is
                    // serialised by key, not by insertion order.
                    map.put(item_name_name, getValue(cursor, index_item_name));
                    returnData.add(map);
                }
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }

    /**
     * Reads the unsent spe_main rows of one work order, handled the same way as getSign. Each row
     * becomes a map with the server's field names. Each of photo1 and photo2 is reduced to its
     * file name in the map, with the full path inserted into up_picture. A null or empty photo
     * gives "".
     */
    private static List<Map<String, Object>> getRemedy(SQLiteDatabase upRead, Bundle upItem) {
        String table = "spe_main";

        String id_name = "_id";
        String code_name = "code";
        String bad_code_name = "bad_code";
        String unit_name = "unit";
        String grade_name = "grade";
        String state_name = "state";
        String photo1_name = "photo1";
        String photo2_name = "photo2";
        String remark_name = "remark";
        String check_time_name = "check_time";

        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Same filter as the other readers: the three work-order keys plus upload_flag "0".
            String query = "select * from '" + table + "' where mfg=?" +
                    "and kind=? and pre_date=?and upload_flag=?";
            String[] queryParams = new String[] {mfg, kind, pre_date, "0"};
            cursor = upRead.rawQuery(query, queryParams);

            int column_id = cursor.getColumnIndex(id_name);
            int column_code = cursor.getColumnIndex(code_name);
            int index_bad_code = cursor.getColumnIndex(bad_code_name);
            int index_unit = cursor.getColumnIndex(unit_name);
            int index_grade = cursor.getColumnIndex(grade_name);
            int index_state = cursor.getColumnIndex(state_name);
            int index_photo1 = cursor.getColumnIndex(photo1_name);
            int index_photo2 = cursor.getColumnIndex(photo2_name);
            int index_remark = cursor.getColumnIndex(remark_name);
            int index_check_time = cursor.getColumnIndex(check_time_name);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name, getValue(cursor, column_id));
                    // code is sent as duiceCode and bad_code as buliangCode; a rename on either
                    // side must change this mapping.
                    map.put("duiceCode", getValue(cursor, column_code));
                    map.put("buliangCode", getValue(cursor, index_bad_code));
                    // grade goes out as zerenLevel and unit as zerenUnit.
                    map.put("zerenLevel", getValue(cursor, index_grade));
                    map.put("zerenUnit", getValue(cursor, index_unit));
                    map.put("duiceState", getValue(cursor, index_state));
                    // The two photos are handled independently. For example, a row with only
                    // photo2 set gets zhaopian1 "" and causes one up_picture insert.
                    String photo1 = cursor.getString(index_photo1);
                    String photo2 = cursor.getString(index_photo2);
                    if (photo1 != null) {
                        if (!photo1.isEmpty()) {
                            String tempSplit = photo1.substring(photo1.lastIndexOf("/") + 1);
                            map.put("zhaopian1", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", photo1);
                            upRead.insert("up_picture", null, value);
                        } else {
                            map.put("zhaopian1", "");
                        }
                    } else {
                        map.put("zhaopian1", "");
                    }
                    if (photo2 != null) {
                        if (!photo2.isEmpty()) {
                            String tempSplit = photo2.substring(photo2.lastIndexOf("/") + 1);
                            map.put("zhaopian2", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", photo2);
                            upRead.insert("up_picture", null, value);
                        } else {
                            map.put("zhaopian2", "");
                        }
                    } else {
                        map.put("zhaopian2", "");
                    }
                    // remark is sent as beizhu and check_time as checkTime, as in most readers
                    // here.
                    map.put("beizhu", getValue(cursor, index_remark));
                    map.put("checkTime", getValue(cursor, index_check_time));
                    returnData.add(map);
                }
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }

    /**
     * Reads spe_main_add. It matches getRemedy except for the extra content column, which is sent
     * as duiceContent.
     */
    private static List<Map<String, Object>> getRemedyAdd(SQLiteDatabase upRead, Bundle upItem) {
        String table = "spe_main_add";

        String id_name = "_id";
        String code_name = "code";
        String bad_code_name = "bad_code";
        String content_name = "content";
        String unit_name = "unit";
        String grade_name = "grade";
        String state_name = "state";
        String photo1_name = "photo1";
        String photo2_name = "photo2";
        String remark_name = "remark";
        String check_time_name = "check_time";

        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Differs from the spe_main query only in whitespace; the parameters and upload_flag
            // filter are the same.
            String query = "select * from '" + table + "' where  mfg =? and kind=?" +
                    " and pre_date=?and upload_flag=?";
            String[] queryParams = new String[] {mfg, kind, pre_date, "0"};
            cursor = upRead.rawQuery(query, queryParams);

            int column_id = cursor.getColumnIndex(id_name);
            int column_code = cursor.getColumnIndex(code_name);
            int index_bad_code = cursor.getColumnIndex(bad_code_name);
            int index_content = cursor.getColumnIndex(content_name);
            int index_unit = cursor.getColumnIndex(unit_name);
            int index_grade = cursor.getColumnIndex(grade_name);
            int index_state = cursor.getColumnIndex(state_name);
            int index_photo1 = cursor.getColumnIndex(photo1_name);
            int index_photo2 = cursor.getColumnIndex(photo2_name);
            int index_remark = cursor.getColumnIndex(remark_name);
            int index_check_time = cursor.getColumnIndex(check_time_name);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name, getValue(cursor, column_id));
                    map.put("duiceCode", getValue(cursor, column_code));
                    map.put("buliangCode", getValue(cursor, index_bad_code));
                    // The only field that getRemedy does not send.
                    map.put("duiceContent", getValue(cursor, index_content));
                    map.put("zerenLevel", getValue(cursor, index_grade));
                    map.put("zerenUnit", getValue(cursor, index_unit));
                    map.put("duiceState", getValue(cursor, index_state));
                    String photo1 = cursor.getString(index_photo1);
                    String photo2 = cursor.getString(index_photo2);
                    if (photo1 != null) {
                        if (!photo1.isEmpty()) {
                            String tempSplit = photo1.substring(photo1.lastIndexOf("/") + 1);
                            map.put("zhaopian1", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", photo1);
                            upRead.insert("up_picture", null, value);
                        } else {
                            map.put("zhaopian1", "");
                        }
                    } else {
                        map.put("zhaopian1", "");
                    }
                    if (photo2 != null) {
                        if (!photo2.isEmpty()) {
                            String tempSplit = photo2.substring(photo2.lastIndexOf("/") + 1);
                            map.put("zhaopian2", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", photo2);
                            upRead.insert("up_picture", null, value);
                        } else {
                            map.put("zhaopian2", "");
                        }
                    } else {
                        map.put("zhaopian2", "");
                    }
                    map.put("beizhu", getValue(cursor, index_remark));
                    map.put("checkTime", getValue(cursor, index_check_time));
                    returnData.add(map);
                }
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }

    /**
     * Reads the last_check_record rows for the work order with upload_flag "0". There are no
     * picture columns, so nothing is written to up_picture. Every value goes through getValue, so
     * NULL columns are sent as "".
     */
    private List<Map<String, Object>> getLastCheck(SQLiteDatabase upRead, Bundle upItem) {
        String table = "last_check_record";

        String id_name = "_id";
        String bad_code_name = "bad_code";
        String bad_content_name = "bad_content";
        String result_name = "result";
        String data_name = "data";
        String last_data_name = "last_data";
        String last_check_time_name = "last_check_time";
        String remark_name = "remark";
        String check_time_name = "check_time";

        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "select * from '" + table + "' where mfg=?" +
                    "and kind=? and pre_date=?and upload_flag=?";
            String[] queryParams = new String[] {mfg, kind, pre_date, "0"};
            cursor = upRead.rawQuery(query, queryParams);

            int column_id = cursor.getColumnIndex(id_name);
            int column_bad_code = cursor.getColumnIndex(bad_code_name);
            int index_bad_content = cursor.getColumnIndex(bad_content_name);
            int index_result = cursor.getColumnIndex(result_name);
            int index_data = cursor.getColumnIndex(data_name);
            int index_last_data = cursor.getColumnIndex(last_data_name);
            int index_last_check_time = cursor.getColumnIndex(last_check_time_name);
            int index_remark = cursor.getColumnIndex(remark_name);
            int index_check_time = cursor.getColumnIndex(check_time_name);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name,getValue(cursor, column_id));
                    map.put("buliangCode", getValue(cursor,column_bad_code));
                    map.put("buliangContent",getValue(cursor,index_bad_content));
                    // result is sent as thisConfirmResult, data as thisData and last_data as
                    // lastData, next to lastCheckTime from last_check_time.
                    map.put("thisConfirmResult",getValue(cursor,index_result));
                    map.put("thisData",getValue(cursor,index_data));
                    map.put("lastData",getValue(cursor,index_last_data));
                    map.put("lastCheckTime", getValue(cursor,index_last_check_time));
                    map.put("beizhu", getValue(cursor,index_remark));
                    map.put("checkTime", getValue(cursor,index_check_time));
                    returnData.add(map);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }

    /**
     * Reads part_change_detail_table. Unlike the other picture readers, the photo keys are first
     * filled through getValue with the full stored path, or "" for NULL. They are then overwritten
     * with the file name when the path is non-empty, so the final values match the other readers.
     * Each row also carries mfg, taken from the request Bundle.
     */
    private List<Map<String, Object>> getPartChange(SQLiteDatabase upRead, Bundle upItem) {
        String table = "part_change_detail_table";

        String id_name = "_id";
        String another_coder_name = "another_coder";
        String material_no_name = "material_no";
        String amount_name = "amount";
        String unit_name = "unit";
        String product_name_name = "product_name";
        String specifications_name = "specifications";
        String safety_coder_name = "safety_coder";
        String apply_date_name = "apply_date";
        String delivery_date_name = "delivery_date";
        String photo1_name = "photo1";
        String photo2_name = "photo2";
        String remark_name = "remark";
        String check_time_name = "check_time";


        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "select * from '" + table + "' where mfg=?" +
                    "and kind=? and pre_date=?and upload_flag=?";
            String[] queryParams = new String[] {mfg, kind, pre_date, "0"};
            cursor = upRead.rawQuery(query, queryParams);

            int column_id = cursor.getColumnIndex(id_name);
            int index_another_coder = cursor.getColumnIndex(another_coder_name);
            int index_material_no = cursor.getColumnIndex(material_no_name);
            int index_amount = cursor.getColumnIndex(amount_name);
            int index_unit = cursor.getColumnIndex(unit_name);
            int index_product_name = cursor.getColumnIndex(product_name_name);
            int index_specifications = cursor.getColumnIndex(specifications_name);
            int index_safety_coder = cursor.getColumnIndex(safety_coder_name);
            int index_apply_date = cursor.getColumnIndex(apply_date_name);
            int index_delivery_date = cursor.getColumnIndex(delivery_date_name);
            int index_photo1 = cursor.getColumnIndex(photo1_name);
            int index_photo2 = cursor.getColumnIndex(photo2_name);
            int index_remark = cursor.getColumnIndex(remark_name);
            int index_check_time = cursor.getColumnIndex(check_time_name);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name, getValue(cursor, column_id));
                    map.put("anotherPartNo", getValue(cursor, index_another_coder));
                    map.put("materialNo", getValue(cursor, index_material_no));
                    // Comes from upItem, not the row, so every entry in this list carries the same
                    // value.
                    map.put("mfg", mfg);
                    // amount is sent as number and another_coder as anotherPartNo.
                    map.put("number", getValue(cursor, index_amount));
                    map.put("unit", getValue(cursor, index_unit));
                    map.put("productName", getValue(cursor, index_product_name));
                    map.put("specifications", getValue(cursor, index_specifications));
                    map.put("safetPartCode", getValue(cursor, index_safety_coder));
                    map.put("dateOfApplication", getValue(cursor, index_apply_date));
                    map.put("deliveryDate", getValue(cursor, index_delivery_date));
                    // Provisional value, replaced below by the file name when the path is
                    // non-empty. It stays "" when the column is NULL or empty.
                    map.put("zhaopian1", getValue(cursor, index_photo1));
                    map.put("zhaopian2", getValue(cursor, index_photo2));
                    // Read again raw; getValue has already covered the null and empty cases, so
                    // only non-empty paths need work below.
                    String photo1 = cursor.getString(index_photo1);
                    String photo2 = cursor.getString(index_photo2);
                    if (photo1 != null) {
                        if (!photo1.isEmpty()) {
                            String tempSplit = photo1.substring(photo1.lastIndexOf("/") + 1);
                            map.put("zhaopian1", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", photo1);
                            upRead.insert("up_picture", null, value);
                        }
                    }
                    if (photo2 != null) {
                        if (!photo2.isEmpty()) {
                            String tempSplit = photo2.substring(photo2.lastIndexOf("/") + 1);
                            map.put("zhaopian2", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", photo2);
                            upRead.insert("up_picture", null, value);
                        }
                    }
                    map.put("beizhu", getValue(cursor, index_remark));
                    map.put("checkTime", getValue(cursor, index_check_time));
                    returnData.add(map);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }

    /**
     * Reads check_related_record_table. Each row's file_name is handled like a picture path: the
     * payload gets only the name after the last slash as fileName, and the full path goes to
     * up_picture.
     */
    private List<Map<String, Object>> getSheetExcel(SQLiteDatabase upRead, Bundle upItem) {
        String table = "check_related_record_table";

        String id_name = "_id";
        // Holds the column name, which is the same text as the up_picture column written below.
        String file_name = "file_name";
        String check_time_name = "check_time";

        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            // No space between from and the quoted name; SQLite still reads the quoted text as the
            // table.
            String query = "select * from'" + table + "' where mfg=?" +
                    "and kind=? and pre_date=?and upload_flag=?";
            String[] queryParams = new String[] {mfg, kind, pre_date, "0"};
            cursor = upRead.rawQuery(query, queryParams);

            int index_id = cursor.getColumnIndex(id_name);
            int index_file_name = cursor.getColumnIndex(file_name);
            int index_check_time = cursor.getColumnIndex(check_time_name);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name, getValue(cursor, index_id));
                    String picture = cursor.getString(index_file_name);
                    if (picture != null) {
                        if (!picture.isEmpty()) {
                            String tempSplit = picture.substring(picture.lastIndexOf("/") + 1);
                            map.put("fileName", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", picture);
                            upRead.insert("up_picture", null, value);
                        } else {
                            map.put("fileName", "");
                        }
                    } else {
                        map.put("fileName", "");
                    }
                    // check_time is the only other field sent for these rows.
                    map.put("checkTime", getValue(cursor, index_check_time));
                    returnData.add(map);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }

    /**
     * Reads from check_table_01; uploadData sends the result under that table's name, as deleteData
     * deletes by it.
     */
    private List<Map<String, Object>> getCheckTab(SQLiteDatabase upRead, Bundle upItem) {
        String table = "check_table_01";

        String id_name = "_id";
        String bad_coder_name = "bad_coder";
        String second_judge_name = "second_judge";
        String main_item_name = "main_item";
        String bad_item_name = "bad_item";
        String position_name = "position";
        String duty_unit_name = "duty_unit";
        String duty_grade_name = "duty_grade";
        String data_name = "data";
        String photo1_name = "photo1";
        String photo2_name = "photo2";
        String remark_name = "remark";
        String check_time_name = "check_time";

        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Filters on the work-order keys and upload_flag "0", like most readers.
            String query = "select * from'" + table + "' where mfg=?and kind=?" +
                    " and pre_date=?and upload_flag=?";
            String[] queryParams = new String[] {mfg, kind, pre_date, "0"};
            cursor = upRead.rawQuery(query, queryParams);

            int column_id = cursor.getColumnIndex(id_name);
            int index_bad_coder = cursor.getColumnIndex(bad_coder_name);
            int index_second_judge = cursor.getColumnIndex(second_judge_name);
            int index_main_item = cursor.getColumnIndex(main_item_name);
            int index_bad_item = cursor.getColumnIndex(bad_item_name);
            int index_position = cursor.getColumnIndex(position_name);
            int index_duty_unit = cursor.getColumnIndex(duty_unit_name);
            int index_duty_grade = cursor.getColumnIndex(duty_grade_name);
            int index_data = cursor.getColumnIndex(data_name);
            int index_photo1 = cursor.getColumnIndex(photo1_name);
            int index_photo2 = cursor.getColumnIndex(photo2_name);
            int index_remark = cursor.getColumnIndex(remark_name);
            int index_check_time = cursor.getColumnIndex(check_time_name);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name, getValue(cursor, column_id));
                    map.put("buliangCode", getValue(cursor, index_bad_coder));
                    // second_judge is sent as erjieDecide, main_item as jiancha_zhuxiang and
                    // bad_item as jianchabuliang_content.
                    map.put("erjieDecide", getValue(cursor, index_second_judge));
                    map.put("jiancha_zhuxiang", getValue(cursor, index_main_item));
                    map.put("jianchabuliang_content", getValue(cursor, index_bad_item));
                    map.put("position", getValue(cursor, index_position));
                    // duty_grade goes out as zerenLevel and duty_unit as zerenUnit, the same wire
                    // names getRemedy uses for grade and unit.
                    map.put("zerenLevel", getValue(cursor, index_duty_grade));
                    map.put("zerenUnit", getValue(cursor, index_duty_unit));
                    // data is sent as shiceData.
                    map.put("shiceData", getValue(cursor, index_data));
                    String photo1 = cursor.getString(index_photo1);
                    String photo2 = cursor.getString(index_photo2);
                    if (photo1 != null) {
                        if (!photo1.isEmpty()) {
                            String tempSplit = photo1.substring(photo1.lastIndexOf("/") + 1);
                            map.put("zhaopian1", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", photo1);
                            upRead.insert("up_picture", null, value);
                        } else {
                            map.put("zhaopian1", "");
                        }
                    } else {
                        map.put("zhaopian1", "");
                    }
                    if (photo2 != null) {
                        if (!photo2.isEmpty()) {
                            String tempSplit = photo2.substring(photo2.lastIndexOf("/") + 1);
                            map.put("zhaopian2", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", photo2);
                            upRead.insert("up_picture", null, value);
                        } else {
                            map.put("zhaopian2", "");
                        }
                    } else {
                        map.put("zhaopian2", "");
                    }
                    map.put("beizhu", getValue(cursor, index_remark));
                    map.put("checkTime", getValue(cursor, index_check_time));
                    returnData.add(map);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }

    /**
     * Reads check_table_add with the same columns and mapping as getCheckTab. Its query has no
     * upload_flag condition, so every row for the work order is read, whatever its flag.
     */
    private List<Map<String, Object>> getCheckTabAdd(SQLiteDatabase upRead, Bundle upItem) {
        String table = "check_table_add";

        String id_name = "_id";
        String bad_coder_name = "bad_coder";
        String second_judge_name = "second_judge";
        String main_item_name = "main_item";
        String bad_item_name = "bad_item";
        String position_name = "position";
        String duty_unit_name = "duty_unit";
        String duty_grade_name = "duty_grade";
        String data_name = "data";
        String photo1_name = "photo1";
        String photo2_name = "photo2";
        String remark_name = "remark";
        String check_time_name = "check_time";

        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "select * from'" + table + "' where mfg=?and kind=?" +
                    " and pre_date=?";
            // Three parameters, matching the three placeholders in the query above.
            String[] queryParams = new String[] {mfg, kind, pre_date};

            cursor = upRead.rawQuery(query, queryParams);

            int column_id = cursor.getColumnIndex(id_name);
            int index_bad_coder = cursor.getColumnIndex(bad_coder_name);
            int index_second_judge = cursor.getColumnIndex(second_judge_name);
            int index_main_item = cursor.getColumnIndex(main_item_name);
            int index_bad_item = cursor.getColumnIndex(bad_item_name);
            int index_position = cursor.getColumnIndex(position_name);
            int index_duty_unit = cursor.getColumnIndex(duty_unit_name);
            int index_duty_grade = cursor.getColumnIndex(duty_grade_name);
            int index_data = cursor.getColumnIndex(data_name);
            int index_photo1 = cursor.getColumnIndex(photo1_name);
            int index_photo2 = cursor.getColumnIndex(photo2_name);
            int index_remark = cursor.getColumnIndex(remark_name);
            int index_check_time = cursor.getColumnIndex(check_time_name);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name, getValue(cursor, column_id));
                    map.put("buliangCode", getValue(cursor, index_bad_coder));
                    map.put("erjieDecide", getValue(cursor, index_second_judge));
                    map.put("jiancha_zhuxiang", getValue(cursor, index_main_item));
                    map.put("jianchabuliang_content", getValue(cursor, index_bad_item));
                    map.put("position", getValue(cursor, index_position));
                    map.put("zerenLevel", getValue(cursor, index_duty_grade));
                    map.put("zerenUnit", getValue(cursor, index_duty_unit));
                    // From here the photo handling is the same as in getCheckTab: a file name in
                    // the map and the full path in up_picture.
                    map.put("shiceData", getValue(cursor, index_data));
                    String photo1 = cursor.getString(index_photo1);
                    String photo2 = cursor.getString(index_photo2);
                    if (photo1 != null) {
                        if (!photo1.isEmpty()) {
                            String tempSplit = photo1.substring(photo1.lastIndexOf("/") + 1);
                            map.put("zhaopian1", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", photo1);
                            upRead.insert("up_picture", null, value);
                        } else {
                            map.put("zhaopian1", "");
                        }
                    } else {
                        map.put("zhaopian1", "");
                    }
                    if (photo2 != null) {
                        if (!photo2.isEmpty()) {
                            String tempSplit = photo2.substring(photo2.lastIndexOf("/") + 1);
                            map.put("zhaopian2", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", photo2);
                            upRead.insert("up_picture", null, value);
                        } else {
                            map.put("zhaopian2", "");
                        }
                    } else {
                        map.put("zhaopian2", "");
                    }
                    map.put("beizhu", getValue(cursor, index_remark));
                    map.put("checkTime", getValue(cursor, index_check_time));
                    returnData.add(map);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }

    /**
     * Reads the pingheng_electricity rows for the work order with upload_flag "0". bc_up and bc_dn
     * are sent as pinghengElectricityUp and pinghengElectricityDn. There are no pictures.
     */
    private List<Map<String, Object>> getBalance(SQLiteDatabase upRead, Bundle upItem) {
        String table = "pingheng_electricity";

        String id_name = "_id";
        String bc_up_name = "bc_up";
        String bc_dn_name = "bc_dn";
        String check_time_name = "check_time";

        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The only query here with a space before its last "and"; it parses the same as the
            // others.
            String query = "select * from'" + table + "' where mfg=?and kind=?" +
                    " and pre_date=? and upload_flag=?";
            String[] queryParams = new String[] {mfg, kind, pre_date, "0"};
            cursor = upRead.rawQuery(query, queryParams);

            int column_id = cursor.getColumnIndex(id_name);
            int index_bc_up = cursor.getColumnIndex(bc_up_name);
            int index_bc_dn = cursor.getColumnIndex(bc_dn_name);
            int index_check_time = cursor.getColumnIndex(check_time_name);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name, getValue(cursor, column_id));
                    map.put("pinghengElectricityUp",getValue(cursor, index_bc_up));
                    map.put("pinghengElectricityDn",getValue(cursor, index_bc_dn));
                    map.put("checkTime",getValue(cursor, index_check_time));
                    returnData.add(map);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }

    /**
     * Reads the pcb_version rows for the work order with upload_flag "0". system_code is sent as
     * systemVersion and site_code as currentVersion. The rows also carry judge, two photos, duty
     * fields and a bad code.
     */
    private List<Map<String, Object>> getPCBData(SQLiteDatabase upRead, Bundle upItem) {
        String table = "pcb_version";

        String id_name = "_id";
        String pcb_type_name = "pcb_type";
        String system_code_name = "system_code";
        String site_code_name = "site_code";
        String judge_name = "judge";
        String duty_unit_name = "duty_unit";
        String duty_level_name = "duty_level";
        String bad_code_name = "bad_code";
        String photo1_name = "photo1";
        String photo2_name = "photo2";
        String remark_name = "remark";
        String check_time_name = "check_time";

        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "select * from'" + table + "' where mfg=?and kind=?" +
                    " and pre_date=?and upload_flag=?";
            String[] queryParams = new String[] {mfg, kind, pre_date, "0"};
            cursor = upRead.rawQuery(query, queryParams);

            int column_id = cursor.getColumnIndex(id_name);
            int index_pcb_type = cursor.getColumnIndex(pcb_type_name);
            int index_system_code = cursor.getColumnIndex(system_code_name);
            int index_site_code = cursor.getColumnIndex(site_code_name);
            int index_judge = cursor.getColumnIndex(judge_name);
            int index_duty_unit = cursor.getColumnIndex(duty_unit_name);
            int index_duty_level = cursor.getColumnIndex(duty_level_name);
            int index_bad_code = cursor.getColumnIndex(bad_code_name);
            int index_photo1 = cursor.getColumnIndex(photo1_name);
            int index_photo2 = cursor.getColumnIndex(photo2_name);
            int index_remark = cursor.getColumnIndex(remark_name);
            int index_check_time = cursor.getColumnIndex(check_time_name);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name, getValue(cursor, column_id));
                    map.put("pcbType", getValue(cursor, index_pcb_type));
                    // The wire names differ from the columns: system_code becomes systemVersion
                    // and site_code becomes currentVersion.
                    map.put("systemVersion", getValue(cursor, index_system_code));
                    map.put("currentVersion", getValue(cursor, index_site_code));
                    map.put("judge", getValue(cursor, index_judge));
                    String photo1 = cursor.getString(index_photo1);
                    String photo2 = cursor.getString(index_photo2);
                    if (photo1 != null) {
                        if (!photo1.isEmpty()) {
                            String tempSplit = photo1.substring(photo1.lastIndexOf("/") + 1);
                            map.put("zhaopian1", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", photo1);
                            upRead.insert("up_picture", null, value);
                        } else {
                            map.put("zhaopian1", "");
                        }
                    } else {
                        map.put("zhaopian1", "");
                    }
                    if (photo2 != null) {
                        if (!photo2.isEmpty()) {
                            String tempSplit = photo2.substring(photo2.lastIndexOf("/") + 1);
                            map.put("zhaopian2", tempSplit);
                            ContentValues value = new ContentValues();
                            value.put("file_name", photo2);
                            upRead.insert("up_picture", null, value);
                        } else {
                            map.put("zhaopian2", "");
                        }
                    } else {
                        map.put("zhaopian2", "");
                    }
                    map.put("beizhu", getValue(cursor, index_remark));
                    // bad_code, duty_level and duty_unit are added after the photos; they map to
                    // buliangCode, zerenLevel and zerenUnit.
                    map.put("buliangCode", getValue(cursor, index_bad_code));
                    map.put("zerenLevel", getValue(cursor, index_duty_level));
                    map.put("zerenUnit", getValue(cursor, index_duty_unit));
                    map.put("checkTime", getValue(cursor, index_check_time));
                    returnData.add(map);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }

    /**
     * Reads the jingdao_structure rows for the work order with upload_flag "0". shaft_after goes
     * out as jingdaoStructureBehind, and shaft_left and shaft_right as jingdaoStructureLeft and
     * jingdaoStructureRight. There are no pictures.
     */
    private List<Map<String, Object>> getShaftData(SQLiteDatabase upRead, Bundle upItem) {
        String table = "jingdao_structure";

        String id_name = "_id";
        String shaft_after_name = "shaft_after";
        String shaft_left_name = "shaft_left";
        String shaft_right_name = "shaft_right";
        String check_time_name = "check_time";

        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "select * from'" + table + "' where mfg=?and kind=?" +
                    " and pre_date=?and upload_flag=?";
            String[] queryParams = new String[] {mfg, kind, pre_date, "0"};
            cursor = upRead.rawQuery(query, queryParams);

            int column_id = cursor.getColumnIndex(id_name);
            int index_shaft_after = cursor.getColumnIndex(shaft_after_name);
            int index_shaft_left = cursor.getColumnIndex(shaft_left_name);
            int index_shaft_right = cursor.getColumnIndex(shaft_right_name);
            int index_check_time = cursor.getColumnIndex(check_time_name);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name, getValue(cursor, column_id));
                    map.put("jingdaoStructureLeft", getValue(cursor, index_shaft_left));
                    // after maps to Behind here, so the wire key does not follow the column name.
                    map.put("jingdaoStructureBehind", getValue(cursor, index_shaft_after));
                    map.put("jingdaoStructureRight",getValue(cursor, index_shaft_right));
                    map.put("checkTime", getValue(cursor, index_check_time));
                    returnData.add(map);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }

    /**
     * Reads unqualified_reason. Its value column has the same name as the table and is sent as
     * unqualifiedReason. There are no pictures.
     */
    private List<Map<String, Object>> getReasonData(SQLiteDatabase upRead, Bundle upItem) {
        String table = "unqualified_reason";

        String id_name = "_id";
        String reason_name = "unqualified_reason";
        String check_time_name = "check_time";

        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "select * from'" + table + "' where mfg=?and kind=?" +
                    " and pre_date=?and upload_flag=?";
            String[] queryParams = new String[] {mfg, kind, pre_date, "0"};
            cursor = upRead.rawQuery(query, queryParams);

            int column_id = cursor.getColumnIndex(id_name);
            int index_reason = cursor.getColumnIndex(reason_name);
            int index_check_time = cursor.getColumnIndex(check_time_name);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name, getValue(cursor, column_id));
                    map.put("unqualifiedReason", getValue(cursor, index_reason));
                    map.put("checkTime", getValue(cursor, index_check_time));
                    returnData.add(map);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }
    /**
     * Reads discovery_content rows. level is sent as agreeLevel, reason as disagreeReason, unit as
     * discoveryObject, and name and phone as discoveryObjectName and discoveryObjectPhone. content
     * is sent under the key conntent, spelled as written.
     */
    private List<Map<String, Object>> getQuestion(SQLiteDatabase upRead, Bundle upItem) {
        String table = "discovery_content";

        String id_name = "_id";
        String level_name = "level";
        String content_name = "content";
        // The variable names do not match the columns: this one reads reason, and the next three
        // read unit, name and phone.
        String disagree_reason_name = "reason";
        String discovery_object_name = "unit";
        String discovery_object_name_name = "name";
        String discovery_object_phone_name = "phone";
        String check_time_name = "check_time";

        String mfg = upItem.getString("mfg");
        String kind = upItem.getString("kind");
        String pre_date = upItem.getString("pre_date");
        List<Map<String, Object>> returnData = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "select * from'" + table + "' where mfg=?and kind=?" +
                    " and pre_date=?and upload_flag=?";
            String[] queryParams = new String[] {mfg, kind, pre_date, "0"};
            cursor = upRead.rawQuery(query, queryParams);

            int column_id = cursor.getColumnIndex(id_name);
            int index_level = cursor.getColumnIndex(level_name);
            int index_content = cursor.getColumnIndex(content_name);
            int index_reason = cursor.getColumnIndex(disagree_reason_name);
            int index_unit = cursor.getColumnIndex(discovery_object_name);
            int index_name = cursor.getColumnIndex(discovery_object_name_name);
            int index_phone = cursor.getColumnIndex(discovery_object_phone_name);
            int index_check_time = cursor.getColumnIndex(check_time_name);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(id_name, getValue(cursor, column_id));
                    map.put("agreeLevel",getValue(cursor,index_level));
                    map.put("conntent", getValue(cursor, index_content));
                    map.put("disagreeReason", getValue(cursor, index_reason));
                    map.put("discoveryObject", getValue(cursor, index_unit));
                    map.put("discoveryObjectName",getValue(cursor, index_name));
                    map.put("discoveryObjectPhone", getValue(cursor, index_phone));
                    map.put("checkTime",getValue(cursor, index_check_time));
                    returnData.add(map);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnData;
    }


    /**
     * Removes the local rows the server reports as received. sql_array must be a JSON array of
     * objects, each with key (a table name), id (that row's _id) and r; only entries with r equal
     * to 1 delete a row. All deletes run in one transaction, so if any entry or statement throws,
     * no delete in the batch is kept and the exception propagates out of upload.
     */
    private void deleteData(Context context, String sql_array) {
        SQLiteDatabase upRead = null;
        try {
            upRead = UpDbHelper.getDBHelper(context).openLink();
            // An empty array runs no deletes but still opens and commits an empty transaction.
            JSONArray arr = JSONArray.parseArray(sql_array);
            try {
                upRead.beginTransaction();
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String key = obj.getString("key");
                    int id = obj.getInteger("id");
                    // Example: {"key":"spe_main","id":5,"r":1} runs delete from 'spe_main' where
                    // _id = '5'; the same entry with r 0 is skipped.
                    int r = obj.getInteger("r");
                    if (1 == r) {
                        // the table name cannot be bound as a parameter, so quotes in it are escaped
                        String safe_key = String.valueOf(key).replace("'", "''");
                        // id is an int, so its quoted text holds only digits and a possible minus
                        // sign.
                        String delete_sql = "delete from '" + safe_key + "' where _id = '" + id + "'";
                        upRead.execSQL(delete_sql);
                    }
                }
                // Marks the batch as committed; reaching endTransaction without this call rolls
                // back every delete.
                upRead.setTransactionSuccessful();
            } finally {
                upRead.endTransaction();
            }
        } finally {
            // The link is closed even when parsing or a delete throws.
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * Returns the column as a String, with SQL NULL turned into "", so fields read this way are
     * never null in the payload; any other string is returned unchanged.
     */
    private static String getValue(Cursor cursor, int index) {
        String value = cursor.getString(index);
        if (value == null) {
            value = "";
        } else {
            if (value.isEmpty()) {
                value = "";
            }
        }
        return value;
    }
}
