/*
 * Robolectric tests that drive the plan list screen through a Device that is signed in before each
 * test and shut down after it. Each test acts on the screen with taps, typed text, swipes and menu
 * rows, then checks the visible widgets, toasts and dialogs. It also checks rows in two SQLite
 * files, read and written directly by the helpers, and what device.server received. The UP file
 * holds local results and queued photos, and the DN file holds downloaded items, daily counts and
 * sheet addresses.
 */
package com.example.ytqcwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.ytqcwork.activity.ChooseTypeWindow;
import com.example.ytqcwork.activity.DetailActivity;
import com.example.ytqcwork.activity.DetectWebActivity;
import com.example.ytqcwork.activity.PrimaryActivity;
import com.example.ytqcwork.entity.CheckPlanParentEntity;
import com.example.ytqcwork.https.DownFile;
import com.example.ytqcwork.https.HttpSettings;
import com.example.ytqcwork.models.FormatModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The plan list (PrimaryActivity): side menu, search, item download, upload, pass/fail, opening a plan, machine type. */
@RunWith(RobolectricTestRunner.class)
public class PlanListTest {
    /**
     * Results waiting for upload live here: check_table_01, up_check_item, checked_rst and the
     * up_picture photo queue.
     */
    private static final String UP = Device.STORAGE + "files/database/qcUpData";
    /**
     * Downloaded data lives here: mfg_item, item_ver, qc_count, qc_excel and qc_mob.
     */
    private static final String DN = Device.STORAGE + "files/database/qcData";
    /**
     * A new Device is built in setUp, so no screen, database or server state is shared between
     * tests.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        // Every test starts from the plan list screen reached by this sign-in.
        device.signIn("12345", "secret1");
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the next Device starts fresh.
        device.shutdown();
    }

    @Test
    public void theSideMenuListsThePlansOfTheKindPickedAndASwipeOpensItAgain() {
        // The side menu is open at start, and picking a child both hides it and loads only that
        // kind's plans.
        assertTrue(device.view("elv_plan").isShown());
        device.child("elv_plan", 1, 1);
        assertFalse(device.view("elv_plan").isShown());
        assertEquals("检查计划B", text(device.view("tv_title")));
        assertEquals(Arrays.asList("EL23B0201"), listed());
        assertEquals("西湖苑(标准型)", text(device.planRow("EL23B0201").findViewById(R.id.tv_name)));
        // Expanding the plan's group row shows its detail line with the address.
        device.group("lv_plan", 0);
        assertTrue(device.screen().contains("tv_address: 西湖区苑东路12号"));

        // swipe(true) reopens the menu, and swipe(false) closes it again without picking anything.
        device.swipe(true);
        assertTrue(device.view("elv_plan").isShown());
        device.child("elv_plan", 0, 0);
        assertEquals(Arrays.asList("EL24A0101"), listed());
        device.swipe(true);
        device.swipe(false);
        assertFalse(device.view("elv_plan").isShown());
    }

    @Test
    public void searchFiltersByMfgCustomerAndAnInclusiveDateRange() {
        // This kind has exactly two plans, which lets each filter below be seen to drop one of
        // them.
        device.child("elv_plan", 3, 0);
        assertEquals(Arrays.asList("EL21H0401", "EL21H0402"), listed());
        // Lower-case input still matches EL21H0401, so the number filter ignores case.
        device.type("tv_mfg", "el21h0401");
        device.tap("bt_search");
        assertEquals(Arrays.asList("EL21H0401"), listed());
        // Each field is cleared before the next is set, so only one filter applies per search.
        device.type("tv_mfg", "");
        device.type("tv_customer", "南山");
        device.tap("bt_search");
        assertEquals(Arrays.asList("EL21H0402"), listed());
        device.type("tv_customer", "");
        // Worked bounds: both plans fall in 07-01..07-15, 0401 drops when the start moves to
        // 07-02, and 0402 drops when the end moves to 07-14. So their dates sit on the two bounds,
        // and both bounds are inclusive.
        device.type("et_start", "2025-07-01");
        device.type("et_end", "2025-07-15");
        device.tap("bt_search");
        assertEquals(Arrays.asList("EL21H0401", "EL21H0402"), listed());
        device.type("et_start", "2025-07-02");
        device.tap("bt_search");
        assertEquals(Arrays.asList("EL21H0402"), listed());
        device.type("et_start", "");
        device.type("et_end", "2025-07-14");
        device.tap("bt_search");
        assertEquals(Arrays.asList("EL21H0401"), listed());
        device.type("et_end", "");
        // With every field empty, the search restores the whole list.
        device.tap("bt_search");
        assertEquals(Arrays.asList("EL21H0401", "EL21H0402"), listed());
    }

    @Test
    public void downloadFetchesTheItemsOfTickedPlansAndAsksBeforeFetchingThemAgain() {
        device.child("elv_plan", 0, 0);
        // Nothing is ticked, so only the toast appears and nothing is fetched.
        device.tap("bt_download");
        assertEquals("请选择下载作番后重试", ShadowToast.getTextOfLatestToast());

        tick("EL24A0101");
        device.tap("bt_download");
        // One tick fetches 20 item rows plus one version row for kind A1.
        assertEquals(20, column(DN, "select _id from mfg_item where mfg_no=?", "EL24A0101").size());
        assertEquals(1, column(DN, "select ver from item_ver where mfg_no=? and kind='A1'", "EL24A0101").size());

        // Marking the stored rows shows what a later download does: answering 否 keeps all 20
        // marked rows, and answering 是 replaces them rather than adding another 20.
        exec(DN, "update mfg_item set subitem='旧项目' where mfg_no=?", "EL24A0101");
        device.tap("bt_download");
        assertTrue(device.screen().contains("EL24A0101 已下载资料，是否继续"));
        device.tap("否");
        assertEquals(20, column(DN, "select _id from mfg_item where subitem='旧项目'").size());
        device.tap("bt_download");
        device.tap("是");
        assertEquals(20, column(DN, "select _id from mfg_item where mfg_no=?", "EL24A0101").size());
        assertTrue(column(DN, "select _id from mfg_item where subitem='旧项目'").isEmpty());
    }

    @Test
    public void uploadSendsTheResultsThenTheQueuedPhotosAndClearsWhatTheServerTook() throws Exception {
        // Opening the plan and going back leaves its check_table_01 rows, and they are counted
        // here to compare with what the server gets.
        device.openPlan(0, 0, "EL24A0101");
        device.back();
        int rows = column(UP, "select _id from check_table_01 where mfg=?", "EL24A0101").size();
        assertTrue(rows > 0);
        inspectionDone("EL24A0101");
        String photo = photo("EL24A0101_1.jpg");
        // The full local path goes into the lowest-_id row, yet the server is expected to see only
        // the file name in zhaopian1.
        exec(UP, "update check_table_01 set photo1=? where _id=(select min(_id) from check_table_01 where mfg=?)", photo, "EL24A0101");

        tick("EL24A0101");
        device.tap("bt_upload");
        assertEquals(rows, device.server.uploadedRows("check_table_01").size());
        assertTrue(device.server.uploadedRows("check_table_01").stream().anyMatch(row -> "EL24A0101_1.jpg".equals(row.get("zhaopian1"))));
        assertEquals("EL24A0101", device.server.uploadedRows("field").get(0).get("mfg_no"));
        // After a successful upload, the local result rows, the sent file and its up_picture queue
        // entry are all gone.
        assertTrue(column(UP, "select _id from check_table_01 where mfg=?", "EL24A0101").isEmpty());
        assertEquals(Arrays.asList("EL24A0101_1.jpg"), device.server.uploadedFileNames());
        assertTrue(column(UP, "select _id from up_picture").isEmpty());
    }

    @Test
    public void uploadIsRefusedWhileARequiredItemIsUndoneAndTheReasonIsNeededOnlyForAFail() {
        device.openPlan(0, 0, "EL24A0101");
        device.back();
        // Nothing is ticked, so the upload is refused before any item is checked.
        device.tap("bt_upload");
        assertEquals("请选择上传作番后重试", ShadowToast.getTextOfLatestToast());
        inspectionDone("EL24A0101");
        // One undone required item blocks the upload, and the toast names that item, so nothing
        // reaches the field table.
        exec(UP, "update up_check_item set is_check='N' where mfg=? and check_item='签名'", "EL24A0101");
        tick("EL24A0101");
        device.tap("bt_upload");
        assertEquals("签名未维护", ShadowToast.getTextOfLatestToast());
        assertTrue(device.server.uploadedRows("field").isEmpty());

        inspectionDone("EL24A0101");
        // The fail reason item blocks the upload while the plan is still marked fail. After the
        // plan is confirmed as pass, the same undone item no longer blocks it, and checked_rst
        // goes up as Y.
        exec(UP, "update up_check_item set is_check='N' where mfg=? and check_item='不合格原因判定'", "EL24A0101");
        device.tap("bt_upload");
        assertEquals("不合格原因判定未维护", ShadowToast.getTextOfLatestToast());
        assertTrue(device.server.uploadedRows("field").isEmpty());
        assertFalse(column(UP, "select _id from check_table_01 where mfg=?", "EL24A0101").isEmpty());

        device.planRow("EL24A0101").findViewById(R.id.tb).performClick();
        device.settle();
        device.tap("是");
        device.tap("bt_upload");
        assertEquals("Y", device.server.uploadedRows("field").get(0).get("checked_rst"));
    }

    @Test
    public void aPlanIsMarkedPassOrFailOnlyWhenConfirmed() {
        device.child("elv_plan", 0, 0);
        TextView tb = device.planRow("EL24A0101").findViewById(R.id.tb);
        // A plan starts labelled fail with N stored, and declining the dialog changes neither.
        assertEquals("不合格", text(tb));
        tb.performClick();
        device.settle();
        assertTrue(device.screen().contains("检查结果是否判定 合格"));
        device.tap("否");
        assertEquals("不合格", text(tb));
        assertEquals("N", result("EL24A0101"));

        tb.performClick();
        device.settle();
        device.tap("是");
        assertEquals("合格", text(device.planRow("EL24A0101").findViewById(R.id.tb)));
        assertEquals("Y", result("EL24A0101"));
        // Confirming pass also stamps check_time on the checked_rst row.
        assertEquals(1, column(UP, "select _id from checked_rst where mfg=? and check_time is not null", "EL24A0101").size());

        // The row is looked up again because the list was redrawn, and this time the dialog offers
        // to switch back to fail.
        device.planRow("EL24A0101").findViewById(R.id.tb).performClick();
        device.settle();
        assertTrue(device.screen().contains("检查结果是否判定 不合格"));
        device.tap("是");
        assertEquals("N", result("EL24A0101"));
    }

    @Test
    public void openingAPlanCountsItForTheDayAndOpensItsInspection() {
        device.child("elv_plan", 0, 0);
        // The items are downloaded first, because opening the inspection relies on them.
        tick("EL24A0101");
        device.tap("bt_download");
        device.planRow("EL24A0101").findViewById(R.id.iv_next).performClick();
        device.settle();
        assertTrue(device.screen().contains("当前第 1 笔，确认继续作业"));
        device.tap("取消");
        // Cancelling the count dialog records nothing, so a plan is counted only when the work
        // goes on.
        assertTrue(column(DN, "select _id from qc_count").isEmpty());

        device.planRow("EL24A0101").findViewById(R.id.iv_next).performClick();
        device.settle();
        device.tap("继续作业");
        // The first open asks to confirm the plan's machine type. Confirming it starts
        // DetailActivity with mfg in the "bundle" extra and records one 'gs' row dated today.
        assertTrue(device.screen().contains("当前机型 MT-A10"));
        device.tap("是");
        DetailActivity detail = device.top();
        assertEquals("EL24A0101", detail.getIntent().getBundleExtra("bundle").getString("mfg"));
        assertEquals(Arrays.asList("gs"), column(DN, "select type from qc_count where mfg=? and date=?", "EL24A0101", today()));

        // opened before (is_first set): straight into the inspection, counted once
        device.back();
        // The second open skips the machine type prompt, and the daily count stays at one row.
        device.planRow("EL24A0101").findViewById(R.id.iv_next).performClick();
        device.settle();
        device.tap("继续作业");
        assertTrue(device.top() instanceof DetailActivity);
        assertEquals(1, column(DN, "select _id from qc_count").size());
    }

    @Test
    public void maintenancePlansIncludingStoppedLiftsAreLimitedToEightNewOnesADay() {
        device.child("elv_plan", 0, 0);
        device.swipe(true);
        device.child("elv_plan", 3, 0);
        for (int i = 1; i <= 7; i++) {
            // Seven 'by' rows dated today, plus one dated 2000-01-01 that must not count. Seven
            // today makes the next open the 8th of 8, and the old row would push it to a 9th if it
            // counted.
            exec(DN, "insert into qc_count (mfg, kind, pre_date, type, date) values (?, 'B', '2025-07-03', 'by', ?)", "EL9900" + i, today());
        }
        exec(DN, "insert into qc_count (mfg, kind, pre_date, type, date) values ('EL99000', 'B', '2025-07-03', 'by', '2000-01-01')");

        open("EL21H0401");
        assertTrue(device.screen().contains("保养检查事项联络，每天最多申请8笔资料 / 当前第 8 笔"));
        device.tap("继续作业");
        device.back();
        open("EL21H0402");
        // Once eight are done today, a different plan is refused.
        assertTrue(device.screen().contains("已完成 8 笔，无法继续作业"));
        device.tap("确认");
        open("EL21H0401");
        // Reopening a plan already counted today shows its existing place in the count, not a new
        // one.
        assertTrue(device.screen().contains("当前第 8 笔"));
        device.tap("取消");
        assertEquals(8, column(DN, "select _id from qc_count where type='by'").size());

        device.swipe(true);
        device.child("elv_plan", 0, 0);
        // Kind A plans have their own count, so the maintenance limit does not carry over.
        open("EL24A0101");
        assertTrue(device.screen().contains("当前第 1 笔"));
    }

    @Test
    public void downloadingAllDataFromTheMenuRefreshesItAndKeepsTheResults() {
        device.child("elv_plan", 0, 0);
        device.planRow("EL24A0101").findViewById(R.id.tb).performClick();
        device.settle();
        device.tap("是");
        // The server publishes a new version, and the all-data download from menu group 6 must
        // store it. The pass result kept in UP must survive the download and still show in the
        // list.
        device.server.setPublishedVersion("1.0.1");
        device.swipe(true);
        menuGroup(6);
        assertEquals(Arrays.asList("1.0.1"), column(DN, "select version from qc_mob"));
        assertEquals("Y", result("EL24A0101"));
        device.child("elv_plan", 0, 0);
        assertEquals("合格", text(device.planRow("EL24A0101").findViewById(R.id.tb)));
    }

    @Test
    public void aSheetWithoutAddressIsSkippedAndTheOthersAreDownloaded() {
        // One sheet loses its address, and another sheet's file is deleted. The deleted file
        // reappearing shows the download went past the skipped sheet.
        exec(DN, "update qc_excel set url=null where name=?", "试车检查记录表");
        File sheet = new File(Device.STORAGE + "cache/download/保养检查记录表.xls");
        sheet.delete();
        // The download is started directly with a main-looper handler, and waitFor polls until the
        // file exists.
        DownFile.downByUrl(device.app, new Handler(Looper.getMainLooper()));
        device.waitFor("the other sheets", sheet::exists);
    }

    @Test
    public void photosLeftQueuedByAFailedUploadAreSentFromTheMenu() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.back();
        inspectionDone("EL24A0101");
        String photo = photo("EL24A0101_2.jpg");
        exec(UP, "update check_table_01 set photo2=? where _id=(select min(_id) from check_table_01 where mfg=?)", photo, "EL24A0101");
        // The static upload address is saved, then broken with a suffix so that only the photo
        // upload fails. The field row is still sent, and the full photo path stays queued in
        // up_picture.
        String files = HttpSettings.UPLOAD_FILE;
        HttpSettings.UPLOAD_FILE = files + "_down";
        tick("EL24A0101");
        device.tap("bt_upload");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("照片上传失败"));
        assertEquals(1, device.server.uploadedRows("field").size());
        assertEquals(Arrays.asList(photo), column(UP, "select file_name from up_picture"));

        // The address is restored before menu group 7 resends the queued photo and empties the
        // queue.
        HttpSettings.UPLOAD_FILE = files;
        device.swipe(true);
        menuGroup(7);
        assertEquals(Arrays.asList("EL24A0101_2.jpg"), device.server.uploadedFileNames());
        assertTrue(column(UP, "select _id from up_picture").isEmpty());
    }

    @Test
    public void theDetectionMenuOpensTheServersDetectionPage() {
        device.child("elv_plan", 0, 0);
        device.swipe(true);
        menuGroup(8);
        assertTrue(device.top() instanceof DetectWebActivity);
        WebView web = device.view("web_view");
        // The web view loads detect_url itself, which points at a loopback server.
        assertEquals(HttpSettings.detect_url, shadowOf(web).getLastLoadedUrl());
        assertTrue(HttpSettings.detect_url.startsWith("http://127.0.0.1:"));
    }

    @Test
    public void aPlanWithoutMachineTypeGetsTheChosenTypeAndItsItemsBeforeTheInspection() {
        // This plan has no machine type. Choosing grid position 2 (MT-B20 in the sorted list)
        // passes it to DetailActivity and stores it in checked_rst. It also replaces the 20
        // downloaded items with exactly the 17 item codes qc_type lists for that type.
        device.child("elv_plan", 1, 1);
        tick("EL23B0201");
        device.tap("bt_download");
        assertEquals(20, column(DN, "select _id from mfg_item where mfg_no=?", "EL23B0201").size());
        open("EL23B0201");
        device.tap("继续作业");
        assertTrue(device.screen().contains("未找到对应机型，请自行选择"));
        device.tap("选择机型");
        assertTrue(device.top() instanceof ChooseTypeWindow);
        assertEquals(Arrays.asList("ES-C30", "MT-A10", "MT-B20"), gridItems());
        device.row("lv_show", 2);
        device.tap("bt_confirm");
        device.waitFor("the inspection", () -> device.top() instanceof DetailActivity);
        assertEquals("MT-B20", ((DetailActivity) device.top()).getIntent().getBundleExtra("bundle").getString("machine_type"));
        assertEquals(Arrays.asList("MT-B20"), column(UP, "select machine_type from checked_rst where mfg=?", "EL23B0201"));
        List<String> codes = column(DN, "select item_code from qc_type where machine_type='MT-B20' order by item_code");
        assertEquals(17, codes.size());
        assertEquals(codes, column(DN, "select item_code from mfg_item where mfg_no=? order by item_code", "EL23B0201"));
    }

    // ---- helpers ----

    /** Taps group g of the side menu (a row without children: an action). */
    private void menuGroup(int group) {
        ExpandableListView menu = device.view("elv_plan");
        // Expanded groups shift rows, so the group index is turned into a flat list position
        // before the row is tapped.
        device.row("elv_plan", menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
    }

    private void tick(String mfg) {
        // settle lets the work the click posted finish before the test checks anything.
        device.planRow(mfg).findViewById(R.id.cb).performClick();
        device.settle();
    }

    private void open(String mfg) {
        device.planRow(mfg).findViewById(R.id.iv_next).performClick();
        device.settle();
    }

    /** The mfgs the plan list shows. */
    private List<String> listed() {
        // The mfg values are read from the adapter's groups in order, not from drawn rows.
        ExpandableListAdapter adapter = ((ExpandableListView) device.view("lv_plan")).getExpandableListAdapter();
        List<String> mfgs = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) mfgs.add(((CheckPlanParentEntity) adapter.getGroup(i)).getMfg());
        return mfgs;
    }

