/*
 * Logs in to the QC server with the device and user identity, then pulls reference tables one at a
 * time and rewrites the matching local SQLite tables. getToken posts the login JSON and returns
 * the raw reply, and that same string must then be passed to getData, which reads the token and
 * the encrypted key from it. getData sends one AES-encrypted request per name from getTab,
 * decrypts each reply and hands it to insertData over a single database link that is closed when
 * the loop ends or throws. insertData replaces a table's rows inside that table's own transaction,
 * so tables written before a failure keep their rows. All methods are static, and the only fields
 * are constants.
 */
package com.example.ytqcwork.https;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.ytqcwork.R;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.models.AESModel;
import com.example.ytqcwork.models.AppModel;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.HttpModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.PhoneModel;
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

public class DownApi {
    private static final boolean isLog = true;
    private static final String TAG = "YT**DownApi";

    /**
     * token
     *
     * @param context 上下文
     * @return 登录返回的 json
     * @throws Exception 网络或数据异常
     */
    public static String getToken(Context context) throws Exception {
        // Login payload. Values are read fresh from the device and user settings on each call, so
        // a changed user or app version is reported at the next login.
        Map<String, Object> map = new HashMap<>();

        // 获取手机串号信息
        String[] phoneId = PhoneModel.GetPhoneInfo();
        // Entries 0 to 2 are read by position as imei, sim and imsi. The array must hold at least
        // three entries or the puts below throw ArrayIndexOutOfBoundsException.
        String[] phoneManage = PhoneModel.GetPhoneManage(context);
        LogModel.i(TAG, UserModel.getUser(context));
        map.put("empl", UserModel.getUser(context));
        map.put("imei", phoneManage[0]);
        map.put("sim", phoneManage[1]);
        map.put("imsi", phoneManage[2]);
        // Only the "name" entry of the version object is sent, as the client version cver.
        map.put("cver", AppModel.getAppVersion(context).getString("name"));
        // phoneId is also read by position: index 0 becomes the device model and index 1 the SDK,
        // so it needs at least two entries.
        map.put("model", phoneId[0]);
        map.put("sdk", phoneId[1]);

        // fastjson writes the HashMap as a flat JSON object. Key order follows HashMap iteration
        // and is not fixed, so the fields can only be matched by name.
        String json = JSON.toJSONString(map);
        LogModel.i(TAG, "json:" + json);

        // OkHttp encodes the string body with the charset named in the media type, so non-ASCII
        // employee values go out as UTF-8.
        MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
        RequestBody requestBody = RequestBody.create(json, mediaType);

        // 创建请求对象
        Request request = new Request.Builder()
                .url(HttpSettings.QC_LOGIN)
                .post(requestBody)
                .build();

        // 发送请求
        final Response response;
        // execute() is synchronous and blocks until the reply headers arrive. getToken therefore
        // has to run off the Android main thread, where network access throws.
        try {
            Call call = OkHttpModel.init().okHttpClient.newCall(request);
            response = call.execute();
        } catch (IOException e) {
            // The I/O error is logged with its stack trace and rethrown as a plain Exception. Its
            // text starts with the localized retry message, so callers only ever handle one
            // exception type.
            LogModel.printLog(TAG, e);
            throw new Exception(context.getString(R.string.net_error_retry) + e.getMessage());
        }
        // isSuccessful() is true only for HTTP 2xx. The response is closed before throwing so its
        // connection is released; the exception text carries the response's own description,
        // including the status code.
        if (!response.isSuccessful()) {
            response.close();
            throw new Exception(context.getString(R.string.net_error_retry) + "Unexpected code " + response);
        }
        ResponseBody responseBody = response.body();
        // string() reads the whole body into memory and can be called only once. That is why the
        // text is kept in get and every later step uses that copy.
        String get = responseBody.string();
        responseBody.close();
        response.close();

        LogModel.i(TAG, "get," + get);
        // A body that is not JSON, such as an error page, is reported with its raw text instead of
        // failing inside parseObject.
        if (!HttpModel.isJson(get)) {
            throw new Exception(context.getString(R.string.net_data_error) + get);
        }
        JSONObject jO = JSONObject.parseObject(get);
        // code 0 means the login was accepted. Any other value becomes an exception whose text is
        // the server message, a comma and the code; for example, message M with code 2 gives
        // "M,2".
        int code = jO.getInteger("code");
        String message = jO.getString("message");
        if (code != 0) {
            // 登录返回消息提示
            throw new Exception(message + "," + code);
        }
        // 获取 token
        String token = jO.getString("token");
        String expireTime = jO.getString("expireTime");
        // The whole reply is returned rather than the token alone, because getData reads both its
        // token and its key fields from this same string.
        return get;
    }

