/*
 * Checks the login screen's own behaviour: what the first launch creates and shows, the
 * show-password and remember checkboxes with their SharedModel preferences, and the help screen's
 * clear-data action, which acts only after confirmation. No test signs in from setUp; each
 * launches the app itself.
 */
package com.example.ytqcwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ytqcwork.activity.HelpActivity;
import com.example.ytqcwork.activity.LoginActivity;
import com.example.ytqcwork.models.SharedModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The login screen's own jobs: opening the app, the password boxes, help (clear all data). */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private Device device;

    @Before
    public void setUp() throws Exception {
        // Not signed in here; each test starts from launch.
        device = new Device();
    }

    @After
    public void tearDown() {
        device.shutdown();
    }

    @Test
    public void openingTheAppCreatesBothDatabasesShowsTheDeviceAndVersionAndFillsTheRememberedUser() {
        // The launched activity is kept so that its intent can start the login screen again after
        // the shutdown.
        LoginActivity login = (LoginActivity) device.launch();
        // Both databases exist right after the first launch, before any login.
        assertTrue(new File(Device.STORAGE + "files/database/qcData").exists());
        assertTrue(new File(Device.STORAGE + "files/database/qcUpData").exists());
        assertEquals(Device.ANDROID_ID, ((EditText) device.view("et_id")).getText().toString());
        assertEquals("1.0.0-1", ((TextView) device.view("tv_version")).getText().toString());

        // Remember is ticked before logging in, and the user is registered first on this new
        // device.
        device.tap("cb_remember");
        device.type("et_user", "12345");
        device.type("et_password", "secret1");
        device.tap("bt_register");
        device.tap("bt_login");
        device.waitFor("the plan list", () -> !(device.top() instanceof LoginActivity));
        // The first run ends here, so start can show the login screen again with the remembered
        // fields filled in.
        device.shutdown();

        device.start(login.getIntent());
        assertEquals("12345", ((EditText) device.view("et_user")).getText().toString());
        assertEquals("secret1", ((EditText) device.view("et_password")).getText().toString());
        assertTrue(((CheckBox) device.view("cb_remember")).isChecked());
    }

    @Test
    public void showPasswordRevealsItAndUntickingRememberForgetsTheUser() {
        device.launch();
        EditText password = device.view("et_password");
        device.tap("cb_show");
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        device.tap("cb_show");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        SharedPreferences sp = SharedModel.getSP(device.app);
        // The preferences are filled directly, as a remembered login leaves them.
        sp.edit().putBoolean(SharedModel.REMEMBER_PWD, true).putString(SharedModel.USER, "12345")
                .putString(SharedModel.PASSWORD, "secret1").apply();
        // Two taps on a toggling box always include one change from checked to unchecked,
        // whichever state the box starts in. The user and password are then stored as empty
        // strings, not removed, since the null default is not returned.
        device.tap("cb_remember");
        device.tap("cb_remember");
        assertFalse(sp.getBoolean(SharedModel.REMEMBER_PWD, true));
        assertEquals("", sp.getString(SharedModel.USER, null));
        assertEquals("", sp.getString(SharedModel.PASSWORD, null));
    }

    @Test
    public void helpClearsAllDataOnlyWhenConfirmed() {
        device.launch();
        // Tapping the version line opens HelpActivity.
        device.tap("tv_version");
        assertTrue(device.top() instanceof HelpActivity);
        File database = new File(Device.STORAGE + "files/database/");

        // Cancelling the confirmation with 返回 keeps the database directory and returns to login;
        // only 清空数据 deletes it.
        device.tap("bt_clear");
        device.tap("返回");
        assertTrue(database.exists());
        assertTrue(device.top() instanceof LoginActivity);

        device.tap("tv_version");
        device.tap("bt_clear");
        device.tap("清空数据");
        assertFalse(database.exists());
    }
}
