/*
 * Shows a list of remedy items for the arguments bundle and lets the user set each row's state,
 * responsible units and two photos, then saves the result. A worker HandlerThread handles message
 * 1, which loads the list, and message 2, which calls RemedyData.setResult. The main handler shows
 * or hides progress (61/62) and shows toasts (90). The arguments bundle is shared mutable state:
 * each row click writes that row's position and code into it. Later popups and the camera result
 * pass the same bundle to RemedyData, so the last clicked row is the one updated. Saving happens
 * from the save icon, after an empty load, and on every onPause.
 */
package com.example.ytqcwork.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.example.ytqcwork.R;
import com.example.ytqcwork.activity.AddRemedyActivity;
import com.example.ytqcwork.adapter.CheckBoxAdapter;
import com.example.ytqcwork.adapter.RemedyProjectAdapter;
import com.example.ytqcwork.data.RemedyData;
import com.example.ytqcwork.entity.CheckedEntity;
import com.example.ytqcwork.entity.RemedyProjectEntity;
import com.example.ytqcwork.models.BitmapModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.PhotoModel;
import com.example.ytqcwork.models.PopupWindowModel;
import com.example.ytqcwork.models.ToastModel;

import java.io.File;
import java.util.List;

public class RemedyProject12Fragment extends LazyFragment {
    private static final String TAG = "YT**RemedyProject12Fragment";

    private ListView lv_show;
    private RemedyProjectAdapter remedyProjectAdapter;
    private ImageView iv_save;

    /**
     * Assigned in initThread, called from initData; the click listeners and onPause send to it, so
     * they rely on initData having run.
     */
    private Handler childHandler;
    private HandlerThread handlerThread;
    /**
     * The fragment's own arguments object, not a copy; row clicks and popups keep adding keys to
     * it.
     */
    private Bundle bundle;
    private String qc_type;

