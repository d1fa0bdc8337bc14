/*
 * Covers registration, login, lost password and upgrade against device.server. Results are read
 * from the download database, the SharedModel preferences, toasts, dialogs and the intents the app
 * hands to other apps, which the tests find in device.outside. The helpers count and mob take a
 * link with the helper's openLink and release it with closeLink in finally, the pairing the app's
 * own code uses. Some tests call signIn and start from the plan list; the others launch and type
 * into the login screen themselves.
 */
package com.example.ytqcwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.example.ytqcwork.activity.LoginActivity;
import com.example.ytqcwork.activity.PrimaryActivity;
import com.example.ytqcwork.activity.PwdWebActivity;
import com.example.ytqcwork.activity.UpgradeActivity;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.https.HttpSettings;
import com.example.ytqcwork.lib.MyDES;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.SharedModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/** Register, log in, lost password and upgrade, against the company server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.shutdown();
    }

    private long count(String table) {
        // The helper link is released in finally even when the query fails.
        SQLiteDatabase db = DnDbHelper.getDBHelper(device.app).openLink();
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            DnDbHelper.getDBHelper(device.app).closeLink();
        }
    }

    private String mob(String column) {
        SQLiteDatabase db = DnDbHelper.getDBHelper(device.app).openLink();
        try (Cursor cursor = db.rawQuery("select " + column + " from qc_mob", null)) {
            // Returns the first row's value, or null when qc_mob is empty.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            DnDbHelper.getDBHelper(device.app).closeLink();
        }
    }

    /** Back from the plan list to the login screen, as the inspector does to log in again. */
    private void backToLogin() {
        device.back();
        assertTrue(device.top() instanceof LoginActivity);
    }

    private void login(String user, String password) {
        device.type("et_user", user);
        device.type("et_password", password);
        device.tap("bt_login");
    }

    private String dialogText() {
        // String.valueOf turns a missing message into the text null, so assertions compare
        // strings.
        return String.valueOf(device.dialogMessage());
    }

    @Test
    public void registeringANewInspectorOnceSucceedsAndAgainIsRefused() {
        device.launch();
        device.type("et_user", "12345");
        device.type("et_password", "secret1");
        device.tap("bt_register");
        // The first registration is confirmed with a toast; registering the same user again is
        // refused in a dialog.
        assertEquals("新建用户成功！", ShadowToast.getTextOfLatestToast());
        device.tap("bt_register");
        assertEquals("用户已存在，新建失败！", dialogText());
    }

    @Test
    public void firstLoginDownloadsAccountWorkOrdersAndSheetsThenTheNextWorksFromLocalData() {
        device.signIn("12345", "secret1");
        assertEquals("12345", mob("employee_no"));
        // The password is stored as MyDES output, never as typed.
        assertEquals(new MyDES().encrypt("secret1"), mob("auth"));
        assertEquals(6, count("qc_plan"));
        assertEquals(FormatModel.dateFormat(4), SharedModel.getSP(device.app).getString(SharedModel.KY_TIME, ""));
        // Three sheet files download in the background, so the test waits for the cache directory
        // to hold them.
        device.waitFor("the sheets", () -> new File(Device.STORAGE + "cache/download/").list().length == 3);

        backToLogin();
        // The server is stopped, so the second login has to succeed from local data alone.
        device.server.stop();
        login("12345", "secret1");
        assertTrue(device.top() instanceof PrimaryActivity);
    }

    @Test
    public void databasesLeftByAnOlderVersionOpenUpgraded() {
        // Creates both databases at old versions, 8 and 4, each with one minimal table. After
        // launch, mfg_item must exist and check_table_01 must have need_color, or these queries
        // would fail.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(Device.STORAGE + "files/database/qcData", null);
        old.execSQL("create table qc_mob (imei text)");
        old.setVersion(8);
        old.close();
        old = SQLiteDatabase.openOrCreateDatabase(Device.STORAGE + "files/database/qcUpData", null);
        old.execSQL("create table check_table (mfg text)");
        old.setVersion(4);
        old.close();
        device.launch();
        assertEquals(0, count("mfg_item"));
        assertTrue(device.upRows("select need_color from check_table_01").isEmpty());
    }

    @Test
    public void aDatabaseClosedByOneHolderStaysOpenForTheOther() {
        // dbDebug is off only for this test and restored in finally. The link held here must stay
        // usable after upRows has opened and closed its own.
        YTConstants.dbDebug = false;
        try {
            SQLiteDatabase held = UpDbHelper.getDBHelper(device.app).openLink();
            device.upRows("select * from check_table_01");
            assertEquals(0, DatabaseUtils.queryNumEntries(held, "check_table_01"));
            UpDbHelper.getDBHelper(device.app).closeLink();
        } finally {
            YTConstants.dbDebug = true;
        }
    }

    @Test
    public void wrongPasswordsAreCountedAndOnePastTheLimitClearsTheData() {
        device.signIn("12345", "secret1");
        backToLogin();
        // Each of four wrong passwords shows 密码错误! and raises CNT to its count. The fifth wrong
        // password bans use and deletes the database directory.
        for (int i = 1; i <= 4; i++) {
            login("12345", "wrong-" + i);
            assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
            assertEquals(i, SharedModel.getSP(device.app).getInt(SharedModel.CNT, 0));
        }
        login("12345", "wrong-5");
        assertEquals("密码连续错误，禁止使用！", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Device.STORAGE + "files/database/").exists());
    }

    @Test
    public void refusedLoginsShowWhy() {
        device.launch();
        // An unregistered user is refused with 请先考勤; 确认 hands an intent outside whose data carries
        // empl=12345.
        login("12345", "secret1");
        assertTrue(dialogText().contains("请先考勤"));
        device.tap("确认");
        assertTrue(device.outside.get(0).getData().toString().contains("empl=12345"));

        device.tap("bt_register");
        // After registration, short has five characters, one under the six required, and 1234 is
        // refused as a user name.
        login("12345", "short");
        assertEquals("密码长度少于六位，请重设！", dialogText());
        device.back();
        login("1234", "secret1");
        assertEquals("用户名有误", dialogText());
        device.back();

        // With another ANDROID_ID the login ends in a dialog ending with ,2, and the stored
        // account row is removed.
        Settings.Secure.putString(device.app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        login("12345", "secret1");
        assertTrue(dialogText().endsWith(",2"));
        assertEquals(0, count("qc_mob"));
    }

    @Test
    public void lostPasswordStoresTheNewPasswordThePageHandsBack() throws Exception {
        device.signIn("12345", "secret1");
        backToLogin();
        device.tap("bt_lost_pwd");
        PwdWebActivity page = device.top();
        Intent intent = page.getIntent();
        // The page receives the lost-password URL and the imei in its intent extras.
        assertEquals(HttpSettings.pwd_lost, intent.getStringExtra("url"));

        // The page: its form posts the new password, its script hands the stored password to the app.
        String form = "form=1&empl=12345&imei=" + URLEncoder.encode(intent.getStringExtra("imei"), "UTF-8")
                + "&pwd=renewed9";
        HttpURLConnection con = (HttpURLConnection) new URL(HttpSettings.pwd_lost).openConnection();
        con.setDoOutput(true);
        con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String html = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The response's script passes a value starting with P to jsMethod; the capture takes that
        // value.
        Matcher call = Pattern.compile("jsMethod\\(\"(P[^\"]+)\"\\)").matcher(html);
        assertTrue(html, call.find());
        Object stub = shadowOf((WebView) device.view("web1")).getJavascriptInterface("stub");
        Method jsMethod = stub.getClass().getMethod("jsMethod", String.class);
        // The bridge's class is reached only by reflection; setAccessible lets the call through
        // even if that class is not public.
        jsMethod.setAccessible(true);
        // The script text escapes slashes as \/, so they are restored before the value reaches the
        // bridge.
        jsMethod.invoke(stub, call.group(1).replace("\\/", "/"));
        assertEquals(new MyDES().encrypt("renewed9"), mob("auth"));

        device.back();
        assertTrue(device.top() instanceof LoginActivity);
        // The new password is checked with a real login after returning to the login screen.
        login("12345", "renewed9");
        assertTrue(device.top() instanceof PrimaryActivity);
    }

    @Test
    public void aNewVersionIsDownloadedAndHandedToTheInstaller() {
        // A published 1.1.0 is newer than the 1.0.0 the login screen shows, and installs are
        // allowed, so the download goes straight to the installer.
        device.server.setPublishedVersion("1.1.0");
        shadowOf(device.app.getPackageManager()).setCanRequestPackageInstalls(true);
        device.launch();
        device.type("et_user", "12345");
        device.type("et_password", "secret1");
        device.tap("bt_register");
        device.tap("bt_login");
        device.waitFor("the new version", () -> "软件新版本已发布".equals(device.dialogMessage()));
        device.tap("确认");
        assertTrue(device.top() instanceof UpgradeActivity);
        device.waitFor("the installer", () -> !device.outside.isEmpty());

        Intent install = device.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.example.ytqcwork.provider/download/app.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The installer gets the APK through a content URI with read access, and the downloaded
        // file is not empty.
        assertTrue(new File(Device.STORAGE + "cache/download/app.apk").length() > 0);
    }

    @Test
    public void dataStillExpiredAfterTheDownloadIsReportedOnceNotDownloadedAgainAndAgain() {
        // A life of minus one day makes the data expired even when freshly downloaded. The login
        // reports this once and stays on the login screen.
        device.server.setDataLife(-TimeUnit.DAYS.toMillis(1));
        device.launch();
        device.type("et_user", "12345");
        device.type("et_password", "secret1");
        device.tap("bt_register");
        device.tap("bt_login");
        assertEquals("资料已过期", ShadowToast.getTextOfLatestToast());
        assertEquals("1", mob("cnt")); // the server's count of logins: the one download's
        assertTrue(device.top() instanceof LoginActivity);
    }

    @Test
    public void theLoadingDialogThePageAsksForIsShownOnTheMainThreadAndGoneWithTheNextPage() throws Exception {
        device.launch();
        device.type("et_user", "12345");
        device.tap("bt_lost_pwd");
        WebView web = device.view("web1");
        Object stub = shadowOf(web).getJavascriptInterface("stub");
        Method jsMethod = stub.getClass().getMethod("jsMethod", String.class);
        jsMethod.setAccessible(true);
        // The page's script calls the bridge on the WebView's own thread, not on the main thread.
        Throwable[] thrown = new Throwable[1];
        // The bridge is called with A from a separate thread, and the call itself must not throw.
        Thread bridge = new Thread(() -> {
            try {
                jsMethod.invoke(stub, "A");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        assertNull(thrown[0]);
        // Only after the main looper runs is the loading dialog shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在加载网页，请稍候…", ((android.widget.TextView) loading.findViewById(R.id.tv_show)).getText().toString());
        assertTrue(loading.isShowing());

        // Loading the next page must dismiss the dialog once the main looper has run.
        web.postUrl(HttpSettings.pwd_lost, "&empl=12345".getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void installsGrantedInTheSettingsScreenInstallTheDownloadOnReturn() {
        device.server.setPublishedVersion("1.1.0");
        shadowOf(device.app.getPackageManager()).setCanRequestPackageInstalls(false);
        device.launch();
        device.type("et_user", "12345");
        device.type("et_password", "secret1");
        device.tap("bt_register");
        device.tap("bt_login");
        device.waitFor("the new version", () -> "软件新版本已发布".equals(device.dialogMessage()));
        device.tap("确认");
        UpgradeActivity upgrade = device.top();
        device.waitFor("the permission question", () -> String.valueOf(device.dialogMessage()).contains("安装未知来源应用权限"));
        device.tap("确认");
        // The settings intent is removed from outside, so only intents sent later remain there.
        Intent settings = device.outside.remove(device.outside.size() - 1);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // The user turns the permission on and comes back with the back key: the settings screen answers CANCELED.
        shadowOf(device.app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result is delivered with request code 153 and RESULT_CANCELED, as the test passes
        // them. The download must still go to the installer because the permission is now granted,
        // leaving exactly one intent with the APK type.
        shadowOf(upgrade).callOnActivityResult(153, Activity.RESULT_CANCELED, null);
        device.settle();
        assertEquals(1, device.outside.size());
        assertEquals("application/vnd.android.package-archive", device.outside.get(0).getType());
    }
}
