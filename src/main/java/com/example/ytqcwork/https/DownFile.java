/*
 * Loads every name and url pair from the qc_excel table of the download database, closes the
 * database, then starts one download per pair into YTConstants.FILE_DOWNLOAD, saved as the name
 * plus ".xls". All rows are read and the database link closed before any download is started, so
 * no network work happens while the link is open. Each outcome, whether success, failure or an
 * error while setting up, comes back only as a toast posted through the caller's Handler. No
 * result is returned to the caller.
 */
package com.example.ytqcwork.https;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.models.FileModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownFile {
    private static final String TAG = "YT**DownFile";

    public static void downByUrl(Context context, Handler handler) {
        List<Map<String, Object>> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Opened here and closed in the finally block below, so the link is released even when
            // the query throws; that exception then leaves the method before any download starts.
            SQLiteDatabase db = DnDbHelper.getDBHelper(context).openLink();//打开数据库
            String sql = "select * from qc_excel";
            cursor = db.rawQuery(sql, new String[]{});
            // An empty table leaves the list empty, so the loop below starts no downloads.
            if (cursor.getCount() > 0) {
                // Column indexes are looked up once, outside the loop, because they are the same
                // for every row.
                int name_index = cursor.getColumnIndex("name");
                int url_index = cursor.getColumnIndex("url");
                while (cursor.moveToNext()) {
                    String name = cursor.getString(name_index);
                    String url = cursor.getString(url_index);
                    LogModel.i(TAG, name + "," + url);
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", name);
                    map.put("url", url);
                    list.add(map);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DnDbHelper.getDBHelper(context).closeLink();//关闭数据库
        }
        // One call to down per row, in table order; down gives no return value and reports only
        // through the handler.
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("name", (String) map.get("name"));
            bundle.putString("url", (String) map.get("url"));
            down(context, bundle, handler);
        }
    }

    private static void down(Context context, Bundle bundle, Handler handler) {
        try {
            String name = bundle.getString("name");
            String url = bundle.getString("url");
            // A null url is caught below and shown like a failed download; the other rows go on.
            if (url == null) {
                throw new IllegalArgumentException(name + ": url");
            }
            // The path is joined by plain concatenation, so FILE_DOWNLOAD has to end with a
            // separator: name "A" becomes "A.xls" at FILE_DOWNLOAD + "A.xls".
            String name_xls = name + ".xls";
            String path = YTConstants.FILE_DOWNLOAD;
            String path_file = path + name_xls;
            // An earlier file with the same name is removed before the request, so it is not kept
            // beside or in place of the new download.
            FileModel.delete(path_file);
            LogModel.i(TAG, "url:" + url);
            OkHttpModel.init().download(url, path, name_xls, new OkHttpModel.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(final File file) {
                    // The toast is posted to the handler so it runs on the handler's thread, not
                    // on whichever thread calls the listener.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastModel.showLong(context, name + "下载成功").show();
                        }
                    });
                }

                @Override
                public void onDownloading(int progress) {

                }

                @Override
                public void onDownloadFailed(final Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastModel.showLong(context, "下载失败！\n请稍后重试！\n" + e.toString()).show();
                        }
                    });
                }
            });
        } catch (final Exception e) {
            LogModel.printLog(TAG, e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastModel.showLong(context, e.toString()).show();
                }
            });
        }
    }
}