    /**
     * 表数据
     *
     * @return 返回表list
     */
    private static List<String> getTab() {
        // getData downloads and writes the tables in this order, one request each, and sends each
        // name as the field value. Each name must equal a case label in insertData: that switch
        // has no default, so a name with no case is fetched but writes nothing.
        List<String> list = new ArrayList<>();
        list.add("mob"); //授权
        list.add("plan"); //工单
        list.add("excel");  //excel 导出
        list.add("desME");  // 描述、物料清单
        list.add("spe");    //异常工单
        list.add("bad_item"); //上次检验不良项目
        list.add("change_part");  // 协力更换配件数据提取
        list.add("pcb");
        list.add("machine_type");  //送修型号
        list.add("spec");    //特采
        list.add("eshgz");      //事后改正数据提取
        list.add("hgz");      //改正
        list.add("tcd");      //特采通知数据提取
        list.add("tcdhis");   //特采历史数据提取
        list.add("spec1");     //特采数据提取
        list.add("duty_depart");     //部门责任 unit
        list.add("instrument");     //仪器

        return list;
    }

    /**
     * 获取下载数据
     *
     * @param context 上下文
     * @param get     登录返回的 json
     * @throws Exception 网络或数据异常
     */
    public static void getData(Context context, String get) throws Exception {

        // get must be the string returned by getToken. Its token authorizes every download
        // request, and its key is sent in a form that NativeHandler turns into the AES key.
        JSONObject jO = JSONObject.parseObject(get);
        String token = jO.getString("token");
        String keyTmp = jO.getString("key");
        // The derived key both encrypts every request and decrypts every reply, so one login gives
        // one key for the whole download run.
        String key = NativeHandler.DecryptServerData(context, keyTmp);

        // 打开数据库
        SQLiteDatabase db = DnDbHelper.getDBHelper(context).openLink();
        // The finally block closes the link on every exit, including an exception from a request,
        // a decrypt or an insert for any table.
        try {
            // 获取要下载的表list
            List<String> listTab = getTab();
            // Tables are fetched strictly one after another on the calling thread. An exception
            // for one table stops the loop, but tables already written keep their committed rows.
            for (String v : listTab) {
                // timestamp 时间戳
                Map<String, Object> map = new HashMap<>();
                // The per-table payload holds the employee, the table name and a timestamp from
                // FormatModel.dateFormat(4), and a new one is built for every request.
                map.put("empl", UserModel.getUser(context));
                map.put("field", v);
                map.put("timestamp", FormatModel.dateFormat(4));
                String data = JSON.toJSONString(map);
                // The plain JSON is AES-encrypted with the login key and the fixed IV from
                // YTConstants. The decrypt step for the reply further down uses the same key and
                // IV pair.
                String encryptData = AESModel.encrypt(data, key, YTConstants.IV);

                // Only the ciphertext is sent, wrapped as the single field data of an outer JSON
                // object.
                Map<String, Object> body = new HashMap<>();
                body.put("data", encryptData);
                String json = JSON.toJSONString(body);
                MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
                // The request below posts to QC_DOWNLOAD and puts the login token in as the whole
                // Authorization header value, with no scheme prefix.
                RequestBody jsonRequestBody = RequestBody.create(json, mediaType);

                // 创建请求对象
                Request request = new Request.Builder()
                        .url(HttpSettings.QC_DOWNLOAD)
                        .addHeader("Authorization", token)
                        .post(jsonRequestBody)
                        .build();
                // 发送请求
                Call call;
                Response response;
                // A network failure here aborts every remaining table, unlike a server error code,
                // which only skips the current table.
                try {
                    call = OkHttpModel.init().okHttpClient.newCall(request);
                    response = call.execute();
                } catch (IOException e) {
                    LogModel.printLog(TAG, e);
                    throw new Exception(context.getString(R.string.net_error_retry) + e.getMessage());
                }
                // A non-2xx status also ends the loop. The response is closed first so its
                // connection is released.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new Exception(context.getString(R.string.net_error_retry) + "Unexpected code " + response);
                }
                ResponseBody responseBody = response.body();
                String getData = responseBody.string();
                responseBody.close();
                response.close();
                // The table name is included in the message so the table that failed can be
                // identified.
                if (!HttpModel.isJson(getData)) {
                    throw new Exception(context.getString(R.string.net_data_error) + v + "," + getData);
                }
                JSONObject jODt = JSONObject.parseObject(getData);
                int codeDt = jODt.getInteger("code");
                String messageDt = jODt.getString("message");
                // A non-zero code for one table is only logged. That table's local rows stay as
                // they were, and the loop moves on to the next name.
                if (codeDt != 0) {
                    LogModel.i(TAG, v + ",message," + messageDt);
                    continue;
                }
                //从data 中获取数据
                String dataDt = jODt.getString("data");
                // 解析加密数据
                String decryptData = AESModel.decrypt(dataDt, key, YTConstants.IV);
                // The rows arrive as an encrypted string in the data field and are decrypted with
                // the same key and IV as the request. If the result is not JSON, the loop ends
                // with the table name and the decrypted text.
                if (!HttpModel.isJson(decryptData)) {
                    throw new Exception(context.getString(R.string.net_data_error) + v + "," + decryptData);
                }
                // 判断，要插入数据表
                insertData(db, decryptData, v);
            }
        } finally {
            // Closing happens once, after all tables are done or after the first exception that
            // escapes the loop.
            DnDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * 插入数据
     *
     * @param db      数据库
     * @param getData json数据
     * @param table   表名
     * @throws Exception 异常
     */
    private static void insertData(SQLiteDatabase db, String getData, String table) throws Exception {
        // Each case reads an array stored under a key equal to the table name and writes its rows
        // to a local table.
        JSONObject jO = JSON.parseObject(getData);
        // This switch has no default, so a table name with no matching case leaves the database
        // unchanged.
        switch (table) {
            case "mob":  //授权列表
                // Each table is replaced inside its own transaction: the table is cleared on the
                // first row, every row is inserted, and then the transaction commits.
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("mob");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        // The delete runs only when at least one row arrived, so an empty array
                        // keeps the old rows. Because the delete runs inside the transaction, a
                        // rollback restores the old rows too.
                        if (i == 0) {
                            String sql = "delete from qc_mob";
                            db.execSQL(sql);
                            // Only the first row is logged, as a sample of what the server sent.
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        // getString returns any JSON value as text, so numbers are stored as
                        // strings, and a key missing from the row puts null into that column. The
                        // insert below returns -1 rather than throwing when SQLite rejects a row,
                        // so a rejected row is dropped and the loop goes on.
                        ContentValues values = new ContentValues();
                        values.put("imei", jOd.getString("imei"));
                        values.put("imei2", jOd.getString("imei2"));
                        values.put("employee_no", jOd.getString("employee_no"));
                        values.put("version", jOd.getString("version"));
                        values.put("cnt", jOd.getString("cnt"));
                        values.put("auth", jOd.getString("auth"));
                        values.put("sdate", jOd.getString("sdate"));
                        // 插入新的数据
                        db.insert("qc_mob", null, values);
                    }
                    // The transaction is marked successful only after the whole array is inserted.
                    // endTransaction then commits; without this mark it rolls everything back,
                    // including the delete.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // The failure is logged and swallowed. The transaction rolls back, getData
                    // continues with the next table, and the caller is not told.
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;

            case "plan":   // 计划数据
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("plan");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            String sql = "delete from qc_plan";
                            db.execSQL(sql);
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                        // The server's mfg_no key is stored in the local mfg column. The desME,
                        // spe, bad_item and change_part cases use the same mapping.
                        values.put("mfg", jOd.getString("mfg_no"));
                        values.put("kind", jOd.getString("kind"));
                        values.put("pre_check_date", jOd.getString("pre_check_date"));
                        values.put("hope_date", jOd.getString("hope_date"));
                        values.put("customer", jOd.getString("customer"));
                        values.put("kinds", jOd.getString("kinds"));
                        values.put("machine_type", jOd.getString("machine_type"));
                        values.put("con_mode", jOd.getString("con_mode"));
                        values.put("address", jOd.getString("address"));
                        values.put("contractor", jOd.getString("contractor"));
                        values.put("phone", jOd.getString("phone"));
                        values.put("remark", jOd.getString("remark"));
                        values.put("maintain_code", jOd.getString("maintain_code"));
                        values.put("key_no", jOd.getString("key_no"));
                        values.put("sheet_no_seq", jOd.getString("sheet_no_seq"));
                        values.put("sheet_no", jOd.getString("sheet_no"));
                        values.put("app_key_no", jOd.getString("app_key_no"));
                        values.put("last_time", jOd.getString("last_time"));
                        values.put("order_main", jOd.getString("order_main"));
                        values.put("order_sub", jOd.getString("order_sub"));
                        values.put("el_type", jOd.getString("el_type"));
                        // 插入新的数据
                        db.insert("qc_plan", null, values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;
            case "excel":   // 导出模板数据
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("excel"); //excel
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            // With clear-on-first-row, a template removed on the server disappears
                            // locally only when at least one template still arrives in the reply.
                            String sql = "delete from qc_excel";
                            db.execSQL(sql);
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                        values.put("name", jOd.getString("name"));
                        values.put("short_name", jOd.getString("short_name"));
                        values.put("url", jOd.getString("url"));
                        // 插入新的数据
                        db.insert("qc_excel", null, values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;
            case "desME":  // 相关数据
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("desME"); // info item
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            // desME rows are written to qc_relate, a table whose name does not
                            // follow the field name.
                            String sql = "delete from qc_relate";
                            db.execSQL(sql);
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                        values.put("mfg", jOd.getString("mfg_no"));
                        values.put("item", jOd.getString("item"));
                        values.put("name1", jOd.getString("name1"));
                        values.put("spec1", jOd.getString("spec1"));
                        values.put("name2", jOd.getString("name2"));
                        values.put("spec2", jOd.getString("spec2"));
                        values.put("type", jOd.getString("type"));
                        // 插入新的数据
                        db.insert("qc_relate", null, values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;
            case "spe":   // 异常工单
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("spe");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            // spe rows are written to qc_remedy, one row per spe_no with its
                            // content and finish date.
                            String sql = "delete from qc_remedy";
                            db.execSQL(sql);
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                        values.put("mfg", jOd.getString("mfg_no"));
                        values.put("spe_no", jOd.getString("spe_no"));
                        values.put("spe_content", jOd.getString("spe_content"));
                        values.put("finish_date", jOd.getString("finish_date"));
                        // 插入新的数据
                        db.insert("qc_remedy", null, values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;
            case "bad_item":  // 上次不良描述
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("bad_item");  // 上次自检项目
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            // bad_item rows are written to qc_last, together with the last check
                            // date for each mfg.
                            String sql = "delete from qc_last";
                            db.execSQL(sql);
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                        values.put("item_code", jOd.getString("item_code"));
                        values.put("item_remark", jOd.getString("item_remark"));
                        values.put("para", jOd.getString("para"));
                        values.put("sch_code", jOd.getString("sch_code"));
                        values.put("last_check_date", jOd.getString("last_check_date"));
                        values.put("mfg", jOd.getString("mfg_no"));
                        // 插入新的数据
                        db.insert("qc_last", null, values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;
            case "change_part":  // 送修协里更换配件记录
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("change_part");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            // change_part rows are written to qc_chang_part, one row per part with
                            // its quantity, unit and dates.
                            String sql = "delete from qc_chang_part";
                            db.execSQL(sql);
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                        values.put("mfg", jOd.getString("mfg_no"));
                        values.put("sheet_no", jOd.getString("sheet_no"));
                        values.put("part_no", jOd.getString("part_no"));
                        values.put("critical_no", jOd.getString("critical_no"));
                        values.put("qtys", jOd.getString("qtys"));
                        values.put("unit", jOd.getString("unit"));
                        values.put("part_name", jOd.getString("part_name"));
                        values.put("part_size", jOd.getString("part_size"));
                        values.put("apply_date", jOd.getString("apply_date"));
                        values.put("out_date", jOd.getString("out_date"));
                        // 插入新的数据
                        db.insert("qc_chang_part", null, values);
                    }
                    // This case has no catch. An exception rolls the transaction back and then
                    // propagates out of getData, so the tables after it in getTab are not fetched.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;

            case "pcb":  // 板卡提取
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("pcb");  //板卡提取
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            String sql = "delete from qc_pcb";
                            db.execSQL(sql);
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                        // pcb keys are renamed on the way in: mainno becomes main_no, maincode
                        // becomes main_code and partname becomes part_name, while mfg keeps its
                        // name.
                        values.put("mfg", jOd.getString("mfg"));
                        values.put("main_no", jOd.getString("mainno"));
                        values.put("main_code", jOd.getString("maincode"));
                        values.put("part_name", jOd.getString("partname"));
                        values.put("status", jOd.getString("status"));
                        values.put("pcb_type", jOd.getString("pcb_type"));
                        // 插入新的数据
                        db.insert("qc_pcb", null, values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;

            case "machine_type":  // 送修型号
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("machine_type");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            // machine_type rows are written to qc_type, each one holding a
                            // machine_type and an item_code.
                            String sql = "delete from qc_type";
                            db.execSQL(sql);
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                        values.put("machine_type", jOd.getString("machine_type"));
                        values.put("item_code", jOd.getString("item_code"));
                        // 插入新的数据
                        db.insert("qc_type", null, values);
                    }
                    // Like change_part, this case has no catch, so a failure here rolls back and
                    // ends the whole download.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;

            case "itemV2":  // 不良和物料
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("itemV2");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            String sql = "delete from qc_itemV21";
                            db.execSQL(sql);
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                        values.put("rank_depart_gs", jOd.getString("rank_depart_gs"));  //单位责任归属
                        values.put("el_type", jOd.getString("el_type"));
                        values.put("item_code", jOd.getString("item_code"));  //检验项目代码
                        values.put("is_mt", jOd.getString("is_mt"));
                        values.put("order_sub", jOd.getString("order_sub"));  //检验子阶段
                        values.put("mt_check", jOd.getString("mt_check"));
                        values.put("rank_seq", jOd.getString("rank_seq"));
                        values.put("remark", jOd.getString("remark"));
                        values.put("rank_level", jOd.getString("rank_level"));
                        values.put("gs_check", jOd.getString("gs_check"));
                        values.put("para", jOd.getString("para"));
                        values.put("main_safe_item", jOd.getString("main_safe_item"));
                        values.put("rank_code", jOd.getString("rank_code"));
                        values.put("bad_point", jOd.getString("bad_point"));
                        values.put("order_main", jOd.getString("order_main"));
                        values.put("subitem", jOd.getString("subitem"));
                        values.put("position", jOd.getString("position"));
                        values.put("rank_depart_mt", jOd.getString("rank_depart_mt"));
                        values.put("month_point", jOd.getString("month_point"));
                        values.put("main_item", jOd.getString("main_item"));
                        values.put("need_photo1", jOd.getString("need_photo1"));
                        values.put("need_photo2", jOd.getString("need_photo2"));
                        values.put("mid_check", jOd.getString("mid_check"));
                        values.put("need_color", jOd.getString("need_color"));
                        values.put("last_time", jOd.getString("last_time"));
                        // 插入新的数据
                        db.insert("qc_itemV21", null, values);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;

            case "instrument":  // 仪器
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("instrument");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            // instrument rows are written to qc_instrument with the instrument
                            // name, number and status.
                            String sql = "delete from qc_instrument";
                            db.execSQL(sql);
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                        values.put("instrument_name", jOd.getString("instrument_name"));
                        values.put("instrument_no", jOd.getString("instrument_no"));
                        values.put("status", jOd.getString("status"));
                        // 插入新的数据
                        db.insert("qc_instrument", null, values);
                    }
                    // There is no catch here either. instrument is the last name in getTab, so no
                    // other table is skipped, but getData still throws to its caller.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;

            case "spec":  // 特采
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("spec");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;
            case "spec1":  // 特采
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("spec1");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;
            case "eshgz": //供事后改正
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("eshgz"); //事后改正
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            LogModel.i(TAG, "eshgz," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;
            case "hgz":
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("hgz"); //改正方案
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            LogModel.i(TAG, "hgz," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;
            case "tcd": //特采通知数据提取
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("tcd");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            LogModel.i(TAG, "tcd," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;
            case "tcdhis": //特采历史记录提取
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("tcdhis");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            LogModel.i(TAG, "tcdhis," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;
            case "tcdele": // 特采待取消通知数据提取
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("tcdele");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            LogModel.i(TAG, "tcdele," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;

            case "duty_depart":
                db.beginTransaction();
                try {
                    JSONArray jA = jO.getJSONArray("duty_depart");
                    for (int i = 0; i < jA.size(); i++) {
                        JSONObject jOd = jA.getJSONObject(i);
                        if (i == 0) {
                            // duty_depart rows are written to qc_duty_unit with el_type, the
                            // department, and the mt and gs values.
                            String sql = "delete from qc_duty_unit";
                            db.execSQL(sql);
                            LogModel.i(TAG, table + "," + jOd.toJSONString());
                        }
                        ContentValues values = new ContentValues();
                        values.put("el_type", jOd.getString("el_type"));
                        values.put("duty_depart", jOd.getString("duty_depart"));
                        values.put("mt", jOd.getString("mt"));
                        values.put("gs", jOd.getString("gs"));

                        // 插入新的数据
                        db.insert("qc_duty_unit", null, values);
                    }
                    // This case commits like the others. duty_depart comes right before instrument
                    // in getTab, so it is the second-to-last table written.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                } finally {
                    db.endTransaction();
                }
                break;
        }
    }

}
