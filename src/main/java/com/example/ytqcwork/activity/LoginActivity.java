/*
 * Drives the login screen. Clicks post numbered messages to a background HandlerThread, which runs
 * the attendance check, login, data download and user registration. Results come back as numbered
 * messages to the main-thread handler, which shows toasts, dialogs and a progress dialog. A login
 * press (1) runs ky() or login(); ky() on success posts 2 to run login(). login() validates input,
 * reloads the stored user record through getUserInfo(), and then either posts 11 to download data
 * or checks the device id, expiry, password and version. A finished download posts 2, so login()
 * runs again on fresh data.
 */
package com.example.ytqcwork.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.data.CheckPlanData;
import com.example.ytqcwork.data.UserData;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.https.DownApi;
import com.example.ytqcwork.https.DownFile;
import com.example.ytqcwork.https.HttpSettings;
import com.example.ytqcwork.https.MyHTTPSCon;
import com.example.ytqcwork.lib.MyDES;
import com.example.ytqcwork.models.AppModel;
import com.example.ytqcwork.models.FileModel;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.HttpModel;
import com.example.ytqcwork.models.KyModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.SharedModel;
import com.example.ytqcwork.models.ToastModel;
import com.example.ytqcwork.models.UserModel;
import com.example.ytqcwork.widget.DialogInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends LocaleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG="YT**LoginActivity";
    private EditText et_user,et_password,et_id;
    /**
     * Last employee number read from the input; getUserInfo() compares it with the stored
     * employee_no, and ky()'s dialog thread puts it in the attendance request.
     */
    private String user;
    private TextView tv_version,tv_sync_time;
    private Button bt_login,bt_lost_pwd,bt_register;
    private CheckBox cb_remember,cb_show;
    /**
     * Stored user record from UserData.getUserInfo(); login() reads imei, imei2, sdate, auth and
     * version from it, and null means no usable record, which leads to a download.
     */
    private Bundle bundle;
    /**
     * Index 0 is matched against the stored imei values in login() and sent by ky()'s dialog.
     */
    private String[] phoneInfo;
    private String app_version;
    private MyDES des;
    private String android_id;
    //后台线程：
    private Handler childHandler;
    private HandlerThread thread;
    /**
     * Reset by message 1 and set at the start of downloadData(), so each login press downloads at
     * most once; this ends the login, download, login cycle when fresh data still fails the
     * checks.
     */
    private boolean downloaded; //本次登录已下载资料

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo(); //获取用户信息；
    }

    @Override
    protected void initData() {
        //连接数据库用来激活数据库；
        try{
            // Each helper is opened and closed once; a failure is only logged, and the second try
            // block still runs.
            DnDbHelper.getDBHelper(this).openLink();
            DnDbHelper.getDBHelper(this).closeLink();
            UpDbHelper.getDBHelper(this).openLink();
            UpDbHelper.getDBHelper(this).closeLink();
        }catch (Exception e){
            LogModel.printLog(TAG,e);//输出到控制台和文件；
        }

        // If any step here throws, the later steps are skipped, including initThread(), which
        // leaves childHandler and thread null for onClick() and onDestroy().
        try{
            android_id = UserData.getImei(LoginActivity.this);
            LogModel.i(TAG,"android_id:"+android_id);
            et_id.setText(android_id);
            phoneInfo = UserData.getPhoneInfo(this);
            // This local bundle shadows the field and only holds the version "name" and "code".
            Bundle bundle = AppModel.getAppVersion(this); //获取版本号；
            app_version = bundle.getString("name");
            tv_version.setText(app_version + "-" + bundle.getString("code"));
            des = new MyDES();
            AppModel.getSign(this); //签名；
            initThread(); //初始化线程用于处理逻辑
        }catch (Exception e){
            LogModel.printLog(TAG,e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops messages that are still queued and not yet handled.
        thread.quit(); //销毁线程；
    }

    private void initThread() {
        thread = new HandlerThread("thread");
        thread.start();
        // The callback runs on the background looper one message at a time, so a message posted
        // during long work, such as 2 from ky(), waits until the current one returns.
        childHandler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(isFinishing()) return false;
                try {
                    switch (msg.what) {
                        case 1: //工号考勤；
                            // A new login press clears the flag so this attempt may download once.
                            downloaded = false;
                            SharedPreferences sp;
                            sp = SharedModel.getSP(LoginActivity.this);
                            // Uses the same format code that ky() writes into KY_TIME, so equal
                            // strings mean the attendance was already recorded.
                            String current_time = FormatModel.dateFormat(4);
                            // Without preferences the attendance check always runs.
                            if(sp!=null) {
                                String ky_time = sp.getString(SharedModel.KY_TIME, "");
                                if (!ky_time.equals(current_time))  //当天未考勤；
                                    ky();
                                else //已考勤，直接登录；
                                    login();
                            }else ky();
                            break;
                        case 2:
                            login();
                            break;
                        case 11: //资料下载；
                            // The reason sent with 11, such as a missing or expired data store, is
                            // shown as a toast before downloading.
                            handler.sendMessage(handler.obtainMessage(90,
                                    LogModel.getMsg(msg)));
                            // If this attempt already downloaded, only the toast appears and the
                            // cycle stops.
                            if (!downloaded) downloadData();  //下载资料（每次登录只下载一次）
                            break;
                        case 21: //用户创建
                            createUser();
                            break;
                    }
                }catch (Exception e){
                    LogModel.printLog(TAG,e);
                }
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        et_user = (EditText) this.findViewById(R.id.et_user);
        et_password = (EditText) this.findViewById(R.id.et_password);
        et_id = (EditText) this.findViewById(R.id.et_id);
        cb_remember = (CheckBox) this.findViewById(R.id.cb_remember);
        cb_show = (CheckBox) this.findViewById(R.id.cb_show);
        bt_login = (Button)this.findViewById(R.id.bt_login);
        bt_lost_pwd = (Button)this.findViewById(R.id.bt_lost_pwd);
        bt_register = (Button)this.findViewById(R.id.bt_register);
        tv_sync_time = (TextView)this.findViewById(R.id.tv_sync_time);
        tv_version = (TextView)this.findViewById(R.id.tv_version);
        initListener();
    }

    private void initListener(){
        cb_show.setOnCheckedChangeListener(this); //密码显示或隐藏
        cb_remember.setOnCheckedChangeListener(this); //记住密码
        bt_login.setOnClickListener(this);  //登录
        bt_lost_pwd.setOnClickListener(this); //忘记密码
        bt_register.setOnClickListener(this);//用户注册
        tv_version.setOnClickListener(this); //帮助文件
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_login: //登陆
                childHandler.sendMessage(childHandler.obtainMessage(1));
                break;
            case R.id.bt_lost_pwd: //修改密码
                // Password reset runs directly on the UI thread because it only checks input and
                // starts an activity.
                changePWD();
                break;
            case R.id.bt_register: //用户注册
                childHandler.sendMessage(childHandler.obtainMessage(21));
                break;
            case R.id.tv_version: //帮助文件
                Intent intent;
                intent = new Intent(this,HelpActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 工号考勤
     */
    private void ky(){
        try {
            // Stored in the field so the dialog thread below and getUserInfo() can use it later.
            user = et_user.getText().toString().trim();
            //费时操作需要后台线程处理；
            Map<String, Object> objectMap = KyModel.getResult(user);
            // The map must hold an Integer under "code"; a missing code fails the unboxing cast,
            // which the catch below reports as a toast.
            int code = (int) objectMap.get("code");
            final String error = (String) objectMap.get("error");
            // Debug builds force success and skip the attendance check.
            if(YTConstants.isDebug) code = 0;
            LogModel.i(TAG,code+":"+error);
            switch (code) {
                case 0: //获取到考勤时间，判断是否考勤；
                    SharedPreferences.Editor editor ;
                    editor = SharedModel.getSP(this).edit();
                    String current_time = FormatModel.dateFormat(4);
                    // Recording the date lets message 1 skip ky() on later presses with the same
                    // date string; message 2 then runs login() after this message returns.
                    editor.putString(SharedModel.KY_TIME,current_time);
                    editor.apply();
                    childHandler.sendMessage(childHandler.obtainMessage(2));
                    break;
                // These codes only toast the error, and unlisted codes do nothing.
                case -1:
                case 2:
                    handler.sendMessage(handler.obtainMessage(90,error));
                    break;
                case 1: //提示考勤；
                    // The dialog must be built on the main thread, so it is posted to the main
                    // handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(LoginActivity.this).setMessage(error)
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //跳转到考勤页面；
                                            new Thread(){
                                                @Override
                                                public void run() {
                                                    try {
                                                        String phone = phoneInfo[0];
                                                        String base_url = "https://portal.company.example/wx/ky/qc_upload.php?" +
                                                                "empl="+Uri.encode(user)+"&imei="+Uri.encode(phone);
                                                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(base_url));
                                                        startActivity(it);
                                                    }catch (Exception e){
                                                        LogModel.printLog(TAG,e);
                                                    }
                                                }
                                            }.start();
                                        }
                                    }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            // A null preferences object or a failed request also ends here and is shown as a
            // toast.
            LogModel.printLog(TAG,e);
            handler.sendMessage(handler.obtainMessage(90,e.toString()));
        }
    }

    /**
     * 登录系统
     */
    private void login(){
        try{
            user = et_user.getText().toString().trim();
            String password = et_password.getText().toString().trim();
            //输入校验
            UserModel.checkUser(user);
            UserModel.checkPassword(password);
            //存储密码
            SharedPreferences.Editor editor  = SharedModel.getSP(this).edit();
            //更新账号信息
            if(cb_remember.isChecked()) editor.putBoolean(SharedModel.REMEMBER_PWD,true);
            editor.putString(SharedModel.USER,user);
            editor.putString(SharedModel.PASSWORD,password);
            editor.apply();
            // Reloads the record; if its employee_no differs from the typed user, bundle becomes
            // null and data is downloaded for that user.
            getUserInfo();
            //判断IMEI是否匹配
            if(bundle==null)
                childHandler.sendMessage(childHandler.obtainMessage(11,"资料库不存在"));
            else {
                String imei = bundle.getString("imei");
                String imei2 = bundle.getString("imei2");
                String sdate = bundle.getString("sdate");
                String auth = bundle.getString("auth");
                LogModel.i(TAG,"imei:"+imei);
                LogModel.i(TAG,"phoneInfo[0]:"+phoneInfo[0]);
                // An empty stored imei counts as a missing data store.
                if(TextUtils.isEmpty(imei))
                    childHandler.sendMessage(childHandler.obtainMessage(11,"资料库不存在"));
                else if(!phoneInfo[0].equals(imei) && !phoneInfo[0].equals(imei2))
                    deleteDownLoadDB("非法设备！！");//设备信息
                else {
                    //判断是否过期
                    String currentTime = FormatModel.dateFormat(0);
                    // A null sdate or time raises AssertionError, which is an Error and so is not
                    // caught by the Exception handler below.
                    if (sdate == null) throw new AssertionError();
                    if (currentTime == null) throw new AssertionError();
                    // The comparison is lexicographic, so it follows time order only when both
                    // strings share one fixed-width layout. The data stays valid while now sorts
                    // before sdate.
                    if(currentTime.compareTo(sdate)<0){
                        //判断密码 auth;
                        MyDES des=new MyDES();
                        // auth holds the encrypted password, so the typed password is encrypted
                        // the same way and compared; this local des shadows the field.
                        if(des.encrypt(password).equals(auth)){ //密码正确；
                            editor.putInt(SharedModel.CNT,0); //重新计数;
                            //记录账号信息：
                            editor.putString(SharedModel.USER,user);
                            editor.apply();
                            //检测版本更新
                            if(checkVersion()){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent it = new Intent(LoginActivity.this, PrimaryActivity.class);
                                        startActivity(it);
                                    }
                                });
                            }else{
                                // An outdated app loses its data file and gets the upgrade dialog
                                // (21).
                                deleteDownLoadDB("版本更新"); //删除文件资料
                                handler.sendMessage(handler.obtainMessage(21,"软件新版本已发布"));
                            }
                        }else {
                            //记录错误次数
                            int cnt = UserModel.getCnt(this);
                            editor.putInt(SharedModel.CNT,cnt+1);
                            //记录账号信息：
                            editor.putString(SharedModel.USER,user);
                            editor.apply();
                            if((cnt+1)>YTConstants.PwdCnt)
                                deleteDownLoadDB("密码连续错误，禁止使用！");//删除文件资料
                            else handler.sendMessage(handler.obtainMessage(90,"密码错误!"));
                        }
                    }else
                        childHandler.sendMessage(childHandler.obtainMessage(11,"资料已过期"));
                }
            }
        }catch (Exception e){
            LogModel.printLog("YT**LoginActivity",e);
            handler.sendMessage(handler.obtainMessage(80,e.toString()));
        }
    }

    /**
     * 多选事件；
     * @param buttonView: 多选按钮
     * @param isChecked：是否被选中
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.cb_remember: //密码记忆；取消记住密码时，及时删除信息；
                LogModel.i(TAG,"isChecked:"+isChecked);
                // Unchecking clears the saved user and password at once; checking saves nothing
                // until the next login.
                if(!isChecked){
                    SharedPreferences.Editor editor  = SharedModel.getSP(this).edit();
                    editor.putBoolean(SharedModel.REMEMBER_PWD,false);
                    editor.putString(SharedModel.USER,"");
                    editor.putString(SharedModel.PASSWORD,"");
                    editor.apply();
                }
                break;
            case R.id.cb_show: //密码是否显示
                if(isChecked)
                    //显示密码
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    //隐藏密码
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
        }
    }

    /**
     * 获取用户信息；
     */
    public void getUserInfo(){
        try{
            // Called on the main thread from onResume() and on the background thread from login().
            // If the record is null, the next line throws, the error is logged, and bundle stays
            // null.
            bundle = UserData.getUserInfo(this);
            String flag = bundle.getString("flag");
            String employee_no = bundle.getString("employee_no");
            // Before any attempt user is null, so any stored record is accepted; afterwards a
            // record for another employee is dropped.
            if(user != null && (!user.equals(employee_no))) bundle = null;
            else if("1".equals(flag)){
                //使用Handler更新界面；
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        et_user.setText(bundle.getString("employee_no"));
                        tv_sync_time.setText("同步截止："+bundle.getString("sdate"));
                        SharedPreferences sp;
                        sp = SharedModel.getSP(LoginActivity.this);
                        boolean isRemember = sp.getBoolean(SharedModel.REMEMBER_PWD,false);
                        if(isRemember){
                            et_password.setText(sp.getString(SharedModel.PASSWORD,""));
                            cb_remember.setChecked(true);
                        }
                    }
                });
            }
        }catch (Exception e){
            LogModel.printLog(TAG,e);
        }
    }

    /**
     * 版本对比；
     */
    private boolean checkVersion() {
        // A missing version raises AssertionError rather than an Exception.
        String version = bundle.getString("version");
        if (version == null) throw new AssertionError();
        String[] v_server = version.split("\\.");
        String[] v_phone = app_version.split("\\.");
        if (version.equals(app_version))
            return true;
        else {
            // Compares the first three dot-separated numbers. Phone 1.2.10 against server 1.2.9
            // stops at 10 > 9 and returns true; 1.3.0 against 1.10.0 stops at 3 < 10 and returns
            // false. Fewer than three parts or a non-number throws, and login() shows the error.
            for (int i = 0; i < 3; i++) {
                int phone = Integer.parseInt(v_phone[i]);
                int server = Integer.parseInt(v_server[i]);
                if (phone > server)
                    return true;
                if (phone < server)
                    return false;
            }
            return false;
        }
    }

    /**
     * 提示错误信息，并清除工程文件；
     * @param message:错误信息；
     */
    private void deleteDownLoadDB(String message) {
        String path=YTConstants.FILE_DATABASE;
        // Called from the background thread; the message reaches the user through the main
        // handler.
        FileModel.delete(path);
        handler.sendMessage(handler.obtainMessage(90,message));
    }

    /**
     * 新建用户；
     */
    public void createUser() {
        try{
             // Indexes 0, 1 and 2 are sent as imei, sim and imsi; the password is encrypted with
             // the same MyDES used for auth.
             String[] PhoneID = UserData.getPhoneInfo(this);
             HashMap<String,Object> hsuser = new  HashMap<>();
             hsuser.put("type","3");
             hsuser.put("empl",et_user.getText().toString());
             hsuser.put("sim",PhoneID[1]);
             hsuser.put("imei",PhoneID[0]);
             hsuser.put("imsi",PhoneID[2]);
             hsuser.put("ver",app_version);
             hsuser.put("pwd",des.encrypt(et_password.getText().toString()));
             hsuser.put("group","4");
            // A blocking network post, which is why registration runs through message 21 on the
            // background thread.
            String post  = new MyHTTPSCon(HttpSettings.url_upload).HttpsPost(hsuser);
            String msg;
            // Success is a toast (90), every failure an error dialog (80), and an unlisted reply
            // is shown as-is; a null reply makes the switch throw and is toasted by the catch.
            switch (post){
                case "PASS":
                    msg = "新建用户成功！";
                    handler.sendMessage(handler.obtainMessage(90,msg));
                    break;
                case "EXIST":
                    msg = "用户已存在，新建失败！";
                    handler.sendMessage(handler.obtainMessage(80,msg));
                    break;
                case "FAIL1":
                    msg = "新建用户失败(注册ID与系统登记ID不符)！";
                    handler.sendMessage(handler.obtainMessage(80,msg));
                    break;
                case "FAIL2":
                    msg = "新建用户失败(Insert失败)！";
                    handler.sendMessage(handler.obtainMessage(80,msg));
                    break;
                case "FAIL":
                    msg = "请确认程式是否下载错误";
                    handler.sendMessage(handler.obtainMessage(80,msg));
                    break;
                default: //显示服务器返回内容
                    msg = post;
                    handler.sendMessage(handler.obtainMessage(80,msg));
                    break;
            }
        }catch (Exception e){
            LogModel.printLog(TAG,e);
            handler.sendMessage(handler.obtainMessage(90,e.toString()));
        }
    }

    /**
     * 更改密码
     */
    private void changePWD(){
        try{
            //判断网络
            if (!HttpModel.isNetworkAvailable(this))
                throw new Exception("未检测到网络，无法重置密码!");
            //判断员工号
            String user = et_user.getText().toString().trim();
            // The employee number must be exactly five digits: "01234" passes, "1234" and "12a45"
            // fail.
            if (TextUtils.isEmpty(user) || (user.length() != 5) || !user.matches("^[0-9]*$"))
                throw new Exception("员工号不正确，无法重置密码!");
            Intent intent = new Intent(this, PwdWebActivity.class);
            intent.putExtra("url",HttpSettings.pwd_lost);
            // The device id is sent encrypted under the "imei" extra.
            intent.putExtra("imei",des.encrypt(android_id));
            intent.putExtra("user",user);//员工号
            startActivity(intent);
        }catch (Exception e){
            LogModel.printLog(TAG,e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    /**
     * 同步下载资料；
     */
    private synchronized void downloadData(){
        // Set before the work so that a failure partway still blocks a retry in this attempt.
        downloaded = true;
        handler.sendMessage(handler.obtainMessage(61,"资料下载中"));
        try {
            String token;
            // The token from this step is required by getData(); files and the check plan are
            // saved only after the data arrives.
            token = DownApi.getToken(this); //获取token
            DownApi.getData(this,token); //接收下载信息并保存
            DownFile.downByUrl(this, handler); //下载文件并保存
            CheckPlanData.savePlan(this);
            Thread.sleep(1000); //等待操作同步；
            //登录密码验证
            childHandler.sendMessage(childHandler.obtainMessage(2));
        }catch (Exception e){
            LogModel.printLog(TAG,e);
            handler.sendMessage(handler.obtainMessage(80,e.toString()));
        }finally {
            // The progress dialog shown by 61 is always hidden, even when the download fails.
            handler.sendMessage(handler.obtainMessage(62));
        }
    }

    //Handler处理事件：
    final Handler handler = new Handler(Looper.getMainLooper()){
        // Runs on the main looper: 21 is the upgrade prompt, 61 and 62 show and hide progress, 80
        // is an error dialog, 90 a toast.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the screen starts closing are ignored, so no dialog is
            // shown on a finishing window.
            if(isFinishing()) return;
            switch (msg.what){
                case 21://新版本弹出框
                    DialogInfo.showDialog(LoginActivity.this, LogModel.getMsg(msg), "确认", "取消", new DialogInfo.CustomClickListener() {
                        @Override
                        public void clickPositive() { //升级
                            Intent intent = new Intent(LoginActivity.this,UpgradeActivity.class);
                            intent.putExtra("flag",1); //下载标识
                            startActivity(intent);
                        }
                        @Override
                        public void clickNegative() { //取消更新
                            // Declining the upgrade closes the login screen.
                            finish();
                        }
                    });
                    break;
                case 61: //下载中---
                    showProgressDialog(LogModel.getMsg(msg));
                    break;
                case 62: //隐藏对话框
                    hideProgressDialog();
                    break;
                case 80: //错误提示
                    DialogInfo.showDialog(LoginActivity.this, LogModel.getMsg(msg), "确认", "取消", new DialogInfo.CustomClickListener() {
                        @Override
                        public void clickPositive() {

                        }
                        @Override
                        public void clickNegative() {

                        }
                    });
                    break;
                case 90: //弹出提示框
                    ToastModel.showLong(LoginActivity.this, LogModel.getMsg(msg)).show();
                    break;
            }
        }
    };
}
