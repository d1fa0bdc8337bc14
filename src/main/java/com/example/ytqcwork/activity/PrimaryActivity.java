/*
 * Shows a sliding side menu of check-plan categories and an expandable list of the check plans for
 * the chosen kind, with filter, download and upload actions. Database and network work runs on one
 * background HandlerThread (childHandler), which takes message codes 1–5, 100, 106 and 107.
 * Results come back to the main-thread handler as codes 11, 21, 22, 61, 62 and 90, which show
 * dialogs, progress and toasts. Both threads share state through fields: kind and qc_plan come
 * from the side menu, adapter holds the full loaded list, mfgList and bundleList pass between the
 * download steps, and button records the tapped toggle. onCreate must build the menu before
 * initView opens it, and must start the worker before any click can post to childHandler.
 */
package com.example.ytqcwork.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.ElCheckPlanAdapter;
import com.example.ytqcwork.adapter.ElPrimaryPlanAdapter;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.data.CheckPlanData;
import com.example.ytqcwork.data.PrimaryData;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.entity.CheckPlanParentEntity;
import com.example.ytqcwork.entity.PrimaryChildEntity;
import com.example.ytqcwork.entity.PrimaryParentEntity;
import com.example.ytqcwork.https.DownApi;
import com.example.ytqcwork.https.DownFile;
import com.example.ytqcwork.https.DownItem;
import com.example.ytqcwork.https.UpLoadApi;
import com.example.ytqcwork.https.UploadFile;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;
import com.example.ytqcwork.models.UserModel;
import com.example.ytqcwork.widget.DialogInfo;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PrimaryActivity extends AppCompatActivity {
    /**
     * Only this main-thread handler shows dialogs, progress and toasts, so worker methods post
     * codes here instead of touching views. The isFinishing check keeps dialogs off a closing
     * activity, and any exception raised while handling a code is turned into a code 90 toast.
     */
    final Handler handler =new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(isFinishing()) {
                return;
            }
            try{
                switch (msg.what){

                    // Sent by disposeDown when DownItem.checkItem returns entries. The mfg values
                    // are joined with commas, so bundles for A1 and B2 give "A1,B2". Confirming
                    // queues code 5 (downItem) on the worker; declining downloads nothing.
                    case 11:
                        LogModel.i(TAG,mfgList.toString());
                        StringBuilder sb=new StringBuilder();
                        for(int m=0;m<mfgList.size();m++){
                            sb.append(mfgList.get(m).get("mfg"));
                            if(m<mfgList.size()-1){
                                sb.append(",");
                            }
                        }
                        DialogInfo.showDialog(PrimaryActivity.this, sb.toString()+" 已下载资料，是否继续", "是", "否", new DialogInfo.CustomClickListener() {
                            @Override
                            public void clickPositive() {
                                //组层去下载
                                childHandler.sendMessage(childHandler.obtainMessage(5));
                            }

                            @Override
                            public void clickNegative() {

                            }
                        });
                        break;
                    /**
                     * 根据首检标记与机型跳转明细界面或机型选择界面
                     */
                    case 21:
                        // The bundle comes from the continue button in checkCount's dialog.
                        Bundle bundle = (Bundle) msg.obj;
                        openDetail(bundle);

                        break;
                    /**
                     * 判定合格
                     */
                    case 22:
                        // isChecked is the toggle state reported by the adapter callback. It maps
                        // to result "Y" or "N" in the bundle and to the matching label shown in
                        // the dialog.
                        Bundle bundle2=(Bundle)msg.obj;
                        String result;
                        if(bundle2.getBoolean("isChecked",false)){
                            result="合格";
                            bundle2.putString("result","Y");
                        }else {
                            result="不合格";
                            bundle2.putString("result","N");
                        }
                        // result is assigned in two branches, so it is not effectively final; this
                        // copy lets the anonymous listener capture it.
                        String finalResult = result;
                        DialogInfo.showDialog(PrimaryActivity.this, "检查结果是否判定 "+result,"是","否", new DialogInfo.CustomClickListener() {
                            @Override
                            public void clickPositive() {
                                // button was set in the adapter callback just before code 22 was
                                // sent, so it is the tapped toggle. The label and the saved result
                                // change only when the user confirms.
                                button.setText(finalResult);
                                CheckPlanData.saveResult(PrimaryActivity.this,bundle2);
                            }

                            @Override
                            public void clickNegative() {

                            }
                        });
                        break;

                    // showProgressDialog reuses one dialog and swaps its message, so nested 61
                    // messages do not stack windows.
                    case 61://设置Progress对话框
                        showProgressDialog(LogModel.getMsg(msg));
                        break;

                    case 62://隐藏Progress对话框
                        hideProgressDialog();
                        break;

                    // Every worker catch block reports its error through this code, so failures
                    // show up as a long toast on the main thread.
                    case 90:
                        ToastModel.showLong(PrimaryActivity.this, LogModel.getMsg(msg)).show();
                        break;


                }

            }catch (Exception e) {
                // A failure inside this handler reposts itself as code 90. If the toast itself
                // throws, this loops once more through the same path.
                LogModel.printLog(TAG,e);
                handler.sendMessage(handler.obtainMessage(90,e.toString()));
            }
        }
    };
    /**
     * Tag used for every LogModel call in this activity.
     */
    private static final String TAG="YT**PrimaryActivity";
    private AutoCompleteTextView tv_mfg,tv_customer;
    /**
     * Distinct mfg and customer names from the last disposeElv load, used as the autocomplete
     * suggestions.
     */
    private ArrayList<String> arrayCustomer,arrayMfg;
    private EditText et_start,et_end;
    private SlidingMenu menu;
    private ExpandableListView lv_plan;
    private TextView tv_title;
    private ElCheckPlanAdapter adapter;
    /**
     * Both are set only by a side-menu child click. disposeElv and checkCount read them, and
     * onResume reloads the list only once kind is non-null.
     */
    private String kind,qc_plan;//子层选择的类型
    private ProgressDialog mProgressDialog;
    /**
     * Read once in initThread and copied into every bundle sent to the detail screen or to
     * saveResult.
     */
    private String user;//获取的当前用户
    /**
     * Written by disposeDown on the worker, read by case 11 on the main thread and later by
     * downItem. It holds whatever the latest download attempt returned.
     */
    private List<Bundle> mfgList;//勾选后调数据接口返回已存在数据
    /**
     * The checked rows from the latest disposeDown. downItem re-downloads exactly this list after
     * the user confirms.
     */
    private List<Bundle> bundleList;//勾选后调数据接口
    /**
     * Toggle from the most recent result tap. Case 22 relabels it once the user confirms.
     */
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView calls menu.showMenu, so initSlidingMenu must run first.
        // initThread creates childHandler before the buttons can post to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_primary);
        initSlidingMenu();
        initView();
        initThread();
        initSelectItem();

    }

    /**
     * 选择初始化
     */
    private void initSelectItem() {
        // The four filter fields are read by disposeSearch on the worker thread. The three buttons
        // only queue codes 2, 4 and 3, so each action runs serially on the worker.
        tv_mfg=findViewById(R.id.tv_mfg);
        tv_customer=findViewById(R.id.tv_customer);
        et_start=findViewById(R.id.et_start);
        et_end=findViewById(R.id.et_end);
        Button bt_search=findViewById(R.id.bt_search);
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                childHandler.sendMessage(childHandler.obtainMessage(2));
            }
        });
        Button bt_download=findViewById(R.id.bt_download);
        bt_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                childHandler.sendMessage(childHandler.obtainMessage(4));

            }
        });
        Button bt_upload=findViewById(R.id.bt_upload);
        bt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                childHandler.sendMessage(childHandler.obtainMessage(3));
            }
        });
        CheckBox cb_all=findViewById(R.id.cb_all);
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            }
        });
    }
    /**
     * Runs on the worker as code 5 after the user confirms case 11. It removes the existing local
     * data for mfgList, then downloads bundleList again with a fresh token. Errors become a toast,
     * and the finally block always hides the progress dialog.
     */
    private void downItem() throws Exception {
        handler.sendMessage(handler.obtainMessage(61, "下载中"));
        try {
            DownItem.deleteItem(this,mfgList);
            String token=DownApi.getToken(this);
            DownItem.getItem(this,token,bundleList);

        } catch (Exception e) {
            LogModel.printLog(TAG,e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }finally {
            handler.sendMessage(handler.obtainMessage(62));
        }
    }

    /**
     * 下载
     */
    private void disposeDown() {
        // Download entry point (code 4). It collects the checked rows, asks DownItem which of them
        // already exist, and then either asks the user (code 11) or downloads at once.
        handler.sendMessage(handler.obtainMessage(61, "下载中"));
        try {
            // With nothing checked, the thrown message becomes a toast through the catch below,
            // and finally still hides the progress dialog.
            bundleList=getCheckedList();
            if(bundleList.isEmpty()){
                throw new Exception("请选择下载作番后重试");
            }
            // The finally block hides progress even while dialog 11 is waiting; downItem shows its
            // own progress if the user continues.
            mfgList=DownItem.checkItem(this,bundleList);

            if(!mfgList.isEmpty()){
                handler.sendMessage(handler.obtainMessage(11));
            }else {
                String token=DownApi.getToken(this);
                DownItem.getItem(this,token,bundleList);
            }

        } catch (Exception e) {
            LogModel.printLog(TAG,e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }finally {
            handler.sendMessage(handler.obtainMessage(62));
        }
    }

    /**
     * 上传
     */
    private void disposeUpload() {
        // Upload entry point (code 3): validate, upload data, queue a list reload, then upload
        // photos. Because the worker is single-threaded, the queued reload (code 1) runs only
        // after this whole method, photo upload included, returns.
        handler.sendMessage(handler.obtainMessage(61, "上传中"));
        try{
            List<Bundle> list=getCheckedList();
            if(list.isEmpty()){
                throw new Exception("请选择上传作番后重试");
            }
            // If this check throws, neither data nor photos are uploaded and the message is shown
            // as a toast.
            CheckPlanData.checkItem(this,list);
            UpLoadApi api=new UpLoadApi(this);
            api.uploadData(list);
            // The reload is queued here, before photos, so a photo failure still leaves the list
            // refreshed.
            childHandler.sendMessage(childHandler.obtainMessage(1));

            UploadFile upload=new UploadFile(this);
            upload.upPhoto();
        } catch (Exception e) {
            LogModel.printLog(TAG,e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }finally {
            handler.sendMessage(handler.obtainMessage(62));
        }
    }

    /**
     * Reads the groups of the field adapter, which always holds the full disposeElv result rather
     * than a filtered view. It returns an empty list when no adapter exists yet or nothing is
     * checked.
     */
    private List<Bundle> getCheckedList(){
        List<Bundle> bundleList =new ArrayList<>();
        if(adapter!=null && adapter.getGroupCount()>0){
            for(int i=0;i<adapter.getGroupCount();i++){
                CheckPlanParentEntity entity=(CheckPlanParentEntity) adapter.getGroup(i);
                // A group counts as selected only when its check flag is exactly "Y".
                if("Y".equals(entity.getCheck())){
                    LogModel.i(TAG,"mfg,"+entity.getMfg());
                    Bundle bundle=new Bundle();
                    bundle.putString("mfg",entity.getMfg());
                    bundle.putString("pre_date", entity.getPre_date());
                    bundle.putString("kind", entity.getKind());
                    // The +"" concatenation stores these values as text; a null value becomes the
                    // string "null".
                    bundle.putString("el_type", entity.getEl_type()+"");
                    bundle.putString("machine_type", entity.getMachine_type()+"");
                    bundleList.add(bundle);
                }
            }
        }
        return bundleList;
    }


    /**
     * 查询
     */
    private void disposeSearch() {
        // Code 2 on the worker. With all four fields empty it reloads the full list (code 1);
        // otherwise it filters the groups already loaded into the field adapter.
        String mfg=tv_mfg.getText().toString();
        String customer=tv_customer.getText().toString();
        String start_date=et_start.getText().toString();
        String end_date=et_end.getText().toString();
        // Every criterion is optional. A blank field counts as matched, and a row must pass all
        // four to be kept.
        if(mfg.isEmpty()&&start_date.isEmpty()&&end_date.isEmpty()&&customer.isEmpty()){
            childHandler.sendMessage(childHandler.obtainMessage(1));

        }else {
            //组装数据 重新初始化适配器
            if(adapter.getGroupCount()>0){
                // The field adapter is never replaced here, so each search filters the full loaded
                // list again instead of narrowing the previous result.
                List<CheckPlanParentEntity> list=new ArrayList<>();
                for(int i=0;i<adapter.getGroupCount();i++){
                    boolean isMfg=false,isCustomer=false,isStart=false,isEnd=false;
                    CheckPlanParentEntity entity=(CheckPlanParentEntity) adapter.getGroup(i);
                    // Only the typed text is upper-cased, so typing "ab12" matches a stored mfg
                    // "XAB123" but not "xab123".
                    if(mfg.isEmpty()||entity.getMfg().contains(mfg.toUpperCase())){
                        isMfg=true;
                    }
                    // Dates compare as strings and are inclusive at both ends, which orders
                    // correctly only when both sides use the same fixed-width format.
                    if(start_date.isEmpty()||entity.getPre_date().compareTo(start_date)>=0){
                        isStart=true;
                    }
                    if(end_date.isEmpty()||entity.getPre_date().compareTo(end_date)<=0){
                        isEnd=true;
                    }
                    // Customer matching works like mfg: the upper-cased input must appear inside
                    // the row's name.
                    if(customer.isEmpty()||entity.getName().contains(customer.toUpperCase())){
                        isCustomer=true;
                    }
                    if(isMfg&&isCustomer&&isStart&&isEnd){
                        list.add(entity);
                    }
                }
                // This local adapter shadows the field. It can be empty when nothing matches,
                // which shows an empty list.
                ElCheckPlanAdapter adapter=new ElCheckPlanAdapter(PrimaryActivity.this,list);
                // View changes must run on the main thread, so the new adapter is installed by a
                // posted runnable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        disposeAdapter(adapter);
                    }
                });
            }
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Opening the menu at start lets the user pick a kind first; until then kind is null and
        // no plan list loads.
        lv_plan=findViewById(R.id.lv_plan);
        tv_title=findViewById(R.id.tv_title);
        menu.showMenu();
    }
    private  void initSlidingMenu(){
        // The menu needs the activity, and attachToActivity below wraps the activity content, so
        // this runs from onCreate after setContentView.
        menu = new SlidingMenu(this); // 初始化侧滑菜单
        menu.setMode(SlidingMenu.LEFT); // 设置滑动菜单的模式,默认是左侧
        menu.setShadowWidthRes(R.dimen.shadow_width); // 设置阴影图片的宽度
        menu.setBehindOffsetRes(R.dimen.sliding_menu_offset); // 设置滑动打开之后菜单的宽度
        menu.setBehindWidth(800);
        menu.setFadeDegree(0.35f); // 设置滑动时菜单的褪色程度
        menu.setTouchModeAbove(
                SlidingMenu.TOUCHMODE_FULLSCREEN); // 设置触摸模式为全屏
        menu.setBehindScrollScale(0.0f); // 设置菜单被拉出的时候的渐变效果（比如显示正在划出的是什么菜单之类的提示）

        /**
         * 转换动画
         */
        SlidingMenu.CanvasTransformer mTransformer = new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // Scale grows linearly from 0.75 when closed to 1.0 when fully open; at
                // percentOpen 0.5 it is 0.875, centred on the canvas.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, canvas.getWidth() / 2f,
                        canvas.getHeight() / 2f);
            }
        };
        menu.setBehindCanvasTransformer(mTransformer);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT); // 绑定侧滑到当前Activity
        // The menu view is inflated without a parent; setMenu below places it in the sliding menu
        // before elv_plan is looked up.
        View view= LayoutInflater.from(this).inflate(R.layout.menu_plan,null);
        menu.setMenu(view);//把菜单栏放入SlidingMenu中
        ExpandableListView listView=findViewById(R.id.elv_plan);
        listView.setGroupIndicator(null);
        List<PrimaryParentEntity> groupList= PrimaryData.getPlanParent();
        ArrayList<List<PrimaryChildEntity>> childList= PrimaryData.getPlanChild();
        ElPrimaryPlanAdapter adapter=new ElPrimaryPlanAdapter(this,groupList,childList);
        listView.setAdapter(adapter);
        //设置item组的点击监听事件
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Accordion behaviour: expanding one group collapses every other group, then
                // scrolls to the expanded one.
                for(int i=0;i<adapter.getGroupCount();i++){
                    if(groupPosition!=i){
                        listView.collapseGroup(i);
                    }
                }
                listView.setSelectedGroup(groupPosition);
            }
        });
        // Groups 6, 7 and 8 act as commands rather than folders. Returning false keeps the default
        // expand/collapse handling.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                LogModel.i(TAG,"groupPosition:"+groupPosition);
                // Codes 106 and 107 run downData and uploadPhoto on the worker; group 8 opens
                // DetectWebActivity directly.
                switch (groupPosition){
                    case 6:
                        try {
                            childHandler.sendMessage(childHandler.obtainMessage(106,"资料下载"));
                        } catch (Exception e) {
                            LogModel.printLog(TAG,e);
                        }
                        break;
                    case 7:
                        try {
                            childHandler.sendMessage(childHandler.obtainMessage(107,"照片上传"));
                        } catch (Exception e) {
                            LogModel.printLog(TAG,e);
                        }
                        break;
                    case 8:
                        try {
                           DetectWebActivity.jump(PrimaryActivity.this);
                        } catch (Exception e) {
                            LogModel.printLog(TAG,e);
                        }
                        break;
                }


                return false;
            }
        });
        //子布局项监听
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                //点击子布局 取出子布局对象，按其类型刷新检查计划
                if(adapter.getChildrenCount(groupPosition)>0){
                    // Group 0 selects PLAN_GS, and groups 1, 2 and 3 (all 保养检查 kinds) select
                    // PLAN_BY.
                    switch (groupPosition){
                        case 0:
                            qc_plan= YTConstants.PLAN_GS;
                            break;
                        case 1:
                        case 2:
                        case 3:
                            qc_plan= YTConstants.PLAN_BY;
                            break;
                    }
                    // childList is the same list given to the menu adapter, so positions line up
                    // with what was tapped.
                    List<PrimaryChildEntity> list=childList.get(groupPosition);
                    PrimaryChildEntity entity=list.get(childPosition);
                    LogModel.i(TAG,entity.getKind());
                    // Groups other than 0–3 leave qc_plan at its previous value, which can be null
                    // if none of those groups was picked before.
                    menu.toggle();
                    kind=entity.getKind();
                    tv_title.setText("检查计划"+kind);
                    // The reload is queued after kind and qc_plan are set, so disposeElv reads the
                    // new values.
                    childHandler.sendMessage(childHandler.obtainMessage(1));
                }

                return false;
            }
        });
    }

    /**
     * 首检标记存在且不为0则直接跳转明细界面
     * 否则有机型时确认机型后跳转DetailActivity 或 ChooseTypeWindow
     * 无机型则跳转ChooseTypeWindow自行选择
     */
    private void openDetail(Bundle bundle) {
        // A non-null is_first other than "0" skips the machine-type dialog and opens
        // DetailActivity directly.
        String is_first = bundle.getString("is_first");
        if(is_first!=null&&!is_first.equals("0")){
            Intent intent=new Intent(PrimaryActivity.this,DetailActivity.class);
            intent.putExtra("bundle",bundle);
            startActivity(intent);
            return;
        }
        String machine_type=bundle.getString("machine_type");
        LogModel.i(TAG,"machine_type:"+machine_type);
        // Besides null and empty, the literal text "null" counts as no machine type.
        if(machine_type==null||machine_type.isEmpty()||machine_type.equals("null")){
            String show_type="未找到对应机型，请自行选择 ";
            // Passing null as the negative label leaves only the choose-type action.
            DialogInfo.showDialog(this, Html.fromHtml(show_type, Html.FROM_HTML_MODE_COMPACT), "选择机型", null, new DialogInfo.CustomClickListener() {
                @Override
                public void clickPositive() {
                    Intent intent=new Intent(PrimaryActivity.this,ChooseTypeWindow.class);
                    intent.putExtra("bundle",bundle);
                    startActivity(intent);
                }

                @Override
                public void clickNegative() {

                }
            });
        }else {
            // Html.fromHtml shows the machine type in red inside the confirmation text.
            String show_type="当前机型 <font color=\"#E53333\">"+machine_type+"</font>";
            DialogInfo.showDialog(this, Html.fromHtml(show_type, Html.FROM_HTML_MODE_COMPACT),"是","否", new DialogInfo.CustomClickListener() {
                @Override
                public void clickPositive() {
                    // Confirming the shown machine type opens DetailActivity with the same bundle.
                    Intent intent=new Intent(PrimaryActivity.this,DetailActivity.class);
                    intent.putExtra("bundle",bundle);
                    startActivity(intent);
                }

                @Override
                public void clickNegative() {
                    // Rejecting the shown machine type sends the user to ChooseTypeWindow to pick
                    // another.
                    Intent intent=new Intent(PrimaryActivity.this,ChooseTypeWindow.class);
                    intent.putExtra("bundle",bundle);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * A single background thread, so every worker code runs one at a time in the order it was
     * queued.
     */
    private HandlerThread thread;
    private Handler childHandler;
    private void initThread() {
        // user is read here, before any worker message can build a bundle that needs it.
        user= UserModel.getUser(this);
        LogModel.i(TAG,"user:"+user);
        thread = new HandlerThread("thread");
        thread.start();

        // Each case calls work that may block, off the main thread. Exceptions are only logged
        // here because each dispose method reports its own errors.
        childHandler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Messages that arrive while the activity is finishing are dropped.
                if(isFinishing()) {
                    return false;
                }
                try{
                    switch (message.what){
                        case 1:
                            disposeElv();
                            break;
                        case 2:
                            disposeSearch();
                            break;
                        case 3:
                            disposeUpload();
                            break;
                        case 4:
                            disposeDown();
                            break;
                        case 5:
                            downItem();
                            break;
                        case 100:
                            // 2*message.what is 200 here, so the loop sleeps 200 times 100 ms,
                            // about 20 seconds, before posting to the main handler.
                            LogModel.i(TAG,"w1:"+2*message.what);
                            for(int i=0;i<2*message.what;i++){
                                try {
                                    TimeUnit.MILLISECONDS.sleep(100);
                                } catch (InterruptedException e) {
                                    LogModel.printLog(TAG,e);
                                }
                            }
                            LogModel.i(TAG,"w2:"+2*message.what);
                            handler.sendMessage(handler.obtainMessage(1,System.currentTimeMillis()+" ms"));
                            break;
                        case 106:
                            //资料下载
                            downData();
                            break;
                        case 107:
                            //照片上传
                            uploadPhoto();
                            break;

                    }

                }catch (Exception e) {
                    LogModel.printLog(TAG,e);
                }
                return false;
            }
        });

    }
    /**
     * 资料下载
     */
    private void downData(){
        // Code 106: get a token, fetch data, download files, then save plans. An exception stops
        // the remaining steps, and finally always hides progress.
        handler.sendMessage(handler.obtainMessage(61, "资料下载中"));
        try {
            String token=DownApi.getToken(this);
            DownApi.getData(this,token);
            // The main handler is passed in so the file download can post its own messages to the
            // UI.
            DownFile.downByUrl(this,handler);
            CheckPlanData.savePlan(this);
        } catch (Exception e) {
            LogModel.printLog(TAG,e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            handler.sendMessage(handler.obtainMessage(62));
        }

    }

    /**
     * 照片上传
     */
    private void uploadPhoto(){
        // Code 107: uploads photos only. It is the same step disposeUpload runs after data upload.
        handler.sendMessage(handler.obtainMessage(61, "照片上传中"));
        try {
            UploadFile upload=new UploadFile(this);
            upload.upPhoto();
        } catch (Exception e) {
            LogModel.printLog(TAG,e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            handler.sendMessage(handler.obtainMessage(62));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit() drops any messages still queued for the worker, so pending loads or uploads never
        // start after destroy.
        thread.quit();
    }

    /**
     * ListView
     */
    private void disposeElv(){
        try {

            // Filter keys for the load are the kind and plan type last chosen in the side menu.
            Bundle b=new Bundle();
            b.putString("kind", kind);
            b.putString(YTConstants.QC_PLAN,qc_plan);
            List<CheckPlanParentEntity> list= CheckPlanData.getElvData(this,b);
            // The field adapter keeps this full list, and disposeSearch and getCheckedList read
            // it.
            adapter=new ElCheckPlanAdapter(PrimaryActivity.this,list);
            // New lists are built each load, so suggestions reflect only the current kind; the
            // contains checks keep each value once.
            arrayMfg=new ArrayList<>();
            arrayCustomer=new ArrayList<>();
            for(int i=0;i<list.size();i++){
                CheckPlanParentEntity entity=list.get(i);
                //mfg 下拉数据 customer下拉数据
                if(!arrayMfg.contains(entity.getMfg())){
                    arrayMfg.add(entity.getMfg());
                }
                if(!arrayCustomer.contains(entity.getName())){
                    arrayCustomer.add(entity.getName());
                }
            }
            //添加过滤数据
            // This reload's own adapter and lists, so a later reload on the worker does not change them.
            final ElCheckPlanAdapter planAdapter=adapter;
            final ArrayList<String> mfgs=arrayMfg, customers=arrayCustomer;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, where the list and the autocomplete views
                            // can be updated.
                            disposeAdapter(planAdapter);
                            ArrayAdapter<String> mfgAdapter=new ArrayAdapter<>(PrimaryActivity.this, android.R.layout.simple_dropdown_item_1line, mfgs);
                            tv_mfg.setAdapter(mfgAdapter);
                            ArrayAdapter<String> customerAdapter=new ArrayAdapter<String>(PrimaryActivity.this, android.R.layout.simple_dropdown_item_1line, customers);
                            tv_customer.setAdapter(customerAdapter);
                        }
                    });

                }
            });


        } catch (Exception e) {
            LogModel.printLog(TAG,e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }






    private void disposeAdapter(ElCheckPlanAdapter adapter) {

        // Listeners are re-attached on every call because each load or search installs a new
        // adapter.
        lv_plan.setAdapter(adapter);
        /* 去掉ExpandableListView控件自带的Indicator */
        lv_plan.setGroupIndicator(null);
        //设置item组的点击监听事件
        lv_plan.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                LogModel.i(TAG,"groupPosition1:"+groupPosition);
                // Same accordion rule as the side menu: one open group at a time.
                for(int i=0;i<adapter.getGroupCount();i++){
                    if(groupPosition!=i){
                        lv_plan.collapseGroup(i);
                    }
                }
                lv_plan.setSelectedGroup(groupPosition);
            }
        });
        lv_plan.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                LogModel.i(TAG,"groupPosition2:"+groupPosition);
                return false;
            }
        });

        //子布局项监听
        lv_plan.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                LogModel.i(TAG,"groupPosition3:"+groupPosition);
                return false;
            }
        });
        // The adapter reports taps by view id. iv_next starts the daily-count check, and tb sends
        // a pass/fail decision through code 22.
        adapter.setClickCallBack(new ElCheckPlanAdapter.ClickCallBack() {
            @Override
            public void onItemClick(View view, Bundle backBundle) {
                switch (view.getId()){
                    case R.id.iv_next://跳转下一页
                        checkCount(backBundle);
                        break;
                    case R.id.tb://判定合格与不合格
                        // Bundle for the tapped row from CheckPlanData, then given plan type, user
                        // and toggle state for saveResult.
                        Bundle bundle=CheckPlanData.getMfgData(PrimaryActivity.this,backBundle);
                        bundle.putString(YTConstants.QC_PLAN,qc_plan);
                        bundle.putString("user",user);
                        boolean isChecked=backBundle.getBoolean("isChecked",false);
                        bundle.putBoolean("isChecked",isChecked);
                        // Stored before sending code 22 because the main handler relabels this
                        // field after confirmation.
                        button=(Button) view;
                        handler.sendMessage(handler.obtainMessage(22,bundle));
                        break;
                }
            }
        });


    }

    /**
     * 查询数据库判断累计数量是否到达
     */
    private void checkCount(Bundle bundle) {
        // Runs on the main thread from the adapter callback. It counts how many distinct rows of
        // this plan type were opened for the current date in table qc_count.
        String mfg=bundle.getString("mfg");
        String kind=bundle.getString("kind");
        String pre_date=bundle.getString("pre_date");
        int count;
        boolean isLimit=false;
        Cursor cursor=null;
        StringBuilder sb=new StringBuilder();
        boolean isSame=false;
        String type;
        // Only the "by" type carries the daily limit note; "gs" is counted but never limited.
        if(YTConstants.PLAN_GS.equals(qc_plan)){
            type="gs";
        }else {
            type="by";
            sb.append("保养检查事项联络，每天最多申请8笔资料\n");
        }
        // The date string from FormatModel.dateFormat(1) keys the daily counter.
        String date= FormatModel.dateFormat(1);
        try {
            SQLiteDatabase sql =DnDbHelper.getDBHelper(this).openLink();
            // Rows for any other date are deleted first, so the table only ever holds counts for
            // the current date string.
            String del="delete from qc_count where date<>? ";
            sql.execSQL(del,new String[]{date});
            String sel_count="select * from qc_count where type=? and date=?";
            cursor=sql.rawQuery(sel_count,new String[]{type,date});
            int index_mfg= cursor.getColumnIndex("mfg");
            int index_kind= cursor.getColumnIndex("kind");
            int index_pre=cursor.getColumnIndex("pre_date");
            // count is the number of rows of this type already recorded for the date.
            count = cursor.getCount();
            if(count>0){
                while (cursor.moveToNext()){
                    String rowMfg=cursor.getString(index_mfg);
                    String rowKind=cursor.getString(index_kind);
                    String rowPreDate=cursor.getString(index_pre);
                    // isSame means this exact mfg, kind and pre_date was already counted, so
                    // reopening it uses no new slot.
                    if(rowMfg.equals(mfg)&&rowKind.equals(kind)&&rowPreDate.equals(pre_date)){
                        isSame=true;
                    }
                }
            }

        }finally {
            // There is no catch, so a database error propagates to the tap callback after the
            // cursor and link are closed.
            if(cursor!=null){
                cursor.close();
            }
            DnDbHelper.getDBHelper(this).closeLink();
        }
        LogModel.i(TAG,"count,"+count);
        // Example for "by": 8 rows and a new item gives isLimit, count becomes 9, and the dialog
        // shows 8 done. With 5 rows the dialog shows item 6. A repeat of a counted item keeps
        // count unchanged.
        if(!isSame){
            if("by".equals(type)){
                if(count>=8){
                    isLimit=true;
                }
            }
            // count becomes the 1-based position the new item will take.
            count+=1;
        }
        LogModel.i(TAG,"isLimit,"+isLimit);
        //超标
        if(isLimit){
            // count-1 undoes the increment above, so the message shows how many are already done.
            DialogInfo.showDialog(PrimaryActivity.this, sb.toString()+"已完成 "+ (count-1) +" 笔，无法继续作业","确认",null, new DialogInfo.CustomClickListener() {
                @Override
                public void clickPositive() {


                }

                @Override
                public void clickNegative() {

                }
            });
        }else {
            //跳转
            boolean finalIsSame = isSame;
            // The row is recorded only on continue, so cancelling uses no slot.
            DialogInfo.showDialog(PrimaryActivity.this, sb.toString()+"当前第 "+count+" 笔，确认继续作业","继续作业","取消",new DialogInfo.CustomClickListener() {
                @Override
                public void clickPositive() {
                    // Repeats skip the insert, keeping one row per mfg, kind and pre_date each
                    // date.
                    if(!finalIsSame){
                        try{
                            SQLiteDatabase sql =DnDbHelper.getDBHelper(PrimaryActivity.this).openLink();
                            ContentValues cv=new ContentValues();
                            cv.put("mfg",mfg);
                            cv.put("kind",kind);
                            cv.put("pre_date",pre_date);
                            cv.put("type",type);
                            cv.put("date",date);
                            sql.insert("qc_count",null,cv);
                        }finally {
                            DnDbHelper.getDBHelper(PrimaryActivity.this).closeLink();
                        }
                    }

                    // The detail bundle gets qc_plan and user added, the same way as the result
                    // bundle for code 22.
                    Bundle bundle1=CheckPlanData.getMfgData(PrimaryActivity.this,bundle);
                    bundle1.putString(YTConstants.QC_PLAN,qc_plan);
                    bundle1.putString("user",user);
                    // Message 21 on the main handler routes to openDetail.
                    handler.sendMessage(handler.obtainMessage(21,bundle1));


                }

                @Override
                public void clickNegative() {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogModel.i(TAG,"kind:"+kind);
        // Refreshes the list when returning from the detail screens. Before a kind is chosen there
        // is nothing to load.
        if(kind!=null){
            childHandler.sendMessage(childHandler.obtainMessage(1));
        }
    }

    void showProgressDialog(String msg) {
        // One dialog is created lazily and reused for every progress message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        // Dismissing before show resets a dialog that is already visible, so it only updates its
        // text.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();

    }

    void hideProgressDialog() {
        // Safe to call before any progress was shown, since the dialog may still be null.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
