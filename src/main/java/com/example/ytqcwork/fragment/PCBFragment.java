/*
 * Shows a list of PCB inspection rows loaded through PCBData, and lets the user photograph each
 * row, edit its site, remark, result and duty unit, and save everything. Slow work runs on a
 * background HandlerThread through childHandler: message 11 loads the list and message 2 saves.
 * The main-thread handler shows the progress dialog (61), hides it (62) and shows toasts (90).
 * mBundle, taken from the arguments, is shared state: each row edit first writes its own keys into
 * it, then calls the matching PCBData update with it. A photo is split across two calls: takePhoto
 * stores the target file and tapped button in fields, and onActivityResult reads them back when
 * the camera returns.
 */
package com.example.ytqcwork.fragment;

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

import androidx.core.content.FileProvider;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.CheckBoxAdapter;
import com.example.ytqcwork.adapter.PCBAdapter;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.data.PCBData;
import com.example.ytqcwork.entity.CheckedEntity;
import com.example.ytqcwork.entity.PCBEntity;
import com.example.ytqcwork.models.BitmapModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.PhotoModel;
import com.example.ytqcwork.models.PopupWindowModel;
import com.example.ytqcwork.models.ToastModel;

import java.io.File;
import java.util.List;

public class PCBFragment extends LazyFragment {