    /**
     * The photo button tapped last, so its text can change when the camera returns; it is null
     * after the fragment is recreated.
     */
    private Button button;
    /**
     * Target file of the current capture; the camera writes into it through the FileProvider URI.
     */
    private File saveFile;
    private Button bt_add1;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // getString needs an attached fragment, so messages that arrive after detaching are
            // dropped.
            if (!isAdded()) {
                return;
            }
            // A failure while showing the dialog or toast is logged instead of crashing the main
            // thread.
            try {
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
                    default:
                        break;
                }
            } catch (Exception e) {
                LogModel.printLog(TAG, e);
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_remedy_project;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        lv_show = view.findViewById(R.id.lv_show);
        iv_save = view.findViewById(R.id.iv_save);
        iv_save.setVisibility(View.VISIBLE);

        bt_add1 = view.findViewById(R.id.bt_add1);
        bt_add1.setVisibility(View.VISIBLE);

        initListener();
    }

    private void initListener() {
        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save runs on the worker thread; progress and result come back as messages
                // 61, 90 and 62.
                childHandler.sendMessage(childHandler.obtainMessage(2));
            }
        });

        bt_add1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddRemedyActivity.class);
                // The whole bundle goes along, including any row keys written by earlier clicks.
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }

    private void initThread() {
        handlerThread = new HandlerThread("thread");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        showInfo();
                        break;
                    case 2:
                        handler.sendMessage(handler.obtainMessage(61));
                        try {
                            RemedyData.setResult(mContext, bundle);
                            Thread.sleep(10);
                            // The worker can run after the fragment has detached, for example a
                            // save queued from onPause, and getString would then throw.
                            if (isAdded()) {
                                handler.sendMessage(handler.obtainMessage(90, getString(R.string.save_ok)));
                            }
                        } catch (Exception e) {
                            LogModel.printLog(TAG, e);
                            handler.sendMessage(handler.obtainMessage(90, e.toString()));
                        } finally {
                            // In finally, so the progress dialog is hidden after a save whether it
                            // succeeds or throws.
                            handler.sendMessage(handler.obtainMessage(62));
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        childHandler.sendMessage(childHandler.obtainMessage(1));
    }

    @Override
    protected void initData() {
        super.initData();

        bundle = getArguments();
        if (bundle == null) {
            throw new AssertionError();
        }
        String user = bundle.getString("user");
        String mfg = bundle.getString("mfg");
        String title = bundle.getString("title");
        // Empty or missing titles leave the title unchanged.
        if (title != null && title.length() > 0) {
            setTitle(title);
        }

        qc_type = bundle.getString("qc_type");

        LogModel.i(TAG, user + "," + mfg);

        initThread();
    }

    /**
     * Runs on the worker. The adapter is built here but attached in a main-thread post, which also
     * wires the row callbacks. A null list skips the automatic save; 62 in finally hides the
     * progress whether loading succeeds or throws.
     */
    private void showInfo() {

        handler.sendMessage(handler.obtainMessage(61));
        try {
            List<RemedyProjectEntity> entityList = RemedyData.getList(mContext, bundle);
            if (entityList != null && entityList.size() == 0) {
                // Queued on this same worker, so the save runs only after showInfo returns. An
                // empty list still records a result.
                childHandler.sendMessage(childHandler.obtainMessage(2));
            }
            remedyProjectAdapter = new RemedyProjectAdapter(mContext, entityList);

            handler.post(new Runnable() {
                public void run() {
                    lv_show.setAdapter(remedyProjectAdapter);
                    disposeAdapter(remedyProjectAdapter);
                }
            });
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            handler.sendMessage(handler.obtainMessage(62));
        }
    }

    /*
     * event
     */
    private void disposeAdapter(final RemedyProjectAdapter adapter) {
        // Every click copies the row's code and position into the shared bundle before dispatching
        // by view id, so the popup or camera result that follows targets that row.
        adapter.setOnClickCallBack(new RemedyProjectAdapter.OnClickCallBack() {
            @Override
            public void onClick(final View view, Bundle myBundle) {
                String code = myBundle.getString("code");
                int position = myBundle.getInt("position");
                bundle.putInt("position", position);
                bundle.putString("code", code);
                LogModel.i(TAG, position + "," + code);

                switch (view.getId()) {
                    case R.id.sp_state:

                        PopupWindow popupWindow = PopupWindowModel.setPopupJudge(mContext, (Button) view);

                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                LogModel.i(TAG, "001");
                                // The new state is read from the button's text when the popup
                                // closes; closing without a choice writes back the current text.
                                String value = ((Button) view).getText().toString();
                                LogModel.i(TAG, "value:" + value);
                                bundle.putString("state", value);
                                // The visible row is refreshed first, then upState stores the
                                // state for the row in the bundle.
                                adapter.notifyPositionChange(lv_show, bundle);
                                RemedyData.upState(mContext, bundle);
                            }
                        });
                        break;
                    case R.id.bt_photo1:
                        // photo_mark and photo_position ("01" or "02") are set before takePhoto,
                        // which passes the bundle to PhotoModel.getPhotoFile.
                        bundle.putString("photo_mark", code);
                        bundle.putString("photo_position", "01");
                        button = (Button) view;
                        takePhoto(mContext);
                        break;
                    case R.id.bt_photo2:
                        bundle.putString("photo_mark", code);
                        bundle.putString("photo_position", "02");
                        button = (Button) view;
                        takePhoto(mContext);
                        break;

                    case R.id.duty_unit:
                        setPopupUtils(mContext, (Button) view);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    private void takePhoto(Context context) {
        try {
            saveFile = PhotoModel.getPhotoFile(bundle);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws and the catch below only logs it.
            Uri photoUri = FileProvider.getUriForFile(context,
                    "com.example.ytqcwork.provider",
                    saveFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(intent, 1); // 启动照相
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled capture leaves the database and button unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            LogModel.i(TAG, "0x01");
            try {
                BitmapModel.compressBitmap(saveFile.getPath());
            } catch (Exception e) {
                // A compression failure is only logged; the path is still stored below.
                LogModel.printLog(TAG, e);
            }
            bundle.putString("save_path", saveFile.getPath());
            RemedyData.upPhoto(mContext, bundle);
            // After the process was ended while the camera was open, the tapped button is gone; the
            // list is loaded again and shows the photo from the database.
            if (button == null) {
                childHandler.sendMessage(childHandler.obtainMessage(1));
            } else {
                button.setText(getString(R.string.photo_completed));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo path comes back here when the process was ended while the camera was open; the
        // row's code and photo position come back in the arguments.
        if (savedInstanceState != null && savedInstanceState.getString("save_file") != null) {
            // Restored so that onActivityResult still has a path to store after the process was
            // recreated.
            saveFile = new File(savedInstanceState.getString("save_file"));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (saveFile != null) {
            outState.putString("save_file", saveFile.getPath());
        }
    }

    /**
     * Shows a checkbox list of units, built by PopupWindowModel.getList from the bundle, under the
     * tapped button. On dismiss it keeps the first two characters of each checked entry and joins
     * them with commas. For example, checked "ABxx" and "CDyy" give "AB,CD", which becomes the
     * button text and the unit saved by upUnit. With nothing checked, substring(0, -1) throws and
     * is caught, so the button and database stay unchanged.
     */
    private void setPopupUtils(Context context, final Button button) {
        View myView = LayoutInflater.from(context).inflate(R.layout.layout_popup_utils, null);

        ListView lv_popup = myView.findViewById(R.id.lv_popup);

        List<CheckedEntity> list = PopupWindowModel.getList(bundle);

        LogModel.i(TAG, "qc_type:" + qc_type);

        final CheckBoxAdapter boxAdapter = new CheckBoxAdapter(context, list);
        lv_popup.setAdapter(boxAdapter);

        // Fixed width of 800 pixels; the height follows the content.
        final PopupWindow mPopWindow = new PopupWindow(myView, 800, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        // Focusable and outside-touchable, so a tap outside closes the popup and runs the dismiss
        // listener that saves.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x3f51b5));

        // A y offset of -100 places the popup 100 pixels higher than directly below the button.
        mPopWindow.showAsDropDown(button, 0, -100);

        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    List<String> checkBoxIDList = boxAdapter.getCheckBoxIDList();
                    StringBuilder sb = new StringBuilder();
                    for (String checkBoxId : checkBoxIDList) {
                        LogModel.i(TAG, checkBoxId);
                        sb.append(checkBoxId.substring(0, 2)).append(",");
                    }
                    String s = sb.toString();
                    String temp = s.substring(0, s.length() - 1);
                    LogModel.i(TAG, "PopupUtil：" + s);
                    button.setText(temp);

                    bundle.putString("unit", temp);
                    RemedyData.upUnit(mContext, bundle);

                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                }
            }
        });
    }

/*
 * lifecycle
 */

    @Override
    public void onPause() {
        super.onPause();

        // Every pause queues a save on the worker, so leaving the screen records the result.
        childHandler.sendMessage(childHandler.obtainMessage(2));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // quitSafely() lets a save queued from onPause that has not started still run.
        handlerThread.quitSafely();
    }

}
