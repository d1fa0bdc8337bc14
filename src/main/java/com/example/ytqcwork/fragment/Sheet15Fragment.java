/*
 * Shows, for the record chosen by mfg, pre_date and kind, the list of sheet files attached to that
 * record, and lets the user add or delete them. Attaching copies each chosen template file from
 * the download cache into the record folder under a new name, rewrites the record's rows in
 * check_related_record_table and sets is_check to "Y" for the check item named by the title.
 * Database and file work runs on a HandlerThread through childHandler (message 1 reloads the list,
 * 2 attaches the selected templates). Results go back to the main-thread handler (1 binds the
 * list, 90 toasts an error, 61 and 62 show and hide progress, 11 closes the popup).
 */
package com.example.ytqcwork.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.CheckBoxAdapter;
import com.example.ytqcwork.adapter.FileShowAdapter;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.CheckedEntity;
import com.example.ytqcwork.models.FileModel;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;
import com.example.ytqcwork.widget.DialogInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sheet15Fragment extends LazyFragment {
    private static final String TAG = "YT**Sheet15Fragment";
    /**
     * Holds bare file names from the latest getFileList call. Each call replaces the list, and
     * message 2 uses it as the already saved names.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Set on the main thread by the popup's confirm button and read afterwards by worker message
     * 2.
     */
    private List<String> boxIDList;
    private ListView lv_show;
    private FileShowAdapter adapter;
    private PopupWindow mPopWindow;
    private HandlerThread handlerThread;
    private Handler childHandler;
    /**
     * mfg, pre_date and kind select this record's rows in both tables, and title is also matched
     * as check_item by setResult.
     */
    private String title, mfg, pre_date, kind;
    private Bundle bundle;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_sheet;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Button bt_choose = view.findViewById(R.id.bt_choose);
        bt_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopup(bt_choose);
            }
        });
        lv_show = view.findViewById(R.id.lv_show);
    }


    @Override
    protected void initData() {
        super.initData();
        // Arguments are required; without them the fragment stops with an AssertionError instead
        // of querying with null keys.
        bundle = getArguments();
        if (bundle == null) {
            throw new AssertionError();
        }
        title = bundle.getString("title");
        mfg = bundle.getString("mfg");
        pre_date = bundle.getString("pre_date");
        kind = bundle.getString("kind");
        setTitle(title);
        // The worker thread must exist before the first message is sent, because initThread
        // creates childHandler.
        initThread();
        childHandler.sendMessage(childHandler.obtainMessage(1));
    }


    /**
     * Runs on the main looper, so all view work requested by the worker thread is done here.
     * Messages that arrive after the activity has gone or is finishing are dropped.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            try {
                switch (msg.what) {
                    case 1:
                        // Binds the adapter that the worker built, then hooks its click callbacks.
                        // A new adapter is built for each reload, so the hooks are set again each
                        // time.
                        lv_show.setAdapter(adapter);
                        disposeAdapter(adapter);
                        break;
                    case 90:
                        ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                        break;
                    case 61:
                        showProgressDialog(getString(R.string.please_wait));
                        break;
                    case 62:
                        hideProgressDialog();
                        break;
                    case 11:
                        if (mPopWindow != null && mPopWindow.isShowing()) {
                            mPopWindow.dismiss();
                        }
                        break;
                }
            } catch (Exception e) {
                LogModel.printLog(TAG, e);
                handler.sendMessage(handler.obtainMessage(90, e.toString()));
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker looper so its thread ends with the fragment; pending worker messages
        // are discarded.
        handlerThread.quit();
    }

    private void initThread() {
        handlerThread = new HandlerThread("sheet");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning early skips database work once the activity is gone.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return false;
                }
                switch (msg.what) {
                    case 1:
                        try {
                            // This local list is the same object that getFileList stores in the
                            // field, so the field and the adapter hold the same names.
                            List<String> list = getFileList();
                            adapter = new FileShowAdapter(mContext, list);
                            // The check item is marked done only when at least one file is already
                            // recorded; an empty result leaves is_check as it is.
                            if (list.size() > 0) {
                                LogModel.i(TAG, "size:" + list.size());
                                setResult(mContext);
                            }
                            handler.sendMessage(handler.obtainMessage(1));
                        } catch (Exception e) {
                            LogModel.printLog(TAG, e);
                            handler.sendMessage(handler.obtainMessage(90, e.toString()));
                        }
                        break;
                    case 2:
                        try {
                            // Shows progress first; the finally block below always hides it again
                            // and closes the popup, even when a duplicate stops the batch.
                            handler.sendMessage(handler.obtainMessage(61));
                            LogModel.i(TAG, "list:" + list.toString());
                            // Starts from the saved names that getFileList put in the field list.
                            // Each new name is appended to a copy, so saveExcel gets the saved
                            // names plus the new ones and a refused batch leaves the list as saved.
                            List<String> names = new ArrayList<>(list);
                            if (boxIDList.size() > 0) {
                                for (String s : boxIDList) {
                                    LogModel.i(TAG, s);
                                    // Each selected template is read from the download cache as
                                    // id.xls. For example, user "u1", id "B7" and mfg "M9" give
                                    // the target name u1_04_B7_M9_01.xls in the record folder.
                                    String old_url = "/storage/emulated/0/Android/data/com.example.ytqcwork/cache/download/" + s + ".xls";
                                    String new_name = bundle.getString("user") + "_04_" + s + "_" + mfg + "_01.xls";
                                    File oldFile = new File(old_url);
                                    File newDir = new File("/storage/emulated/0/Android/data/com.example.ytqcwork/cache/record/");
                                    if (!newDir.exists()) {
                                        newDir.mkdirs();
                                    }
                                    File newFile = new File(newDir, new_name);
                                    // A name that is already saved or already taken earlier in
                                    // this batch ends the batch with an exception that names the
                                    // file. Then saveExcel and setResult are not reached, and
                                    // message 90 shows the error.
                                    if (names.contains(new_name)) {
                                        throw new Exception(new_name + "已填加，如需添加请删除后重试");
                                    } else {
                                        names.add(new_name);
                                    }
                                    // A missing or unreadable source is only logged by copyFile,
                                    // so the batch goes on and the name is still saved.
                                    copyFile(oldFile, newFile);
                                }
                                // The full name list, saved plus new, replaces the record's rows,
                                // and then the list is read back from the table for display.
                                saveExcel(names);
                                setResult(mContext);
                                adapter = new FileShowAdapter(mContext, getFileList());
                            }
                            handler.sendMessage(handler.obtainMessage(1));
                        } catch (Exception e) {
                            LogModel.printLog(TAG, e);
                            handler.sendMessage(handler.obtainMessage(90, e.toString()));
                        } finally {
                            handler.sendMessage(handler.obtainMessage(11));
                            handler.sendMessage(handler.obtainMessage(62));
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Row taps give the bare file name in the callback bundle under "file". Paths are rebuilt by
     * adding the record folder in front, matching what saveExcel stored.
     */
    private void disposeAdapter(FileShowAdapter adapter) {
        adapter.setOnClickCallBack(new FileShowAdapter.OnClickCallBack() {
            @Override
            public void onClick(View view, Bundle callBackBundle) {
                try {
                    String file = callBackBundle.getString("file");
                    LogModel.i(TAG, "callBackBundle:" + file);
                    switch (view.getId()) {
                        case R.id.tv_file:
                            // Opening uses the full path, so it only works for files that exist in
                            // the record folder.
                            openFolder("/storage/emulated/0/Android/data/com.example.ytqcwork/cache/record/" + file);
                            break;
                        case R.id.bt_delete:
                            DialogInfo.showDialog(mContext, "确认要删除该文件吗？", "确认", "取消", new DialogInfo.CustomClickListener() {
                                @Override
                                public void clickPositive() {
                                    try {
                                        FileModel.delete("/storage/emulated/0/Android/data/com.example.ytqcwork/cache/record/" + file);
                                        // The row is matched by the full path, the same form
                                        // saveExcel writes into file_name. The disk file is
                                        // removed first, and then worker message 1 reloads the
                                        // list.
                                        deleteFile("/storage/emulated/0/Android/data/com.example.ytqcwork/cache/record/" + file);
                                        childHandler.sendMessage(childHandler.obtainMessage(1));
                                    } catch (Exception e) {
                                        LogModel.printLog(TAG, e);
                                        handler.sendMessage(handler.obtainMessage(90, e.toString()));
                                    }
                                }

                                @Override
                                public void clickNegative() {

                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
            }
        });
    }


    private void openFolder(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                file.mkdirs();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match the FileProvider declared for the app, otherwise
            // getUriForFile throws and the error is only logged here.
            Uri uri = FileProvider.getUriForFile(mContext, "com.example.ytqcwork.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Bundle bundle = new Bundle();
            bundle.putString("OpenMode", "Normal");
            bundle.putBoolean("SavePath", true);
            // These extras and the category ask a viewer app to open the sheet in normal mode. The
            // read grant lets the other app read the content URI.
            bundle.putString("ThirdPackage", "cn.wps.moffice_eng");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LogModel.i(TAG, "path:" + uri.getPath());
            intent.putExtras(bundle);
            intent.setDataAndType(uri, "application/vnd.ms-excel");
            startActivity(intent);
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldFile File 源文件
     * @param newFile File 目标文件
     * @throws Exception IO流异常
     */

    private void copyFile(File oldFile, File newFile) throws Exception {
        // Each bad-source case returns without throwing, so callers cannot tell a skipped copy
        // from a done one.
        if (!oldFile.exists()) {
            LogModel.i(TAG, "copyFile:  oldFile not exist.");
            return;
        } else if (!oldFile.isFile()) {
            LogModel.i(TAG, "copyFile:  oldFile not file.");
            return;
        } else if (!oldFile.canRead()) {
            LogModel.i(TAG, "copyFile:  oldFile cannot read.");
            return;
        }
        // Copies in 1024-byte chunks. An existing target file is overwritten. Both streams are
        // closed, also when reading or writing fails.
        try (InputStream in = new FileInputStream(oldFile);
             OutputStream out = new FileOutputStream(newFile)) {
            byte[] bt = new byte[1024];
            int c;
            while ((c = in.read(bt)) != -1) {
                out.write(bt, 0, c);
            }
            LogModel.i(TAG, "Done!");
            out.flush();
        }
    }

    /**
     * Builds a new popup each time the button is pressed, listing every qc_excel name unchecked.
     * The newest popup is stored in mPopWindow for message 11 to dismiss.
     */
    private void setPopup(Button button) {
        View myView = LayoutInflater.from(mContext).inflate(R.layout.layout_popup_file, null);
        ListView lv_popup = myView.findViewById(R.id.lv_popup);
        Button bt_confirm = myView.findViewById(R.id.bt_confirm);
        List<CheckedEntity> checkedEntityList = getList();
        final CheckBoxAdapter boxAdapter = new CheckBoxAdapter(mContext, checkedEntityList);
        lv_popup.setAdapter(boxAdapter);
        // Fixed width of 800 pixels, with height fitted to the list.
        mPopWindow = new PopupWindow(myView, 800, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        // Focusable and outside-touchable together with a background drawable let a touch outside
        // the popup close it.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x003F51B5));
        mPopWindow.showAsDropDown(button, 0, 0);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected ids come from the checkbox adapter. With none selected nothing is sent,
                // and the popup stays open.
                boxIDList = boxAdapter.getCheckBoxIDList();
                if (boxIDList.size() > 0) {
                    childHandler.sendMessage(childHandler.obtainMessage(2));
                }
            }
        });
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
    }

    /**
     * Reads every row of qc_excel in cursor order. The url column is collected but not used, so
     * only names become entries, each starting unchecked.
     */
    private List<CheckedEntity> getList() {
        List<CheckedEntity> entityList = new ArrayList<>();
        List<Map<String, Object>> mapList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sql = DnDbHelper.getDBHelper(mContext).openLink();
            String sel = "select * from qc_excel";
            cursor = sql.rawQuery(sel, new String[]{});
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
            if (cursor != null) {
                cursor.close();
            }
            // Closes the cursor before the link in all cases, including when the query throws.
            DnDbHelper.getDBHelper(mContext).closeLink();
        }
        for (int i = 0; i < mapList.size(); i++) {
            String content = (String) mapList.get(i).get("name");
            entityList.add(new CheckedEntity(content, false));
        }
        return entityList;
    }

    /**
     * Returns the file names recorded for this mfg, pre_date and kind. An empty table result gives
     * an empty list, not null.
     */
    private List<String> getFileList() throws Exception {
        list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String sel = "select *from 'check_related_record_table'where mfg=?  and pre_date=? and kind =? ";
            cursor = sql.rawQuery(sel, new String[]{mfg, pre_date, kind});
            if (cursor.getCount() > 0) {
                int index_file_name = cursor.getColumnIndex("file_name");
                while (cursor.moveToNext()) {
                    String file_name = cursor.getString(index_file_name);
                    LogModel.i(TAG, "file_name:" + file_name);
                    // Keeps only the text after the last "/": ".../record/u1_04_B7_M9_01.xls"
                    // becomes "u1_04_B7_M9_01.xls". A value with no "/" gives lastIndexOf -1, so
                    // substring(0) keeps it whole.
                    list.add(file_name.substring(file_name.lastIndexOf("/") + 1));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(mContext).closeLink();
        }
        return list;
    }

    /**
     * Removes one record row, and file must be the full stored path, not the bare name.
     */
    private void deleteFile(String file) throws Exception {
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String del = "delete  from 'check_related_record_table'where mfg=?  and pre_date=? and kind =? and file_name=? ";
            sql.execSQL(del, new String[]{mfg, pre_date, kind, file});
        } finally {
            UpDbHelper.getDBHelper(mContext).closeLink();
        }
    }


    /**
     * Replaces all rows of this record with one row per name in the list, so the list must hold
     * both the old and the new names.
     */
    private void saveExcel(List<String> list) throws Exception {
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String del = "delete from 'check_related_record_table'where mfg=?  and pre_date=? and kind =? ";
            // The delete runs before beginTransaction, so it is not rolled back if an insert step
            // fails later.
            sql.execSQL(del, new String[]{mfg, pre_date, kind});
            // Computed once, so every row written in this call gets the same check_time.
            String check_time = FormatModel.dateFormat(0);
            try {
                // The inserts commit together; endTransaction rolls them back unless
                // setTransactionSuccessful was reached.
                sql.beginTransaction();
                for (int i = 0; i < list.size(); i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("mfg", mfg);
                    cv.put("pre_date", pre_date);
                    cv.put("kind", kind);
                    String s = list.get(i);
                    LogModel.i(TAG, "saveExcel:" + list.get(i));
                    // Stored with the full record-folder path, which getFileList strips again for
                    // display.
                    cv.put("file_name", "/storage/emulated/0/Android/data/com.example.ytqcwork/cache/record/" + s);
                    cv.put("check_time", check_time);
                    // Each rewrite sets upload_flag back to "0" for all rows of the record, old
                    // ones included.
                    cv.put("upload_flag", "0");
                    sql.insert("check_related_record_table", null, cv);
                }
                sql.setTransactionSuccessful();
            } finally {
                sql.endTransaction();
            }
        } finally {
            UpDbHelper.getDBHelper(mContext).closeLink();
        }
    }

    /**
     * Marks the check item whose check_item equals this fragment's title as done for the current
     * mfg, pre_date and kind. No matching row means nothing changes.
     */
    private void setResult(Context context) throws Exception {
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            String up = "update up_check_item  set is_check=? where  mfg =? and pre_date=? and kind =? and check_item=?";
            sql.execSQL(up, new Object[]{"Y", mfg, pre_date, kind, title});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

}
