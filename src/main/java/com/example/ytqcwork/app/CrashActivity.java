/*
 * Shows a crash message, then closes the app after a countdown. onCreate must set the layout, then
 * find the views, then read the "show" and "data" extras, and only then call initData, which uses
 * all of them. initData displays the message, saves the data text to a crash log through LogModel
 * and starts a timer. Each tick of the timer updates the prompt with the seconds left, and its
 * finish closes all activities and kills the process. The back key is consumed, so the user cannot
 * leave before the timer runs out. Setup exceptions are logged instead of being thrown.
 */
package com.example.ytqcwork.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ytqcwork.R;
import com.example.ytqcwork.models.LogModel;

public class CrashActivity extends AppCompatActivity {
    private static final String TAG ="YT**CrashActivity" ;
    private TextView tv_prompt;
    private TextView tv_crash;
    private String show;
    /**
     * Countdown length in milliseconds: 10 seconds, with one tick per second.
     */
    private long waitTime= 10 * 1000L;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_crash);
            initView();
            initIntent();
            initData();
        }catch (Exception e){
            LogModel.printLog(TAG,e);
        }
    }


    public void initData(){
        tv_crash.setText(show);
        try {
            // If the data extra is missing, getBytes throws. The exception is caught and logged,
            // so the countdown still starts.
            LogModel.save(data.getBytes(), "crash");
        }catch (Exception e){
            LogModel.printLog(TAG,e);

        }

        LogModel.i(TAG,"wait_time:"+waitTime);
        countDownTimer = new CountDownTimer(waitTime,1000L){
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 9500 ms left shows as 9.
                String time = String.valueOf(((int) (millisUntilFinished / 1000)));
                tv_prompt.setText(getString(R.string.retry_later) + " "+time+" ");
            }

            @Override
            public void onFinish() {
                // All activities are finished before the process is killed and the VM exits with
                // status 1.
                App.getInstance().finishAll();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        };
        countDownTimer.start();
    }

    private String data;
    private void initIntent() {
        Intent intent = getIntent();
        if (intent!=null){
            show = intent.getStringExtra("show");
            data = intent.getStringExtra("data");
            Log.i(TAG,"data:"+data);
        }
    }

    protected void initView(){
        tv_prompt=(TextView) findViewById(R.id.tv_prompt);
        tv_crash=(TextView) findViewById(R.id.tv_crash);
    }
    private CountDownTimer countDownTimer;
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancelling stops the remaining ticks and the kill in onFinish if the activity is
        // destroyed before the countdown ends.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity stays open until the timer
        // finishes.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
