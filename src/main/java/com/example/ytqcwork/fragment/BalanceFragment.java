/*
 * Shows a form of 24 up and 24 down readings, in v, a and s rows at eight positions from 0 to 110.
 * It loads any saved row for the current mfg, kind and pre_date into the form, and on the set
 * button it validates, stores and charts the readings. Database work runs on a private
 * HandlerThread reached through childHandler: message 1 loads through setETValue, and message 2
 * runs saveData, initChart and setResult in that order. The worker never touches views; it posts
 * field text and chart data to the main-thread handler, which also shows and hides the progress
 * dialog (61/62) and shows toasts (90). initData must run after initView, because it starts the
 * worker and the load that fills those views.
 */
package com.example.ytqcwork.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BalanceFragment extends LazyFragment {
    private static final String TAG = "YT**BalanceFragment";
    /**
     * Only the a-row fields are kept as fields, because initChart reads them directly; the v and s
     * fields exist only as locals inside upView.
     */
    private EditText up_a0, up_a30, up_a40, up_a45, up_a50, up_a60, up_a100, up_a110;
    /**
     * Holds all 24 up fields in v, a, s order, eight positions each. Index i must match
     * allValue[i] in getUpValue and setETValue, so reordering either side breaks the key pairing
     * on both save and load.
     */
    private List<EditText> upView;

    private EditText dn_a0, dn_a30, dn_a40, dn_a45, dn_a50, dn_a60, dn_a100, dn_a110;
    /**
     * Same 24-field layout as upView, paired with the dn key arrays in getDnValue and setETValue.
     */
    private List<EditText> dnView;
    private TextView tv_title;
    private Button bt_set;
    private LineChart lineChart;
    /**
     * Key of the stored record, read from the arguments in initData and used in every select,
     * delete and update.
     */
    private String mfg, pre_date, kind;
    private Bundle mBundle;
    private HandlerThread handlerThread;
    /**
     * Stays null until initThread runs, and the set button's listener depends on it being set.
     */
    private Handler childHandler;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_balance;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        EditText up_v0 = view.findViewById(R.id.up_v0);
        EditText up_v30 = view.findViewById(R.id.up_v30);
        EditText up_v40 = view.findViewById(R.id.up_v40);
        EditText up_v45 = view.findViewById(R.id.up_v45);
        EditText up_v50 = view.findViewById(R.id.up_v50);
        EditText up_v60 = view.findViewById(R.id.up_v60);
        EditText up_v100 = view.findViewById(R.id.up_v100);
        EditText up_v110 = view.findViewById(R.id.up_v110);

        up_a0 = view.findViewById(R.id.up_a0);
        up_a30 = view.findViewById(R.id.up_a30);
        up_a40 = view.findViewById(R.id.up_a40);
        up_a45 = view.findViewById(R.id.up_a45);
        up_a50 = view.findViewById(R.id.up_a50);
        up_a60 = view.findViewById(R.id.up_a60);
        up_a100 = view.findViewById(R.id.up_a100);
        up_a110 = view.findViewById(R.id.up_a110);

        EditText up_s0 = view.findViewById(R.id.up_s0);
        EditText up_s30 = view.findViewById(R.id.up_s30);
        EditText up_s40 = view.findViewById(R.id.up_s40);
        EditText up_s45 = view.findViewById(R.id.up_s45);
        EditText up_s50 = view.findViewById(R.id.up_s50);
        EditText up_s60 = view.findViewById(R.id.up_s60);
        EditText up_s100 = view.findViewById(R.id.up_s100);
        EditText up_s110 = view.findViewById(R.id.up_s110);
        // The order of this call fixes each field's index, and through it the key stored with that
        // field.
        upView = new ArrayList<>();
        Collections.addAll(upView, up_v0, up_v30, up_v40, up_v45, up_v50, up_v60, up_v100, up_v110,
                up_a0, up_a30, up_a40, up_a45, up_a50, up_a60, up_a100, up_a110,
                up_s0, up_s30, up_s40, up_s45, up_s50, up_s60, up_s100, up_s110);

        EditText dn_v0 = view.findViewById(R.id.dn_v0);
        EditText dn_v30 = view.findViewById(R.id.dn_v30);
        EditText dn_v40 = view.findViewById(R.id.dn_v40);
        EditText dn_v45 = view.findViewById(R.id.dn_v45);
        EditText dn_v50 = view.findViewById(R.id.dn_v50);
        EditText dn_v60 = view.findViewById(R.id.dn_v60);
        EditText dn_v100 = view.findViewById(R.id.dn_v100);
        EditText dn_v110 = view.findViewById(R.id.dn_v110);

        dn_a0 = view.findViewById(R.id.dn_a0);
        dn_a30 = view.findViewById(R.id.dn_a30);
        dn_a40 = view.findViewById(R.id.dn_a40);
        dn_a45 = view.findViewById(R.id.dn_a45);
        dn_a50 = view.findViewById(R.id.dn_a50);
        dn_a60 = view.findViewById(R.id.dn_a60);
        dn_a100 = view.findViewById(R.id.dn_a100);
        dn_a110 = view.findViewById(R.id.dn_a110);

        EditText dn_s0 = view.findViewById(R.id.dn_s0);
        EditText dn_s30 = view.findViewById(R.id.dn_s30);
        EditText dn_s40 = view.findViewById(R.id.dn_s40);
        EditText dn_s45 = view.findViewById(R.id.dn_s45);
        EditText dn_s50 = view.findViewById(R.id.dn_s50);
        EditText dn_s60 = view.findViewById(R.id.dn_s60);
        EditText dn_s100 = view.findViewById(R.id.dn_s100);
        EditText dn_s110 = view.findViewById(R.id.dn_s110);
        dnView = new ArrayList<>();
        Collections.addAll(dnView, dn_v0, dn_v30, dn_v40, dn_v45, dn_v50, dn_v60, dn_v100, dn_v110,
                dn_a0, dn_a30, dn_a40, dn_a45, dn_a50, dn_a60, dn_a100, dn_a110,
                dn_s0, dn_s30, dn_s40, dn_s45, dn_s50, dn_s60, dn_s100, dn_s110);
        bt_set = view.findViewById(R.id.bt_set);
        lineChart = view.findViewById(R.id.lineChart);
        // Called only after bt_set is assigned above, so the listener has a view to attach to.
        initListener();
    }

    private void initListener() {
        bt_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 2 does validate and save, then chart, then mark the check item, all on
                // the worker thread.
                childHandler.sendMessage(childHandler.obtainMessage(2));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        mBundle = getArguments();
        // Arguments are required, because without them there is no record key to load or save. The
        // method fails at once with AssertionError.
        if (mBundle == null) {
            throw new AssertionError();
        }
        String title = mBundle.getString("title");
        if (title != null && !title.isEmpty()) {
            setTitle(title);
        }
        mfg = mBundle.getString("mfg");
        pre_date = mBundle.getString("pre_date");
        kind = mBundle.getString("kind");
        initThread();
        // initThread has already queued message 1, so this queues a second load of the same record
        // behind it.
        childHandler.sendMessage(childHandler.obtainMessage(1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handlerThread != null) {
            // quit discards messages still queued, so a pending load or save is dropped if the
            // fragment is destroyed first.
            handlerThread.quit();
        }
    }

    private void initThread() {
        handlerThread = new HandlerThread("thread");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        // 61 and 62 bracket the work. Because 62 is sent in finally, the progress
                        // dialog is hidden even when loading fails.
                        handler.sendMessage(handler.obtainMessage(61));
                        try {
                            setETValue();
                        } catch (Exception e) {
                            LogModel.printLog(TAG, e);
                            handler.sendMessage(handler.obtainMessage(90, e.toString()));
                        } finally {
                            handler.sendMessage(handler.obtainMessage(62));
                        }
                        break;
                    case 2:
                        handler.sendMessage(handler.obtainMessage(61));
                        try {
                            // Order matters here. saveData checks all 48 fields and throws before
                            // any write if one is blank, so initChart and setResult run only after
                            // a successful insert. If initChart then throws on a non-numeric
                            // a-field, the row is already saved, but setResult is skipped and the
                            // exception text is toasted.
                            saveData();
                            initChart();
                            setResult(mContext, mBundle);
                            handler.sendMessage(handler.obtainMessage(90, getString(R.string.save_ok)));
                        } catch (Exception e) {
                            LogModel.printLog(TAG, e);
                            handler.sendMessage(handler.obtainMessage(90, e.toString()));
                        } finally {
                            handler.sendMessage(handler.obtainMessage(62));
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well, and that
                // method does nothing here.
                return false;
            }
        });
        childHandler.sendMessage(childHandler.obtainMessage(1));
    }

    /**
     * Main-thread side of the two-thread protocol: the worker sends 61 to show the progress
     * dialog, 62 to hide it, and 90 with a text object for a long toast.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The worker posts from another thread, so messages can arrive after the host activity
            // is gone. They are dropped then rather than touching dialogs or toasts.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 90:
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
    };

    private void initChart() {
        // Builds one series per direction from the eight a-fields, at x positions 1 to 8. A blank
        // field plots as 0. Non-blank text that is not a number makes Float.parseFloat throw,
        // which aborts the chart before anything is posted.
        List<Entry> listOne = new ArrayList<>();

        float temp_up_a0;
        if (TextUtils.isEmpty(up_a0.getText().toString())) {
            temp_up_a0 = (float) 0.0;
        } else {
            temp_up_a0 = Float.parseFloat(up_a0.getText().toString());
        }
        listOne.add(new Entry(1, temp_up_a0));

        float temp_up_a30;
        if (TextUtils.isEmpty(up_a30.getText().toString())) {
            temp_up_a30 = (float) 0.0;
        } else {
            temp_up_a30 = Float.parseFloat(up_a30.getText().toString());
        }
        listOne.add(new Entry(2, temp_up_a30));

        float temp_up_a40;
        if (TextUtils.isEmpty(up_a40.getText().toString())) {
            temp_up_a40 = (float) 0.0;
        } else {
            temp_up_a40 = Float.parseFloat(up_a40.getText().toString());
        }
        listOne.add(new Entry(3, temp_up_a40));

        float temp_up_a45;
        if (TextUtils.isEmpty(up_a45.getText().toString())) {
            temp_up_a45 = (float) 0.0;
        } else {
            temp_up_a45 = Float.parseFloat(up_a45.getText().toString());
        }
        listOne.add(new Entry(4, temp_up_a45));

        float temp_up_a50;
        if (TextUtils.isEmpty(up_a50.getText().toString())) {
            temp_up_a50 = (float) 0.0;
        } else {
            temp_up_a50 = Float.parseFloat(up_a50.getText().toString());
        }
        listOne.add(new Entry(5, temp_up_a50));

        float temp_up_a60;
        if (TextUtils.isEmpty(up_a60.getText().toString())) {
            temp_up_a60 = (float) 0.0;
        } else {
            temp_up_a60 = Float.parseFloat(up_a60.getText().toString());
        }
        listOne.add(new Entry(6, temp_up_a60));

        float temp_up_a100;
        if (TextUtils.isEmpty(up_a100.getText().toString())) {
            temp_up_a100 = (float) 0.0;
        } else {
            temp_up_a100 = Float.parseFloat(up_a100.getText().toString());
        }
        listOne.add(new Entry(7, temp_up_a100));

        float temp_up_a110;
        if (TextUtils.isEmpty(up_a110.getText().toString())) {
            temp_up_a110 = (float) 0.0;
        } else {
            temp_up_a110 = Float.parseFloat(up_a110.getText().toString());
        }
        listOne.add(new Entry(8, temp_up_a110));


        List<Entry> listTwo = new ArrayList<>();

        float temp_dn_a0;
        if (TextUtils.isEmpty(dn_a0.getText().toString())) {
            temp_dn_a0 = (float) 0.0;
        } else {
            temp_dn_a0 = Float.parseFloat(dn_a0.getText().toString());
        }
        listTwo.add(new Entry(1, temp_dn_a0));

        float temp_dn_a30;
        if (TextUtils.isEmpty(dn_a30.getText().toString())) {
            temp_dn_a30 = (float) 0.0;
        } else {
            temp_dn_a30 = Float.parseFloat(dn_a30.getText().toString());
        }
        listTwo.add(new Entry(2, temp_dn_a30));

        float temp_dn_a40;
        if (TextUtils.isEmpty(dn_a40.getText().toString())) {
            temp_dn_a40 = (float) 0.0;
        } else {
            temp_dn_a40 = Float.parseFloat(dn_a40.getText().toString());
        }
        listTwo.add(new Entry(3, temp_dn_a40));

        float temp_dn_a45;
        if (TextUtils.isEmpty(dn_a45.getText().toString())) {
            temp_dn_a45 = (float) 0.0;
        } else {
            temp_dn_a45 = Float.parseFloat(dn_a45.getText().toString());
        }
        listTwo.add(new Entry(4, temp_dn_a45));

        float temp_dn_a50;
        if (TextUtils.isEmpty(dn_a50.getText().toString())) {
            temp_dn_a50 = (float) 0.0;
        } else {
            temp_dn_a50 = Float.parseFloat(dn_a50.getText().toString());
        }
        listTwo.add(new Entry(5, temp_dn_a50));

        float temp_dn_a60;
        if (TextUtils.isEmpty(dn_a60.getText().toString())) {
            temp_dn_a60 = (float) 0.0;
        } else {
            temp_dn_a60 = Float.parseFloat(dn_a60.getText().toString());
        }
        listTwo.add(new Entry(6, temp_dn_a60));

        float temp_dn_a100;
        if (TextUtils.isEmpty(dn_a100.getText().toString())) {
            temp_dn_a100 = (float) 0.0;
        } else {
            temp_dn_a100 = Float.parseFloat(dn_a100.getText().toString());
        }
        listTwo.add(new Entry(7, temp_dn_a100));

        float temp_dn_a110;
        if (TextUtils.isEmpty(dn_a110.getText().toString())) {
            temp_dn_a110 = (float) 0.0;
        } else {
            temp_dn_a110 = Float.parseFloat(dn_a110.getText().toString());
        }
        listTwo.add(new Entry(8, temp_dn_a110));

        // The two label strings name the up and down series in the chart legend.
        LineDataSet one = new LineDataSet(listOne, "上行");
        LineDataSet two = new LineDataSet(listTwo, "下行");

        one.setCircleColor(Color.parseColor("#67BCFF"));
        one.setColor(Color.parseColor("#67BCFF"));
        one.setDrawCircleHole(false);

        two.setHighlightEnabled(true);
        two.setCircleColor(Color.parseColor("#67BCFF"));
        two.setColor(Color.parseColor("#F44336"));
        two.setDrawCircles(true);
        two.setDrawValues(true);

        XAxis xAxis = lineChart.getXAxis();//获取X轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setGranularity(1);//横坐标间隔1
        // The axis runs from 0 to 9, so the points at 1 and 8 sit one step in from the chart
        // edges.
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(9);

        //自定义格式
        final String[] xLabels = {"", "0%", "30%", "40%", "45%", "50%", "60%", "100%", "110%", ""};
        // xLabels has ten entries, so every whole value from 0 to 9 has a label, with blanks at 0
        // and 9. The cast truncates the value: for example x = 3.0 gives index 3, the 40% label,
        // matching the a40 point.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return xLabels[(int) value];
            }
        });
        final LineData lineData = new LineData();
        lineData.addDataSet(one);
        lineData.addDataSet(two);
        // initChart runs on the worker thread; the chart view is set and redrawn on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                lineChart.setData(lineData);
                lineChart.invalidate();
            }
        });
    }

    /**
     * Builds the string stored in bc_up as key:value pairs, each followed by a comma, for example
     * up_v_0:220,up_v_30:221, and so on, ending in a trailing comma. It throws on the first field
     * whose trimmed text is empty, naming that field's key, so nothing is saved. The check uses
     * trimmed text, but the untrimmed text is what gets stored. view may have at most 24 entries,
     * the length of allValue.
     */
    private String getUpValue(List<EditText> view) throws Exception {
        StringBuilder upValue = new StringBuilder();
        String[] allValue = {"up_v_0", "up_v_30", "up_v_40", "up_v_45", "up_v_50", "up_v_60", "up_v_100", "up_v_110",
                "up_a_0", "up_a_30", "up_a_40", "up_a_45", "up_a_50", "up_a_60", "up_a_100", "up_a_110",
                "up_s_0", "up_s_30", "up_s_40", "up_s_45", "up_s_50", "up_s_60", "up_s_100", "up_s_110"};
        for (int i = 0; i < view.size(); i++) {
            String temp = view.get(i).getText().toString().trim();
            if (temp.length() == 0) {
                throw new Exception(allValue[i] + "未填写");
            } else {
                upValue.append(allValue[i]).append(":").append(view.get(i).getText().toString()).append(",");
            }
        }
        return upValue.toString();
    }

    /**
     * Same format and checks as getUpValue, using the dn keys and dnView.
     */
    private String getDnValue(List<EditText> view) throws Exception {
        StringBuilder dnValue = new StringBuilder();
        String[] allValue = {"dn_v_0", "dn_v_30", "dn_v_40", "dn_v_45", "dn_v_50", "dn_v_60", "dn_v_100", "dn_v_110",
                "dn_a_0", "dn_a_30", "dn_a_40", "dn_a_45", "dn_a_50", "dn_a_60", "dn_a_100", "dn_a_110",
                "dn_s_0", "dn_s_30", "dn_s_40", "dn_s_45", "dn_s_50", "dn_s_60", "dn_s_100", "dn_s_110"};
        for (int i = 0; i < view.size(); i++) {
            String temp = view.get(i).getText().toString().trim();
            if (temp.length() == 0) {
                throw new Exception(allValue[i] + "未填写");
            } else {
                dnValue.append(allValue[i]).append(":").append(view.get(i).getText().toString()).append(",");
            }
        }
        return dnValue.toString();
    }

    /**
     * Replaces the record for mfg, kind and pre_date. It deletes any matching row and inserts a
     * new one with upload_flag 0 and the current check time, so repeated saves from here leave one
     * row for that key. Both value strings are built first, so a blank field throws before the
     * database is opened. The link is not closed here; in message 2, setResult's finally closes
     * it.
     */
    private void saveData() throws Exception {
        String up, dn;
        up = getUpValue(upView);
        dn = getDnValue(dnView);
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String del = "delete from 'pingheng_electricity' where mfg=?" + "and kind=? and pre_date=?";
            sql.execSQL(del, new String[]{mfg, kind, pre_date});

            ContentValues cv = new ContentValues();
            cv.put("mfg", mfg);
            cv.put("kind", kind);
            cv.put("pre_date", pre_date);
            cv.put("bc_up", up);
            cv.put("bc_dn", dn);
            cv.put("upload_flag", "0");
            cv.put("check_time", FormatModel.dateFormat(0));
            // insertOrThrow raises SQLException on failure instead of returning -1, so the catch
            // below sees the error.
            sql.insertOrThrow("pingheng_electricity", null, cv);
        } catch (SQLException e) {
            LogModel.printLog(TAG, e);
            // A failed delete or insert must not be reported as saved.
            throw e;
        }
    }

    /**
     * Marks the check item named by the title argument as checked, in up_check_item for the same
     * mfg, pre_date and kind. The score is fixed at 0. The finally closes the database link
     * whether or not the update succeeds.
     */
    private void setResult(Context context, Bundle bundle) {
        String check_item = bundle.getString("title");
        int score = 0;
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            String up = "update up_check_item " +
                    " set score=? ," +
                    "is_check=? " +
                    "where  mfg =? and pre_date=? and kind =? and check_item=?";
            sql.execSQL(up, new Object[]{score, "Y", mfg, pre_date, kind, check_item});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * Reads bc_up and bc_dn from the first matching row and writes each stored value back into its
     * field. If no row matches, both stay null and the fields keep their current text. The cursor
     * and link are closed before parsing starts, since parsing needs no database.
     */
    private void setETValue() throws Exception {
        Cursor cursor = null;
        String bc_up = null, bc_dn = null;
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String sel = "select * from 'pingheng_electricity' where mfg=?" + "and kind=? and pre_date=?";
            cursor = sql.rawQuery(sel, new String[]{mfg, kind, pre_date});
            // moveToFirst returns false on an empty result, which leaves both strings null.
            if (cursor.moveToFirst()) {
                bc_up = cursor.getString(cursor.getColumnIndex("bc_up"));
                bc_dn = cursor.getString(cursor.getColumnIndex("bc_dn"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(mContext).closeLink();
        }
        if (bc_up != null) {
            String[] allValue = {"up_v_0", "up_v_30", "up_v_40", "up_v_45", "up_v_50", "up_v_60", "up_v_100", "up_v_110",
                    "up_a_0", "up_a_30", "up_a_40", "up_a_45", "up_a_50", "up_a_60", "up_a_100", "up_a_110",
                    "up_s_0", "up_s_30", "up_s_40", "up_s_45", "up_s_50", "up_s_60", "up_s_100", "up_s_110"};
            // split drops the trailing empty piece after the last comma, so a string written by
            // getUpValue yields 24 pieces. For example, up_v_0:220,up_v_30:221, splits into
            // up_v_0:220 and up_v_30:221, and the replace leaves 220 and 221. A piece whose key
            // does not match keeps its whole text. More than 24 pieces would index past allValue,
            // and message 1's catch would turn that exception into a toast.
            String[] et_value = bc_up.split(",");
            for (int i = 0; i < et_value.length; i++) {
                String temp = et_value[i].replace(allValue[i] + ":", "").trim();
                setTextOnMain(upView.get(i), temp);
            }
        }
        if (bc_dn != null) {
            String[] allValue = {"dn_v_0", "dn_v_30", "dn_v_40", "dn_v_45", "dn_v_50", "dn_v_60", "dn_v_100", "dn_v_110",
                    "dn_a_0", "dn_a_30", "dn_a_40", "dn_a_45", "dn_a_50", "dn_a_60", "dn_a_100", "dn_a_110",
                    "dn_s_0", "dn_s_30", "dn_s_40", "dn_s_45", "dn_s_50", "dn_s_60", "dn_s_100", "dn_s_110"};
            // Same parsing as the up block, reading bc_dn into dnView.
            String[] et_value = bc_dn.split(",");
            for (int i = 0; i < et_value.length; i++) {
                String temp = et_value[i].replace(allValue[i] + ":", "").trim();
                setTextOnMain(dnView.get(i), temp);
            }
        }
    }

    // setETValue runs on the worker thread; views are touched on the main thread only.
    private void setTextOnMain(final EditText field, final String text) {
        // Posts one runnable per field, so the field updates run on the main thread in the order
        // setETValue posts them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                field.setText(text);
            }
        });
    }
}