    private static final String TAG = "YT**PCBFragment";
    private ListView lv_show;
    private Bundle mBundle;
    /**
     * Background looper that serves childHandler; it is started in initThread and quit in
     * onDestroy.
     */
    private HandlerThread handlerThread;
    /**
     * Handler on the background thread; it only exists after initData has called initThread, and
     * both the save button and the result popup send messages to it.
     */
    private Handler childHandler;
    /**
     * The photo button last tapped; onActivityResult changes its text once the camera returns OK.
     */
    private Button button;
    /**
     * Target file of the photo in progress, set by takePhoto and read by onActivityResult for
     * request code 16.
     */
    private File saveFile;
    @Override
    protected int getContentViewId() {
        return R.layout.fragment_pcb;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        lv_show = view.findViewById(R.id.lv_show);
        ImageView iv_save = view.findViewById(R.id.iv_save);
        iv_save.setVisibility(View.VISIBLE);
        //点击保存按钮
        iv_save.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is queued to the background thread as message 2 rather than run on the UI
                // thread.
                childHandler.sendMessage(childHandler.obtainMessage(2));

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Every PCBData call passes this bundle, so the fragment cannot work without arguments.
        mBundle = getArguments();
        if(null == mBundle){
            throw new AssertionError();
        }

        String title = mBundle.getString("title");
        if(null != title && !title.isEmpty()){
            setTitle(title);
        }
        // initThread must come first because it creates childHandler; message 11 then queues the
        // first list load.
        initThread();
        childHandler.sendMessage(childHandler.obtainMessage(11));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initThread() {
        handlerThread = new HandlerThread("part");
        handlerThread.start();

        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Once the activity is gone or finishing, queued work is dropped instead of
                // touching a dead context.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return false;
                }
                switch (msg.what) {

                    case 11:
                        getMainList();//获取显示清单
                        break;
                    case 2://保存
                        handler.sendMessage(handler.obtainMessage(61));//显示等待框
                        try {
                            PCBData.setResult(mContext,mBundle);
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

    }

    /**
     * Runs on the background thread: it loads the rows and builds the adapter there, then posts
     * only setAdapter and callback wiring to the main thread. It is synchronized, so a reload
     * queued from the result popup cannot overlap one already running on this instance.
     */
    private synchronized void getMainList() {
        try {
            handler.sendMessage(handler.obtainMessage(61));

            Context context = getActivity();

            List<PCBEntity> pcbEntityList = PCBData.getList(context, mBundle);
            LogModel.i(TAG, "childEntityList1:" + pcbEntityList.size());
            final PCBAdapter pcbAdapter = new PCBAdapter(getActivity(), pcbEntityList);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogModel.i(TAG, "getMainList");
                    lv_show.setAdapter(pcbAdapter);
                    // Click callbacks are attached right after the adapter is set, in the same
                    // main-thread run, so no row is shown without them.
                    disposeAdapter(pcbAdapter);

                }
            });
            // The progress dialog stays up for LOAD_TIME milliseconds per row plus one; with 4
            // rows the thread sleeps 5 × LOAD_TIME before message 62.
            int time = pcbEntityList.size()+1;
            Thread.sleep((long) YTConstants.LOAD_TIME *time);
            handler.sendMessage(handler.obtainMessage(62));//取消等待框
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }finally {
            handler.sendMessage(handler.obtainMessage(62));
        }

    }

    /**
     * Routes every row click by the clicked view's id. mark_code from the row is written into
     * mBundle before the switch, so each PCBData update and each photo that follows applies to
     * that row.
     */
    private void disposeAdapter(PCBAdapter adapter) {
        LogModel.i(TAG, "0002");
        adapter.setClickCallBack(new PCBAdapter.ClickCallBack() {
            @Override
            public void onClick(final View view, Bundle backBundle) {
                String mark_code = backBundle.getString("mark_code");
                backBundle.getInt("position");
                mBundle.putString("mark_code", mark_code);
                switch (view.getId()) {

                    case R.id.bt_photo1: {
                        // photo_mark and photo_position travel in the bundle that takePhoto hands
                        // to PhotoModel.getPhotoFile; "01" and "02" tell the row's two photos
                        // apart.
                        mBundle.putString("photo_mark", mark_code);//此序号
                        mBundle.putString("photo_position", "01");//第几张照片
                        // Kept in a field because the camera result arrives later in
                        // onActivityResult, which marks this button as done.
                        button = (Button) view;
                        takePhoto(mContext, mBundle);
                    }
                    break;
                    case R.id.bt_photo2: {
                        mBundle.putString("photo_mark", mark_code);//此序号
                        mBundle.putString("photo_position", "02");//第几张照片
                        button = (Button) view;
                        takePhoto(mContext, mBundle);
                    }
                    break;
                    case R.id.et_site: {
                        String site_value = backBundle.getString("site_value");
                        mBundle.putString("site_value", site_value);
                        PCBData.upSite(mContext, mBundle);
                    }
                    break;
                    case R.id.duty_unit: {
                        setPopupUtils((Button) view, mBundle);
                    }
                    break;
                    case R.id.sp_result: {
                        // The chosen result is read back from the button's text only when the
                        // popup is dismissed. It is stored through upResult, and the list is then
                        // reloaded with message 11.
                        final  PopupWindow  popupWindow=  PopupWindowModel.setPopupResult(mContext, (Button) view);
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                String result_value = ((Button) view).getText().toString();
                                mBundle.putString("result", result_value);
                                PCBData.upResult(mContext, mBundle);
                                childHandler.sendMessage(childHandler.obtainMessage(11));
                            }
                        });
                    }
                    break;

                    case R.id.et_remark: {
                        String remark_value = backBundle.getString("remark_value");
                        mBundle.putString("remark_value", remark_value);
                        PCBData.upRemark(mContext, mBundle);
                    }
                    break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background looper; quit discards messages still waiting in its queue.
        handlerThread.quit();
    }

    //********************************************************************************************** 照片业务开始  *******************************
    private void takePhoto(Context context, Bundle bundle) {
        try {
            //创建文件夹按和照片
            saveFile = PhotoModel.getPhotoFile(bundle);
            //构建隐式Intent
            Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //添加一个权限：读取权限
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //通过FileProvider创建一个content类型的Uri
            Uri photoUri = FileProvider.getUriForFile(context, "com.example.ytqcwork.provider", saveFile);
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            mIntent.putExtra("save_path", saveFile.getPath());
            // Request code 16 is the one onActivityResult handles for a finished photo.
            startActivityForResult(mIntent, 16);
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 16://返回拍照信息
                if (resultCode == getActivity().RESULT_OK) {
                    LogModel.i(TAG, "0x10");
                    try {
                        // A compression failure is only logged; the path is still stored and the
                        // button still marked.
                        BitmapModel.compressBitmap(saveFile.getPath());
                    } catch (Exception e) {
                        LogModel.printLog(TAG, e);
                    }
                    // save_path joins the row keys already in mBundle, so upPhoto records the file
                    // for the row set in disposeAdapter.
                    mBundle.putString("save_path", saveFile.getPath());
                    LogModel.i(TAG, "mBundle:" + mBundle.toString());
                    button.setText(getString(R.string.photo_completed));

                    PCBData.upPhoto(mContext, mBundle);

                }
                break;
            case 256:
                if (resultCode == getActivity().RESULT_OK) {
                    LogModel.i(TAG, "0x100");
                    childHandler.sendMessage(childHandler.obtainMessage(22));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows an 800-pixel-wide checkbox list under the duty-unit button, shifted 100 pixels up,
     * built from PopupWindowModel.getList. On dismiss it joins the first two characters of each
     * checked id with commas: checked ids "01ab" and "03cd" give "01,03,", and the last character
     * is cut to leave "01,03". That text becomes the button label and is saved through upDutyUnit.
     */
    private void setPopupUtils(Button button, Bundle bundle) {
        View myView = LayoutInflater.from(mContext).inflate(R.layout.layout_popup_utils,null);
        ListView lv_popup= (ListView)myView.findViewById(R.id.lv_popup);
        List<CheckedEntity> list =  PopupWindowModel.getList(bundle);
        final CheckBoxAdapter  boxAdapter = new CheckBoxAdapter(mContext,list);
        lv_popup.setAdapter(boxAdapter);
        PopupWindow mPopWindow = new PopupWindow(myView, 800, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        // The color's alpha byte is 00, so the background drawn behind the list is transparent.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x003f51b5));
        mPopWindow.showAsDropDown(button, 0, -100);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    List<String> checkBoxIDList = boxAdapter.getCheckBoxIDList();
                    StringBuilder sb = new StringBuilder();
                    for (String str : checkBoxIDList) {
                        LogModel.i(TAG, str);
                        sb.append(str.substring(0, 2)).append(",");
                    }
                    String s = sb.toString();
                    // With nothing checked s is empty, substring(0, -1) throws, and the catch
                    // below logs it, so neither the label nor the stored duty unit changes; an id
                    // shorter than two characters ends the same way.
                    String temp = s.substring(0, s.length() - 1);

                    LogModel.i(TAG, "PopupUtil：" + s);
                    button.setText(temp);
                    LogModel.i(TAG, "duty_unit");
                    String duty_unit = button.getText().toString();

                    LogModel.i(TAG, "duty_unit:" + duty_unit);
                    bundle.putString("duty_unit", duty_unit);
                    PCBData.upDutyUnit(mContext, bundle);
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                }
            }
        });
    }

    /**
     * Main-thread handler for the background thread's UI requests: 61 shows the progress dialog,
     * 62 hides it, 90 toasts the message text.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {//主线程用此方法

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
                    showProgressDialog("请等待");
                    break;
                case 62:
                    hideProgressDialog();
                    break;
            }

        }
    };


}
