/*
 * Shows the child check rows of one parent check item and lets the user edit each row's data,
 * remark, duty unit, second judgement and two photos, writing them back to the SQLite table
 * check_table_01. Main-thread events hand database work to a background HandlerThread through
 * childHandler codes: 1 shows the rows, 2 reloads them, 3 saves, and 21 and 31 handle the parent
 * judgement. The worker reports back through handler codes: 11 returns the result and finishes, 61
 * and 62 show and hide progress, and 90 shows a toast. The shared mBundle starts as the launching
 * intent's extras and gathers the keys each step needs before it is returned to the caller. In the
 * shown code finish() is called only from message 11, which only the end of a save sends.
 */
package com.example.ytqcwork.activity;

import android.annotation.SuppressLint;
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
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.CheckBoxAdapter;
import com.example.ytqcwork.adapter.ProjectServiceAdapter;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.data.ProjectCheckData;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.CheckedEntity;
import com.example.ytqcwork.entity.ProjectChildEntity;
import com.example.ytqcwork.entity.ProjectParentEntity;
import com.example.ytqcwork.models.BitmapModel;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.NumberModel;
import com.example.ytqcwork.models.PhotoModel;
import com.example.ytqcwork.models.PopupWindowModel;
import com.example.ytqcwork.models.ToastModel;
import com.example.ytqcwork.widget.SoftKeyBoardListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The adapter reports clicks and edits inside a row to onClick below, together with a bundle
 * naming the row.
 */
public class ProjectServiceActivity extends LocaleActivity implements ProjectServiceAdapter.OnClickCallBack {
    private static final String TAG = "YT**ProjectServiceActivity";

    /**
     * Shows the parent's first judgement. Its text is read back after its popup closes to decide
     * between messages 21 and 31.
     */
    private Button first_judge;
    /**
     * Exists only after initThread has run from initData, so every click and key path that posts
     * to it depends on initData having reached that call.
     */
    private Handler childHandler;
    private HandlerThread handlerThread;
    private TextView tv_main;
    private ListView lv_child;
    private ProjectServiceAdapter adapter;
    /**
     * The same Bundle object is written on the main thread (judge, bad_coder, photo keys,
     * data_value, save_path) and read on the worker. It is also the "bundle" extra handed back to
     * the caller.
     */
    private Bundle mBundle;
    /**
     * Filled from the extras. Together with bad_coder or main_item they select rows in
     * check_table_01.
     */
    private String kind, part, mfg, main_item, pre_date;
    /**
     * Starts as the parent entity's child list and is replaced by a database reload in
     * refreshView. onClick edits its entries in place, and the adapter is told about each change.
     */
    List<ProjectChildEntity> entityList;
    ProjectParentEntity entity;


