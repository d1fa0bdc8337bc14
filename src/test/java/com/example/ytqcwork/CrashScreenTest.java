/*
 * Checks under Robolectric that an exception thrown on a background thread brings up the crash
 * screen with its message and a prompt, writes one crash log, and keeps that screen on top after
 * back.
 */
package com.example.ytqcwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.example.ytqcwork.app.CrashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.shutdown();
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashScreenWhichLogsAndCountsDown() {
        device.launch();
        // The exception comes from a fresh thread, so it reaches the default uncaught-exception
        // handler rather than the test.
        new Thread(() -> {
            throw new IllegalStateException("broken pipe");
        }).start();
        device.waitFor("the crash screen", () -> device.top() instanceof CrashActivity);

        assertTrue(((TextView) device.view("tv_crash")).getText().toString().contains("broken pipe"));
        assertTrue(((TextView) device.view("tv_prompt")).getText().toString().startsWith("请稍后再试"));
        File[] logs = new File(Device.STORAGE + "cache/record/aSurvey/").listFiles();
        // The Device constructor empties the record folder, so the one file here comes from this
        // crash.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("crash"));

        device.back();
        assertTrue(device.top() instanceof CrashActivity);
    }
}
