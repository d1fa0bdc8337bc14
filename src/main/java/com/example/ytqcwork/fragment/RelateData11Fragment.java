/*
 * Loads the related-data entries for the mfg argument on a background HandlerThread and shows them
 * in a list. initData starts the thread and queues message 1. The worker then asks the main
 * handler to show a progress dialog with 61. It builds the list and adapter off the UI thread,
 * posts setAdapter back to the main thread, and always sends 62 to cancel the dialog. onDestroy
 * quits the thread.
 */
package com.example.ytqcwork.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.RelateDataAdapter;
import com.example.ytqcwork.data.RelateData;
import com.example.ytqcwork.entity.RelateDataEntity;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.widget.DialogProgress;

import java.util.List;

public class RelateData11Fragment extends LazyFragment {

    private static final String TAG = "YT**RelateData11Fragment";
    private String mfg;
    private ListView lv_show;

    private HandlerThread handlerThread;
    /**
     * Created on 61 and cancelled on 62; both run on the main handler, so only the main thread
     * touches this field.
     */
    private AlertDialog dialog;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is gone or finishing are ignored, so no
            // dialog is built on a dead context.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 61:
                    // Each 61 builds a new dialog, and the field keeps only the latest one for 62
                    // to cancel.
                    dialog = new DialogProgress.Builder(mContext)
                            .setMessage(getString(R.string.please_wait))
                            .create();
                    dialog.show();
                    break;
                case 62:
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_relate_data;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        lv_show = view.findViewById(R.id.lv_show);
    }

    private void initThread() {
        handlerThread = new HandlerThread("thread");
        handlerThread.start();
        // Bound to the worker's looper, so this callback runs on the background thread, not the UI
        // thread.
        Handler childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        handler.sendMessage(handler.obtainMessage(61));
                        try {
                            LogModel.i(TAG,"time001");
                            showInfo();
                            LogModel.i(TAG,"time002");
                        } catch (Exception e) {
                            LogModel.printLog(TAG, e);
                            handler.sendMessage(handler.obtainMessage(90, e.toString()));
                        } finally {
                            // In finally, so the dialog is cancelled whether showInfo succeeds or
                            // throws.
                            handler.sendMessage(handler.obtainMessage(62));
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run too, which does nothing
                // for this plain Handler.
                return false;
            }
        });
        childHandler.sendMessage(childHandler.obtainMessage(1));
    }

    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new AssertionError();
        }
        mfg = bundle.getString("mfg");
        String title = bundle.getString("title");
        setTitle(title);

        LogModel.i(TAG, mfg);
        initThread();
    }

    /**
     * Runs on the worker thread. RelateData.getList and the adapter are built there; only
     * setAdapter is posted to the main thread, because views must be touched on it.
     */
    private void showInfo() {

        List<RelateDataEntity> relateDataEntityList = RelateData.getList(mContext, mfg);
        RelateDataAdapter relateDataAdapter = new RelateDataAdapter(mContext, relateDataEntityList);
        handler.post(new Runnable() {
            public void run() {
                lv_show.setAdapter(relateDataAdapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handlerThread != null) {
            // quit stops the looper without running messages still waiting in its queue.
            handlerThread.quit();
        }
    }
}
