/*
 * Robolectric tests for the sheet screen, DnSheetActivity, which lists the rows of qc_excel and
 * downloads the tapped sheet into cache/download as a .xls file named after the row. One test
 * covers a normal download after sign-in. The other inserts a sheet with no address and expects a
 * toast about it, with the screen left open.
 */
package com.example.ytqcwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.example.ytqcwork.activity.DnSheetActivity;
import com.example.ytqcwork.db.DnDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SheetDownloadTest {
    /**
     * A new Device is built per test in setUp and shut down in tearDown.
     */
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
    public void theSheetScreenListsTheSheetsAndDownloadsTheTappedOne() {
        device.signIn("12345", "secret1");
        File folder = new File(Device.STORAGE + "cache/download/");
        // Sign-in fetches all three sheets on its own. The test waits for them and then empties
        // the folder, so a count of one proves that a single tapped download happened.
        device.waitFor("the sheets", () -> folder.list().length == 3);
        for (File file : folder.listFiles()) file.delete();

        device.start(new Intent(device.app, DnSheetActivity.class));
        ListView list = device.view("lv_show");
        assertEquals(3, list.getCount());
        device.row("lv_show", 1);
        device.waitFor("the download", () -> folder.list().length == 1);
        // The expected file name is the row's "name" value with ".xls" added.
        String name = ((java.util.Map<?, ?>) list.getItemAtPosition(1)).get("name") + ".xls";
        assertTrue(new File(folder, name).length() > 0);
    }

    @Test
    public void aSheetWithoutAnAddressIsReportedInAToast() {
        // Launched without sign-in, and the openLink and closeLink calls are paired through
        // finally.
        device.launch();
        SQLiteDatabase db = DnDbHelper.getDBHelper(device.app).openLink();
        try {
            db.execSQL("insert into qc_excel (name, url) values (?, null)", new Object[]{"无地址表"});
        } finally {
            DnDbHelper.getDBHelper(device.app).closeLink();
        }
        device.start(new Intent(device.app, DnSheetActivity.class));
        // Tapping the first row must raise a toast mentioning the url, and the sheet screen stays
        // on top.
        device.row("lv_show", 0);
        device.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("url"));
        assertTrue(device.top() instanceof DnSheetActivity);
    }
}
