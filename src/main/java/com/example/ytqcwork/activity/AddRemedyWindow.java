/*
 * Edits one remedy item, the spe_main_add row keyed by the mfg, kind, pre_date and flag values in
 * the incoming bundle. initData loads the item on a worker thread and posts refreshView to fill
 * the fields. From then on each edit is written back at once: when a text field loses focus, when
 * a unit or state popup closes, or when a photo returns. Save and back only return RESULT_OK,
 * while delete removes the row first. The bundle is shared state: photo clicks add photo_mark and
 * photo_position to it, and the camera result adds save_path.
 */
package com.example.ytqcwork.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.CheckBoxAdapter;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.data.RemedyAddData;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.CheckedEntity;
import com.example.ytqcwork.entity.RemedyProjectEntity;
import com.example.ytqcwork.models.BitmapModel;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.PhotoModel;
import com.example.ytqcwork.models.PopupWindowModel;
import com.example.ytqcwork.models.ToastModel;

import java.io.File;
import java.util.List;

/*
 新增子项
 */
public class AddRemedyWindow extends LocaleActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "YT**AddRemedyWindow";
    private Bundle bundle;
    /**
     * Row keys copied from the bundle in initData; every update and the delete match on all four.
     */
    private String flag, mfg, kind, pre_date;
    private EditText tv_item, tv_code, tv_content;
    private Button duty_unit, duty_grade, sp_state, bt_photo1, bt_photo2;
    /**
     * Where the camera writes its capture. It is kept across recreation through the instance
     * state, so a photo taken while the activity was rebuilt can still be stored.
     */
    private File saveFile;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_remedy_window;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The photo file and its position come back before initData hands the bundle to its loader
        // thread.
        saveFile = restorePhotoFile(savedInstanceState, getIntent().getBundleExtra("bundle"), "photo_position");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        keepPhotoFile(outState, saveFile, bundle, "photo_position");
    }

    @Override
    protected void initView() {
        setWindow(0.9f);
        super.initView();
        tv_item = findViewById(R.id.tv_item);
        tv_code = findViewById(R.id.tv_code);
        // The raw input type only asks for a numeric keyboard and leaves the rest of the field's
        // state unchanged.
        tv_code.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        tv_content = findViewById(R.id.tv_content);
        duty_unit = findViewById(R.id.duty_unit);
        duty_grade = findViewById(R.id.duty_grade);
        sp_state = findViewById(R.id.sp_state);
        bt_photo1 = findViewById(R.id.bt_photo1);
        bt_photo2 = findViewById(R.id.bt_photo2);
        TextView tv_bad_code = findViewById(R.id.tv_bad_code);
        // Code and content are saved when they lose focus, not on each keystroke.
        tv_code.setOnFocusChangeListener(this);
        tv_content.setOnFocusChangeListener(this);
        duty_unit.setOnClickListener(this);
        duty_grade.setOnClickListener(this);
        sp_state.setOnClickListener(this);
        bt_photo1.setOnClickListener(this);
        bt_photo2.setOnClickListener(this);
        Button bt_save = findViewById(R.id.bt_save);
        Button bt_delete = findViewById(R.id.bt_delete);
        bt_save.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        bundle = getIntent().getBundleExtra("bundle");
        if (bundle == null) {
            // Every query needs the keys from the bundle, so a missing extra stops the screen at
            // once.
            throw new AssertionError();
        }
        flag = bundle.getString("flag");
        mfg = bundle.getString("mfg");
        kind = bundle.getString("kind");
        pre_date = bundle.getString("pre_date");
        LogModel.i(TAG, "flag:" + flag);
        //多线程，刷新视图
        new Thread() {
            public void run() {
                try {
                    RemedyProjectEntity entity = RemedyAddData.getEntity(AddRemedyWindow.this, bundle);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(entity);
                        }
                    });
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
            }
        }.start();
    }

    @SuppressLint("SetTextI18n")
    private void refreshView(RemedyProjectEntity entity) {
        // Runs on the main thread. Empty or null values blank their field so that no text from the
        // layout is left behind.
        String code = entity.getCode();
        //对策代码
        if (TextUtils.isEmpty(code)) {
            tv_code.setText("");
        } else {
            tv_code.setText(code);
        }
        String content = entity.getContent();
        //对策描述
        if (TextUtils.isEmpty(content)) {
            tv_content.setText("");
        } else {
            tv_content.setText(content);
        }
        String unit = entity.getUnit();
        //责任单位
        if (TextUtils.isEmpty(unit)) {
            duty_unit.setText("");
        } else {
            duty_unit.setText(unit);
        }
        //责任等级
        String grade = entity.getGrade();
        if (TextUtils.isEmpty(grade)) {
            duty_grade.setText("");
        } else {
            duty_grade.setText(grade);
        }
        //检查状态
        String state = entity.getState();
        // With no stored state the button shows "Y" and the duty buttons keep their layout
        // visibility. "N" shows them and any other state hides them, the same rule the state
        // popup's dismiss handler applies.
        if (TextUtils.isEmpty(state)) {
            sp_state.setText("Y");
        } else {
            sp_state.setText(state);
            if ("N".equals(state)) {
                duty_unit.setVisibility(View.VISIBLE);
                duty_grade.setVisibility(View.VISIBLE);
            } else {
                duty_unit.setVisibility(View.INVISIBLE);
                duty_grade.setVisibility(View.INVISIBLE);
            }
        }
        // An empty photo path keeps the numbered label; any stored path marks that photo as taken.
        if (TextUtils.isEmpty(entity.getPhoto1())) {
            bt_photo1.setText("拍照1");
        } else {
            bt_photo1.setText("完成拍照");
        }
        if (TextUtils.isEmpty(entity.getPhoto2())) {
            bt_photo2.setText("拍照2");
        } else {
            bt_photo2.setText("完成拍照");
        }
    }

    private void takePhoto(Context context) {
        try {
            // saveFile is kept in a field so onActivityResult can compress it and record its path.
            // The authority must match the FileProvider declared in the manifest.
            saveFile = PhotoModel.getPhotoFile(bundle);
            // The read-grant flag and EXTRA_OUTPUT send the capture to saveFile's content URI, and
            // the result comes back as request 0x01.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri photoUri = FileProvider.getUriForFile(context, YTConstants.FILE_PROVIDER_PATH, saveFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 0x01);
        } catch (Exception e) {
            // A failure is only logged, so the button label and the row stay unchanged.
            LogModel.printLog(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x01 && resultCode == RESULT_OK) {
            LogModel.i(TAG, "0x01");
            try {
                // A compression failure is logged, and the file path is still stored.
                BitmapModel.compressBitmap(saveFile.getPath());
            } catch (Exception e) {
                LogModel.printLog(TAG, e);
            }
            // The full path goes to the bundle and the database, as the upload queues the file by it.
            bundle.putString("save_path", saveFile.getPath());
            // photo_position was set by the button that started the camera. It picks which label
            // changes here and which column upPhoto writes.
            String photo_position = bundle.getString("photo_position");
            if ("01".equals(photo_position)) {
                bt_photo1.setText(getString(R.string.photo_completed));
            } else if ("02".equals(photo_position)) {
                bt_photo2.setText(getString(R.string.photo_completed));
            }
            upPhoto(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //设置PopupWindow弹窗
    private void setPopup(Button button) {
        View myView = LayoutInflater.from(this).inflate(R.layout.layout_popup_utils, null);
        ListView lv_popup = myView.findViewById(R.id.lv_popup);
        // The choices come from PopupWindowModel using the shared bundle, and the adapter tracks
        // which boxes are checked.
        List<CheckedEntity> list = PopupWindowModel.getList(bundle);
        CheckBoxAdapter boxAdapter = new CheckBoxAdapter(this, list);
        lv_popup.setAdapter(boxAdapter);
        // Width is fixed at 800 pixels, and the height follows the list.
        PopupWindow mPopWindow = new PopupWindow(myView,
                800,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, touch and outside-touch plus a background drawable let a tap outside close the
        // popup, which fires the dismiss listener below.
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x3F51B5));
        //将mPopWindow显示在一个锚点控件的下方
        mPopWindow.showAsDropDown(button);
        //监听窗口消失
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Joins the first two characters of each checked id with commas. For example, ids
                // "01 X" and "03 Y" give "01,03". With nothing checked, the button text and the
                // row are left as they were.
                List<String> checkBoxIDList = boxAdapter.getCheckBoxIDList();
                StringBuilder sb = new StringBuilder();
                for (String checkedId : checkBoxIDList) {
                    LogModel.i(TAG, checkedId);
                    sb.append(checkedId, 0, 2).append(",");
                }
                if (!checkBoxIDList.isEmpty()) {
                    String s = sb.toString();
                    // Drops the trailing comma from the joined string.
                    String value = s.substring(0, s.length() - 1);
                    button.setText(value);
                    LogModel.i(TAG, "value:" + value);
                    upItem();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clearing focus fires onFocusChange with hasFocus false for the field being edited, so
        // upItem stores its text before the clicked action runs.
        tv_content.clearFocus();
        tv_item.clearFocus();
        tv_code.clearFocus();
        // The code is read once here, after the save above. The duty, state and photo actions
        // refuse to start while it is empty and show message 90 instead.
        String add_code = tv_code.getText().toString();
        switch (v.getId()) {
            //保存
            case R.id.bt_save:
                // Nothing is written here because edits were stored as they were made; RESULT_OK
                // makes the list screen reload.
                setResult(RESULT_OK);
                finish();
                break;
            //删除
            case R.id.bt_delete:
                // OK is returned after the delete whether it succeeded or only showed a toast.
                deleteData(this);
                setResult(RESULT_OK);
                finish();
                break;
            //责任单位
            case R.id.duty_unit:
                if (TextUtils.isEmpty(add_code)) {
                    handler.sendMessage(handler.obtainMessage(90, "请先输入对策代码"));
                    return;
                }
                setPopup(duty_unit);
                break;
            case R.id.sp_state:
                if (TextUtils.isEmpty(add_code)) {
                    handler.sendMessage(handler.obtainMessage(90, "请先输入对策代码"));
                    return;
                }
                // The listener reads sp_state's text at the moment the popup closes, sets the duty
                // buttons' visibility from it and saves the row.
                PopupWindow popupWindow = PopupWindowModel.setPopupJudge(this, sp_state);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        LogModel.i(TAG, "001");
                        String value = sp_state.getText().toString();
                        LogModel.i(TAG, "value:" + value);
                        if ("N".equals(value)) {
                            duty_unit.setVisibility(View.VISIBLE);
                            duty_grade.setVisibility(View.VISIBLE);
                        } else {
                            duty_unit.setVisibility(View.INVISIBLE);
                            duty_grade.setVisibility(View.INVISIBLE);
                        }
                        upItem();
                    }
                });
                break;
            case R.id.bt_photo1:
                if (TextUtils.isEmpty(add_code)) {
                    handler.sendMessage(handler.obtainMessage(90, "请先输入对策代码"));
                    return;
                }
                // Both keys go into the shared bundle before takePhoto, which hands the bundle to
                // PhotoModel.getPhotoFile to make the target file.
                bundle.putString("photo_mark", add_code);
                bundle.putString("photo_position", "01");
                takePhoto(this);
                break;
            case R.id.bt_photo2:
                if (TextUtils.isEmpty(add_code)) {
                    handler.sendMessage(handler.obtainMessage(90, "请先输入对策代码"));
                    return;
                }
                // This path also stores key_flag in the bundle, which the photo1 path does not.
                bundle.putString("key_flag", flag);
                bundle.putString("photo_mark", add_code);
                bundle.putString("photo_position", "02");
                takePhoto(this);
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.tv_code:
                //对策代码
                LogModel.i(TAG, tv_code.getText().toString() + "," + hasFocus);
                // Saves only on focus loss, which onClick also triggers by clearing focus.
                if (!hasFocus) {
                    upItem();
                }
                break;
            case R.id.tv_content:
                //对策描述
                LogModel.i(TAG, tv_content.getText().toString() + "," + hasFocus);
                if (!hasFocus) {
                    upItem();
                }
                break;
        }
    }

    //更新db表项目
    private void upItem() {
        // Takes every value from the current view texts, so an empty field is stored as an empty
        // string. It writes code, content, state, unit and a fresh check time to the row that
        // matches all four keys.
        try {
            String s_code = tv_code.getText().toString();
            String s_content = tv_content.getText().toString();
            String s_unit = duty_unit.getText().toString();
            String s_grade = duty_grade.getText().toString();
            String s_state = sp_state.getText().toString();
            String check_time = FormatModel.dateFormat(0);
            try {
                SQLiteDatabase sql = UpDbHelper.getDBHelper(this).openLink();
                String sql_up = "update 'spe_main_add' set code=? ,content=?, state=?, unit=?,check_time=? " +
                        "where mfg=? and kind=? and pre_date=? and flag=?";
                sql.execSQL(sql_up, new String[]{s_code, s_content, s_state, s_unit, check_time,
                        mfg, kind, pre_date, flag});
            } finally {
                // The link is closed whether the update succeeded or not. SQL errors are then
                // logged and shown as message 90.
                UpDbHelper.getDBHelper(this).closeLink();
            }
        } catch (SQLException e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    @SuppressLint("Range")
    private void upPhoto(Context context) {
        try {
            // save_path and photo_position were put in the bundle by onActivityResult and onClick
            // just before this call.
            String photo = bundle.getString("save_path");
            String photo_position = bundle.getString("photo_position");
            String check_time = FormatModel.dateFormat(0);
            try {
                SQLiteDatabase sql;
                String sql_up;
                // "01" writes photo1 and "02" writes photo2. Any other position runs no update,
                // but the finally block still calls closeLink.
                if ("01".equals(photo_position)) {
                    sql = UpDbHelper.getDBHelper(context).openLink();
                    sql_up = "update 'spe_main_add' set photo1=? ,check_time=?where mfg=? and kind=? and pre_date=? and flag=?";
                    sql.execSQL(sql_up, new String[]{photo, check_time, mfg, kind, pre_date, flag});
                } else if ("02".equals(photo_position)) {
                    sql = UpDbHelper.getDBHelper(context).openLink();
                    sql_up = "update 'spe_main_add' set photo2=? ,check_time=?where mfg=? and kind=? and pre_date=? and flag=?";
                    sql.execSQL(sql_up, new String[]{photo, check_time, mfg, kind, pre_date, flag});
                }
            } finally {
                UpDbHelper.getDBHelper(context).closeLink();
            }
        } catch (SQLException e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    //删除当前项目
    private void deleteData(Context context) {
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            // Deletes the row that matches all four keys. Any exception becomes message 90, and
            // the link is closed in every case.
            String sql_up = "delete from 'spe_main_add' where mfg=? and kind=? and pre_date=? and flag=?";
            sql.execSQL(sql_up, new String[]{mfg, kind, pre_date, flag});
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_OK like save, so the calling list reloads after any exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only logs the text after each change.
     */
    private final TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            LogModel.i(TAG, s.toString() + "");
        }
    };
    private final TextWatcher textWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            LogModel.i(TAG, s.toString() + "");
        }
    };

    final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // No toast once the activity is finishing. Message 90 carries an error or prompt for
            // LogModel.getMsg to turn into toast text.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 90:
                    ToastModel.showLong(AddRemedyWindow.this, LogModel.getMsg(msg)).show();
                    break;
            }
        }
    };
}
