/*
 * Shows the distinct machine types from the download database as a single-choice grid and, on
 * confirm, records the chosen type and opens the detail screen. initData reads the incoming bundle
 * and starts a background HandlerThread. Message 1 on that thread loads the types and passes the
 * adapter to the UI thread. Message 3 writes the type into the bundle, clears and saves data,
 * refreshes item files over the network, then opens DetailActivity and finishes. The main-thread
 * handler shows or hides a progress dialog and toasts errors, while selectPosition is shared by
 * the item click and the adapter to keep one radio button checked.
 */
package com.example.ytqcwork.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.data.CatalogData;
import com.example.ytqcwork.data.CheckPlanData;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.https.DownApi;
import com.example.ytqcwork.https.DownItem;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;

import java.util.ArrayList;
import java.util.List;

public class ChooseTypeWindow extends LocaleActivity implements View.OnClickListener {

    private static final String TAG = "YT**AddRemedyActivity";
    private Button bt_cancel, bt_confirm;
    private GridView lv_show;
    private RadioButtonAdapter adapter;
    /**
     * Replaced by getData on the worker thread and read by the item click on the UI thread; each
     * tap indexes into whatever instance was loaded last.
     */
    private List<String> list = new ArrayList<>();
    private HandlerThread handlerThread;
    private Handler childHandler;
    private String flag;
    private String mfg, kind, pre_date, type;
    private Bundle bundle;

