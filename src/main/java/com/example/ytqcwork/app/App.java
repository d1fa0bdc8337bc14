/*
 * Keeps a static handle to the application and tracks live activities. Activities are added when
 * created and removed when destroyed, so finishAll can close all of them. It also installs a
 * process-wide handler for uncaught exceptions that logs the stack trace and opens CrashActivity
 * with a short message and the full trace.
 */
package com.example.ytqcwork.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.example.ytqcwork.models.LogModel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用：记录存活的界面，未捕获的异常交给 CrashActivity 显示后退出。
 */
public class App extends Application {
    private static final String TAG = "YT**App";
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static App instance;
    /**
     * Changed only by the lifecycle callbacks, which run on the main thread.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        // The handler replaces the thread default for every thread, so an uncaught exception on
        // any thread ends up here.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                LogModel.e(TAG, trace.toString());
                Intent intent = new Intent(App.this, CrashActivity.class);
                // NEW_TASK is required because the start comes from the application context, not
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("show", "程序异常：" + e);
                intent.putExtra("data", trace.toString());
                startActivity(intent);
            }
        });
    }

    /**
     * 关闭所有界面
     */
    public void finishAll() {
        // A copy is iterated, so removals made through onActivityDestroyed cannot disturb the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
