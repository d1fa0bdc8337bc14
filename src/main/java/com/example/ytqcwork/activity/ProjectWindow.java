/*
 * Edits one inspection item, a single 'check_table_01' row keyed by mfg, kind, pre_date and
 * bad_coder. It loads the item on a background thread through ProjectData.getEntity and posts the
 * result to the main-looper handler, which fills the views. Edits go back to the row when an edit
 * field loses focus, when a popup is dismissed, after a photo is captured, and in onPause. The
 * shared bundle brings the row keys in and collects main_item, photo_mark, photo_position and
 * save_path. It is returned as the "bundle" result extra on save, on back and on every pause.
 * Failures from loading, photos and database writes become message 90, which the handler shows as
 * a long toast unless the window is finishing.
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
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.CheckBoxAdapter;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.data.ProjectData;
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

public class ProjectWindow extends LocaleActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "YT**ProjectWindow";
    private TextView tv_main, tv_code, tv_content, tv_unit;
    private EditText et_remark, et_data;
    private Button bt_photo1, bt_photo2, second_judge, duty_unit, duty_grade;
    /**
     * Row key values copied from the bundle in initData; upItem and upPhoto use them in their
     * WHERE clauses, so they must be set before any write.
     */
    private String mfg, kind, pre_date, bad_code;
    /**
     * Target of the current camera capture: takePhoto sets it, onCreate restores it, and
     * onActivityResult compresses it and records its path.
     */
    private File saveFile;
    /**
     * The intent's bundle, mutated in place by the loader, the click handlers and the photo
     * result, then handed back as the activity result.
     */
    private Bundle bundle;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_project_window;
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
        // keepPhotoFile gets the same "photo_position" key that restorePhotoFile gets in onCreate,
        // so the two keys must stay matched.
        keepPhotoFile(outState, saveFile, bundle, "photo_position");
    }

    @Override
    protected void initView() {
        super.setWindow(0.9F);
        super.initView();
        second_judge = findViewById(R.id.second_judge);
        second_judge.setOnClickListener(this);
        tv_main = findViewById(R.id.tv_main);
        tv_code = findViewById(R.id.tv_code);
        tv_content = findViewById(R.id.tv_content);
        tv_unit = findViewById(R.id.data_unit);
        et_data = findViewById(R.id.et_data);
        et_remark = findViewById(R.id.et_remark);
        // Both edit fields save through onFocusChange when they lose focus, not on every
        // keystroke.
        et_data.setOnFocusChangeListener(this);
        et_remark.setOnFocusChangeListener(this);
        // setRawInputType only changes the soft keyboard type and installs no key filter, so other
        // characters can still reach the field, for example from a hardware keyboard.
        et_data.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        duty_unit = findViewById(R.id.duty_unit);
        duty_grade = findViewById(R.id.duty_grade);
        bt_photo1 = findViewById(R.id.bt_photo1);
        bt_photo2 = findViewById(R.id.bt_photo2);
        duty_unit.setOnClickListener(this);
        bt_photo1.setOnClickListener(this);
        bt_photo2.setOnClickListener(this);
        Button bt_save = findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);
    }

    /**
     * The item is fetched on a plain background thread and handed back with handler.post, because
     * refreshView changes views, and views may only be changed on the main thread.
     */
    @Override
    protected void initData() {
        super.initData();
        bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mfg = bundle.getString("mfg");
            kind = bundle.getString("kind");
            pre_date = bundle.getString("pre_date");
            bad_code = bundle.getString("bad_code");
            LogModel.i(TAG, "position:" + bundle.getInt("position"));
            new Thread() {
                @Override
                public void run() {
                    try {
                        final CheckItemEntity entity = ProjectData.getEntity(ProjectWindow.this, bundle);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // main_item is put into the bundle on the main thread, just before
                                // the views are filled, so the result intent carries the item
                                // name.
                                bundle.putString("main_item", entity.getMain_item());
                                refreshView(entity);
                            }
                        });
                    } catch (Exception e) {
                        LogModel.printLog(TAG, e);
                        // Any loading failure becomes message 90 with the exception text, and
                        // handleMessage shows it as a toast.
                        handler.sendMessage(handler.obtainMessage(90, e.toString()));
                    }
                }
            }.start();
        } else {
            // Without a bundle there are no row keys, so initData throws an AssertionError instead
            // of loading.
            throw new AssertionError();
        }
    }


    /**
     * Copies the entity into the views, turning null or empty strings into empty text, then sets
     * visibility from the second judgement and labels the photo buttons.
     */
    private void refreshView(CheckItemEntity entity) {
        String remark = entity.getRemark();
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
        String data_unit = entity.getData_unit();
        if (TextUtils.isEmpty(data_unit)) {
            tv_unit.setText("");
        } else {
            tv_unit.setText(data_unit);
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
        // An empty judgement shows "Y" and leaves every visibility as the layout sets it. "N"
        // shows duty unit and grade, and any other value hides them. "X" hides the data field;
        // otherwise it shows only when the entity has a unit. For example, state "Y" with unit
        // "mm" hides both duty buttons and shows the data field.
        String state = entity.getSecond_judge();
        if (TextUtils.isEmpty(state)) {
            second_judge.setText("Y");
        } else {
            second_judge.setText(state);
            if (state.equals("N")) {
                duty_unit.setVisibility(View.VISIBLE);
                duty_grade.setVisibility(View.VISIBLE);
            } else {
                duty_unit.setVisibility(View.INVISIBLE);
                duty_grade.setVisibility(View.INVISIBLE);
            }
            if (state.equals("X")) {
                et_data.setVisibility(View.INVISIBLE);
            } else {
                if (data_unit != null && data_unit.length() > 0) {
                    et_data.setVisibility(View.VISIBLE);
                } else {
                    et_data.setVisibility(View.INVISIBLE);
                }
            }
        }

        // A stored photo path shows the completed label; otherwise the button keeps its numbered
        // capture label.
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

    /**
     * By this point onClick has put photo_mark and photo_position into the bundle, and
     * getPhotoFile receives that bundle. The file is exposed through the FileProvider authority so
     * a camera app can write the full image there. Request code 1 is matched in onActivityResult.
     */
    private void takePhoto(Context context) {
        try {
            saveFile = PhotoModel.getPhotoFile(bundle);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri photoUri = FileProvider.getUriForFile(context, YTConstants.FILE_PROVIDER_PATH, saveFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            LogModel.i(TAG, "0x01");
            try {
                // A compression failure is only logged; the path is still recorded below.
                BitmapModel.compressBitmap(saveFile.getPath());
            } catch (Exception e) {
                LogModel.printLog(TAG, e);
            }
            // upPhoto reads save_path and photo_position from the bundle, so both must be set
            // before the call at the end.
            bundle.putString("save_path", saveFile.getPath());
            String photo_position = bundle.getString("photo_position");
            // photo_position is "01" or "02" as set by onClick; any other value updates neither
            // button, and upPhoto then writes nothing.
            if ("01".equals(photo_position)) {
                bt_photo1.setText(getString(R.string.photo_completed));
            } else if ("02".equals(photo_position)) {
                bt_photo2.setText(getString(R.string.photo_completed));
            }
            upPhoto(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a multi-select list under the given button, built by PopupWindowModel.getList from the
     * bundle; the choice is read only when the popup is dismissed. Exceptions from getList go up
     * to onClick, which catches them.
     */
    private void setPopup(final Button button) throws Exception {
        View myView = LayoutInflater.from(this).inflate(R.layout.layout_popup_utils, null);
        ListView lv_popup = myView.findViewById(R.id.lv_popup);
        final List<CheckedEntity> list = PopupWindowModel.getList(this, bundle);
        final CheckBoxAdapter boxAdapter = new CheckBoxAdapter(this, list);
        lv_popup.setAdapter(boxAdapter);
        // Fixed 800 px width, with the height wrapping the list; focusable and outside-touchable,
        // so a tap outside dismisses it and fires the listener below.
        final PopupWindow mPopWindow = new PopupWindow(myView, 800, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x3f51b5));
        mPopWindow.showAsDropDown(button);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                List<String> list = boxAdapter.getCheckBoxIDList();
                StringBuilder sb = new StringBuilder();
                for (String checkedId : list) {
                    LogModel.i(TAG, checkedId);
                    // Each checked id must be at least two characters long, and only its first two
                    // are kept; ids "01A" and "03B" give "01,03,".
                    sb.append(checkedId.substring(0, 2)).append(",");
                }
                // With nothing checked, the button keeps its old text and nothing is saved.
                if (list.size() > 0) {
                    String value = sb.toString();
                    // Drops the trailing comma, so "01,03," becomes "01,03".
                    value = value.substring(0, (value.length() - 1));
                    button.setText(value);
                    LogModel.i(TAG, "value:" + value);
                    upItem();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            // Clearing focus first calls onFocusChange, so a field being edited is saved before
            // this click's own action runs.
            et_data.clearFocus();
            et_remark.clearFocus();
            switch (v.getId()) {
                case R.id.bt_photo1:
                    // photo_mark and photo_position must be in the bundle before takePhoto, which
                    // builds the file from it; onActivityResult and upPhoto then use the position
                    // to choose photo1 or photo2.
                    bundle.putString("photo_mark", bad_code);
                    bundle.putString("photo_position", "01");
                    takePhoto(this);
                    break;
                case R.id.bt_photo2:
                    bundle.putString("photo_mark", bad_code);
                    bundle.putString("photo_position", "02");
                    takePhoto(this);
                    break;
                // Save only returns the bundle and finishes; the row itself was already updated by
                // upItem and upPhoto as edits happened.
                case R.id.bt_save:
                    Intent intent = new Intent();
                    intent.putExtra("bundle", bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.duty_unit:
                    setPopup(duty_unit);
                    break;
                case R.id.second_judge:
                    // On dismissal the listener reads the judgement back from the button text and
                    // applies the same rules as refreshView, except that the unit comes from
                    // tv_unit. upItem runs on every dismissal, even when the value is unchanged.
                    PopupWindow popupWindow = PopupWindowModel.setPopupJudge(this, second_judge);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            LogModel.i(TAG, "001");
                            String value = second_judge.getText().toString();
                            LogModel.i(TAG, "value:" + value);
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
                                String unit = tv_unit.getText().toString();
                                if (unit.length() > 0) {
                                    et_data.setVisibility(View.VISIBLE);
                                } else {
                                    et_data.setVisibility(View.INVISIBLE);
                                }
                            }
                            upItem();
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_data:
            case R.id.et_remark:
                LogModel.i(TAG, tv_content.getText().toString() + "," + hasFocus);
                if (!hasFocus) {
                    upItem();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the judgement, data, duty unit, duty grade, remark and a fresh check_time, all read
     * from the views, not from the entity. All five fields are overwritten together, so a save
     * before refreshView has filled the views stores whatever text they hold at that moment.
     */
    private void upItem() {
        try {
            String s_second_judge = second_judge.getText().toString();
            String s_data = et_data.getText().toString();
            String s_duty_unit = duty_unit.getText().toString();
            String s_duty_grade = duty_grade.getText().toString();
            String s_remark = et_remark.getText().toString();
            String check_time = FormatModel.dateFormat(0);
            try {
                // The link is closed in finally even if execSQL throws; only SQLException is
                // caught here, so other runtime exceptions reach the caller.
                SQLiteDatabase sql = UpDbHelper.getDBHelper(this).openLink();
                String sql_up = "update 'check_table_01'  set second_judge=?,data=?,duty_unit=?, " +
                        "duty_grade=?,remark=? ,check_time=?where mfg=? and kind=? and pre_date=? and bad_coder=?";
                // The bind order must match the placeholders: six SET values first, then the four
                // key values.
                sql.execSQL(sql_up, new String[]{s_second_judge, s_data, s_duty_unit, s_duty_grade, s_remark, check_time, mfg, kind, pre_date, bad_code});
            } finally {
                UpDbHelper.getDBHelper(ProjectWindow.this).closeLink();
            }
        } catch (SQLException e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    /**
     * Records the captured photo's path in photo1 or photo2, chosen by photo_position, with the
     * same row keys and a new check_time.
     */
    private void upPhoto(Context context) {
        try {
            String photo = bundle.getString("save_path");
            String photo_position = bundle.getString("photo_position");
            String check_time = FormatModel.dateFormat(0);
            try {
                if (("01").equals(photo_position)) {
                    SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
                    String sql_up = "update 'check_table_01' set photo1=? ,check_time=?where mfg=? and kind=? and pre_date=? and bad_coder=?";
                    sql.execSQL(sql_up, new String[]{photo, check_time, mfg, kind, pre_date, bad_code});
                } else if (("02").equals(photo_position)) {
                    SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
                    String sql_up = "update 'check_table_01' set photo2=? ,check_time=?where mfg=? and kind=? and pre_date=? and bad_coder=?";
                    sql.execSQL(sql_up, new String[]{photo, check_time, mfg, kind, pre_date, bad_code});
                }
            } finally {
                // closeLink runs even when neither branch opened a link.
                UpDbHelper.getDBHelper(context).closeLink();
            }
        } catch (SQLException e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }


    /**
     * Main-looper handler used both to post the loaded entity to the UI and to report errors;
     * message 90 carries an error string, shown through LogModel.getMsg as a long toast.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after finish() are dropped, so a closing window shows no toast.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 90:
                    ToastModel.showLong(ProjectWindow.this, LogModel.getMsg(msg)).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only logs the text after each change.
     */
    private TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogModel.i(TAG, s + "");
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
            LogModel.i(TAG, s + "");
        }

    };
    KeyListener listener = new NumberKeyListener() {
        @Override
        protected char[] getAcceptedChars() {
            return new char[1];
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_PHONE;
        }
    };

    /**
     * Back returns the bundle as an OK result and finishes; the key event still goes on to
     * super.onKeyDown afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //keyCode就是按下的键盘上的按键,它的值是手机硬件决定的
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("bundle", bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the row and sets the result on every pause, including when the camera app takes over
     * the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogModel.i(TAG, "onPause");
        upItem();
        Intent intent = new Intent();
        intent.putExtra("bundle", bundle);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogModel.i(TAG, "onStop");
    }

}
