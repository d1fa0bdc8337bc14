/*
 * Handwritten signature pad. Touch events draw onto an off-screen bitmap that the ImageView
 * displays. Confirming writes the bitmap to a JPEG at a path from PhotoModel. It then replaces the
 * single otheritem row for this mfg, pre_date and kind with one holding that path, and marks the
 * matching up_check_item as checked. Cancel reloads whatever was saved last, and clear only
 * empties the pad. Results are shown as toasts through a main-thread Handler. The LazyFragment
 * order matters here: initView sets up tablet_view before initData reads the arguments and calls
 * showSaved.
 */
package com.example.ytqcwork.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.PhotoModel;
import com.example.ytqcwork.models.ToastModel;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 签名：在 tablet_view 上手写，确认后存为图片，路径记入 otheritem（cktype "sign"）随工单上传。
 */
public class SignFragment extends LazyFragment implements View.OnClickListener {
    private static final String TAG = "YT**SignFragment";
    private static final String CK_TYPE = "sign";

    private String title, mfg, pre_date, kind;
    private Bundle mBundle;
    private ImageView tablet_view;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Stroke settings are applied in initView: black, 6 px wide, round caps, so single-point taps
     * show as dots.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    /**
     * True once any stroke has been drawn since the last load, clear or successful save; the OK
     * button refuses to save while it is false.
     */
    private boolean isSigned;

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the toast if the fragment is detached or its activity is finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // what 90 carries text that LogModel.getMsg extracts and shows as a long toast.
            if (msg.what == 90) {
                ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_sign;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(View view) {
        super.initView(view);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        tablet_view = view.findViewById(R.id.tablet_view);
        tablet_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                draw(event);
                return true;
            }
        });
        Button tablet_clear = view.findViewById(R.id.tablet_clear);
        Button tablet_ok = view.findViewById(R.id.tablet_ok);
        Button tablet_cancel = view.findViewById(R.id.tablet_cancel);
        tablet_clear.setOnClickListener(this);
        tablet_ok.setOnClickListener(this);
        tablet_cancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        mBundle = getArguments();
        // The page needs its arguments: title, mfg, pre_date and kind key every database read and
        // write below.
        if (mBundle == null) throw new AssertionError();
        title = mBundle.getString("title");
        setTitle(title);
        mfg = mBundle.getString("mfg");
        pre_date = mBundle.getString("pre_date");
        kind = mBundle.getString("kind");
        // Called only after mfg, pre_date and kind are set, because selectPath filters on them.
        showSaved();
    }

    private void draw(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pad is created on first touch rather than in initView, because the view has
                // its real size only after layout.
                if (bitmap == null) newPad();
                canvas.drawPoint(x, y, paint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Joins the previous point to the current one. lastX and lastY were set by the
                // preceding DOWN or MOVE.
                canvas.drawLine(lastX, lastY, x, y, paint);
                break;
            // UP, CANCEL and other actions return early, so they neither move the last point nor
            // mark the pad as signed.
            default:
                return;
        }
        lastX = x;
        lastY = y;
        isSigned = true;
        // Re-sets the same bitmap and invalidates so the ImageView redraws the new stroke.
        tablet_view.setImageBitmap(bitmap);
        tablet_view.invalidate();
    }

    private void newPad() {
        // Math.max keeps both sides at least 1, because createBitmap throws on a zero width or
        // height, for example when the view is not laid out yet.
        bitmap = Bitmap.createBitmap(Math.max(tablet_view.getWidth(), 1), Math.max(tablet_view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tablet_clear: //清除
                // Only the screen is cleared; the saved file and otheritem row stay until OK is
                // pressed again. A null bitmap makes the next touch start a fresh white pad.
                bitmap = null;
                isSigned = false;
                tablet_view.setImageBitmap(null);
                break;
            case R.id.tablet_cancel: //取消：恢复已保存的签名
                showSaved();
                break;
            case R.id.tablet_ok: //确认
                if (!isSigned) {
                    handler.sendMessage(handler.obtainMessage(90, "请先签名"));
                    break;
                }
                try {
                    // Order matters: the file is written first so its path can be stored, then the
                    // check item is marked. An exception at any step skips the later steps and is
                    // shown as a toast.
                    saveData(savePicture());
                    setResult();
                    // Reset after saving, so pressing OK again without new strokes asks for a
                    // signature instead of saving again.
                    isSigned = false;
                    handler.sendMessage(handler.obtainMessage(90, getString(R.string.save_ok)));
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
                break;
        }
    }

    /**
     * 显示已保存的签名，没有则清空
     */
    private void showSaved() {
        // Starts from an empty pad, so if no saved file exists the view ends up blank.
        bitmap = null;
        isSigned = false;
        tablet_view.setImageBitmap(null);
        String path = selectPath();
        if (path != null && new File(path).exists()) {
            // The decoded bitmap is copied as mutable ARGB_8888 so new strokes can be drawn on top
            // of the saved signature.
            bitmap = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(bitmap);
            tablet_view.setImageBitmap(bitmap);
        }
    }

    private String savePicture() throws Exception {
        // A copy of the page arguments with photo_mark and photo_position added is what
        // PhotoModel.getPhotoFile uses to pick the file.
        Bundle photo = new Bundle(mBundle);
        photo.putString("photo_mark", CK_TYPE);
        photo.putString("photo_position", kind);
        File file = PhotoModel.getPhotoFile(photo);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The white background drawn in newPad gives the JPEG no transparent areas to lose;
            // quality is 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getPath();
    }

    private String selectPath() {
        Cursor cursor = null;
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String sel = "select item_value from otheritem where mfg =? and pre_date=? and kind =? and cktype=?";
            cursor = sql.rawQuery(sel, new String[]{mfg, pre_date, kind, CK_TYPE});
            // Only the first matching row is read; saveData keeps at most one.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) cursor.close();
            // The link is closed in finally, so it is released even when the query throws.
            UpDbHelper.getDBHelper(mContext).closeLink();
        }
    }

    /**
     * 只保留一条签名记录，upload_flag "0" 待上传
     */
    private void saveData(String path) {
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String del = "delete from otheritem where mfg =? and pre_date=? and kind =? and cktype=?";
            // Delete then insert keeps a single signature row per mfg, pre_date and kind, however
            // many times the page is saved.
            sql.execSQL(del, new String[]{mfg, pre_date, kind, CK_TYPE});
            ContentValues cv = new ContentValues();
            cv.put("mfg", mfg);
            cv.put("pre_date", pre_date);
            cv.put("kind", kind);
            cv.put("item_name", title);
            cv.put("item_value", path);
            cv.put("ckresult", "Y");
            cv.put("ckdate", FormatModel.dateFormat(0));
            cv.put("remark", "");
            cv.put("cktype", CK_TYPE);
            // "0" marks the row as not yet uploaded.
            cv.put("upload_flag", "0");
            sql.insert("otheritem", null, cv);
        } finally {
            UpDbHelper.getDBHelper(mContext).closeLink();
        }
    }

    private void setResult() {
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String up = "update up_check_item  set score=? ,is_check=? where  mfg =? and pre_date=? and kind =? and check_item=?";
            // The check item whose name equals the page title gets score 0 and is_check "Y".
            sql.execSQL(up, new Object[]{0, "Y", mfg, pre_date, kind, title});
        } finally {
            UpDbHelper.getDBHelper(mContext).closeLink();
        }
    }
}
