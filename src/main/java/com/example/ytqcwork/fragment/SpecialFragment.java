/*
 * Lists the check rows of check_table_01 whose main_item is the fixed value "特殊功能" for one mfg,
 * pre_date and kind, lets the user edit each row's judge, duty unit and remark or take two photos
 * per row, and writes the edits back to the database. Database work runs on a private
 * HandlerThread driven by message codes 1 (load), 11 (save) and 21 (mark all as passing, then
 * reload). A main-looper handler turns codes 90, 61 and 62 into a toast or into showing or hiding
 * the progress dialog. Edits change only the in-memory entities until a save runs; onPause also
 * queues a save. mBundle, taken from the fragment arguments, is shared state: click handlers put
 * keys into it that the photo, judge and popup helpers then read.
 */
package com.example.ytqcwork.fragment;

import android.app.Activity;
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
import androidx.core.content.FileProvider;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.CheckBoxAdapter;
import com.example.ytqcwork.adapter.ProjectServiceAdapter;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.data.ProjectCheckData;
import com.example.ytqcwork.data.ProjectData;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.CheckedEntity;
import com.example.ytqcwork.entity.ProjectChildEntity;
import com.example.ytqcwork.entity.ProjectParentEntity;
import com.example.ytqcwork.models.BitmapModel;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.PhotoModel;
import com.example.ytqcwork.models.PopupWindowModel;
import com.example.ytqcwork.models.ToastModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpecialFragment extends LazyFragment {

    private static final String TAG = "YT**SpecialFragment";
    /**
     * Target file of the pending camera capture. takePhoto sets it and the result callback reads
     * it, so only the most recent capture is tracked.
     */
    private File saveFile;

    int result_position;
    private List<ProjectChildEntity> entityList;
    ProjectParentEntity entity;

    private ProjectServiceAdapter adapter;

    private TextView tv_main;

    private Bundle mBundle;
    /**
     * Key fields copied from the arguments in initData. save() combines them with each row's
     * bad_coder in its WHERE clause.
     */
    private String mfg;
    private String pre_date;
    private String kind;
    private int position;
    /**
     * Handler on handlerThread's looper. The click listeners and onPause post to it, so it must
     * exist before they fire; initData creates it through initThread.
     */
    private Handler childHandler;
    private HandlerThread handlerThread;

    /**
     * Photo button that started the latest capture; the activity-result callback relabels it once
     * the photo is taken.
     */
    private Button button;
    private Button bt_all;
    private Button bt_part;
    private ListView lv_child;

    /**
     * Receives messages from the worker thread and does the UI work on the main thread. Messages
     * are dropped once the activity is gone or finishing, so a save-ok toast from the save that
     * onPause queues is not shown while the activity closes.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() != null && !getActivity().isFinishing()) {
                switch (msg.what) {
                    case 90:
                        // The payload can be a String or an exception object, because the worker
                        // sends the caught exception itself; LogModel.getMsg turns either into the
                        // toast text.
                        ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                        break;
                    case 61:
                        showProgressDialog("请等待");
                        break;
                    case 62:
                        hideProgressDialog();
                        break;
                }

            }
        }
    };

    /**
     * Registered as a field initializer so that registration happens while the fragment is being
     * created, before it is started, as the activity-result API requires.
     */
    private ActivityResultLauncher<Intent> startActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                LogModel.i(TAG, "0x10");
                // A compression failure is only logged, and the upload below still runs with the
                // file at the same path.
                try {
                    BitmapModel.compressBitmap(saveFile.getPath());
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                }
                try {
                    button.setText(getString(R.string.photo_completed));
                    // save_path joins the photo_mark and photo_position keys set at click time, so
                    // upPhoto gets all three from the bundle.
                    mBundle.putString("save_path", saveFile.getPath());
                    LogModel.i(TAG, "mBundle:" + mBundle.toString());
                    ProjectCheckData.upPhoto(getActivity(), mBundle);
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
            }
        }
    });


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_special;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tv_main = view.findViewById(R.id.tv_main);
        bt_all = view.findViewById(R.id.bt_all);
        bt_part = view.findViewById(R.id.bt_part);
        lv_child = view.findViewById(R.id.lv_child);
        ImageView iv_save = view.findViewById(R.id.iv_save);
        iv_save.setVisibility(View.VISIBLE);
        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save icon queues message 11, so the database update runs on the worker
                // thread rather than the UI thread.
                childHandler.sendMessage(childHandler.obtainMessage(11));
            }
        });

        initListener();
    }

    private void initListener() {

        bt_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows a toast asking the user to mark the failing sub-items one by one;
                // nothing is written.
                handler.sendMessage(handler.obtainMessage(90, "请确认子项中不满足项"));
            }
        });
        bt_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // judge is set before message 21 is queued, so upJudge reads "Y" from the bundle;
                // the worker then reloads the list.
                mBundle.putString("judge", "Y");
                childHandler.sendMessage(childHandler.obtainMessage(21));

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        mBundle = getArguments();
        if (mBundle == null) {
            // The fragment cannot work without its arguments, because every query and update key
            // comes from this bundle.
            throw new AssertionError();
        }
        final String title = mBundle.getString("title");
        // The title is also stored as main_item for helpers that read the bundle.
        mBundle.putString("main_item", title);

        mfg = mBundle.getString("mfg");
        pre_date = mBundle.getString("pre_date");
        kind = mBundle.getString("kind");
        setTitle(title);
        // Starts the worker thread and queues message 1, the first load of the list.
        initThread();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onPause() {
        // The save is queued before the fragment pauses. The worker runs it even when the activity
        // is already finishing by the time the message is handled.
        childHandler.sendMessage(childHandler.obtainMessage(11));
        LogModel.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely() still runs the messages already queued, such as a save queued by onPause.
        handlerThread.quitSafely();
    }

    private void initThread() {
        handlerThread = new HandlerThread("part");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A save (11) runs even when the activity is finishing; loads and judgements need
                // a live activity. Returning false lets Handler.handleMessage run too, which here
                // does nothing.
                if (msg.what == 11 || getActivity() != null && !getActivity().isFinishing()) {
                    try {
                        switch (msg.what) {
                            case 1:
                                setView(mContext);
                                break;
                            case 11:
                                disposeSave();
                                break;
                            case 21:
                                position = 0;
                                ProjectCheckData.upJudge(mContext, mBundle);
                                setView(mContext);
                                break;
                        }
                    } catch (Exception e) {
                        LogModel.printLog(TAG, e);
                        // The exception object itself is sent, and the main handler turns it into
                        // toast text.
                        handler.sendMessage(handler.obtainMessage(90, e));

                    }
                }
                return false;
            }
        });
        childHandler.sendMessage(childHandler.obtainMessage(1));

    }

    private void setView(Context context) {
        try {

            // The dialog goes up before the query. The adapter is built here, but the ListView is
            // touched only in the posted Runnable, which runs on the UI thread.
            handler.sendMessage(handler.obtainMessage(61));
            entityList = getSpecialList(context);
            LogModel.i(TAG, "size:" + entityList.size());

            adapter = new ProjectServiceAdapter(context, entityList);

            // After 100 ms the new adapter is attached and disposeAdapter wires its callbacks.
            // Every reload makes a fresh adapter, so the wiring is redone each time.
            lv_child.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lv_child.setAdapter(adapter);
                    disposeAdapter();
                }
            }, 100);
            int size = entityList.size() + 1;
            // Keeps the progress dialog up while the list renders. For 4 rows the worker sleeps 5
            // × LOAD_TIME ms, and the extra 1 keeps a short wait even for an empty list.
            Thread.sleep(YTConstants.LOAD_TIME * size);
            handler.sendMessage(handler.obtainMessage(62));

        } catch (Exception e) {
            LogModel.printLog(TAG, e);

        } finally {
            // Sent in finally so the dialog is hidden even if the query fails; on success 62 is
            // sent twice.
            handler.sendMessage(handler.obtainMessage(62));

        }
    }


    /**
     * Builds one entity per matching row. The keys are read fresh from mBundle, not from the
     * fields. Exceptions propagate to setView, which logs them.
     */
    private List<ProjectChildEntity> getSpecialList(Context context) throws Exception {
        List<ProjectChildEntity> childEntityList = new ArrayList<>();
        Cursor cursor = null;
        String main_item = mBundle.getString("part");
        String mfg = mBundle.getString("mfg");
        String pre_date = mBundle.getString("pre_date");
        String kind = mBundle.getString("kind");

        LogModel.i(TAG, "bundle:" + mBundle);

        try {
            SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
            String selUp = "select *  from 'check_table_01'" +
                    "where  mfg = ? and pre_date=?" +
                    "and kind=? and main_item=? ";
            // main_item is the literal "特殊功能", not the fragment title, so the same rows load
            // whatever title was passed.
            cursor = upSql.rawQuery(selUp, new String[]{mfg, pre_date, kind, "特殊功能"});
            // With no matching rows the method returns an empty list, and the adapter shows
            // nothing.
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
                while (cursor.moveToNext()) {
                    String first_judge = cursor.getString(index_first_judge);
                    ProjectChildEntity childEntity = new ProjectChildEntity();
                    // Every row gets colour flag 1.
                    childEntity.setColor_flag(1);
                    childEntity.setBad_coder(cursor.getString(index_bad_coder));
                    childEntity.setBad_item(cursor.getString(index_bad_item));
                    childEntity.setData(cursor.getString(index_data));
                    String data_unit = cursor.getString(index_data_unit);
                    // String concatenation turns a null unit into the text "null".
                    childEntity.setParam("" + data_unit);
                    childEntity.setSecond_judge(cursor.getString(index_second_judge));
                    childEntity.setDuty_unit(cursor.getString(index_duty_unit));
                    childEntity.setDuty_grade(cursor.getString(index_duty_grade));
                    childEntity.setRemark(cursor.getString(index_remark));
                    childEntity.setPhoto1(cursor.getString(index_photo1));
                    childEntity.setPhoto2(cursor.getString(index_photo2));
                    childEntityList.add(childEntity);
                }
            }
        } finally {
            // The cursor and the database link are released whether or not the query threw.
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();
        }
        LogModel.i(TAG, "list:" + childEntityList.size());

        return childEntityList;
    }


    /**
     * Runs on the UI thread after each adapter is attached. One callback handles every control in
     * a row, told apart by view id.
     */
    private void disposeAdapter() {
        LogModel.i(TAG, "0002");
        adapter.setOnClickCallBack(new ProjectServiceAdapter.OnClickCallBack() {
            @Override
            public void onClick(View view, Bundle callBackBundle) {
                try {
                    String bad_coder = callBackBundle.getString("bad_coder");
                    // bad_coder is stored on every click, so mBundle always holds the code of the
                    // last clicked row.
                    mBundle.putString("bad_coder", bad_coder);
                    switch (view.getId()) {
                        case R.id.bt_photo1: {
                            LogModel.i(TAG, "bad_coder:" + bad_coder);
                            mBundle.putString("photo_mark", bad_coder);
                            // "01" and "02" mark the two photo slots of a row.
                            // PhotoModel.getPhotoFile reads them in takePhoto, and they also reach
                            // upPhoto.
                            mBundle.putString("photo_position", "01");
                            takePhoto(mContext);
                            // Assigned after the launch, which still works because the result
                            // callback runs only when the camera activity returns.
                            button = (Button) view;
                            break;
                        }
                        case R.id.bt_photo2: {
                            LogModel.i(TAG, "bad_coder:" + bad_coder);
                            mBundle.putString("photo_mark", bad_coder);
                            mBundle.putString("photo_position", "02");
                            takePhoto(mContext);
                            button = (Button) view;
                            break;

                        }
                        case R.id.duty_unit:
                            setPopupUtils((Button) view, callBackBundle);
                            break;

                        // The remark changes only in memory; the database gets it at the next
                        // save.
                        case R.id.et_remark: {
                            String remark = callBackBundle.getString("remark_value");
                            int position = callBackBundle.getInt("item_position");
//                            手动更新 NO Sql
                            ProjectChildEntity entity = entityList.get(position);
                            entity.setRemark(remark);
                            entityList.set(position, entity);
                            adapter.notifyData(position, entity);
                            break;
                        }
                        case R.id.second_judge: {
                            // The judge popup writes its choice into the button text, which the
                            // dismiss listener copies into the row's entity, again only in memory.
                            PopupWindow popupWindow = PopupWindowModel.setPopupJudge(mContext, (Button) view);
                            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    try {
                                        LogModel.i(TAG, "second_judge");
                                        String second_value = ((Button) view).getText().toString();
                                        LogModel.i(TAG, "second_value:" + second_value);
                                        int position = callBackBundle.getInt("item_position");
                                        ProjectChildEntity entity = entityList.get(position);
                                        entity.setSecond_judge(second_value);
                                        entityList.set(position, entity);
                                        adapter.notifyData(position, entity);
                                    } catch (Exception e) {
                                        LogModel.printLog(TAG, e);
                                        handler.sendMessage(handler.obtainMessage(90, e.toString()));

                                    }
                                }
                            });
                            break;
                        }
                    }
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
            }
        });
    }

    /**
     * save() passes its errors on, so judgeResult and the success toast run only after the update
     * did. The 61/62 pair inside save() nests within this one.
     */
    private void disposeSave() {
        // This dialog stays up across save, judgeResult and the toast, and the finally block hides
        // it whichever step fails.
        handler.sendMessage(handler.obtainMessage(61));
        try {
            save(mContext);
            ProjectData.judgeResult(mContext, mBundle);
            handler.sendMessage(handler.obtainMessage(90, mContext.getString(R.string.save_ok)));

        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            handler.sendMessage(handler.obtainMessage(62));
        }
    }

    /**
     * Runs one UPDATE per adapter row, matched by mfg, pre_date, kind and bad_coder. Rows with no
     * matching record change nothing. Null fields are written as the text "null" because of the ""
     * + concatenation. Errors are logged and rethrown so disposeSave skips judgeResult.
     */
    private void save(Context context) throws Exception {
        try {
            handler.sendMessage(handler.obtainMessage(61));
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            LogModel.i(TAG, "save");

            String bad_coder = "";
            String check_time;

            String data;
            String second_judge;
            String remark;
            String duty_unit;

            // Computed once, so every row updated in one save gets the same check_time.
            check_time = FormatModel.dateFormat(0);

            // Update
            LogModel.i(TAG, "adapter" + adapter.getCount());
            for (int i = 0; i < adapter.getCount(); i++) {
                ProjectChildEntity entity = adapter.getEntity(i);
                bad_coder = "" + entity.getBad_coder();

                second_judge = "" + entity.getSecond_judge();
                data = "" + entity.getData();
                remark = "" + entity.getRemark();
                duty_unit = "" + entity.getDuty_unit();
                LogModel.i(TAG, second_judge + "," + bad_coder + "," + data);
                String sql_up = "update 'check_table_01'" +
                        " set data=?, check_time=?, second_judge=?," +
                        " remark=?,duty_unit=?" +
                        " where mfg=?  and pre_date=? and kind=? and bad_coder=?";
                sql.execSQL(sql_up, new String[]
                        {data, check_time, second_judge,
                                remark, duty_unit,
                                mfg, pre_date, kind, bad_coder});
            }
            handler.sendMessage(handler.obtainMessage(11));
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            throw e;

        } finally {
            // The link is closed and the dialog hidden on both success and failure.
            UpDbHelper.getDBHelper(context).closeLink();
            handler.sendMessage(handler.obtainMessage(62));

        }
    }

    private void takePhoto(Context context) {
        try {
            // getPhotoFile builds the target from the photo_mark and photo_position just put into
            // mBundle.
            saveFile = PhotoModel.getPhotoFile(mBundle);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Share the target file with the camera app through the FileProvider
            Uri photoUri = FileProvider.getUriForFile(context, "com.example.ytqcwork.provider", saveFile);
            // The camera writes the full image to the FileProvider URI given by EXTRA_OUTPUT; the
            // read-grant flag lets the camera app open that URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityLauncher.launch(intent);
        } catch (Exception e) {
            LogModel.printLog(TAG, e);

        }
    }

    /**
     * Shows a list of duty-unit checkboxes below the row's button. On dismiss it writes the chosen
     * units into the button and the row's entity.
     */
    private void setPopupUtils(Button button, Bundle callBackBundle) {
        View myView = LayoutInflater.from(mContext).inflate(R.layout.layout_popup_utils, null);
        final ListView lv_popup = myView.findViewById(R.id.lv_popup);
        List<CheckedEntity> list = PopupWindowModel.getList(mBundle);
        CheckBoxAdapter boxAdapter = new CheckBoxAdapter(mContext, list);
        lv_popup.setAdapter(boxAdapter);
        // 800 px wide and as tall as the list, focusable, and dismissed by touches outside it.
        final PopupWindow mPopWindow = new PopupWindow(myView, 800, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        // The alpha byte is 00, so this background is fully transparent.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x003F51B5));

        // The y offset of -500 moves the popup 500 px up from the normal drop-down position under
        // the button.
        mPopWindow.showAsDropDown(button, 0, -500);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    List<String> checkBoxIDList = boxAdapter.getCheckBoxIDList();
                    StringBuilder sb = new StringBuilder();
                    // Each checked ID adds its first two characters and a comma. IDs "abX" and
                    // "cdY" give "ab,cd,", and the trailing comma is cut below to leave "ab,cd".
                    for (String checkBoxId : checkBoxIDList) {
                        LogModel.i(TAG, checkBoxId);
                        sb.append(checkBoxId.substring(0, 2)).append(",");
                    }
                    String s = sb.toString();
                    // With nothing checked, s is empty and substring(0, -1) throws. The catch then
                    // logs it and leaves the button and entity unchanged.
                    String temp = s.substring(0, s.length() - 1);
                    LogModel.i(TAG, "PopupUtil：" + s);
                    button.setText(temp);

                    // The text is read back from the button, so the entity gets exactly what the
                    // row now shows.
                    String duty_unit = button.getText().toString();
                    int position = callBackBundle.getInt("item_position");
                    //                            手动更新 NO Sql
                    ProjectChildEntity entity = entityList.get(position);
                    entity.setDuty_unit(duty_unit);
                    entityList.set(position, entity);
                    adapter.notifyData(position, entity);
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);

                }
            }
        });
    }


}