    /**
     * Runs on the main thread. Worker-thread code posts here for anything that touches views,
     * dialogs, toasts or the activity result.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Once the activity is finishing, late messages are dropped, such as a hide-progress
            // message sent after the finish message.
            if (isFinishing()) return;
            switch (msg.what) {
                // Sent only at the end of a save that threw nothing. The caller receives mBundle,
                // with the keys gathered during editing, and a RESULT_OK code.
                case 11:
                    //返回主界面
                    Intent intent = new Intent();
                    intent.putExtra("bundle", mBundle);
                    int position = mBundle.getInt("result_position",0);
                    LogModel.i(TAG, "position:"+position);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 61://设置进度框
                    showProgressDialog("请等待");
                    break;
                case 62:
                    hideProgressDialog();
                    break;
                case 90:
                    ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Volatile because message 21 on the worker resets it while a main-thread runnable in
     * refreshView reads it. In the shown code it is only ever 0, so a refresh scrolls the list to
     * the top.
     */
    private volatile int position = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_project_service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo file and the row and position it is for come back here.
        saveFile = restorePhotoFile(savedInstanceState, mBundle, "bad_coder", "photo_position");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key names must match those passed to restorePhotoFile in onCreate so that a pending
        // photo survives the activity being recreated while the camera is open.
        keepPhotoFile(outState, saveFile, mBundle, "bad_coder", "photo_position");
    }

    @Override
    protected void initView() {
        super.initView();
        tv_main = findViewById(R.id.tv_main);
        first_judge = findViewById(R.id.first_judge);
        lv_child = findViewById(R.id.lv_child);
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the back key: save first, and leave only when the save sends
                // message 11.
                childHandler.sendMessage(childHandler.obtainMessage(3));
            }
        });
        initListener();
    }

    private void initListener() {
        first_judge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup writes the chosen value into the button's text. The decision below is
                // made only when the popup is dismissed.
                PopupWindow popupWindow = PopupWindowModel.setPopupJudge(ProjectServiceActivity.this, first_judge);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        String judge = first_judge.getText().toString();
                        LogModel.i(TAG, "judge:" + judge);
                        // An N parent judgement shows a toast saying one child must be N, then
                        // stores the value through upFirstJudge alone, without reloading the rows.
                        if ("N".equals(judge)) {
                            handler.sendMessage(handler.obtainMessage(90, "子项中必须有一项为N"));
                            mBundle.putString("judge", judge);
                            childHandler.sendMessage(childHandler.obtainMessage(31));
                        } else {
                            mBundle.putString("judge", judge);
                            // Any other value, including an unchanged one, goes through upJudge
                            // and then a full reload of the rows from the database.
                            childHandler.sendMessage(childHandler.obtainMessage(21));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // The extras carry the parent entity, whose children are shown first, and the keys
                // used for later queries and updates.
                entity = (ProjectParentEntity) intent.getSerializableExtra("projectEntity");
                // These asserts are checked only when assertions are enabled. Otherwise a null
                // entity fails on the next line, and the catch shows the exception text as a
                // toast.
                assert entity != null;
                first_judge.setText(entity.getFirst_judge());
                entityList = entity.getChildEntityList();
                mBundle = intent.getExtras();
                assert mBundle != null;
                main_item = mBundle.getString("main_item");
                tv_main.setText(main_item);
                result_position = mBundle.getInt("result_position",0);
                LogModel.i(TAG,"result_position:"+result_position);
                part = mBundle.getString("part");
                mfg = mBundle.getString("mfg");
                pre_date = mBundle.getString("pre_date");
                kind = mBundle.getString("kind");
                // The worker must be started before message 1 is posted, because initThread
                // creates the childHandler it goes through.
                initThread();
                childHandler.sendMessage(childHandler.obtainMessage(1));
            }
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogModel.i(TAG, "onResume");
    }

    /**
     * Copied from the extras in initData and written to the log.
     */
    int result_position ;

    //设置键盘显示与隐藏事件监听
    private void setSoftKeyBoardListener() {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(this);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
            }
        });
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any messages still queued, so a save that has not started yet
        // does not run.
        handlerThread.quit();
    }

    private void initThread() {
        handlerThread = new HandlerThread("part");
        handlerThread.start();
        // All database access and the list-building sleeps run on this looper, one message at a
        // time, so a save never overlaps a reload.
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages arriving after the activity began finishing are ignored.
                if (isFinishing()) return false;
                try {
                    switch (msg.what) {
                        case 1:
                            setView();
                            break;
                        case 2:
                            refreshView();
                            break;
                        case 3:
                            save(mContext);
                            break;
                        // Resets the scroll target, stores the parent judgement, then rebuilds the
                        // list from the database so the rows reflect whatever upJudge wrote.
                        case 21:
                            position=0;
                            ProjectCheckData.upJudge(mContext, mBundle);
                            refreshView();
                            break;
                        // Stores only the parent's first judgement. The list on screen is left as
                        // it is.
                        case 31:
                            ProjectCheckData.upFirstJudge(mContext, mBundle);
                            break;
                    }
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
                // Returning false lets the Handler's own handleMessage run too, which does nothing
                // for a plain Handler.
                return false;
            }
        });

    }

    /**
     * Reads every child row of the current main item in display order (order_main, then
     * order_sub). An empty result gives an empty list. The cursor and the shared database link are
     * closed in every case.
     */
    private List<ProjectChildEntity> getEntityList(Context context) {
        List<ProjectChildEntity> list = new ArrayList<>();
        LogModel.i(TAG, "bundle:" + mBundle);
        Cursor cursor = null;
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            String select_child = "select *  from 'check_table_01' where  mfg = ? and pre_date=?and kind=? and position = ?  and  main_item = ?   order by order_main, order_sub";
            // The table's position column is matched against the part extra.
            cursor = sql.rawQuery(select_child, new String[]{mfg, pre_date, kind, part, main_item});
            if (cursor.getCount()>0) {
                int index_bad_coder = cursor.getColumnIndex("bad_coder");
                int index_bad_item = cursor.getColumnIndex("bad_item");
                int index_data = cursor.getColumnIndex("data");
                int index_data_unit = cursor.getColumnIndex("data_unit");
                int index_second_judge = cursor.getColumnIndex("second_judge");
                int index_duty_unit = cursor.getColumnIndex("duty_unit");
                int index_duty_grade = cursor.getColumnIndex("duty_grade");
                int index_remark = cursor.getColumnIndex("remark");
                int index_photo1 = cursor.getColumnIndex("photo1");
                int index_photo2 = cursor.getColumnIndex("photo2");
                int index_main_item = cursor.getColumnIndex("main_item");
                int index_first_judge = cursor.getColumnIndex("first_judge");
                List<String> itemList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String item = cursor.getString(index_first_judge);
                    ProjectChildEntity childEntity = new ProjectChildEntity();
                    // Rows loaded from the database are all marked with colour flag 1.
                    childEntity.setColor_flag(1);
                    childEntity.setBad_coder(cursor.getString(index_bad_coder));
                    childEntity.setBad_item(cursor.getString(index_bad_item));
                    childEntity.setData(cursor.getString(index_data));
                    String data_unit = cursor.getString(index_data_unit);
                    // Concatenating with "" turns a null unit into the text "null".
                    childEntity.setParam(data_unit + "");
                    childEntity.setSecond_judge(cursor.getString(index_second_judge));
                    childEntity.setDuty_unit(cursor.getString(index_duty_unit));
                    childEntity.setDuty_grade(cursor.getString(index_duty_grade));
                    childEntity.setRemark(cursor.getString(index_remark));
                    childEntity.setPhoto1(cursor.getString(index_photo1));
                    childEntity.setPhoto2(cursor.getString(index_photo2));
                    list.add(childEntity);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The link opened at the top of this method is closed here, so each call opens and
            // closes its own link.
            UpDbHelper.getDBHelper(context).closeLink();
        }
        LogModel.i(TAG, "list.size():" + list.size());
        return list;
    }

    /**
     * Runs on the worker. It builds the adapter over the passed-in list, attaches it on the main
     * thread, and keeps the progress dialog up while the list lays out.
     */
    private void setView() {
        try {
            handler.sendMessage(handler.obtainMessage(61));
            LogModel.i(TAG, "size:" + entityList.size());
            adapter = new ProjectServiceAdapter(this, entityList);
            // ListView must be changed on the main thread. The callback is attached there too, so
            // clicks reach onClick only once the adapter is in place.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lv_child.setAdapter(adapter);
                    disposeAdapter();
                }
            });
            int size = entityList.size() + 1;
            // The wait grows with the row count. With 4 rows it sleeps 5 × LOAD_TIME milliseconds
            // before hiding the progress dialog.
            Thread.sleep((long) YTConstants.LOAD_TIME * size);
            handler.sendMessage(handler.obtainMessage(62));
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }finally {
            // Sends the hide message again, so the dialog also closes when the try block throws
            // before its own hide message.
            handler.sendMessage(handler.obtainMessage(62));
        }


    }

    /**
     * Reloads the rows from the database, replaces the adapter and scrolls to position. The size
     * logged just above is still that of the previous list.
     */
    private void refreshView() {
        try {
            handler.sendMessage(handler.obtainMessage(61));
            LogModel.i(TAG, "size:" + entityList.size());
            entityList = getEntityList(mContext);
            adapter = new ProjectServiceAdapter(this, entityList);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogModel.i(TAG,"position:"+position);
                    lv_child.setAdapter(adapter);
                    disposeAdapter();
                    // The short delay lets the new adapter lay out before setSelection scrolls and
                    // the list is redrawn.
                    lv_child.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lv_child.setSelection(position);
                            adapter.notifyDataSetInvalidated();
                        }
                    }, 50);
                }
            });
            int size = entityList.size() + 1;
            Thread.sleep((long) YTConstants.LOAD_TIME * size);
            handler.sendMessage(handler.obtainMessage(62));
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
        finally {
            handler.sendMessage(handler.obtainMessage(62));
        }
    }

    /**
     * Re-binds the row callback to each new adapter. A fresh adapter would not report clicks
     * without it.
     */
    private void disposeAdapter() {
        adapter.setOnClickCallBack(this);
    }

    /**
     * The photo button last pressed. The camera result sets its text once the photo is saved.
     */
    private Button button;

    private String oldData = "";

    @Override
    public void onClick(View view, Bundle callBackBundle) {
        try {
            String bad_coder = callBackBundle.getString("bad_coder");
            // The row code goes into mBundle before any branch, because the photo file name,
            // upData and the photo upload all read it from there.
            mBundle.putString("bad_coder", bad_coder);
            switch (view.getId()) {
                case R.id.bt_photo1:
                    LogModel.i(TAG, "bad_coder:" + bad_coder);
                    mBundle.putString("photo_mark", bad_coder);
                    // Photo slot 01 or 02 goes into mBundle together with the row code. The later
                    // upload reads both to find the column and row.
                    mBundle.putString("photo_position", "01");
                    takePhoto(this);
                    // Remembered after the camera launches. The result arrives asynchronously,
                    // later on the main thread, and relabels this button.
                    button = (Button) view;
                    break;
                case R.id.bt_photo2:
                    LogModel.i(TAG, "bad_coder:" + bad_coder);
                    mBundle.putString("photo_mark", bad_coder);
                    mBundle.putString("photo_position", "02");
                    takePhoto(this);
                    button = (Button) view;
                    break;
                case R.id.second_judge:
                    // The chosen judgement changes only the in-memory row. It reaches the database
                    // when save writes every adapter row.
                    PopupWindow popupWindow = PopupWindowModel.setPopupJudge(this, (Button) view);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            try {
                                LogModel.i(TAG, "second_judge");
                                String second_value = ((Button) view).getText().toString();
                                LogModel.i(TAG, "second_value," + second_value);
                                // Closing the popup without a choice leaves the row's judgement
                                // unchanged.
                                if (!second_value.isEmpty()) {
                                    int position = callBackBundle.getInt("item_position");
                                    ProjectChildEntity entity = entityList.get(position);
                                    entity.setSecond_judge(second_value);
                                    entityList.set(position, entity);
                                    adapter.notifyData(position, entity);
                                }
                            } catch (Exception e) {
                                LogModel.printLog(TAG, e);
                                handler.sendMessage(handler.obtainMessage(90, e.toString()));
                            }
                        }
                    });
                    break;
                case R.id.et_data:
                    String data = callBackBundle.getString("data_value");
                    if (data != null && !data.isEmpty()) {
                        LogModel.i(TAG, "et_data:" + data);
                        // oldData holds the row and value last checked, so only the same value
                        // entered again in the same row is not checked again.
                        if (!oldData.equals(bad_coder + "," + data)) {
                            oldData = bad_coder + "," + data;
                            mBundle.putString("data_value", data);
                            // upData returns true only when a limit is broken. A row with no
                            // limits, or no matching database row, is marked Y. Example: limits 10
                            // and 20 give N for 25 and Y for 15. An exception in upData skips the
                            // row update and is shown by the catch below, with oldData already
                            // changed.
                            boolean isN = upData(this, mBundle);
                            if (isN) {
                                int position = callBackBundle.getInt("item_position");
                                ProjectChildEntity entity = entityList.get(position);
                                entity.setSecond_judge("N");
                                entity.setData(data);
                                entityList.set(position, entity);
                                adapter.notifyData(position, entity);
                            } else {
                                int position = callBackBundle.getInt("item_position");
                                ProjectChildEntity entity = entityList.get(position);
                                entity.setSecond_judge("Y");
                                entity.setData(data);
                                entityList.set(position, entity);
                                adapter.notifyData(position, entity);
                            }
                        }
                    }
                    break;
                case R.id.et_remark:
                    // The remark is kept in memory only until save writes it.
                    String remark = callBackBundle.getString("remark_value");
                    int position = callBackBundle.getInt("item_position");
                    ProjectChildEntity entity = entityList.get(position);
                    entity.setRemark(remark);
                    entityList.set(position, entity);
                    adapter.notifyData(position, entity);
                    break;
                case R.id.duty_unit:
                    // The duty unit is chosen from a checklist popup and stored on the row when
                    // the popup closes.
                    setPopupUtils((Button) view, callBackBundle);
                    break;
            }
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    private File saveFile;

    /**
     * Creates the target file from the mBundle keys, then asks a camera app to write the full
     * image to it through a FileProvider URI. The result is handled by launcher.
     */
    private void takePhoto(Context context) {
        try {
            saveFile = PhotoModel.getPhotoFile(mBundle);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The camera app writes through this content URI, not a raw file path. The authority
            // must match the provider declared for the app.
            Uri photoUri = FileProvider.getUriForFile(context, YTConstants.FILE_PROVIDER_PATH, saveFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            launcher.launch(intent);
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires. A cancelled or failed capture does nothing, and the photo is not
     * recorded.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                LogModel.i(TAG, "0x10");
                try {
                    // A compression failure is only logged, so the upload below still goes ahead
                    // with the uncompressed file.
                    BitmapModel.compressBitmap(saveFile.getPath());
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                }
                try {
                    // A recreated screen has no button; its list shows the rows as passed in.
                    if (button != null) button.setText(getString(R.string.photo_completed));
                    mBundle.putString("save_path", saveFile.getPath());
                    LogModel.i(TAG,"mBundle:"+mBundle.toString());
                    // Records the photo path for the row and slot held in mBundle.
                    ProjectCheckData.upPhoto(ProjectServiceActivity.this, mBundle);
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
            }
        }
    });


    /**
     * Shows a checklist of duty units built from mBundle under the pressed button. When it closes,
     * the button text and the row's duty unit become the two-character prefixes of the checked
     * entries.
     */
    private void setPopupUtils(Button button, Bundle callBackBundle) {
        @SuppressLint("InflateParams")
        View myView = LayoutInflater.from(this).inflate(R.layout.layout_popup_utils, null);
        ListView lv_popup = myView.findViewById(R.id.lv_popup);
        List<CheckedEntity> list = PopupWindowModel.getList(mBundle);
        CheckBoxAdapter boxAdapter = new CheckBoxAdapter(this, list);
        lv_popup.setAdapter(boxAdapter);
        // The popup is 800 pixels wide and as tall as its content.
        PopupWindow mPopWindow = new PopupWindow(myView, 800, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        // A fully transparent background, alpha 00. With it set and outside touches enabled,
        // tapping outside closes the popup and runs the dismiss listener.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x003f51b5));
        // Drawn 500 pixels above the button's bottom edge, so the list opens upward over the row.
        mPopWindow.showAsDropDown(button, 0, -500);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    List<String> checkBoxIDList = boxAdapter.getCheckBoxIDList();
                    StringBuilder sb = new StringBuilder();
                    for (String checkedId : checkBoxIDList) {
                        LogModel.i(TAG, checkedId);
                        // Only the first two characters of each checked id are kept. Example: ids
                        // "01ab" and "03cd" build "01,03," and the trailing comma is cut to give
                        // "01,03".
                        sb.append(checkedId.substring(0, 2)).append(",");
                    }
                    String s = sb.toString();
                    String temp = s.substring(0, s.length() - 1);
                    LogModel.i(TAG, "PopupUtil：" + s);
                    button.setText(temp);
                    // The value is read back from the button, so the stored unit is exactly what
                    // the row shows.
                    String duty_unit = button.getText().toString();
                    if (!duty_unit.isEmpty()) {
                        int position = callBackBundle.getInt("item_position");
                        ProjectChildEntity entity = entityList.get(position);
                        entity.setDuty_unit(duty_unit);
                        entityList.set(position, entity);
                        adapter.notifyData(position, entity);
                    }
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and turned into a save. The activity closes only when the save
        // finishes and sends message 11.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            childHandler.sendMessage(childHandler.obtainMessage(3));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks an entered value against its row's limits. Rows are matched by mfg, pre_date, kind
     * and bad_coder, and only the first match is used. A wrong number of decimals only shows a
     * toast and does not change the result. A value outside the limits returns true.
     */
    private boolean upData(Context context, Bundle bundle) {
        boolean isN = false;
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String bad_coder = bundle.getString("bad_coder");
        String data = bundle.getString("data_value");
        String time = FormatModel.dateFormat(0);
        boolean hasFocus = bundle.getBoolean("has_focus", true);
        LogModel.i(TAG, data + "," + hasFocus);
        Cursor cursor = null;
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            LogModel.i(TAG, "data:" + data);
            if (data != null && !data.isEmpty()) {
                // This lookup does not filter by part or main_item, unlike getEntityList, so
                // bad_coder alone identifies the row within a date and kind.
                String sel = "select * from  'check_table_01'where mfg=?  and pre_date=? and kind=? and bad_coder=?";
                cursor = sql.rawQuery(sel, new String[]{mfg, pre_date, kind, bad_coder});
                if (cursor.moveToFirst()) {
                    int index_regular = cursor.getColumnIndex("regular");
                    int index_limit_lower = cursor.getColumnIndex("limit_lower");
                    int index_limit_upper = cursor.getColumnIndex("limit_upper");
                    String regular = cursor.getString(index_regular);
                    String limit_lower = cursor.getString(index_limit_lower);
                    String limit_upper = cursor.getString(index_limit_upper);
                    LogModel.i(TAG, limit_lower + "," + limit_upper + "," + regular);
                    // regular is the required number of decimal places. Example: with regular "2",
                    // the value 3.5 gives a toast asking for 2 decimals, while 3.50 passes.
                    if (regular !=null&&!regular.isEmpty()){
                        int decimals = NumberModel.getDecimals(data);
                        int requiredDecimals = Integer.parseInt(regular);
                        LogModel.i(TAG, decimals + "," + requiredDecimals);

                        if (requiredDecimals != decimals) {
                            if ("0".equals(regular)){
                                handler.sendMessage(handler.obtainMessage(90, "填写数据位数不符合要求，请保留整数"));
                            } else {
                                handler.sendMessage(handler.obtainMessage(90, "填写数据位数不符合要求，请保留"+regular+"位小数"));
                            }
                        }
                    }

                    // Limits are inclusive. With lower 10 and upper 20, the value 20 passes and
                    // 20.5 breaks. With only one limit set, only that side is checked.
                    if (limit_lower != null && !limit_lower.isEmpty() && limit_upper != null && !limit_upper.isEmpty()) {
                        if (Double.parseDouble(limit_lower) > Double.parseDouble(data)
                                || Double.parseDouble(limit_upper) < Double.parseDouble(data))
                            isN = true;
                    } else {
                        if (limit_lower != null && !limit_lower.isEmpty() && Double.parseDouble(limit_lower) > Double.parseDouble(data))
                            isN = true;
                        if (limit_upper != null && !limit_upper.isEmpty() && Double.parseDouble(limit_upper) < Double.parseDouble(data))
                            isN = true;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();
        }
        return isN;
    }

    /**
     * Runs on the worker for message 3. It writes every adapter row back to the database and then
     * recomputes the judgement of rows that have data and limits. Decimal-place problems are
     * collected into one toast, and message 11 finishes the activity.
     */
    private void save(Context context) {

        try {
            handler.sendMessage(handler.obtainMessage(61));
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            LogModel.i(TAG, "save");
            String check_time = FormatModel.dateFormat(0);
            LogModel.i(TAG,"adapter"+adapter.getCount());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < adapter.getCount(); i++) {
                ProjectChildEntity entity = adapter.getEntity(i);
                // Concatenating with "" turns a missing row code into the text "null".
                String bad_coder = ""+entity.getBad_coder();
                String second_judge = Objects.toString(entity.getSecond_judge(), "");
                String data = Objects.toString(entity.getData(), "");
                String remark = Objects.toString(entity.getRemark(), "");
                String duty_unit = Objects.toString(entity.getDuty_unit(), "");
                LogModel.i(TAG, second_judge + "," + bad_coder + "," + data);
                String sql_up = "update 'check_table_01' set data=?, check_time=?, second_judge=?, remark=?,duty_unit=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
                // The first update writes the row as edited, including any judgement chosen by
                // hand.
                sql.execSQL(sql_up, new String[]{data, check_time, second_judge, remark, duty_unit, mfg, pre_date, kind, bad_coder});

                Cursor cursor = null;

                try {
                    LogModel.i(TAG, "data:" + data);
                    // Rows without data keep the judgement from the first update.
                    if (!data.isEmpty()) {
                        String sel = "select * from  'check_table_01'where mfg=?  and pre_date=? and kind=? and bad_coder=?";
                        cursor = sql.rawQuery(sel, new String[]{mfg, pre_date, kind, bad_coder});
                        if (cursor.moveToFirst()) {
                            int index_regular = cursor.getColumnIndex("regular");
                            int index_limit_lower = cursor.getColumnIndex("limit_lower");
                            int index_limit_upper = cursor.getColumnIndex("limit_upper");
                            String regular = cursor.getString(index_regular);
                            String limit_lower = cursor.getString(index_limit_lower);
                            String limit_upper = cursor.getString(index_limit_upper);
                            LogModel.i(TAG, "limit:" + limit_lower + "," + limit_upper + "," + regular);
                            if (regular !=null&&!regular.isEmpty()){
                                int decimals = NumberModel.getDecimals(data);
                                int requiredDecimals = Integer.parseInt(regular);
                                LogModel.i(TAG, decimals + "," + requiredDecimals);

                                // Each problem is listed on its own line, prefixed with the row
                                // code, so one toast covers all rows.
                                if (requiredDecimals != decimals) {
                                    if ("0".equals(regular))
                                    sb.append(bad_coder).append("--填写数据位数不符合要求，请保留整数").append("\n");
                                    else
                                        sb.append(bad_coder).append("--填写数据位数不符合要求，请保留").append(regular).append("位小数").append("\n");
                                }
                            }
                            boolean isN = false;
                            if (limit_lower != null && !limit_lower.isEmpty() && limit_upper != null && !limit_upper.isEmpty()) {
                                if (Double.parseDouble(limit_lower) > Double.parseDouble(data)
                                        || Double.parseDouble(limit_upper) < Double.parseDouble(data))
                                    isN = true;
                            } else {
                                if (limit_lower != null && !limit_lower.isEmpty() && Double.parseDouble(limit_lower) > Double.parseDouble(data))
                                    isN = true;
                                if (limit_upper != null && !limit_upper.isEmpty() && Double.parseDouble(limit_upper) < Double.parseDouble(data))
                                    isN = true;
                            }

                            // When either limit exists, the computed N or Y overwrites the
                            // hand-chosen judgement written just above. Rows without limits keep
                            // the judgement chosen by hand.
                            if ((limit_upper != null && !limit_upper.isEmpty()) || (limit_lower != null && !limit_lower.isEmpty())) {
                                LogModel.i(TAG, "isN:" + isN);
                                if (isN) {
                                    String sql_up1 = "update 'check_table_01' set data=?,check_time=?, second_judge=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
                                    sql.execSQL(sql_up1, new String[]{data, check_time, "N", mfg, pre_date, kind, bad_coder});
                                } else {
                                    String sql_up2 = "update 'check_table_01' set data=?,check_time=? , second_judge=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
                                    sql.execSQL(sql_up2, new String[]{data, check_time, "Y", mfg, pre_date, kind, bad_coder});
                                }
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // The toast message is posted before message 11, so it is queued ahead of the finish.
            String temp = sb.toString();
            if (!temp.isEmpty()) {
                handler.sendMessage(handler.obtainMessage(90, sb.toString()));
            }
            // Reached only when every row was written without throwing. Only then does the
            // activity return its result and close.
            handler.sendMessage(handler.obtainMessage(11));
        } catch (Exception e) {
            // A failure stops the loop. Rows already updated stay written, later rows are not, and
            // the activity stays open with the error shown.
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            // Closes the link opened at the top and sends the hide-progress message, whether the
            // save succeeded or not.
            UpDbHelper.getDBHelper(context).closeLink();
            handler.sendMessage(handler.obtainMessage(62));
        }
    }
}
