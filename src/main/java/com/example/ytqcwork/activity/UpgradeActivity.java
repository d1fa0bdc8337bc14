/*
 * Downloads a new application package and hands it to the system installer, showing progress in a
 * modal dialog. initData reads the "flag" extra and starts upgradeApp at once when it is 1, and
 * the upgrade button starts it on demand. upgradeApp runs the download on a worker thread, and
 * each callback reaches the UI only as a message to the main-looper handler: 1 closes the dialog
 * and calls installApk, 2 updates the progress views, 3 closes the dialog, 90 closes it and shows
 * a toast. installApk checks the unknown-sources permission, sends the user to settings when it is
 * missing and lets onActivityResult retry; install launches the installer and then kills the app's
 * own process.
 */
package com.example.ytqcwork.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.example.ytqcwork.R;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.https.HttpSettings;
import com.example.ytqcwork.https.OkHttpModel;
import com.example.ytqcwork.models.FileModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UpgradeActivity extends LocaleActivity {
    private static final String TAG = "YT**UpgradeActivity";

    /**
     * Fixed file name, joined with YTConstants.FILE_DOWNLOAD to form APK_PATH and also passed on
     * its own to the download call as the target name.
     */
    private final String apk_name = "app.apk";
    /**
     * Set in initData before any download can start; upgradeApp, installApk and onActivityResult
     * all read it.
     */
    private String APK_PATH;
    /**
     * Rebuilt from the dialog layout on each upgradeApp call; message 2 writes to them, and such
     * messages come only from the download that upgradeApp starts.
     */
    private TextView tv_r, tv_l;
    private ProgressBar pb;
    private AlertDialog alertDialog;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_upgrade;
    }

    /**
     * Bound to the main looper so the download thread can reach the views only through messages;
     * once the activity is finishing, every message is dropped without touching views.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case 1:
                    if (alertDialog != null)
                        alertDialog.cancel();
                    installApk();
                    break;
                case 2:
                    // msg.obj is the boxed int sent by onDownloading, turned back into a number
                    // through its text: for 42 the labels read "42%" and "42/100" and the bar sits
                    // at 42 of its maximum 100.
                    int progress = Integer.parseInt(msg.obj.toString());
                    tv_l.setText(progress + "%");
                    tv_r.setText(progress + "/100");
                    pb.setProgress(progress);
                    break;
                case 3:
                    if (alertDialog != null)
                        alertDialog.cancel();
                    break;
                // Shared error path: each failure in this class sends its text as msg.obj, and the
                // dialog is closed before the toast so it does not stay up over the message.
                case 90:
                    if (alertDialog != null)
                        alertDialog.cancel();
                    ToastModel.showLong(UpgradeActivity.this, LogModel.getMsg(msg)).show();
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        try {
            APK_PATH = YTConstants.FILE_DOWNLOAD + apk_name;//下载的APP路径
            int flag = getIntent().getIntExtra("flag", 0);//0不用升级直接返回，1直接下载更新app
            LogModel.i(TAG, "flag:" + flag);
            // Only flag 1 starts a download without a tap; any other value, including the default
            // 0 when the extra is absent, waits for the button.
            if (1 == flag) {
                upgradeApp();
            }
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            // The button is still wired below even when this fails, because the listener is set
            // outside the try block.
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }

        Button bt_upgrade = (Button) findViewById(R.id.bt_upgrade);
        bt_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeApp();
            }
        });
    }

    /**
     * app下载升级
     */
    public synchronized void upgradeApp() {
        // Synchronized on the activity, but only this dialog setup runs under the lock; the
        // download runs on the new thread after the method has returned.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_pb_horizontal, null);
        tv_r = (TextView) view.findViewById(R.id.tv_r);
        tv_l = (TextView) view.findViewById(R.id.tv_l);
        pb = (ProgressBar) view.findViewById(R.id.pb);
        pb.setMax(100);
        alertDialog = new AlertDialog.Builder(UpgradeActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                .setView(view).setTitle("安装包下载中...").create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Not cancelable: the dialog stays until the download ends, so no second download starts.
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Network work runs off the main thread; its results come back only as handler messages.
        new Thread() {
            public void run() {
                try {
                    // The old package at APK_PATH is removed before the download writes a new one
                    // under the same name.
                    FileModel.delete(APK_PATH);
                    String de_url = HttpSettings.apk_download;
                    LogModel.i(TAG, "url:" + de_url);
                    OkHttpModel.init().download(de_url, YTConstants.FILE_DOWNLOAD,
                            apk_name,
                            new OkHttpModel.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(File file) {
                                    // Success moves on to installation on the main thread through
                                    // message 1.
                                    handler.sendMessage(handler.obtainMessage(1));
                                }

                                @Override
                                public void onDownloading(int progress) {
                                    // The int is autoboxed into msg.obj, which case 2 parses back.
                                    handler.sendMessage(handler.obtainMessage(2, progress));
                                }

                                @Override
                                public void onDownloadFailed(Exception e) {
                                    // The fixed failure text is prefixed to the exception text and
                                    // shown as a toast by case 90.
                                    handler.sendMessage(handler.obtainMessage(90,
                                            "安装包下载失败！\n请稍后重试！\n" + e.toString()));
                                }
                            });
                } catch (Exception e) {
                    // Catches errors raised while starting the download, as opposed to failures
                    // the listener reports.
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
            }
        }.start();
    }

    /**
     * 安装下载apk包
     */
    private void installApk() {
        try {
            boolean haveInstallPermission;
            //先获取是否有安装未知来源应用的权限
            PackageManager packageManager = getPackageManager();
            haveInstallPermission = packageManager.canRequestPackageInstalls();
            // Without the permission the user is sent to this app's own unknown-sources settings
            // page; request code 153 lets onActivityResult catch the return and retry the install.
            if (!haveInstallPermission) {
                //跳转至未知来源安装开启权限
                new AlertDialog.Builder(UpgradeActivity.this)
                        .setMessage("安装应用需要打开安装未知来源应用权限，请开启权限")
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri packageUri = Uri.parse("package:" + getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                        startActivityForResult(intent, 153);
                                    }
                                }).show();
            } else {
                install(APK_PATH);
            }
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            // Queued in every case, so the progress dialog is closed whether the installer
            // started, the settings prompt opened or an error occurred.
            handler.sendMessage(handler.obtainMessage(3));
        }
    }

    //处理“开启安装未知来源”的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 153) {
            LogModel.i(TAG, "resultCode：" + resultCode);
            // The settings screen answers RESULT_CANCELED even when the permission was granted.
            if (getPackageManager().canRequestPackageInstalls()) {
                install(APK_PATH);
            } else {
                // If the permission is still missing, the text goes to the toast path and the user
                // can start over with the upgrade button.
                handler.sendMessage(handler.obtainMessage(90, "开启权限异常，请开启后重试"));
            }
        }
    }

    public void install(String downloadApk) {
        try {
            File file = new File(downloadApk);
            Intent intentInstall = new Intent(Intent.ACTION_VIEW);
            intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //修改APK文件读写权限
            try {
                // Runs chmod as a separate process without waiting for it; if it cannot be
                // started, the error is only logged and the install goes on.
                String[] command = {"chmod", "644", file.getPath()};
                ProcessBuilder builder = new ProcessBuilder(command);
                builder.start();
            } catch (IOException e) {
                LogModel.printLog(TAG, e);
            }
            intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The file is shared as a content URI from FileProvider rather than a file path;
            // YTConstants.FILE_PROVIDER_PATH must match the provider authority declared for the
            // app.
            Uri apkUri = FileProvider.getUriForFile(this, YTConstants.FILE_PROVIDER_PATH, file);
            intentInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // Every activity that can handle the install intent is granted read and write access
            // to the URI, on top of the read flag already set on the intent.
            List<ResolveInfo> resolveLists = getPackageManager().queryIntentActivities(intentInstall, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resolveLists) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(intentInstall);
            // About 500 ms after launching the installer the app kills its own process, so no code
            // in this activity runs after the installer returns.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Process.killProcess(Process.myPid());
                    } catch (Exception e) {
                        LogModel.printLog(TAG, e);
                    }
                }
            }, 500);
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
        }
    }

}
