/*
 * Shows, for the mfg, pre_date and kind in the fragment arguments, the check rows that still lack
 * a measured value or a required photo, grouped by main item, and lets the user set a group's
 * judge or open ProjectWindow for a row. Database reads and judge updates run on a HandlerThread
 * through childHandler. Results return to the main thread through a second handler, which shows or
 * hides a progress dialog or shows a toast, and through posted Runnables that install a fresh
 * adapter. initData must run before any click or activity result, because it creates childHandler
 * and those paths send to it. The argument Bundle mBundle is shared state: the worker writes
 * position, judge and main_item into it, and the click callback writes bad_code and position
 * before handing it to ProjectWindow.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.ytqcwork.R;
import com.example.ytqcwork.activity.ProjectWindow;
import com.example.ytqcwork.adapter.ProjectParentAdapter;
import com.example.ytqcwork.data.ProjectData;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.ProjectChildEntity;
import com.example.ytqcwork.entity.ProjectParentEntity;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.PopupWindowModel;
import com.example.ytqcwork.models.ToastModel;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends LazyFragment {

    /**
     * The fragment's argument Bundle, also used to carry values between steps: position, judge,
     * main_item and bad_code are written into it and never removed, so values from one action are
     * still present during the next.
     */
    private Bundle mBundle;
    private static final String TAG = "YT**CollectFragment";

    private ListView lv_show;
    /**
     * Parent groups currently shown. It is replaced on each load or reload, and notifyView21 edits
     * it in place at the clicked index.
     */
    private List<ProjectParentEntity> listMain;
    private ProjectParentAdapter adapter;
    /**
     * Created in initThread and quit in onDestroy; the list loads, reloads and judge updates all
     * run on its looper.
     */
    private HandlerThread handlerThread;
    private Handler childHandler;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_project;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        lv_show = (ListView) view.findViewById(R.id.lv_show);
    }

    @Override
    protected void initData() {
        super.initData();

        // Missing arguments stop the fragment at once, since every query needs mfg, pre_date and
        // kind from this Bundle.
        mBundle = getArguments();
        if (mBundle == null) {
            throw new AssertionError();
        }
        String title = mBundle.getString("title");
        setTitle(title);

        // initThread must come before the send below, because it creates childHandler. Message 11
        // then loads the list off the main thread.
        initThread();

        childHandler.sendMessage(childHandler.obtainMessage(11));
    }

    private void initThread() {
        handlerThread = new HandlerThread("part");
        handlerThread.start();

        // Worker messages: 11 does the initial load, 21 applies a judge, and 22 reloads after
        // ProjectWindow returns. Work is skipped once the activity is gone or finishing. Any
        // exception becomes a 90 toast instead of killing the thread.
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (getActivity() != null && !getActivity().isFinishing()) {

                    try {
                        switch (msg.what) {
                            case 11:
                                getMainList();
                                break;
                            case 21:
                                // Each judge choice travels in its own message (position, judge),
                                // so a later choice cannot overwrite it before it is handled.
                                mBundle.putInt("position", msg.arg1);
                                mBundle.putString("judge", (String) msg.obj);
                                notifyView21();
                                break;
                            case 22:
                                // This is the Bundle that ProjectWindow returned, passed on by
                                // onActivityResult.
                                Bundle bundle = (Bundle) msg.obj;
                                notifyView22(bundle);
                                break;
                        }
                    } catch (Exception e) {
                        LogModel.printLog(TAG, e);
                        handler.sendMessage(handler.obtainMessage(90, e.toString()));
                    }

                }
                // Returning false lets the Handler also call its own handleMessage, which does
                // nothing for this plain Handler.
                return false;
            }
        });
    }

    private void disposeSave() {
        handler.sendMessage(handler.obtainMessage(61));

        try {
            ProjectData.judgeResult(mContext, mBundle);

        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));

        } finally {
            handler.sendMessage(handler.obtainMessage(62));
        }

    }

    /**
     * Main-thread messages: 61 shows the progress dialog, 62 hides it, and 90 shows a long
     * toast. All are dropped when the activity is gone or finishing.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 61:
                    showProgressDialog("请等待");
                    break;
                case 62:
                    hideProgressDialog();
                    break;
                case 90:
                    ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                    break;
            }
        }
    };

    /**
     * Builds the list and adapter on the worker thread, then posts the adapter install to the main
     * thread, because the ListView may only be touched there. The 62 in the finally block hides
     * the dialog even when the query throws.
     */
    private synchronized void getMainList() {
        try {
            handler.sendMessage(handler.obtainMessage(61));

            listMain = getListMain(mContext, mBundle);
            LogModel.i(TAG, "listMain:" + listMain.size());

            adapter = new ProjectParentAdapter(mContext, listMain);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    lv_show.setAdapter(adapter);

                    // Each new adapter gets its click callback right after setAdapter. The three
                    // places that build an adapter all repeat this pair, so a new rebuild path
                    // must do the same.
                    disposeAdapter(adapter);

                    lv_show.setSelection(0);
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

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper discards queued worker messages, so a 21 or 22 still pending when
        // the fragment is destroyed is never handled.
        handlerThread.quit();
    }

    //适配器点击事件处理
    private void disposeAdapter(ProjectParentAdapter adapter) {
        LogModel.i(TAG, "0002");

        // The callback receives the clicked view and a Bundle whose position indexes listMain and
        // the list selection.
        adapter.setOnClickCallBack(new ProjectParentAdapter.OnClickCallBack() {
            @Override
            public void onClick(final View view_id, View view, Bundle bundle) {

                //加载点击出现的小界面
                final int position = bundle.getInt("position");
                LogModel.i(TAG, "position:" + position);
                switch (view_id.getId()) {
                    case R.id.first_judge: {
                        LogModel.i(TAG, "first_judge:" + position);
                        // The dismiss listener takes the button's text at the moment of dismissal
                        // as the chosen judge.
                        PopupWindow popupWindow = PopupWindowModel.setPopupJudge(mContext, (Button) view_id);
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                String judge = ((Button) view_id).getText().toString();

                                LogModel.i(TAG, "judge:" + judge);

                                // An N choice is not sent to the worker. Only a toast is queued,
                                // so nothing is saved and the group keeps its old judge.
                                if ("N".equals(judge)) {
                                    handler.sendMessage(handler.obtainMessage(90, "子项中必须有一项为N"));
                                } else {
                                    // Message 21 carries position and judge to the worker thread,
                                    // which puts them in mBundle (the fragment's arguments).
                                    childHandler.sendMessage(childHandler.obtainMessage(21, position, 0, judge));
                                }
                            }
                        });
                        break;
                    }
                    case R.id.lv_child: {

                        String bad_code = bundle.getString("bad_code");
                        // bad_code and position go into the shared argument Bundle. That whole
                        // Bundle is passed to ProjectWindow, along with whatever the arguments and
                        // earlier judge actions left in it.
                        mBundle.putString("bad_code", bad_code);
                        mBundle.putInt("position", position);

                        Intent intent = new Intent(mContext, ProjectWindow.class);
                        intent.putExtra("bundle", mBundle);
                        // Request code 0x22 is the one onActivityResult checks before sending
                        // message 22.
                        startActivityForResult(intent, 0x22);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Reloads from the Bundle that ProjectWindow returned, not from mBundle, so that Bundle's mfg,
     * pre_date and kind decide what is shown. After the new adapter is installed, the selection
     * waits 100 ms through postDelayed and then moves to the returned position.
     */
    private void notifyView22(final Bundle bundle) {
        try {
            handler.sendMessage(handler.obtainMessage(61));

            listMain = getListMain(mContext, bundle);
            LogModel.i(TAG, "childEntityList1:" + listMain.size());

            adapter = new ProjectParentAdapter(mContext, listMain);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    lv_show.setAdapter(adapter);

                    disposeAdapter(adapter);

                    lv_show.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Bundle.getInt gives 0 when the key is absent, so a returned Bundle
                            // without position scrolls to the first group.
                            int position = bundle.getInt("position");
                            LogModel.i(TAG, "position:" + position);
                            lv_show.setSelection(position);
                            adapter.notifyDataSetInvalidated();
                        }
                    }, 100);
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
     * Runs on the worker thread after a popup dismissal. It reads the position and judge that
     * message 21 stored in mBundle. An out-of-range position throws, and the thread callback
     * reports it as a toast.
     */
    private void notifyView21() throws Exception {
        final int position = mBundle.getInt("position");
        String judge = mBundle.getString("judge");

        ProjectParentEntity entity = listMain.get(position);

        String main_item = entity.getMain_item();

        LogModel.i(TAG, "main_item:" + main_item);

        // Adding main_item means ProjectData.upJudge receives mBundle with position, judge and
        // main_item together.
        mBundle.putString("main_item", main_item);

        ProjectData.upJudge(mContext, mBundle);

        List<ProjectChildEntity> childEntityList = entity.getChildEntityList();
        int size = childEntityList.size();

        LogModel.i(TAG, "size:" + size);

        //更改第一次判定符号
        for (int i = 0; i < size; i++) {
            ProjectChildEntity childEntity = childEntityList.get(i);
            childEntity.setSecond_judge(judge);

            childEntityList.set(i, childEntity);
        }

        entity.setFirst_judge(judge);

        entity.setChildEntityList(childEntityList);

        listMain.set(position, entity);

        LogModel.i(TAG, "list.size:" + childEntityList.size());

        // A fresh adapter over the same listMain replaces the old one, and the delayed selection
        // returns the view to the clicked group.
        adapter = new ProjectParentAdapter(mContext, listMain);

        handler.post(new Runnable() {
            @Override
            public void run() {
                lv_show.setAdapter(adapter);

                disposeAdapter(adapter);

                lv_show.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_show.setSelection(position);
                        adapter.notifyDataSetInvalidated();
                    }
                }, 100);
            }
        });
    }

    //Activity 返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only OK results for request 0x22 trigger a reload. Other request codes and cancelled
        // results just pass to the superclass.
        if (requestCode == 0x22 && resultCode == Activity.RESULT_OK) {
            LogModel.i(TAG, "0x22");

            // A missing Intent or bundle extra throws instead of reloading with empty filters.
            if (data == null) {
                throw new AssertionError();
            }
            Bundle bundle = data.getBundleExtra("bundle");
            if (bundle == null) {
                throw new AssertionError();
            }

            // The reload is sent to the worker because it queries the database.
            childHandler.sendMessage(childHandler.obtainMessage(22, bundle));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads in two stages. The first query gets the distinct main_item values for mfg, pre_date
     * and kind, ordered by order_main and order_sub. Then one query per main_item gets its rows in
     * bad_coder order. Only rows that still need work become children, and a main item with no
     * such row is left out, so the result can be shorter than the number of main items, or empty.
     * The finally block closes both cursors and the link even when a query throws, and the
     * exception then goes on to the caller.
     */
    private List<ProjectParentEntity> getListMain(Context context, Bundle bundle) {
        Cursor cr_item = null;
        Cursor cursor = null;

        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");

        List<ProjectParentEntity> list = new ArrayList<>();

        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            String select_main = "select distinct main_item from 'check_table_01'where " +
                    " mfg = ? and pre_date=? and kind=?  order by order_main, order_sub";
            cr_item = sql.rawQuery(select_main, new String[]{mfg, pre_date, kind});
            LogModel.i(TAG, "cr_item:" + cr_item.getCount());

            List<String> listMain = new ArrayList<>();
            String main_item;
            // With no matching rows the loop below never runs, and an empty list is returned.
            if (cr_item.getCount() > 0) {
                int index_main_item = cr_item.getColumnIndex("main_item");
                while (cr_item.moveToNext()) {
                    main_item = cr_item.getString(index_main_item);

                    listMain.add(main_item);
                }
            }

            String judgeN = "N";

            for (int i = 0; i < listMain.size(); i++) {
                main_item = listMain.get(i);

                String select_child = "select *  from 'check_table_01'where " +
                        " mfg = ? and pre_date=? and kind=? and  main_item = ?  " +
                        " order by bad_coder";
                // close the previous item's cursor before opening the next one
                if (cursor != null) {
                    cursor.close();
                }
                cursor = sql.rawQuery(select_child, new String[]{mfg, pre_date, kind, main_item});
                if (cursor.getCount() > 0) {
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

                    List<ProjectChildEntity> childEntityList = new ArrayList<>();

                    String bad_coder;
                    String bad_item;
                    String second_judge;
                    String first_judge = "";
                    String data_unit;
                    String data;
                    boolean needPhoto;
                    String photo1;
                    String photo2;
                    String need_photo1;
                    String need_photo2;

                    boolean isShow;
                    while (cursor.moveToNext()) {
                        // isShow is reset for each row, so a row is kept only by its own values.
                        isShow = false;

                        bad_coder = cursor.getString(index_bad_coder);
                        bad_item = cursor.getString(index_bad_item);
                        data = cursor.getString(index_data);
                        data_unit = cursor.getString(index_data_unit);
                        second_judge = cursor.getString(index_second_judge);

                        // judged item with a unit but no measured value yet
                        if ((judgeN.equals(second_judge) || "Y".equals(second_judge)) &&
                                (data_unit != null && data_unit.length() > 0 && (data == null || data.length() == 0))) {
                            isShow = true;
                        }

                        // Photo rule: with need_photo1 equal to 1, a photo is needed when
                        // need_photo2 is 1, or else when second_judge is N. The row is then kept
                        // only if photo1 and photo2 are both empty. For example, need_photo1 1,
                        // need_photo2 0 and second_judge Y needs no photo, but the same row with N
                        // and no photos is kept.
                        needPhoto = false;
                        need_photo1 = cursor.getString(index_need_photo1);
                        if ("1".equals(need_photo1)) {
                            need_photo2 = cursor.getString(index_need_photo2);
                            if ("1".equals(need_photo2)) {
                                needPhoto = true;
                            } else if (judgeN.equals(second_judge)) {
                                needPhoto = true;
                            }
                            if (needPhoto) {
                                photo1 = cursor.getString(index_photo1);
                                photo2 = cursor.getString(index_photo2);
                                if (TextUtils.isEmpty(photo1) && TextUtils.isEmpty(photo2)) {
                                    isShow = true;
                                }
                            }
                        }

                        if (isShow) {
                            // Each kept row overwrites first_judge, so the parent gets the value
                            // from the last kept row in bad_coder order. If the kept rows read Y,
                            // Y and then N, the parent's first_judge is N.
                            first_judge = cursor.getString(index_first_judge);

                            ProjectChildEntity childEntity = new ProjectChildEntity();
                            childEntity.setColor_flag(1);
                            childEntity.setBad_coder(cursor.getString(index_bad_coder));
                            childEntity.setBad_item(cursor.getString(index_bad_item));
                            childEntity.setData(cursor.getString(index_data));
                            data_unit = cursor.getString(index_data_unit);
                            childEntity.setParam("" + data_unit);
                            LogModel.i(TAG, "data_unit:" + data_unit);
                            childEntity.setSecond_judge(cursor.getString(index_second_judge));
                            childEntity.setDuty_unit(cursor.getString(index_duty_unit));
                            childEntity.setDuty_grade(cursor.getString(index_duty_grade));
                            childEntity.setRemark(cursor.getString(index_remark));
                            childEntity.setPhoto1(cursor.getString(index_photo1));
                            childEntity.setPhoto2(cursor.getString(index_photo2));

                            childEntityList.add(childEntity);
                        }
                    }

                    if (childEntityList.size() > 0) {
                        ProjectParentEntity entity = new ProjectParentEntity();
                        entity.setMain_item(main_item);
                        entity.setFirst_judge(first_judge);
                        entity.setChildEntityList(childEntityList);
                        list.add(entity);
                    }
                }
            }

        } finally {
            if (cr_item != null) {
                cr_item.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            // The link is closed only after both cursors, in the same finally block, so it is
            // released on every exit path.
            UpDbHelper.getDBHelper(context).closeLink();
        }

        LogModel.i(TAG, "list.size():" + list.size());

        return list;
    }
}
