/*
 * Loads inspection rows from the local table check_table_01 for one part, groups them by main item
 * into parent entities that each hold child entities, and shows them in a list. initData reads the
 * arguments into mBundle, starts a single worker HandlerThread and queues message 1 to load. The
 * worker builds the list and adapter, then hands the adapter to the UI thread, while message codes
 * 61, 62 and 90 ask the main-looper handler to show or hide progress and toast errors. Tapping a
 * row opens ProjectServiceActivity with the bundle, and a RESULT_OK reply replaces mBundle and
 * queues message 2 to reload and scroll back. The save icon and onPause both queue message 11,
 * which saves through ProjectData.judgeResult unless a row's detail screen is open.
 */
package com.example.ytqcwork.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.example.ytqcwork.R;
import com.example.ytqcwork.activity.AddProjectActivity;
import com.example.ytqcwork.activity.ProjectServiceActivity;
import com.example.ytqcwork.adapter.ProjectParentAdapter1;
import com.example.ytqcwork.data.ProjectData;
import com.example.ytqcwork.db.DbModel;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.ProjectChildEntity;
import com.example.ytqcwork.entity.ProjectParentEntity;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;
import com.example.ytqcwork.widget.DialogProgress;

import java.util.ArrayList;
import java.util.List;

public class ProjectFragment1 extends LazyFragment {
    private static final String TAG = "YT**ProjectFragment1";
    private final boolean isLog = false;
    private ListView lv_show;
    /**
     * Replaced as a whole on the worker thread by getMainList and notifyView; row taps index into
     * it by position, so it must stay in step with the adapter built from the same list.
     */
    private List<ProjectParentEntity> listMain;
    private ProjectParentAdapter1 adapter;
    private HandlerThread handlerThread;
    /**
     * Created in initThread, which initData runs; the click listeners, the result callback and
     * onPause all send to it, so they rely on initData having run first.
     */
    private Handler childHandler;
    /**
     * The only place where messages from the worker touch dialogs and toasts: 61 and 62 show and
     * hide the base class's progress dialog, 63 and 64 a separate DialogProgress, and 90 a long
     * toast.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Dropping messages once the activity is gone or finishing keeps dialogs and toasts
            // from being shown on a dead window.
            if (getActivity() == null || getActivity().isFinishing()) return;

            switch (msg.what) {
                case 61:
                    showProgressDialog(getString(R.string.please_wait));
                    break;
                case 62:
                    hideProgressDialog();
                    break;
                case 63:
                    dialog = new DialogProgress.Builder(mContext).
                            setMessage(getString(R.string.please_wait)).create();
                    dialog.show();
                    break;
                case 64:
                    if (dialog != null) dialog.cancel();
                    break;
                case 90:// 错误日志
                    // For code 90 the worker puts the text, an exception string or the save
                    // confirmation, in the message, and LogModel.getMsg reads it back.
                    ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                    break;
                default:
                    break;
            }
        }
    };
    private AlertDialog dialog;
    private Bundle mBundle;
    /**
     * Written on the UI thread by the save icon and read on the worker in disposeSave. Nothing
     * here sets it back to false, so after one tap later saves queued by onPause also toast the
     * confirmation.
     */
    private volatile boolean isHint;
    /**
     * True from a row tap until a RESULT_OK reply comes back. It stops the onPause caused by
     * opening ProjectServiceActivity from saving. A cancelled reply leaves it true, so saves stay
     * skipped until an OK reply.
     */
    private boolean isMid = false;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches the STARTED state.
     */
    private final ActivityResultLauncher<Intent> launcher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Any result other than RESULT_OK keeps the old mBundle and skips the
                            // reload.
                            if (result.getResultCode() != Activity.RESULT_OK) return;
                            isMid = false;
                            assert result.getData() != null;
                            // The bundle returned by the detail screen becomes the fragment's
                            // state, so the reload, the restored row position and later saves all
                            // use its values.
                            mBundle = result.getData().getBundleExtra("bundle");
                            // 通知刷新
                            childHandler.sendMessage(childHandler.obtainMessage(2));
                        }
                    });

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_project;
    }

    @Override
    protected void initView(@NonNull View view) {

        super.initView(view);
        lv_show = view.findViewById(R.id.lv_show);
        ImageView iv_save = view.findViewById(R.id.iv_save);
        iv_save.setVisibility(View.VISIBLE);
        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the save as user-requested, so disposeSave shows the save_ok toast.
                isHint = true;
                childHandler.sendMessage(childHandler.obtainMessage(11));
            }
        });

        Button bt_add1 = view.findViewById(R.id.bt_add1);
        bt_add1.setVisibility(View.VISIBLE);
        bt_add1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddProjectActivity.class);
                // Started with startActivity, not the launcher, so returning from this screen
                // triggers no reload and leaves isMid unchanged.
                intent.putExtra("bundle", mBundle);
                startActivity(intent);
            }
        });

        lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the launch so the save queued by the onPause that follows is skipped.
                isMid = true;
                try {
                    ProjectParentEntity projectEntity = listMain.get(position);
                    Intent intent = new Intent(mContext, ProjectServiceActivity.class);
                    // These puts change mBundle in place, so projectEntity, result_position and
                    // main_item stay in it for later saves and reloads.
                    mBundle.putSerializable("projectEntity", projectEntity);
                    String main_item = projectEntity.getMain_item();
                    mBundle.putInt("result_position", position);
                    mBundle.putString("main_item", main_item);
                    intent.putExtras(mBundle);
                    launcher.launch(intent);
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // getListMain later reads part, mfg, pre_date and kind from this same bundle, so the
        // arguments must carry them along with title.
        mBundle = getArguments();
        assert mBundle != null;
        String title = mBundle.getString("title");
        setTitle(title);
        // 1 初始化子工作线程
        initThread();
        childHandler.sendMessage(childHandler.obtainMessage(1));
    }

    private void initThread() {
        // 子工作线程
        handlerThread = new HandlerThread("part");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Messages that run after the activity is gone or finishing do nothing, except the
                // save (11), which is queued by onPause when the screen is left.
                if (msg.what != 11 && (getActivity() == null || getActivity().isFinishing())) return false;

                try {
                    // 1 is the first load, 2 the reload after a detail result, and 11 the save.
                    switch (msg.what) {
                        case 1: {
                            getMainList();
                            break;
                        }
                        case 2: {
                            notifyView();
                            break;
                        }
                        case 11: {
                            if (!isMid) {
                                disposeSave();
                            }
                            break;
                        }
                        default:
                            break;
                    }

                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
                // Returning false lets the handler's own handleMessage run as well, which does
                // nothing for this plain Handler.
                return false;
            }
        });
    }

    /**
     * Runs on the worker. Message 62 is sent in finally, so the progress dialog is hidden even
     * when judgeResult throws, and the error then shows as a toast.
     */
    private void disposeSave() {
        handler.sendMessage(handler.obtainMessage(61));
        try {
            ProjectData.judgeResult(mContext, mBundle);
            if (isHint) {
                handler.sendMessage(handler.obtainMessage(90, mContext.getString(R.string.save_ok)));
            }

        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            handler.sendMessage(handler.obtainMessage(62));
        }
    }

    /**
     * Runs on the worker: the query and the adapter are built off the UI thread. Only setAdapter
     * is posted to the ListView's queue, after 100 ms, because views must be changed on the UI
     * thread.
     */
    private synchronized void getMainList() {
        try {
            handler.sendMessage(handler.obtainMessage(61));
            listMain = getListMain(mContext, mBundle);

            adapter = new ProjectParentAdapter1(mContext, listMain);
            // 在一个新的消息队列中，在发送的消息之后立即排队的可运行的，所以这条消息被处理一些其他活动结束之前
            lv_show.postDelayed(new Runnable() {
                public void run() {
                    lv_show.setAdapter(adapter);
                    lv_show.setSelection(0);
                }
            }, 100);
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            // Sent in finally, so the dialog shown by 61 is hidden on success and on failure.
            handler.sendMessage(handler.obtainMessage(62));
        }
    }


    @Override
    public void onPause() {
        // Queued before super.onPause so that leaving the screen saves the current bundle, unless
        // isMid shows that a row's detail screen is being opened.
        childHandler.sendMessage(childHandler.obtainMessage(11));
        LogModel.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker looper once the messages still queued, such as a pending save, are
        // handled.
        handlerThread.quitSafely();
    }

    // 返回重新刷新数据
    private void notifyView() {
        // Reloads after a detail screen returns RESULT_OK. It rebuilds the list and adapter on the
        // worker, then on the UI thread sets the adapter and, 50 ms later, scrolls to the row that
        // was tapped.
        try {
            handler.sendMessage(handler.obtainMessage(61));
            LogModel.i(TAG, "001");
            listMain = getListMain(mContext, mBundle);
            LogModel.i(TAG, "002");
            adapter = new ProjectParentAdapter1(mContext, listMain);
            // 在一个新的消息队列中，在发送的消息之后立即排队的可运行的，所以这条消息被处理一些其他活动结束之前
            handler.post(new Runnable() {
                public void run() {
                    lv_show.setAdapter(adapter);

                    lv_show.postDelayed(new Runnable() {
                        public void run() {
                            // getInt gives 0 when the key is missing, so a bundle without
                            // result_position scrolls to the first row.
                            int position = mBundle.getInt("result_position");
                            lv_show.setSelection(position);
                            adapter.notifyDataSetInvalidated();
                        }
                    }, 50);
                }
            });
            handler.sendMessage(handler.obtainMessage(62));
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            handler.sendMessage(handler.obtainMessage(62));
        }
    }

    /**
     * Runs two queries: first the distinct main_item values ordered by order_main and order_sub,
     * then all rows for each of those items in the same order. For example, rows A, A, B give two
     * parents: A with two children and B with one. Any failure propagates to the caller after the
     * cursors and link are closed.
     */
    private List<ProjectParentEntity> getListMain(Context context, Bundle bundle) throws Exception {
        String yesFlag = "1";
        String position = bundle.getString("part");
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        List<ProjectParentEntity> list = new ArrayList<>();
        Cursor cr_item = null;
        Cursor cursor = null;
        try {
            // Each call opens the link and always closes it in the finally below, even when a
            // query fails.
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            // 获取main_item
            String select_main = "select distinct main_item from 'check_table_01' where  mfg = ? " +
                    "and pre_date=? and kind=? and position = ?  order by order_main, order_sub";
            cr_item = sql.rawQuery(select_main, new String[]{mfg, pre_date, kind, position});
            List<String> listMain = new ArrayList<>();
            if (cr_item.getCount() > 0) {
                int index_main_item = cr_item.getColumnIndex("main_item");
                while (cr_item.moveToNext()) {
                    String main_item = cr_item.getString(index_main_item);
                    listMain.add(main_item);
                }
            }

            // 根据main_item查询bad_item
            for (int i = 0; i < listMain.size(); i++) {
                String main_item = listMain.get(i);
                String select_child = "select *  from 'check_table_01' where  mfg=? and pre_date=? " +
                        "and kind=? and position=?  and  main_item=? " +
                        "  order by order_main, order_sub";
                // The previous group's cursor is closed before the next one replaces it.
                if (cursor != null) cursor.close();
                cursor = sql.rawQuery(select_child, new String[]{mfg, pre_date, kind, position, main_item});
                // A main item whose row query comes back empty gets no parent entity.
                if (cursor.getCount() <= 0) continue;
                //  bad_coder,bad_item,data,data_unit,second_judge,duty_unit,duty_grade,
                //   remark,photo1,photo2,main_item,first_judge,need_photo1,need_photo2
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
                int index_need_photo1 = cursor.getColumnIndex("need_photo1");
                int index_need_photo2 = cursor.getColumnIndex("need_photo2");
                int index_need_color = cursor.getColumnIndex("need_color");

                List<ProjectChildEntity> childEntityList = new ArrayList<>();
                // Takes the value from the last row of the group: rows with first_judge "", "",
                // "OK" leave "OK" for the parent. The loop runs at least once, since empty groups
                // are skipped above, so the "" start value never reaches a parent.
                String first_judge = "";
                while (cursor.moveToNext()) {
                    first_judge = DbModel.getValue(cursor, index_first_judge);
                    ProjectChildEntity childEntity = new ProjectChildEntity();
                    // Every child starts with color flag 1.
                    childEntity.setColor_flag(1);

                    String bad_coder = DbModel.getValue(cursor, index_bad_coder);
                    childEntity.setBad_coder(bad_coder);
                    childEntity.setBad_item(DbModel.getValue(cursor, index_bad_item));
                    childEntity.setData(DbModel.getValue(cursor, index_data));
                    String data_unit = DbModel.getValue(cursor, index_data_unit);
                    // The data_unit column is stored in the child's param field.
                    childEntity.setParam(data_unit);

                    String second_judge = DbModel.getValue(cursor, index_second_judge);
                    childEntity.setSecond_judge(second_judge);

                    String duty_unit = DbModel.getValue(cursor, index_duty_unit);
                    String duty_grade = DbModel.getValue(cursor, index_duty_grade);
                    childEntity.setDuty_unit(duty_unit);
                    childEntity.setDuty_grade(duty_grade);

                    childEntity.setRemark(DbModel.getValue(cursor, index_remark));
                    childEntity.setPhoto1(DbModel.getValue(cursor, index_photo1));
                    childEntity.setPhoto2(DbModel.getValue(cursor, index_photo2));

                    // A photo is needed only when second_judge is not "X" and need_photo1 is "1";
                    // then either need_photo2 is "1", or second_judge is "N". For example,
                    // second_judge "N" with need_photo1 "1" and need_photo2 "0" gives true, the
                    // same flags with second_judge "" give false, and second_judge "X" always
                    // gives false.
                    boolean needPhoto = false;
                    if (!"X".equals(second_judge)) {
                        String need_photo1 = DbModel.getValue(cursor, index_need_photo1);
                        if (yesFlag.equals(need_photo1)) {
                            String need_photo2 = DbModel.getValue(cursor, index_need_photo2);
                            if (yesFlag.equals(need_photo2)) {
                                needPhoto = true;
                            } else {
                                if ("N".equals(second_judge)) {
                                    needPhoto = true;
                                }
                            }
                        }
                    }
                    childEntity.setNeedPhoto(needPhoto);

                    String needColorText = DbModel.getValue(cursor, index_need_color);
                    // Only the exact text "Y" turns the colour flag on; "y" or "1" leave it false.
                    boolean isColorNeed = needColorText.equals("Y");
                    childEntity.setNeedColor(isColorNeed);
                    childEntityList.add(childEntity);
                }
                // 第一判定
                ProjectParentEntity entity = new ProjectParentEntity();
                entity.setMain_item(main_item);
                entity.setFirst_judge(first_judge);
                entity.setChildEntityList(childEntityList);
                // Parents are added in the order of the first query, so the list follows
                // order_main and order_sub.
                list.add(entity);
            }
        } finally {
            if (cr_item != null) cr_item.close();
            if (cursor != null) cursor.close();
            UpDbHelper.getDBHelper(context).closeLink();
        }
        return list;
    }
}
