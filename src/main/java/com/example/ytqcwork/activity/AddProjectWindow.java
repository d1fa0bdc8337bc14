/*
 * Edits one row of the check_table_add table, chosen by the mfg, kind, pre_date and flag values in
 * the bundle from the launching intent. initData reads those keys and loads the row's
 * CheckItemEntity through ProjectAddData.getEntity on a worker thread. refreshView then fills the
 * fields on the main thread. Edits are written straight back: upItem runs when a text field loses
 * focus or a choice popup closes, and upPhoto stores the path of a picture taken with the system
 * camera. Save, delete and the back key all set RESULT_OK so the caller reloads its list, and
 * errors are logged and toasted through the handler with message code 90.
 */
package com.example.ytqcwork.activity;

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

import androidx.core.content.FileProvider;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.CheckBoxAdapter;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.data.ProjectAddData;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.CheckItemEntity;
import com.example.ytqcwork.entity.CheckedEntity;
import com.example.ytqcwork.models.BitmapModel;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.PhotoModel;
import com.example.ytqcwork.models.PopupWindowModel;
import com.example.ytqcwork.models.ToastModel;

import java.io.File;
import java.util.List;

public class AddProjectWindow extends LocaleActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = "YT**AddProjectWindow";

    private EditText tv_main;
    private EditText tv_code;
    private EditText tv_content;
    private EditText et_data;
    private EditText et_remark;

    private Button second_judge;

    private Button duty_unit;
    private Button duty_grade;
    private Button bt_photo1;
    private Button bt_photo2;

    private Bundle bundle;

    /**
     * These four values select the row. Every UPDATE and the DELETE pass them as the WHERE
     * arguments in the order mfg, kind, pre_date, flag.
     */
    private String flag;
    private String mfg;
    private String kind;
    private String pre_date;
    /**
     * This is the target file for the camera picture, and onActivityResult reads it again. For
     * that reason it is kept through onSaveInstanceState, in case the activity is recreated while
     * the camera is open.
     */
    private File saveFile;

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            // Message code 90 shows its text as a long toast, unless the window is already
            // finishing.
            if (msg.what == 90) {
                ToastModel.showLong(AddProjectWindow.this, LogModel.getMsg(msg)).show();
            }
        }
    };
    /**
     * This prompt is shown when the code field is empty. The judge button and both photo buttons
     * refuse to act until a code is entered, and the photo buttons pass that code on as
     * photo_mark.
     */
    private String show = "请先输入不良代码";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_project_window;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The photo file and its position come back before initData hands the bundle to its loader
        // thread.
        saveFile = restorePhotoFile(savedInstanceState, getIntent().getBundleExtra("bundle"), "photo_position");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This pairs with restorePhotoFile in onCreate, which reads back under the same
        // photo_position key.
        keepPhotoFile(outState, saveFile, bundle, "photo_position");
    }

    @Override
    protected void initView() {
        setWindow(0.9F);
        super.initView();

        second_judge = findViewById(R.id.second_judge);
        second_judge.setOnClickListener(this);
        tv_main = findViewById(R.id.tv_main);
        tv_code = findViewById(R.id.tv_code);
        tv_content = findViewById(R.id.tv_content);
        et_data = findViewById(R.id.et_data);
        et_remark = findViewById(R.id.et_remark);

        // Each of these five text fields saves the whole row through onFocusChange when it loses
        // focus.
        tv_main.setOnFocusChangeListener(this);
        tv_code.setOnFocusChangeListener(this);
        tv_content.setOnFocusChangeListener(this);
        et_data.setOnFocusChangeListener(this);
        // Asks for a numeric keyboard without changing how the entered text is displayed.
        et_data.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        et_remark.setOnFocusChangeListener(this);

        duty_unit = findViewById(R.id.duty_unit);
        duty_grade = findViewById(R.id.duty_grade);
        bt_photo1 = findViewById(R.id.bt_photo1);
        bt_photo2 = findViewById(R.id.bt_photo2);
        duty_grade.setOnClickListener(this);
        duty_unit.setOnClickListener(this);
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
        // The same bundle object is later written to by onClick and onActivityResult, so
        // photo_mark, photo_position and save_path travel in it to PhotoModel and upPhoto.
        bundle = getIntent().getBundleExtra("bundle");
        if (bundle == null) {
            throw new AssertionError();
        }
        flag = bundle.getString("flag");
        mfg = bundle.getString("mfg");
        kind = bundle.getString("kind");
        pre_date = bundle.getString("pre_date");

        LogModel.i(TAG, "flag:" + flag);
        // The row is loaded off the main thread, and refreshView is posted back to the main thread
        // because views may only be changed there.
        new Thread() {
            @Override
            public void run() {
                CheckItemEntity entity = ProjectAddData.getEntity(AddProjectWindow.this, bundle);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView(entity);
                    }
                });
            }
        }.start();
    }

    private void refreshView(CheckItemEntity entity) {
        String remark = entity.getRemark();
        // Each text field falls back to an empty string when its stored value is null or empty.
        if (TextUtils.isEmpty(remark)) {
            et_remark.setText("");
        } else {
            et_remark.setText(remark);
        }
        String data = entity.getData();
        if (TextUtils.isEmpty(data)) {
            et_data.setText("");
        } else {
            et_data.setText(data);
        }
        String name = entity.getMain_item();
        if (TextUtils.isEmpty(name)) {
            tv_main.setText("");
        } else {
            tv_main.setText(name);
        }
        String code = entity.getBad_coder();
        if (TextUtils.isEmpty(code)) {
            tv_code.setText("");
        } else {
            tv_code.setText(code);
        }
        String content = entity.getBad_item();
        if (TextUtils.isEmpty(content)) {
            tv_content.setText("");
        } else {
            tv_content.setText(content);
        }
        String unit = entity.getDuty_unit();
        if (TextUtils.isEmpty(unit)) {
            duty_unit.setText("");
        } else {
            duty_unit.setText(unit);
        }
        String grade = entity.getDuty_grade();
        if (TextUtils.isEmpty(grade)) {
            duty_grade.setText("");
        } else {
            duty_grade.setText(grade);
        }
        String state = entity.getSecond_judge();
        // An empty judge shows Y, and the duty buttons then keep their current visibility. Only a
        // stored N makes them visible; any other value hides them but keeps their space, because
        // INVISIBLE is used rather than GONE.
        if (TextUtils.isEmpty(state)) {
            second_judge.setText("Y");
        } else {
            second_judge.setText(state);
            if ("N".equals(state)) {
                duty_unit.setVisibility(View.VISIBLE);
                duty_grade.setVisibility(View.VISIBLE);
            } else {
                duty_unit.setVisibility(View.INVISIBLE);
                duty_grade.setVisibility(View.INVISIBLE);
            }
        }
        // A photo button shows its done label whenever a path is already stored for its column.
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

    //拍照
    private void takePhoto(Context context) {
        try {
            // PhotoModel.getPhotoFile reads the bundle, so onClick must set photo_mark and
            // photo_position before calling this method.
            saveFile = PhotoModel.getPhotoFile(bundle);
            // 调用系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With EXTRA_OUTPUT the camera writes the full picture into saveFile through a
            // FileProvider URI. That is why onActivityResult uses saveFile and ignores the
            // returned intent.
            Uri photoUri = FileProvider.getUriForFile(context, YTConstants.FILE_PROVIDER_PATH, saveFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 0x01);
        } catch (Exception e) {
            // A failure here is only logged: no camera opens and the user gets no toast.
            LogModel.printLog(TAG, e);
        }
    }

    // startActivityForResult_返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 判断是否返回photo数据
        if (requestCode == 0x01 && resultCode == RESULT_OK) {
            LogModel.i(TAG, "0x01");
            try {
                // The picture is compressed in place at its path. If compression fails, the path
                // of the uncompressed file is still recorded.
                BitmapModel.compressBitmap(saveFile.getPath());
            } catch (Exception e) {
                LogModel.printLog(TAG, e);
            }
            bundle.putString("save_path", saveFile.getPath());
            String photo_position = bundle.getString("photo_position");
            // photo_position, set in onClick, chooses both the button label here and the column in
            // upPhoto. A value other than 01 or 02 changes neither.
            if ("01".equals(photo_position)) {
                bt_photo1.setText(getString(R.string.photo_completed));
            } else if ("02".equals(photo_position)) {
                bt_photo2.setText(getString(R.string.photo_completed));
            }
            upPhoto(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setPopup(final Button button) {
        View myView = LayoutInflater.from(this).inflate(R.layout.layout_popup_utils, null);
        ListView lv_popup = myView.findViewById(R.id.lv_popup);
        // The choices come from PopupWindowModel.getList for this bundle, and each is shown with a
        // checkbox.
        List<CheckedEntity> list = PopupWindowModel.getList(bundle);
        final CheckBoxAdapter boxAdapter = new CheckBoxAdapter(this, list);
        lv_popup.setAdapter(boxAdapter);

        //创建PopupWindow对象
        final PopupWindow mPopWindow = new PopupWindow(myView, 800, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置属性
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        // A focusable, outside-touchable popup closes when the user taps outside it, and closing
        // fires the dismiss listener that saves the choice.
        mPopWindow.setOutsideTouchable(true);
        // The top byte of this int is the alpha channel and here it is 0x00, so the background
        // drawn is fully transparent.
        int color = 0x3F51B5;
        mPopWindow.setBackgroundDrawable(new ColorDrawable(color));
        //显示窗口
        mPopWindow.showAsDropDown(button);
        //关闭回调
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //获取所有选项
                List<String> checkBoxIDList = boxAdapter.getCheckBoxIDList();
                StringBuilder sb = new StringBuilder();
                for (String checkedId : checkBoxIDList) {
                    LogModel.i(TAG, checkedId);
                    // Only the first two characters of each checked id are kept, so every id must
                    // be at least two characters long. For example, ids 01xx and 03yy build 01,03,
                    // and the trailing comma is cut below to give 01,03.
                    sb.append(checkedId.substring(0, 2)).append(",");
                }
                // If nothing is checked, the button text stays as it was and nothing is saved.
                if (checkBoxIDList.size() > 0) {
                    String value = sb.toString();
                    value = value.substring(0, value.length() - 1);
                    button.setText(value);
                    LogModel.i(TAG, "value:" + value);
                    upItem();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clearing focus makes the focused field report focus loss, so its pending edit is saved
        // by upItem before the click acts, for example before Save closes the window.
        tv_main.clearFocus();
        tv_code.clearFocus();
        tv_content.clearFocus();
        et_data.clearFocus();
        et_remark.clearFocus();
        // The code is read after focus is cleared. The judge and photo buttons need it to be
        // non-empty; the duty buttons do not.
        String add_code = tv_code.getText().toString();
        switch (v.getId()) {
            case R.id.second_judge:
                LogModel.i(TAG, "key_code:" + add_code);
                if (TextUtils.isEmpty(add_code)) {
                    handler.sendMessage(handler.obtainMessage(90, show));
                } else {
                    PopupWindow popupWindow = PopupWindowModel.setPopupJudge(this, second_judge);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            LogModel.i(TAG, "001");
                            String value = second_judge.getText().toString();
                            LogModel.i(TAG, "value:" + value);
                            // N shows the duty unit and grade buttons, which upItem then requires.
                            // X hides the data field. The new choice is saved as soon as the popup
                            // closes.
                            if (value.equals("N")) {
                                duty_unit.setVisibility(View.VISIBLE);
                                duty_grade.setVisibility(View.VISIBLE);
                            } else {
                                duty_unit.setVisibility(View.INVISIBLE);
                                duty_grade.setVisibility(View.INVISIBLE);
                            }
                            if (value.equals("X")) {
                                et_data.setVisibility(View.INVISIBLE);
                            } else {
                                et_data.setVisibility(View.VISIBLE);
                            }
                            upItem();
                        }
                    });
                }
                break;
            case R.id.duty_unit:
                setPopup(duty_unit);
                break;
            case R.id.duty_grade:
                // The grade popup is given the button. Closing the popup saves the row with
                // whatever text the button then holds.
                PopupWindow popupWindow = PopupWindowModel.setPopupGrade(this, duty_grade);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        LogModel.i(TAG, "duty_grade");
                        upItem();
                    }
                });
                break;
            case R.id.bt_photo1:
                LogModel.i(TAG, "key_code:" + add_code);
                if (TextUtils.isEmpty(add_code)) {
                    handler.sendMessage(handler.obtainMessage(90, show));
                } else {
                    bundle.putString("photo_mark", add_code);
                    bundle.putString("photo_position", "01");
                    takePhoto(this);
                }
                break;
            case R.id.bt_photo2:
                if (TextUtils.isEmpty(add_code)) {
                    handler.sendMessage(handler.obtainMessage(90, show));
                } else {
                    // Only the second photo also puts key_flag into the bundle.
                    bundle.putString("key_flag", flag);
                    bundle.putString("photo_mark", add_code);
                    bundle.putString("photo_position", "02");
                    takePhoto(this);
                }
                break;
            case R.id.bt_save:
                // Nothing is written here, because the fields are saved as they change. RESULT_OK
                // makes AddProjectActivity reload its list.
                setResult(RESULT_OK);
                AddProjectWindow.this.finish();
                break;
            case R.id.bt_delete:
                // The row is deleted before RESULT_OK is set, so the list the caller reloads is
                // built after the delete.
                deleteData(this);
                setResult(RESULT_OK);
                AddProjectWindow.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_remark:
            case R.id.et_data:
            case R.id.tv_content:
            case R.id.tv_code:
            case R.id.tv_main:
                LogModel.i(TAG, "" + tv_content.getText().toString() + "," + hasFocus);
                // Only losing focus saves; gaining focus does nothing.
                if (!hasFocus) {
                    upItem();
                }
                break;
            default:
                break;
        }
    }

    private TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            LogModel.i(TAG, "" + s.toString());
        }
    };

    private TextWatcher textWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            LogModel.i(TAG, "" + s.toString());
        }
    };

    private void upItem() {
        try {
            String s_main_item = this.tv_main.getText().toString();
            String s_second_judge = this.second_judge.getText().toString();
            String s_bad_coder = this.tv_code.getText().toString();
            String s_bad_item = this.tv_content.getText().toString();
            String s_data = this.et_data.getText().toString();
            String s_duty_unit = this.duty_unit.getText().toString();
            String s_duty_grade = this.duty_grade.getText().toString();
            String s_remark = this.et_remark.getText().toString();
            String check_time = FormatModel.dateFormat(0);
            // An empty judge stops the save with a toast and writes nothing. An N judge also needs
            // both a duty unit and a duty grade, while any other judge is saved with those fields
            // as they are.
            if (s_second_judge.isEmpty()) {
                handler.sendMessage(handler.obtainMessage(90, "判定为空"));
                return;
            }
            if ("N".equals(s_second_judge)) {
                if (s_duty_unit.isEmpty()) {
                    handler.sendMessage(handler.obtainMessage(90, "责任单位为空"));
                    return;
                } else if (s_duty_grade.isEmpty()) {
                    handler.sendMessage(handler.obtainMessage(90, "责任等级为空"));
                    return;
                }
            }
            try {
                // The database link is opened for each call and closed in finally, even when
                // execSQL throws.
                SQLiteDatabase sql = UpDbHelper.getDBHelper(this).openLink();
                String sql_up = "update 'check_table_add' set main_item=? ,second_judge=?, bad_coder=?, bad_item=?,"
                        + "data=?,duty_unit=?, duty_grade=?,remark=? ,check_time=?"
                        + "where mfg=? and kind=? and pre_date=? and flag=?";
                // Arguments bind by position: the nine SET values come first, then mfg, kind,
                // pre_date and flag for the WHERE clause. If no row matches these keys, the update
                // changes nothing and raises no error.
                sql.execSQL(sql_up, new String[]{s_main_item, s_second_judge, s_bad_coder, s_bad_item, s_data, s_duty_unit,
                        s_duty_grade, s_remark, check_time, mfg, kind, pre_date, flag});
            } finally {
                UpDbHelper.getDBHelper(this).closeLink();
            }
        } catch (SQLException e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    private void upPhoto(Context context) {
        try {
            // onActivityResult puts save_path into the bundle just before calling this method.
            String photo = this.bundle.getString("save_path");
            String photo_position = this.bundle.getString("photo_position");
            String check_time = FormatModel.dateFormat(0);
            try {
                // Each photo position updates only its own column, plus check_time.
                if ("01".equals(photo_position)) {
                    SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
                    String sql_up = "update 'check_table_add' set photo1=? ,check_time=?"
                            + "where mfg=? and kind=? and pre_date=? and flag=?";
                    sql.execSQL(sql_up, new String[]{photo, check_time, mfg, kind, pre_date, flag});
                } else if ("02".equals(photo_position)) {
                    SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
                    String sql_up = "update 'check_table_add' set photo2=? ,check_time=?"
                            + "where mfg=? and kind=? and pre_date=? and flag=?";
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

    private void deleteData(Context context) {
        try {
            try {
                SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
                // Removes the row matched by the same four keys that upItem and upPhoto update.
                String sql_up = "delete from 'check_table_add'where mfg=? and kind=? and pre_date=? and flag=?";
                sql.execSQL(sql_up, new String[]{mfg, kind, pre_date, flag});
            } finally {
                UpDbHelper.getDBHelper(context).closeLink();
            }
        } catch (SQLException e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key also returns RESULT_OK so the caller reloads its list. super then
            // handles the key as usual.
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
