/*
 * Loads the check items described by this fragment's arguments on a worker thread, shows them in a
 * ListView, writes each edit straight to storage through LastCheckData, and saves the overall
 * result when the save icon is pressed. The worker handles message 1 (load) and message 2 (save
 * result). The main handler shows or hides the wait dialog (61, 62) and toasts text (90). Loading
 * is queued as soon as the thread starts in initData, so the list appears without any user action.
 */
package com.example.ytqcwork.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.LastCheckAdapter;
import com.example.ytqcwork.data.LastCheckData;
import com.example.ytqcwork.entity.LastCheckEntity;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.PopupWindowModel;
import com.example.ytqcwork.models.ToastModel;

import java.util.List;

/**
 * List of check items read and saved through LastCheckData. Every read and write is keyed by the
 * fragment's arguments bundle; the click handlers below fill a copy of it.
 */
public class LastCheck13Fragment extends LazyFragment {
    private static final String TAG = "YT**LastCheck13Fragment";
    private ListView lv_show;
    private LastCheckAdapter lastCheckAdapter;
    /**
     * Worker thread and its handler from initThread; the LastCheckData load and save for messages
     * 1 and 2 run on it, one after the other.
     */
    private HandlerThread handlerThread;
    private Handler childHandler;
    /**
     * Arguments bundle, read by both worker tasks and copied for each click.
     */
    private Bundle bundle;

    /**
     * Main-thread receiver for worker replies. Besides a live activity it also requires isAdded(),
     * because getString needs the fragment attached to its context.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (!isAdded()) return;
            switch (msg.what) {
                case 61:
                    showProgressDialog(getString(R.string.please_wait));
                    break;
                case 62:
                    hideProgressDialog();
                    break;
                case 90:
                    ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                    break;
            }
        }
    };


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_last_check;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        lv_show = view.findViewById(R.id.lv_show);
        ImageView iv_save = view.findViewById(R.id.iv_save);
        iv_save.setVisibility(View.VISIBLE);
        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save runs on the worker as message 2, not on the click thread.
                childHandler.sendMessage(childHandler.obtainMessage(2));
            }
        });

    }

    private void initThread() {
        //创建HandlerThread实例对象
        handlerThread = new HandlerThread("thread");
        handlerThread.start();

        // Each task brackets its work with 61 and 62. Because 62 is sent in finally, the dialog
        // closes even when the task throws, and the exception text is shown as a toast.
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        handler.sendMessage(handler.obtainMessage(61));
                        try {
                            LogModel.i(TAG, "time001");
                            showInfo();
                            LogModel.i(TAG, "time002");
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
                            LastCheckData.setResult(mContext, bundle);
                            // Sent only after setResult returns; a failure skips it and the
                            // exception is shown instead.
                            handler.sendMessage(handler.obtainMessage(90, getString(R.string.save_ok)));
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
        // Queued right after the handler exists, so loading starts as soon as initData runs.
        childHandler.sendMessage(childHandler.obtainMessage(1));
    }

    @Override
    protected void initData() {
        super.initData();
        bundle = getArguments();
        if (bundle == null) throw new AssertionError();
        String title = bundle.getString("title");
        // A null or empty title leaves the current title unchanged.
        if (title != null && title.length() > 0) {
            setTitle(title);
        }
        initThread();
    }


    /**
     * When the list is non-null and empty, message 2 is queued on the same worker. It runs only
     * after this load has finished, because the looper handles one message at a time. The adapter
     * is built here and attached on the main thread, with its callbacks wired right after.
     */
    private void showInfo() {
        List<LastCheckEntity> checkEntityList = LastCheckData.getList(mContext, bundle);
        if (checkEntityList != null && checkEntityList.size() == 0) {
            childHandler.sendMessage(childHandler.obtainMessage(2));
        }

        lastCheckAdapter = new LastCheckAdapter(mContext, checkEntityList);
        handler.post(new Runnable() {
            @Override
            public void run() {
                lv_show.setAdapter(lastCheckAdapter);
                disposeAdapter();
            }
        });
    }


    /**
     * Each edit is written at once, keyed by the item's code. A text edit stores data through
     * upData; a result pick stores the button's text through upResult when the popup closes.
     */
    private void disposeAdapter() {
        lastCheckAdapter.setOnClickCallBack(new LastCheckAdapter.OnClickCallBack() {
            @Override
            public void onClick(View view, Bundle backBundle) {
                String code = backBundle.getString("code");
                // Each click writes into its own copy of the arguments bundle, so the worker
                // thread, which reads the arguments while loading and saving, never sees them
                // change.
                final Bundle bundle = new Bundle(LastCheck13Fragment.this.bundle);
                bundle.putString("code", code);
                switch (view.getId()) {
                    case R.id.et_current_data:
                        String data = backBundle.getString("data");
                        bundle.putString("data", data);
                        LastCheckData.upData(mContext, bundle);
                        break;

                    case R.id.sp_result:
                        PopupWindow popupWindow = PopupWindowModel.setPopupResult(mContext, (Button) view);
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // The popup sets the button text, so reading it on dismiss gets
                                // the final choice. Unlike the text edit in InstrumentFragment,
                                // any text is written here, empty text included.
                                String value = ((Button) view).getText().toString();
                                bundle.putString("result", value);
                                LogModel.i(TAG,"bundle:"+ bundle.toString());
                                LastCheckData.upResult(mContext, bundle);
                            }
                        });
                        break;


                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // quit() discards the messages still queued, so a pending load or save is dropped on exit.
        super.onDestroy();
        //当退出fragment时，关闭线程
        handlerThread.quit();
    }
}