    // 主线程消息处理：进度框与提示
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive once the window is finishing are dropped, so worker results
            // posted after finish() never touch a closing screen.
            if (isFinishing()) return;
            switch (msg.what) {
                case 61:
                    showProgressDialog("请稍后");
                    break;
                case 62:
                    hideProgressDialog();
                    break;
                case 90:
                    // Message 90 carries the exception's toString as its payload, sent from the
                    // worker thread's catch blocks.
                    ToastModel.showLong(ChooseTypeWindow.this, LogModel.getMsg(msg)).show();
                    break;
            }
        }
    };


    @Override
    protected int getContentViewId() {
        return R.layout.activity_choose_type_window;
    }

    @Override
    protected void initView() {
        setWindow(0.75f);
        super.initView();
        lv_show = (GridView) findViewById(R.id.lv_show);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText("机型选择");
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        bt_cancel.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
        lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // selectPosition is set before notifyDataSetChanged so the rebind checks only the
                // tapped row; type then overrides the value that came in the bundle.
                selectPosition = position;
                adapter.notifyDataSetChanged();
                type = list.get(position);
                LogModel.i(TAG, "type:" + type);
            }
        });
    }


    @Override
    protected void initData() {
        super.initData();
        bundle = getIntent().getBundleExtra("bundle");
        // A bundle is required; starting this screen without the "bundle" extra throws and ends it
        // here.
        if (bundle == null) throw new AssertionError();
        flag = bundle.getString("flag");
        mfg = bundle.getString("mfg");
        kind = bundle.getString("kind");
        pre_date = bundle.getString("pre_date");
        // Starting from the passed machine_type means confirming without tapping keeps that value,
        // which may be null.
        type=bundle.getString("machine_type");
        LogModel.i(TAG, "flag:" + flag);
        initThread();
        // initThread must come first because it creates childHandler.
        childHandler.sendMessage(childHandler.obtainMessage(1));
    }


    private void initThread() {
        // 新建一个线程
        handlerThread = new HandlerThread("part");
        // 开启线程
        handlerThread.start();
        // 在线程中定义一个消息处理器
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (isFinishing()) return false;
                switch (msg.what) {
                    case 1:
                        try {
                            getData();
                            // The adapter is built off the UI thread, but setAdapter is posted to
                            // the main looper because views may only be changed there.
                            adapter = new RadioButtonAdapter(ChooseTypeWindow.this, list);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    lv_show.setAdapter(adapter);
                                }
                            });
                        } catch (Exception e) {
                            LogModel.printLog(TAG, e);
                            // On failure the grid never gets an adapter and stays empty; only the
                            // toast reports the error.
                            handler.sendMessage(handler.obtainMessage(90, e.toString()));
                        }
                        break;
                    case 3:
                        try {
                            handler.sendMessage(handler.obtainMessage(61));
                            // The type goes into the bundle before the other calls so deleteItem,
                            // saveType, getMfgItem and DetailActivity all see the chosen type.
                            bundle.putString("machine_type", type);
                            CatalogData.deleteItem(ChooseTypeWindow.this, bundle);
                            CheckPlanData.saveType(ChooseTypeWindow.this, bundle);
                            getMfgItem(bundle);
                            Intent intent = new Intent(ChooseTypeWindow.this, DetailActivity.class);
                            intent.putExtra("bundle", bundle);
                            startActivity(intent);
                            // Any exception above skips startActivity and finish, leaving this
                            // screen open; the finally block still sends the hide-dialog message.
                            finish();
                        } catch (Exception e) {
                            LogModel.printLog(TAG, e);
                            handler.sendMessage(handler.obtainMessage(90, e.toString()));
                        } finally {
                            handler.sendMessage(handler.obtainMessage(62));
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handlerThread != null) {
            // Quitting stops the worker looper, so messages still queued for it are discarded.
            handlerThread.quit();
        }
    }

    private void getData() {
        Cursor cursor = null;
        // A new list per load keeps repeated loads from adding duplicates; the adapter built next
        // wraps this instance.
        list = new ArrayList<>();
        try {
            SQLiteDatabase sql = DnDbHelper.getDBHelper(ChooseTypeWindow.this).openLink();
            String sel = "select distinct machine_type from qc_type order by machine_type";
            cursor = sql.rawQuery(sel, new String[]{});
            // With no rows the list stays empty and the grid shows nothing.
            if (cursor.getCount() > 0) {
                int index_type = cursor.getColumnIndex("machine_type");
                while (cursor.moveToNext()) {
                    String machine_type = cursor.getString(index_type);
                    LogModel.i(TAG, "type:" + machine_type);
                    list.add(machine_type);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The link is closed in finally so it is released even when the query throws.
            DnDbHelper.getDBHelper(ChooseTypeWindow.this).closeLink();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                finish();
                break;
            case R.id.bt_confirm:
                // Confirm work runs on the worker thread because it does database and network
                // calls.
                childHandler.sendMessage(childHandler.obtainMessage(3));
                break;
        }
    }


    /**
     * The single bundle is wrapped in a one-element list for the DownItem calls; old files are
     * deleted before new ones are fetched with a fresh token, so a failed fetch leaves them
     * removed.
     */
    private void getMfgItem(Bundle bundle) throws Exception {
        List<Bundle> list = new ArrayList<>();
        list.add(bundle);
            /*删除旧文件*/
        DownItem.deleteItem(mContext, list);
            /*获得新文件*/
        String token = DownApi.getToken(mContext);
        DownItem.getItem(mContext, token, list);
    }

    /**
     * Deletes the check_table rows in the upload database that match the bundle's mfg, pre_date
     * and kind, passing the values as bound arguments; the link is closed even if execSQL throws.
     */
    private static void deleteTab(Context context, Bundle bundle) {
        String mfg = bundle.getString("mfg");
        String prdate = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        try {
            SQLiteDatabase sqlUp = UpDbHelper.getDBHelper(context).openLink();
            String sql_up = "delete " + " from 'check_table'" +
                    "where mfg=? " + " and pre_date=? and kind=? ";
            sqlUp.execSQL(sql_up, new String[]{mfg, prdate, kind});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports RESULT_OK to the caller before finishing, and the key is still passed
            // on to super.
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * One row per type string, each with a radio button whose checked state comes from the outer
     * selectPosition.
     */
    public class RadioButtonAdapter extends BaseAdapter {
        private static final String TAG = "YT**CheckBoxAdapter";
        private Context mContext;
        private List<String> entityList;
        private List<String> checkBoxIDList;


        public List<String> getCheckBoxIDList() {
            return checkBoxIDList;
        }

        public void setCheckBoxIDList(List<String> checkBoxIDList) {
            this.checkBoxIDList = checkBoxIDList;
        }

        RadioButtonAdapter(Context mContext, List<String> entityList) {
            this.entityList = entityList;
            this.mContext = mContext;
            checkBoxIDList = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return entityList.size();
        }

        @Override
        public Object getItem(int position) {
            return entityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RadioButtonAdapter.ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, then cached in a ViewHolder tag so recycled rows
                // skip the findViewById lookups.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_radiobutton, null);
                holder = new RadioButtonAdapter.ViewHolder();
                holder.rb = (RadioButton) convertView.findViewById(R.id.rb);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = entityList.get(position);
            holder.tv_name.setText(name);
            // The checked state is reset on every bind because a recycled row keeps whatever state
            // it last showed.
            if (selectPosition == position) {
                holder.rb.setChecked(true);
            } else {
                holder.rb.setChecked(false);
            }
            return convertView;
        }

        public class ViewHolder {
            RadioButton rb;
            TextView tv_name;
        }
    }

    /**
     * -1 means no row starts checked, even when a machine_type came in the bundle.
     */
    private int selectPosition = -1;

}