    private List<String> gridItems() {
        android.widget.GridView grid = device.view("lv_show");
        List<String> items = new ArrayList<>();
        // Each grid item is a plain machine type string.
        for (int i = 0; i < grid.getCount(); i++) items.add((String) grid.getItemAtPosition(i));
        return items;
    }

    /** What the inspector did in the inspection pages: every catalog item of the plan done. */
    private void inspectionDone(String mfg) {
        // Marks every item of the plan as done, including the ones that tests then set back to N
        // one at a time.
        exec(UP, "update up_check_item set is_check='Y' where mfg=?", mfg);
    }

    /** A photo the camera took, in the app's picture folder. */
    private static String photo(String name) throws Exception {
        String path = Device.STORAGE + "cache/picture/" + name;
        // Writes a small real JPEG at quality 90 and returns the full path, which tests store in a
        // photo column.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    private static String result(String mfg) {
        // Fails with an index error if the plan has no checked_rst row yet.
        return column(UP, "select check_result from checked_rst where mfg=?", mfg).get(0);
    }

    private static String today() {
        // Today's date string, in the form compared against qc_count.date.
        return FormatModel.dateFormat(1);
    }

    private static String text(android.view.View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private static List<String> column(String database, String sql, String... args) {
        // Each call opens the database file and closes it in finally. It returns the first column
        // of every row as a string.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database, null, SQLiteDatabase.OPEN_READWRITE);
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        } finally {
            db.close();
        }
        return values;
    }

    private static void exec(String database, String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // The arguments are bound to the ? marks in order, and no result is read.
            db.execSQL(sql, args);
        } finally {
            db.close();
        }
    }
}
