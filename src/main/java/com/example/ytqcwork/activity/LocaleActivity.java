package com.example.ytqcwork.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ytqcwork.widget.DialogProgress;

import java.io.File;

/**
 * 界面基类：onCreate 设置 getContentViewId() 的布局，再依次执行 initView、initData、initEvent。
 */
public abstract class LocaleActivity extends AppCompatActivity {
    protected Context mContext;
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getContentViewId());
        initView();
        initData();
        initEvent();
    }

    protected abstract int getContentViewId();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initEvent() {
    }

    /**
     * 对话框式窗口：宽高取屏幕的 scale 倍
     */
    protected void setWindow(float scale) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (metrics.widthPixels * scale);
        params.height = (int) (metrics.heightPixels * scale);
        getWindow().setAttributes(params);
    }

    protected void showProgressDialog(String msg) {
        hideProgressDialog();
        progressDialog = new DialogProgress.Builder(this).setMessage(msg).create();
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The process may be killed while the camera is open: gives back the photo file kept by
     * keepPhotoFile, with the given keys put back into target, or null when no file was kept.
     */
    protected static File restorePhotoFile(Bundle savedInstanceState, Bundle target, String... keys) {
        if (savedInstanceState == null || savedInstanceState.getString("save_file") == null) {
            return null;
        }
        for (String key : keys) {
            target.putString(key, savedInstanceState.getString(key));
        }
        return new File(savedInstanceState.getString("save_file"));
    }

    /**
     * Keeps the photo file the camera is writing and the given keys of source in outState.
     */
    protected static void keepPhotoFile(Bundle outState, File saveFile, Bundle source, String... keys) {
        if (saveFile != null) outState.putString("save_file", saveFile.getPath());
        for (String key : keys) {
            outState.putString(key, source.getString(key));
        }
    }
}
