/*
 * Shows, for the mfg, pre_date and kind in the fragment arguments, every inspection row whose
 * second_judge is N, grouped into parent items with child rows, and lets the user change a
 * parent's first judge or open one row in ProjectWindow. Database reads and judge updates run on a
 * private HandlerThread, whose handler takes message 11 (first load), 21 (judge change) and 22
 * (reload after ProjectWindow returns). Results reach the ListView through runnables posted to the
 * main-thread handler, which also shows and hides the progress dialog (61, 62) and toasts errors
 * (90). The arguments Bundle mBundle is shared state: it holds the query keys and is rewritten
 * with position, judge, main_item and bad_code before each save or window launch.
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

public class BadShowFragment extends LazyFragment {
    private static final String TAG = "YT**BadShowFragment";
    private ListView lv_show;
    /**
     * The fragment's own arguments Bundle, not a copy. It is written from the main thread (row
     * clicks) and from the worker thread (message 21), then passed whole to ProjectData and to
     * ProjectWindow.
     */
    private Bundle mBundle;
    private ProjectParentAdapter adapter;// 父目录适配器
    /**
     * Holds parents from check_table_01 first, then parents from check_table_add. A position taken
     * from the adapter indexes this combined list.
     */
    private List<ProjectParentEntity> listMain;

    /**
     * Created in initThread and quit in onDestroy, so childHandler exists only after initData has
     * run.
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
        lv_show = view.findViewById(R.id.lv_show);
    }

    @Override
    protected void initData() {
        super.initData();
        // Missing arguments throw an AssertionError, which is an Error and is not caught here, so
        // the fragment cannot start without its Bundle.
        mBundle = getArguments();
        if (mBundle == null) {
            throw new AssertionError();
        }

        String title = mBundle.getString("title");
        setTitle(title);

        // The worker thread must exist before message 11 is queued; otherwise childHandler is
        // still null.
        initThread();
        childHandler.sendMessage(childHandler.obtainMessage(11));
    }

    private void initThread() {
        handlerThread = new HandlerThread("part");
        handlerThread.start();

        // Each message is handled in turn on the worker thread, so a load, a judge change and a
        // reload never overlap. Any exception is logged and sent to the main handler as message
        // 90, and the thread keeps running.
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Skips the work when the fragment has no activity or the activity is finishing,
                // since every case ends by touching mContext or the views.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return false;
                }
                try {
                    switch (msg.what) {
                        case 11:
                            getMainList();
                            break;
                        case 21:
                            // Each judge choice travels in its own message (position, judge), so
                            // a later choice cannot overwrite it before it is handled.
                            mBundle.putInt("position", msg.arg1);
                            mBundle.putString("judge", (String) msg.obj);
                            notifyView21();
                            break;
                        // The Bundle comes from ProjectWindow's result and holds the query keys
                        // used for the reload.
                        case 22:
                            Bundle bundle = (Bundle) msg.obj;
                            notifyView22(bundle);
                            break;
                    }
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
                return false;
            }
        });
    }

    /**
     * Shows the progress dialog, asks ProjectData to store the judge result held in mBundle, and
     * hides the dialog in finally, so the dialog closes even when the save throws.
     */
    private void disposeSave() {handler.sendMessage(handler.obtainMessage(61));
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
     * Runs on the worker thread and is synchronized on the fragment. It reads the list from the
     * database off the main thread, then posts the adapter swap to the main thread.
     */
    private synchronized void getMainList() {

        try {
            handler.sendMessage(handler.obtainMessage(61));

            listMain = getListMain(mContext, mBundle);
            LogModel.i(TAG, "listMain:" + listMain.size());

            // A new adapter is built for each load rather than refreshing the old one. Click
            // callbacks are attached later in disposeAdapter, on the main thread.
            adapter = new ProjectParentAdapter(mContext, listMain);

            // The runnable reads the adapter field when it runs, so it installs whichever adapter
            // was built last.
            handler.post(new Runnable() { // 将更新UI放入主线程
                @Override
                public void run() {
                    lv_show.setAdapter(adapter);
                    disposeAdapter(adapter);
                    lv_show.setSelection(0);
                }
            });

            handler.sendMessage(handler.obtainMessage(62));
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            // Message 62 goes out here as well as at the end of the try block, so the dialog is
            // hidden on both paths.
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
        // Looper.quit drops any messages still queued, so a load or judge change that has not
        // started is lost once the fragment is destroyed.
        handlerThread.quit();
    }

    /**
     * 列表项点击处理
     **/
    private void disposeAdapter(ProjectParentAdapter adapter) {
        LogModel.i(TAG , "0002");
        // Must be called again for every new adapter, since each rebuild creates an adapter with
        // no callback.
        adapter.setOnClickCallBack(new ProjectParentAdapter.OnClickCallBack() {
            @Override
            public void onClick(final View view_id, View view, Bundle bundle) {
                // The adapter supplies the row's position inside its own Bundle; the same index is
                // later used against listMain.
                final int position = bundle.getInt("position");

                LogModel.i(TAG, "position:" + position);
                switch (view_id.getId()) {
                    case R.id.first_judge: {
                        LogModel.i(TAG, "first_judge:" + position);
                        // The popup edits the button itself; the chosen value is only read back
                        // from the button text when the popup is dismissed.
                        PopupWindow popupWindow = PopupWindowModel.setPopupJudge(mContext, (Button) view_id);
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                String judge = ((Button) view_id).getText().toString();
                                LogModel.i(TAG, "judge:" + judge);
                                // A first judge of "N" is rejected with a message, and nothing is
                                // saved. Any other value goes with its position in message 21 to
                                // the worker thread, which stores both in mBundle.
                                if("N".equals(judge)){
                                    handler.sendMessage(handler.obtainMessage(90, "子项中必须有一项为N"));
                                }else{
                                    childHandler.sendMessage(childHandler.obtainMessage(21, position, 0, judge));
                                }

                            }
                        });

                        break;
                    }
                    case R.id.lv_child:

                        // Writes bad_code and position into the shared mBundle, so ProjectWindow
                        // receives them along with mfg, pre_date and kind.
                        String bad_code = bundle.getString("bad_code");
                        mBundle.putString("bad_code", bad_code);
                        mBundle.putInt("position", position);
                        Intent intent = new Intent(mContext, ProjectWindow.class);
                        intent.putExtra("bundle", mBundle);
                        // The result comes back through onActivityResult under the same code 0x22,
                        // where it triggers message 22.
                        startActivityForResult(intent, 0x22);
                        break;
                }
            }
        });
    }

    /**
     * Runs on the worker thread after ProjectWindow returns. It rebuilds the whole list from the
     * returned Bundle instead of patching one row, so edits made in that window appear, and rows
     * whose second_judge is no longer N drop out.
     */
    private void notifyView22(final Bundle bundle) {

        try {
            handler.sendMessage(handler.obtainMessage(61));

            listMain = getListMain(mContext, bundle);

            LogModel.i(TAG, "childEntityList1:" + listMain.size());
            adapter = new ProjectParentAdapter(mContext, listMain);

            handler.post(new Runnable() { // 将更新UI放入主线程
                @Override
                public void run() {
                    lv_show.setAdapter(adapter);
                    disposeAdapter(adapter);
                    // The selection is applied 100 ms after the adapter is set, on the main
                    // thread, using the position from the returned Bundle.
                    lv_show.postDelayed(new Runnable() {
                        @Override
                        public void run() {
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
     * Runs on the worker thread for message 21, with position and judge already put into mBundle.
     * It saves first, then mirrors the change in memory, so when ProjectData.upJudge throws, the
     * list stays unchanged and the error is toasted.
     */
    private void notifyView21() throws Exception {

        final int position = mBundle.getInt("position");
        String judge = mBundle.getString("judge");
        // A position outside listMain throws IndexOutOfBoundsException, which the worker handler
        // turns into a message 90 toast.
        ProjectParentEntity entity = listMain.get(position);
        String main_item = entity.getMain_item();
        LogModel.i(TAG, "main_item:" + main_item);
        // upJudge receives position, judge and main_item together in mBundle.
        mBundle.putString("main_item", main_item);
        ProjectData.upJudge(mContext, mBundle);

        List<ProjectChildEntity> childEntityList = entity.getChildEntityList();
        int size = childEntityList.size();
        LogModel.i(TAG, "size:" + size);
        // Every child of the parent takes the new judge as its second judge. For example, a parent
        // with three children set to Y leaves all three with second_judge Y in memory, while the
        // database is only changed by upJudge.
        for (int i = 0; i < size; i++) {
            ProjectChildEntity childEntity = childEntityList.get(i);
            childEntity.setSecond_judge(judge);
            childEntityList.set(i, childEntity);
        }
        entity.setFirst_judge(judge);
        entity.setChildEntityList(childEntityList);
        listMain.set(position, entity);

        LogModel.i(TAG, "list.size:" + childEntityList.size());
        // The list is changed in place but a new adapter is built, so disposeAdapter must run
        // again in the posted runnable.
        adapter = new ProjectParentAdapter(mContext, listMain);


        handler.post(new Runnable() { // 将更新UI放入主线程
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a cancelled window, go straight to super with no reload.
        if (requestCode == 0x22 && resultCode == Activity.RESULT_OK) {
            LogModel.i(TAG, "0x22");
            if (data == null) {
                throw new AssertionError();
            }
            Bundle bundle = data.getBundleExtra("bundle");
            if (bundle == null) {
                throw new AssertionError();
            }
            // The reload runs on the worker thread as message 22, not here on the main thread.
            childHandler.sendMessage(childHandler.obtainMessage(22, bundle));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads mfg, pre_date and kind from the Bundle and builds one parent per distinct main_item
     * whose rows have second_judge N. It reads check_table_01 first, ordered by order_main and
     * order_sub, then check_table_add, ordered by main_item. With no matching rows it returns an
     * empty list; a database error is not caught here but passes up to the caller.
     */
    private List<ProjectParentEntity> getListMain(Context context, Bundle bundle) {

        Cursor crItem = null;
        Cursor cr = null, crItem1 = null, cr1 = null;
        List<ProjectParentEntity> list = new ArrayList<>();

        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");

        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();

            // DISTINCT combined with ORDER BY sorts the items, so the parent order follows
            // order_main, order_sub.
            String select_main = "select distinct main_item from 'check_table_01'" +
                    "where  mfg = ? and pre_date=? and kind=? and second_judge = ? " +
                    " order by order_main, order_sub";

            crItem = sql.rawQuery(select_main, new String[]{mfg, pre_date, kind, "N"});

            LogModel.i(TAG, "crItem:" + crItem.getCount());

            List<String> listMain = new ArrayList<>();
            if (crItem.getCount() > 0) {

                int index_main_item = crItem.getColumnIndex("main_item");
                while (crItem.moveToNext()) {

                    String main_item = crItem.getString(index_main_item);
                    listMain.add(main_item);
                }
            }

            // One child query per main item; each new cursor closes the one before it, and the
            // last one is closed in finally.
            for (int i = 0; i < listMain.size(); i++) {
                String main_item = listMain.get(i);
                String select_child = "select *  from 'check_table_01'" +
                        "where  mfg = ? and pre_date=? and kind=? and second_judge = ? " +
                        " and  main_item = ?   order by bad_coder";

                // close the previous item's cursor before opening the next one
                if (cr != null) {
                    cr.close();
                }
                cr = sql.rawQuery(select_child,
                        new String[]{mfg, pre_date, kind, "N", main_item});
                if (cr.getCount() > 0) {
                    int index_bad_coder = cr.getColumnIndex("bad_coder");
                    int index_bad_item = cr.getColumnIndex("bad_item");
                    int index_data = cr.getColumnIndex("data");
                    int index_data_unit = cr.getColumnIndex("data_unit");
                    int index_second_judge = cr.getColumnIndex("second_judge");
                    int index_duty_unit = cr.getColumnIndex("duty_unit");
                    int index_duty_grade = cr.getColumnIndex("duty_grade");
                    int index_remark = cr.getColumnIndex("remark");
                    int index_photo1 = cr.getColumnIndex("photo1");
                    int index_photo2 = cr.getColumnIndex("photo2");
                    int index_first_judge = cr.getColumnIndex("first_judge");

                    List<ProjectChildEntity> childEntityList = new ArrayList<>();
                    // The parent's first judge is taken from the last row read. For example, rows
                    // ordered by bad_coder 1 (first_judge Y) and 2 (first_judge N) give the parent
                    // N.
                    String first_judge = "";
                    while (cr.moveToNext()) {

                        first_judge = cr.getString(index_first_judge);
                        ProjectChildEntity childEntity = new ProjectChildEntity();
                        // Every child row from either table is given color flag 1.
                        childEntity.setColor_flag(1);
                        childEntity.setBad_coder(cr.getString(index_bad_coder));
                        childEntity.setBad_item(cr.getString(index_bad_item));
                        childEntity.setData(cr.getString(index_data));

                        String data_unit = cr.getString(index_data_unit);
                        // Concatenating with "" turns a null data_unit into the text "null"
                        // instead of a null value.
                        childEntity.setParam("" + data_unit);
                        LogModel.i(TAG, "data_unit:" + data_unit);
                        childEntity.setSecond_judge(cr.getString(index_second_judge));
                        childEntity.setDuty_unit(cr.getString(index_duty_unit));
                        childEntity.setDuty_grade(cr.getString(index_duty_grade));
                        childEntity.setRemark(cr.getString(index_remark));
                        childEntity.setPhoto1(cr.getString(index_photo1));
                        childEntity.setPhoto2(cr.getString(index_photo2));

                        childEntityList.add(childEntity);
                    }

                    ProjectParentEntity entity = new ProjectParentEntity();
                    entity.setMain_item(main_item);
                    entity.setFirst_judge(first_judge);
                    entity.setChildEntityList(childEntityList);
                    list.add(entity);

                }

            }

            // Added items follow the check_table_01 items in the same list, so their positions
            // start after the last main-table parent.
            String select_add = "select distinct main_item " +
                    "from 'check_table_add'where  mfg =? and pre_date =? " +
                    "and kind =? and second_judge =?  order by main_item";

            crItem1 = sql.rawQuery(select_add,
                    new String[]{mfg, pre_date, kind, "N"});

            LogModel.i(TAG, "crItem:" + crItem1.getCount());

            List<String> listMain1 = new ArrayList<>();
            if (crItem1.getCount() > 0) {

                int index_main_item = crItem1.getColumnIndex("main_item");
                while (crItem1.moveToNext()) {

                    String main_item = crItem1.getString(index_main_item);
                    listMain1.add(main_item);
                }
            }

            for (int i = 0; i < listMain1.size(); i++) {
                String main_item = listMain1.get(i);
                String select_child = "select *  from 'check_table_add'where  mfg =? and pre_date =? " +
                        "and kind =? and second_judge =? and main_item =? order by bad_coder";

                // close the previous item's cursor before opening the next one
                if (cr1 != null) {
                    cr1.close();
                }
                cr1 = sql.rawQuery(select_child,
                        new String[]{mfg, pre_date, kind, "N", main_item});
                if (cr1.getCount() > 0) {
                    int index_bad_coder = cr1.getColumnIndex("bad_coder");
                    int index_bad_item = cr1.getColumnIndex("bad_item");
                    int index_data = cr1.getColumnIndex("data");
                    int index_data_unit = cr1.getColumnIndex("data_unit");
                    int index_second_judge = cr1.getColumnIndex("second_judge");
                    int index_duty_unit = cr1.getColumnIndex("duty_unit");
                    int index_duty_grade = cr1.getColumnIndex("duty_grade");
                    int index_remark = cr1.getColumnIndex("remark");
                    int index_photo1 = cr1.getColumnIndex("photo1");
                    int index_photo2 = cr1.getColumnIndex("photo2");
                    int index_first_judge = cr1.getColumnIndex("first_judge");

                    List<ProjectChildEntity> childEntityList = new ArrayList<>();
                    String first_judge = "";
                    while (cr1.moveToNext()) {

                        first_judge = cr1.getString(index_first_judge);
                        ProjectChildEntity childEntity = new ProjectChildEntity();
                        childEntity.setColor_flag(1);
                        childEntity.setBad_coder(cr1.getString(index_bad_coder));
                        childEntity.setBad_item(cr1.getString(index_bad_item));
                        childEntity.setData(cr1.getString(index_data));

                        String data_unit = cr1.getString(index_data_unit);
                        childEntity.setParam("" + data_unit);
                        LogModel.i(TAG, "data_unit:" + data_unit);
                        childEntity.setSecond_judge(cr1.getString(index_second_judge));
                        childEntity.setDuty_unit(cr1.getString(index_duty_unit));
                        childEntity.setDuty_grade(cr1.getString(index_duty_grade));
                        childEntity.setRemark(cr1.getString(index_remark));
                        childEntity.setPhoto1(cr1.getString(index_photo1));
                        childEntity.setPhoto2(cr1.getString(index_photo2));

                        childEntityList.add(childEntity);
                    }

                    ProjectParentEntity entity1 = new ProjectParentEntity();
                    entity1.setMain_item(main_item);
                    entity1.setFirst_judge(first_judge);
                    entity1.setChildEntityList(childEntityList);

                    // The parent is added only when its child query returned rows.
                    list.add(entity1);
                }
            }
        } finally {
            // Each cursor that was opened is closed here, and the shared link is closed even when
            // a query throws.
            if (crItem1 != null) {
                crItem1.close();
            }
            if (cr1 != null) {
                cr1.close();
            }
            if (crItem != null) {
                crItem.close();
            }
            if (cr != null) {
                cr.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();
        }
        LogModel.i(TAG, "list.size():" + list.size());
        return list;
    }

    /**
     * Built on the main looper when the fragment is constructed, so worker code can post UI
     * changes through it from the start.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has gone or while it is finishing are
            // dropped, so no dialog or toast is shown for a dead screen.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 61: {
                    showProgressDialog("请等待");
                }
                break;
                case 62: {
                    hideProgressDialog();
                }
                break;
                case 90: {
                    // Message 90 carries its text in obj, either an exception string or a fixed
                    // message from the judge popup.
                    ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                }
                break;
            }
        }
    };

}
