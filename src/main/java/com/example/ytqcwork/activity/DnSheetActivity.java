/*
 * Lists the rows of the local qc_excel table by name and, when a row is tapped, downloads that
 * row's url into the download folder as "<name>.xls" on a background thread. onCreate finds the
 * list view first, then initData reads every row into a list of name/url maps and closes the
 * cursor and the helper's link before building the adapter. A tap copies the matching map into a
 * Bundle for downFile, whose download callbacks report back only by posting messages to a
 * main-looper Handler. That Handler shows code 90 messages as long toasts unless the activity is
 * finishing.
 */
package com.example.ytqcwork.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ytqcwork.R;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.https.OkHttpModel;
import com.example.ytqcwork.models.FileModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DnSheetActivity extends AppCompatActivity {

    private static final String TAG = "YT**DnSheetActivity";
    /**
     * Assigned in initView, so initView must run before initData, which sets the adapter and click
     * listener on it.
     */
    private ListView lv_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_dn);
        initView();
        initData();
    }

    /**
     * 获取资源id
     */
    private void initView() {
        lv_show = findViewById(R.id.lv_show);
    }

    /**
     * 处理数据
     */
    private void initData() {
        // Final so the click listener can look up the tapped row by position; rows keep the
        // query's order, so position 0 is the first row returned.
        final List<Map<String, Object>> mapList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sql = DnDbHelper.getDBHelper(this).openLink();
            String sel = "select * from qc_excel";
            cursor = sql.rawQuery(sel, new String[]{});
            // An empty table skips the column lookups, leaving mapList empty so the "no sheet"
            // toast below is shown.
            if (cursor.getCount() > 0) {
                int index_name = cursor.getColumnIndex("name");
                int index_url = cursor.getColumnIndex("url");
                while (cursor.moveToNext()) {
                    String name = cursor.getString(index_name);
                    String url = cursor.getString(index_url);

                    LogModel.i(TAG, name + "," + url);

                    Map<String, Object> map = new HashMap<>();
                    map.put("name", name);
                    map.put("url", url);
                    mapList.add(map);
                }
            }
        } finally {
            // The finally block closes the cursor and the helper's link even when the query
            // throws.
            if (cursor != null) {
                cursor.close();
            }
            DnDbHelper.getDBHelper(this).closeLink();
        }

        // With no rows, no adapter is set and the list stays blank; code 90 makes the handler show
        // the text as a long toast.
        if (mapList.size() == 0) {
            handler.sendMessage(handler.obtainMessage(90, "无对应资料表下载"));
        } else {
            // Only "name" is bound to tv_name; the url stays in the map and is read back from it
            // on click.
            SimpleAdapter adapter = new SimpleAdapter(this, mapList, R.layout.list_item_textview, new String[]{"name"}, new int[]{R.id.tv_name});
            lv_show.setAdapter(adapter);
            lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView tv_name = view.findViewById(R.id.tv_name);
                    LogModel.i(TAG, "tv_name:" + tv_name.getText().toString());
                    // The position indexes the same mapList the adapter was built from, so this
                    // map is the tapped row.
                    Map<String, Object> objectMap = mapList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", (String) objectMap.get("name"));
                    bundle.putString("url", (String) objectMap.get("url"));
                    downFile(bundle);
                }
            });
        }
    }

    /**
     * 资料路径下载
     */
    public synchronized void downFile(final Bundle bundle) {
        // Network and file work run on a new thread, so this synchronized method returns as soon
        // as the thread starts; results reach the UI only through handler messages.
        new Thread() {
            @Override
            public void run() {
                try {
                    String name = bundle.getString("name");
                    String url = bundle.getString("url");
                    // A missing url is thrown here so the catch below reports it as a code 90
                    // toast instead of passing null to the downloader.
                    if (url == null) throw new NullPointerException("url");
                    // For example, name "A" gives "A.xls" under FILE_DOWNLOAD; a null name gives
                    // "null.xls".
                    String file_name = name + ".xls";
                    String path = YTConstants.FILE_DOWNLOAD + file_name;
                    // Removes any earlier copy at the same path before the download writes its
                    // file.
                    FileModel.delete(path);
                    LogModel.i(TAG, "url:" + url);
                    OkHttpModel.init().download(url, YTConstants.FILE_DOWNLOAD, file_name, new OkHttpModel.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(File file) {
                            // The callbacks only post messages; the handler runs on the main
                            // looper and does the UI work.
                            handler.sendMessage(handler.obtainMessage(90, name + "下载成功"));
                        }

                        @Override
                        public void onDownloading(int progress) {
                            LogModel.i(TAG, "progress:" + progress);
                            handler.sendMessage(handler.obtainMessage(2, progress));
                        }

                        @Override
                        public void onDownloadFailed(Exception e) {
                            LogModel.printLog(TAG, e);
                            handler.sendMessage(handler.obtainMessage(90, name + "下载失败！\n请稍后重试！\n" + e.toString()));
                        }
                    });
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
            }
        }.start();
    }

    /**
     * 主线程消息接收
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages once the activity is finishing, since a download can end after the
            // user has left.
            if (isFinishing()) return;
            switch (msg.what) {
                case 90:
                    ToastModel.showLong(DnSheetActivity.this, LogModel.getMsg(msg)).show();
                    break;
            }
        }
    };
}
