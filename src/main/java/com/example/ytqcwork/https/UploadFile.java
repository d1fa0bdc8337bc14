/*
 * Uploads the files queued in the up_picture table one at a time through the shared OkHttp client.
 * Each file's queue rows are deleted once the server accepts it, and rows whose file no longer
 * exists are deleted without uploading. The distinct paths are read first and the database link is
 * closed before any network call. upPhoto blocks on each request and therefore has to run off the
 * main thread.
 */
package com.example.ytqcwork.https;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.ytqcwork.app.DbConstants;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.models.LogModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 上传 up_picture 中排队的文件（照片、签名、记录表）。服务器收下后删除对应的排队记录。
 */
public class UploadFile {
    private static final String TAG = "YT**UploadFile";
    private final Context context;

    public UploadFile(Context context) {
        this.context = context;
    }

    /**
     * 逐个上传 up_picture 中的文件：服务器回 200 且内容为 "PASS" 即已保存，删除该文件的排队记录；
     * 文件已不存在的记录直接删除。在后台线程调用（同步网络请求）。
     * @return 本次上传成功的文件数
     * @throws Exception 网络异常，或有文件未被服务器收下
     */
    public int upPhoto() throws Exception {
        // All paths are loaded into memory first, so the database link is not held open while
        // uploads run.
        List<String> files = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = UpDbHelper.getDBHelper(context).openLink();
            // 同一路径可能排队多次，只取一次
            cursor = db.rawQuery("select distinct file_name from " + DbConstants.UP_FILE, new String[]{});
            while (cursor.moveToNext()) {
                files.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();
        }
        LogModel.i(TAG, "files:" + files.size());

        int pass = 0;
        List<String> fail = new ArrayList<>();
        for (String path : files) {
            // A null path is treated like a missing file, so its queue row is removed instead of
            // being retried forever.
            File file = path == null ? null : new File(path);
            if (file == null || !file.isFile()) {
                // 文件已不存在，无可上传
                LogModel.i(TAG, "not exist:" + path);
                deleteRow(path);
                continue;
            }
            // A network exception from send propagates out of upPhoto and leaves the remaining
            // files unprocessed. Rows already deleted for earlier files stay deleted.
            if (send(file)) {
                deleteRow(path);
                pass++;
            } else {
                // A rejected file keeps its queue rows and the loop moves on, so one rejection
                // does not stop the others.
                fail.add(file.getName());
            }
        }
        LogModel.i(TAG, "pass:" + pass + ",fail:" + fail.size());
        if (!fail.isEmpty()) {
            // The exception is thrown only after every file has been tried. Successful uploads are
            // therefore already removed from the queue even though the caller does not receive the
            // pass count.
            throw new Exception("照片上传失败(" + fail.size() + "):" + fail);
        }
        return pass;
    }

    /**
     * multipart/form-data 上传一个文件，表单字段名为 "file"。
     * @return 服务器回 200 且内容为 "PASS" 时为 true
     */
    private boolean send(File file) throws Exception {
        RequestBody fileBody = RequestBody.create(file, MediaType.parse("application/octet-stream"));
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder()
                .url(HttpSettings.UPLOAD_FILE)
                .post(requestBody)
                .build();
        try (Response response = OkHttpModel.init().okHttpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            String result = body == null ? "" : body.string().trim();
            LogModel.i(TAG, file.getName() + "," + response.code() + "," + result);
            // Both conditions are required: a 200 with any other body, or PASS with another
            // status, counts as not saved.
            return response.code() == 200 && "PASS".equals(result);
        }
    }

    /**
     * 删除某个文件的全部排队记录
     */
    private void deleteRow(String path) {
        try {
            SQLiteDatabase db = UpDbHelper.getDBHelper(context).openLink();
            if (path == null) {
                // A separate "is null" clause is needed because "file_name=?" never matches a NULL
                // column.
                db.delete(DbConstants.UP_FILE, "file_name is null", null);
            } else {
                db.delete(DbConstants.UP_FILE, "file_name=?", new String[]{path});
            }
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }
}
