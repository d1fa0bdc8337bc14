/*
 * Shows the part-change items for one mfg from PartChangeData, where each row has two photo
 * buttons, and saves the results. initData reads user, mfg and title from the arguments and starts
 * a background HandlerThread, which at once loads the list (message 1); message 2 saves, and it is
 * also sent on its own when the list is empty. A photo is named from user, project code, mfg,
 * position and time, written by the camera app, compressed, and then its path is stored as photo1
 * or photo2 of the row. saveFile, projectCode and photoId are kept across process death through
 * onSaveInstanceState and onCreate, so a photo taken meanwhile can still be recorded.
 */
package com.example.ytqcwork.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.PartChangeAdapter;
import com.example.ytqcwork.data.PartChangeData;
import com.example.ytqcwork.entity.PartChangeEntity;
import com.example.ytqcwork.models.BitmapModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PartChange14Fragment extends LazyFragment {
    private final static String TAG = "YT**PartChange14Fragment";
    private ListView lv_show;
    /**
     * Target file of the photo in progress; set in takePhoto and restored in onCreate.
     */
    private File saveFile;
    /**
     * Button tapped for the photo; null after the fragment is recreated, which onActivityResult
     * checks.
     */
    private Button bt_photo;
    /**
     * View id of the tapped button, later used to choose photo1 or photo2.
     */
    private int photoId;
    private HandlerThread handlerThread;
    private Handler childHandler;
    /**
     * Project code of the tapped row; it goes into the file name and identifies the row when the
     * photo is stored.
     */
    private String projectCode;

    /**
     * Fragment arguments, passed to every PartChangeData call.
     */
    private Bundle bundle;
    private String user;
    private String mfg;
    @Override
    protected int getContentViewId() {
        return R.layout.fragment_part_change;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        lv_show = view.findViewById(R.id.lv_show);

        ImageView iv_save = view.findViewById(R.id.iv_save);
        iv_save.setVisibility(View.VISIBLE);
        iv_save.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is queued to the background thread as message 2.
                childHandler.sendMessage(childHandler.obtainMessage(2));
            }
        });
    }

    @Override
    protected void initData() {
        bundle = getArguments();
        if(null == bundle){
            throw new AssertionError();
        }
        // user and mfg both go into the photo file name, and mfg also selects the row the photo is
        // stored on.
        user = bundle.getString("user");
        mfg = bundle.getString("mfg");
        LogModel.i(TAG, user+","+mfg);

        String title = bundle.getString("title");
        if(null != title && title.length()>0){
            setTitle(title);
        }
        initThread();
    }
   //子线程
    private void initThread() {
        handlerThread = new HandlerThread("thread");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        handler.sendMessage(handler.obtainMessage(61));//显示等待框
                        try {
                            LogModel.i(TAG, "time001");
                            showInfo();
                            LogModel.i(TAG, "time002");
                        } catch (Exception e) {
                            LogModel.printLog(TAG, e);
                            handler.sendMessage(handler.obtainMessage(90, e.toString()));
                        } finally {
                            // The finally block hides the progress dialog even when loading threw.
                            handler.sendMessage(handler.obtainMessage(62));
                        }
                        break;
                    case 2://保存
                        handler.sendMessage(handler.obtainMessage(61));//显示等待框
                        try {
                            PartChangeData.setResult(mContext,bundle);
                            handler.sendMessage(handler.obtainMessage(90,  getString(R.string.save_ok)));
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
        // The first load is queued as soon as the background handler exists.
        childHandler.sendMessage(childHandler.obtainMessage(1));
    }

    private void showInfo() {
        final List<PartChangeEntity> partChangeEntityList = PartChangeData.getList(mContext,bundle);//获取清单

        // Only a non-null, empty list triggers saving; message 2 joins the same background queue,
        // so it runs after this load has finished.
        if (partChangeEntityList != null && partChangeEntityList.size() == 0) {
            childHandler.sendMessage(childHandler.obtainMessage(2));
        }
        // The callback records code, button and id before opening the camera, because the result
        // comes back later in onActivityResult and needs all three.
        final PartChangeAdapter partChangeAdapter = new PartChangeAdapter(mContext,partChangeEntityList,bundle,new PartChangeAdapter.ClickCallBack() {
            @Override
            public void onClick(View view, String code) {
                projectCode = code;
                bt_photo = (Button) view;
                photoId = view.getId();
                switch (view.getId()) {
                    case R.id.bt_photo1:
                        takePhoto("01", mContext);
                        break;
                    case R.id.bt_photo2:
                        takePhoto("02", mContext);
                        break;
                }
            }
        });
        // Only attaching the adapter is posted to the main thread; the list was loaded on the
        // background thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                lv_show.setAdapter(partChangeAdapter);
            }
        });
    }

    private void takePhoto(String position, Context context) {
        try {
            //拍照文件名: user_04_项目代码_mfg_第几张_yyyyMMddHHmmss.jpg
            String cachePath = context.getExternalCacheDir() + "/picture/";
            File path = new File(cachePath);
            if (!path.exists()) {
                path.mkdirs();
            }
            // Example: user "u1", code "P7", mfg "M9", position "01" give "u1_04_P7_M9_01_"
            // followed by the 14-digit yyyyMMddHHmmss time and ".jpg".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String data = sdf.format(new Date());
            String filename = user + "_04_" + projectCode + "_" + mfg + "_" + position + "_" + data + ".jpg";
            LogModel.i(TAG, "filename:" + filename);
            saveFile = new File(path, filename);
            Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The camera receives a content Uri from the FileProvider authority plus a read grant,
            // and writes the image into saveFile.
            Uri photoUri = FileProvider.getUriForFile(context, "com.example.ytqcwork.provider", saveFile);
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            mIntent.putExtra("save_path", saveFile.getPath());
            // Request code 1 is the one onActivityResult handles.
            startActivityForResult(mIntent, 1);

        } catch (Exception e) {
            LogModel.printLog(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                if (resultCode == getActivity().RESULT_OK) {
                    LogModel.i(TAG, "0x01");
                    try {
                        // A compression failure is only logged; the path is stored anyway.
                        BitmapModel.compressBitmap(saveFile.getPath());
                    } catch (Exception e) {
                        LogModel.printLog(TAG, e);
                    }

                    if (bt_photo != null) bt_photo.setText("完成拍照");
                    // mfg, code, kind and pre_date pick the row that the photo path is written to.
                    ContentValues cv = new ContentValues();
                    cv.put("mfg", mfg);
                    cv.put("code", projectCode);
                    cv.put("kind", bundle.getString("kind"));
                    cv.put("pre_date", bundle.getString("pre_date"));
                    // The id of the tapped button decides whether the path goes to photo1 or
                    // photo2; any other id stores nothing.
                    switch (photoId) {
                        case R.id.bt_photo1:
                            cv.put("photo1", saveFile.getPath());
                                PartChangeData.upPhoto1(getActivity(), cv);
                            break;
                        case R.id.bt_photo2:
                            cv.put("photo2", saveFile.getPath());
                                PartChangeData.upPhoto2(getActivity(), cv);
                            break;
                    }
                    // After the process was killed while the camera was open, the tapped button
                    // is gone; the list is loaded again and shows the photo from the database.
                    if (bt_photo == null) childHandler.sendMessage(childHandler.obtainMessage(1));
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /** The camera's result handler needs these also when the process was killed meanwhile. */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that onCreate can rebuild the photo state if the process dies while the camera
        // is open.
        if (saveFile != null) outState.putString("save_path", saveFile.getPath());
        outState.putString("project_code", projectCode);
        outState.putInt("photo_id", photoId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored only when a photo was in progress, that is, when save_path was saved.
        if (savedInstanceState != null && savedInstanceState.getString("save_path") != null) {
            saveFile = new File(savedInstanceState.getString("save_path"));
            projectCode = savedInstanceState.getString("project_code");
            photoId = savedInstanceState.getInt("photo_id");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background looper; quit discards messages still waiting in its queue.
        handlerThread.quit();
    }
    /**
     * Main-thread handler for the background thread's UI requests: 61 shows the progress dialog,
     * 62 hides it, 90 toasts the message text.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {//主线程用此方法

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the page has closed are ignored.
            if (null == getActivity() || getActivity().isFinishing()) {//页面退出
                return;
            }
            switch (msg.what) {

                case 90:
                    ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                    break;
                case 61:
                    showProgressDialog(getString(R.string.please_wait));
                    break;
                case 62:
                    hideProgressDialog();
                    break;
            }

        }
    };
}
