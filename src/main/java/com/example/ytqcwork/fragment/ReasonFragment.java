/*
 * Shows three fixed reason labels as checkboxes and stores the user's choice for one inspection,
 * keyed by the mfg, pre_date and kind arguments. initData reads the stored row from
 * unqualified_reason and pre-checks each label found in its text. Confirm joins the checked labels
 * with commas and writes them back. It then marks the up_check_item row whose check_item equals
 * the title argument as checked. All database work runs on the UI thread; each helper opens the
 * UpDbHelper link and closes it in a finally block. Results and errors reach the user as toasts
 * through the main-looper handler's message 90.
 */
package com.example.ytqcwork.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.CheckBoxAdapter;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.CheckedEntity;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;

import java.util.ArrayList;
import java.util.List;

public class ReasonFragment extends LazyFragment implements View.OnClickListener{
    private static final String TAG = "YT**ReasonFragment";

    /**
     * Key fields taken from the arguments; every query and write on unqualified_reason filters on
     * all three.
     */
    private String mfg, pre_date, kind;
    private ListView lv_show;
    /**
     * Holds the comma-joined labels that saveData writes; onClick overwrites it before each save,
     * so the value set in initData is only a starting value.
     */
    private String reason;
    private CheckBoxAdapter adapter;

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages that arrive after the activity is gone or finishing, so no toast is
            // shown against a dead context.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 90:
                    // Message 90 is posted with the text as its object, either the save-ok string
                    // or an exception's text.
                    ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_reason;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        Button bt_confirm = view.findViewById(R.id.bt_confirm);
        Button bt_cancel = view.findViewById(R.id.bt_cancel);
        bt_confirm.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);

        lv_show = view.findViewById(R.id.lv_show);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    /**
     * Used both as the screen title and as the check_item value that setResult matches.
     */
    private String title;

    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getArguments();
        if (bundle == null) {
            // The fragment cannot work without its arguments, so a missing bundle fails at once.
            throw new AssertionError();
        }
        title = bundle.getString("title");
        if (title != null) {
            setTitle(title);
        }
        mfg = bundle.getString("mfg");
        pre_date = bundle.getString("pre_date");
        kind = bundle.getString("kind");

        reason = "工事原因";
        // getList runs its query synchronously here, before the adapter is built.
        List<CheckedEntity> list = getList();
        adapter = new CheckBoxAdapter(mContext, list);
        lv_show.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                try {
                    List<String> checkBoxIDList = adapter.getCheckBoxIDList();
                    // With no box checked, both writes are skipped and the stored row stays as it
                    // was; the save-ok toast below is still posted.
                    if (checkBoxIDList.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String checkBoxId : checkBoxIDList) {
                            sb.append(checkBoxId).append(",");
                        }
                        String s = sb.toString();
                        // Cuts the trailing comma, e.g. two checked labels A and B give "A,B," and
                        // then "A,B".
                        reason = s.substring(0, s.length() - 1);
                        LogModel.i(TAG, "reason："+reason);
                        // saveData runs before setResult; if it throws, setResult is skipped and
                        // the exception text is toasted instead of save-ok.
                        saveData();
                        setResult();

                    }
                    handler.sendMessage(handler.obtainMessage(90, getString(R.string.save_ok)));
                } catch (Exception e) {
                    // Any exception from either write becomes a toast rather than a crash.
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
                break;
            case R.id.bt_cancel:
                break;
            default:
                break;
        }
    }

    /**
     * Reads only the first matching row; an empty cursor leaves the text null, so all three boxes
     * start unchecked. A label is checked when it occurs anywhere in the stored text. The cursor
     * and link are closed in finally, even when the query throws.
     */
    public List<CheckedEntity> getList() {

        Cursor cursor = null;
        String unqualified_reason = null;

        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String sel = "select * from'unqualified_reason'where  mfg =? and pre_date=? and kind =?";
            cursor = sql.rawQuery(sel, new String[]{mfg, pre_date, kind});

            int index_reason = cursor.getColumnIndex("unqualified_reason");

            if (cursor.moveToNext()) {
                unqualified_reason = cursor.getString(index_reason);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(mContext).closeLink();
        }

        LogModel.i(TAG, "unqualified_reason:" + unqualified_reason);
        List<CheckedEntity> entityList = new ArrayList<>();
        if (unqualified_reason == null || unqualified_reason.isEmpty()) {
            entityList.add(new CheckedEntity("工事原因",false));
            entityList.add(new CheckedEntity("工厂原因",false));
            entityList.add(new CheckedEntity("业主原因",false));
        }else {
            entityList.add(new CheckedEntity("工事原因",unqualified_reason.contains("工事原因")));
            entityList.add(new CheckedEntity("工厂原因",unqualified_reason.contains("工厂原因")));
            entityList.add(new CheckedEntity("业主原因",unqualified_reason.contains("业主原因")));
        }
        return entityList;

    }

    /**
     * Sets a fixed score of 0 and is_check "Y" on the row for this mfg, pre_date, kind and title.
     */
    private void setResult() {
        int score = 0;
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String up = "update up_check_item  set score=? ,is_check=? where  mfg =? and pre_date=? and kind =? and check_item=?";
            sql.execSQL(up, new Object[]{score, "Y", mfg,pre_date,kind, title});

        } finally {
            UpDbHelper.getDBHelper(mContext).closeLink();
        }
    }

    /**
     * Deletes every row for the key and then inserts one, so the key ends up with a single current
     * row. upload_flag "0" is written fresh on each save together with a new check_time.
     */
    private void saveData() {

        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String del = "delete from'unqualified_reason'where  mfg =? and pre_date=? and kind =?";
            sql.execSQL(del, new String[]{mfg, pre_date, kind});

            ContentValues cv = new ContentValues();
            cv.put("mfg",mfg);
            cv.put("pre_date",pre_date);
            cv.put("kind",kind);
            LogModel.i(TAG,"reason:"+reason);
            cv.put("unqualified_reason",reason);
            cv.put("upload_flag","0");
            cv.put("check_time", FormatModel.dateFormat(0));

            sql.insert("unqualified_reason",null,cv);

        } finally {
            UpDbHelper.getDBHelper(mContext).closeLink();
        }
    }

}
