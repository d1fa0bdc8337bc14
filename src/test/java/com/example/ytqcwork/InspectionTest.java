/*
 * Drives the inspection screen of a downloaded plan through a Device helper that setUp creates and
 * signs in for each test and tearDown shuts down. Each test opens a plan, moves between catalog
 * pages with page, and opens rows to type or tap in the sub-item list through field and tap. It
 * then reads what the upload database qcUpData holds through row, value and column, and checks
 * views and toasts. Database checks come after back, iv_save or bt_save, the steps after which the
 * tests expect values stored. Several tests build list adapters directly and pass a used row view
 * back into getView to check that nothing from the earlier item survives the rebinding.
 */
package com.example.ytqcwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.activity.DetailActivity;
import com.example.ytqcwork.adapter.ProjectAddAdapter;
import com.example.ytqcwork.adapter.ProjectServiceAdapter;
import com.example.ytqcwork.entity.CheckItemEntity;
import com.example.ytqcwork.entity.ProjectChildEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The inspection screen (DetailActivity) of a downloaded plan: its catalog and facts, the location pages and
 * ProjectServiceActivity, added items, special functions, bad items, their export and the incomplete items.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {
    /**
     * A template with two slots: %s takes the column list and the ? takes a bad_coder. For
     * example, String.format(ITEM, "second_judge, remark") with "QJ0101" reads those two columns
     * of that one item from check_table_01.
     */
    private static final String ITEM = "select %s from check_table_01 where bad_coder=?";
    /**
     * Created anew in setUp for every test, so each test starts from its own Device.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        // Every test in this class starts signed in as 12345, and openPlan is called from that
        // state.
        device.signIn("12345", "secret1");
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods even when the test fails, so the device is shut down either
        // way.
        device.shutdown();
    }

    @Test
    public void aDownloadedPlanOpensWithItsItemsCatalogAndFacts() {
        // Most tests open plan EL24A0101 with the arguments 0, 0; only the score test opens
        // ES22E0301, with 2, 0.
        device.openPlan(0, 0, "EL24A0101");
        // The count filters on mfg rather than bad_coder, so ITEM cannot be used; 22 rows of
        // check_table_01 belong to this plan once it is open.
        assertEquals("22", value("select count(*) from check_table_01 where mfg='EL24A0101'"));
        assertEquals("消防返回功能", value(String.format(ITEM, "bad_item"), "SP01"));
        // The gv header grid shows plan fields in order: child 0 holds the mfg and child 1 a
        // second code.
        assertEquals("EL24A0101", text(device.view("gv"), R.id.tv_content, 0));
        assertEquals("S2407001", text(device.view("gv"), R.id.tv_content, 1));
        // Group 1 of the catalog is titled 目录二 and group 0 has five children. Each child is a Map
        // whose "name" is a page title, the same title that page() opens.
        ExpandableListAdapter catalog = ((ExpandableListView) device.view("elv_item")).getExpandableListAdapter();
        assertEquals("目录二", ((com.example.ytqcwork.entity.GroupCatalogEntity) catalog.getGroup(1)).getTitle());
        assertEquals(5, catalog.getChildrenCount(0));
        assertEquals("现场状况", ((Map<?, ?>) catalog.getChild(1, 0)).get("name"));

        // Opening a page hides the catalog list and fills lv_show with main items. 机房 is then
        // opened without going back, and the top is still DetailActivity, so pages swap inside one
        // activity.
        device.page("现场状况");
        assertEquals("现场状况", ((TextView) device.view("tv_title")).getText().toString());
        assertEquals("现场条件", text(device.view("lv_show"), R.id.tv_main, 0));
        assertFalse(device.view("elv_item").isShown());
        device.page("机房");
        assertTrue(device.top() instanceof DetailActivity);
        assertEquals("曳引机", text(device.view("lv_show"), R.id.tv_main, 0));
        // This plan shows no score line; ES22E0301 shows 总得分 here in another test.
        assertEquals("", ((TextView) device.view("tv_result")).getText().toString());
    }

    @Test
    public void aLocationPageSavesJudgementsDataRemarksDutyUnitAndPhotoOnBack() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("机房");
        // Opening row 0 of lv_show leads to the sub-item list lv_child; field and tap below act on
        // its rows, here QJ0101 at 0 and QJ0102 at 1.
        device.row("lv_show", 0);
        field(0, R.id.et_remark, "有异响");
        field(1, R.id.et_data, "85.0");
        // The judgement popup's row 1 stores N; in other tests row 2 stores X and row 0 stores Y.
        tap(0, R.id.second_judge);
        device.row("lv_popup", 1);
        // The duty chooser's first checkbox, closed with back, stores 11 in duty_unit.
        tap(0, R.id.duty_unit);
        device.view("cb").performClick();
        device.back();
        // The photo is taken only after the duty dialog is closed. The second back leaves the
        // sub-item list for DetailActivity, and the assertions that follow expect everything
        // stored by then.
        tap(0, R.id.bt_photo1);
        device.camera();
        device.back();

        assertTrue(device.top() instanceof DetailActivity);
        assertEquals("[N, 有异响, 11]", row(String.format(ITEM, "second_judge, remark, duty_unit"), "QJ0101").toString());
        assertEquals("[N, 85.0]", row(String.format(ITEM, "second_judge, data"), "QJ0102").toString());
        // The picture is measured with inJustDecodeBounds, which fills outWidth without decoding
        // pixels; the stored file must be 800 pixels wide.
        File photo = new File(value(String.format(ITEM, "photo1"), "QJ0101"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        assertEquals(800, size.outWidth);
        // Back on DetailActivity, the main item's own row already shows the N just stored.
        assertEquals("N", text(device.view("lv_show"), R.id.second_judge, 0));
    }

    /** Two parent rows for the list adapters: a main item judged N with one child, then one with none of these. */
    private static List<com.example.ytqcwork.entity.ProjectParentEntity> parents() {
        // Row 0 carries a main item, an N judgement and one child; row 1 carries none of these, so
        // a rebinding must clear all three.
        com.example.ytqcwork.entity.ProjectParentEntity judged = new com.example.ytqcwork.entity.ProjectParentEntity();
        judged.setMain_item("曳引机");
        judged.setFirst_judge("N");
        judged.setChildEntityList(new ArrayList<>(java.util.Collections.singletonList(new com.example.ytqcwork.entity.ProjectChildEntity())));
        return java.util.Arrays.asList(judged, new com.example.ytqcwork.entity.ProjectParentEntity());
    }

    @Test
    public void aRecycledLocationPageRowShowsNoneOfTheEarlierRowsItemJudgeOrChildren() {
        com.example.ytqcwork.adapter.ProjectParentAdapter1 adapter = new com.example.ytqcwork.adapter.ProjectParentAdapter1(device.top(), parents());
        // The row made for position 0 is passed as convertView for position 1, which is how a
        // ListView recycles it. Joining both texts checks that tv_main and first_judge are both
        // empty with one assertion.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_main)).getText() + "" + ((TextView) row.findViewById(R.id.first_judge)).getText());
        assertEquals(null, ((ListView) row.findViewById(R.id.lv_child)).getAdapter());
    }

    @Test
    public void aMainItemWhoseOnlySubItemIsJudgedXIsMarkedXWhenThePlanOpensAgain() {
        device.openPlan(0, 0, "EL24A0101");
        // Row 1 of this page is QM0103; popup row 2 stores X for its only sub-item.
        device.page("现场状况");
        device.row("lv_show", 1);
        tap(0, R.id.second_judge);
        device.row("lv_popup", 2);
        device.back();
        device.back();
        // Leaving twice lands on the plan list; the plan is reopened through its iv_next button
        // and 继续作业. Only after this reopen is the main item's first_judge expected to be X as
        // well.
        device.planRow("EL24A0101").findViewById(R.id.iv_next).performClick();
        device.settle();
        device.tap("继续作业");
        assertEquals("[X, X]", row(String.format(ITEM, "first_judge, second_judge"), "QM0103").toString());
    }

    @Test
    public void aMeasurementOutsideItsLimitsIsJudgedNAndAPageNeedsItsData() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("功性能");
        // Saving with no data is refused and the toast names the first empty item, QF0101.
        device.tap("iv_save");
        assertEquals("QF0101-平层精度 未填写数据", ShadowToast.getTextOfLatestToast());
        device.row("lv_show", 0);
        // With 11 in QF0101 and 1.5 in QF0102, QF0101 is judged N and QF0102 Y. The two-decimal
        // toast for 1.5 does not stop QF0102 from being judged Y.
        field(0, R.id.et_data, "11");
        field(1, R.id.et_data, "1.5");
        device.back();
        assertEquals("QF0102--填写数据位数不符合要求，请保留2位小数", ShadowToast.getTextOfLatestToast());
        assertEquals("[N, Y]", column("second_judge", "QF0101", "QF0102").toString());

        device.row("lv_show", 0);
        // With -10 in QF0101 and 1.58 in QF0102, the judgements flip to Y and N. So -10 lies
        // inside QF0101's limits and 11 outside, while 1.58 lies outside QF0102's limits and 1.5
        // inside.
        field(0, R.id.et_data, "-10");
        field(1, R.id.et_data, "1.58");
        device.back();
        assertEquals("[Y, N]", column("second_judge", "QF0101", "QF0102").toString());
        device.tap("iv_save");
        // A save with every row filled marks the page done in up_check_item.
        assertEquals("Y", value("select is_check from up_check_item where check_item=?", "功性能"));
    }

    @Test
    public void aPageCountsAsDoneOnlyWithTheRequiredPhotos() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("现场状况");
        // The first save is refused because QM0103 lacks a photo; after photo2 the save succeeds
        // and the page is marked done.
        device.tap("iv_save");
        assertEquals("QM0103-施工区域防护设施完好 未拍照", ShadowToast.getTextOfLatestToast());
        device.row("lv_show", 1);
        tap(0, R.id.bt_photo2);
        device.camera();
        device.back();
        device.tap("iv_save");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", value("select is_check from up_check_item where check_item=?", "现场状况"));

        device.row("lv_show", 0);
        // Judging QM0101 N makes a photo required for it too, so the same page's save is refused
        // again. The photos a page needs depend on the current judgements.
        tap(0, R.id.second_judge);
        device.row("lv_popup", 1);
        device.back();
        device.tap("iv_save");
        assertEquals("QM0101-现场不具备检查条件 未拍照", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScoreCountsTheFaultsOfTheUnitsInCharge() {
        // Plan ES22E0301 has a score. With 3.0 entered on 乘场 row 0, the score is 90 and the result
        // Y. The score line is read after switching to another page.
        device.openPlan(2, 0, "ES22E0301");
        device.page("乘场");
        device.row("lv_show", 0);
        field(0, R.id.et_data, "3.0");
        device.back();
        device.page("出入口");
        assertEquals("总得分：90", ((TextView) device.view("tv_result")).getText().toString());
        assertEquals("[90, Y]", row("select score, check_result from checked_rst where mfg=?", "ES22E0301").toString());

        device.row("lv_show", 0);
        // Judging 出入口 row 0 as N drops the score from 90 to 0 and the stored result to N.
        tap(0, R.id.second_judge);
        device.row("lv_popup", 1);
        device.back();
        device.page("乘场");
        assertEquals("总得分：0", ((TextView) device.view("tv_result")).getText().toString());
        assertEquals("[0, N]", row("select score, check_result from checked_rst where mfg=?", "ES22E0301").toString());
    }

    @Test
    public void extraItemsAreAddedEditedAndDeleted() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("机房");
        // bt_add1 opens the added-items screen and bt_add appends an empty row, which row 0 then
        // opens for editing.
        device.tap("bt_add1");
        device.tap("bt_add");
        device.row("lv_add", 0);
        device.type("tv_main", "导向轮");
        device.type("tv_code", "QX0001");
        device.type("tv_content", "导向轮磨损");
        device.tap("second_judge");
        device.row("lv_popup", 1);
        device.tap("duty_unit");
        device.view("cb").performClick();
        device.back();
        device.tap("duty_grade");
        device.row("lv_popup", 1);
        device.tap("bt_photo2");
        device.camera();
        device.tap("bt_save");
        assertEquals("QX0001", text(device.view("lv_add"), R.id.tv_code, 0));
        String added = "select main_item, bad_item, second_judge, duty_unit, duty_grade, remark from check_table_add where bad_coder=?";
        // The list follows the select's column order. The trailing empty entry shows that remark
        // is stored as an empty string: a SQL NULL would print as null.
        assertEquals("[导向轮, 导向轮磨损, N, 11, B, ]", row(added, "QX0001").toString());
        assertTrue(new File(value("select photo2 from check_table_add where bad_coder=?", "QX0001")).exists());

        device.row("lv_add", 0);
        // The remark field is focused before typing. The second bt_save updates the same QX0001
        // row, whose remark is index 5 of the added query.
        device.view("et_remark").requestFocus();
        device.type("et_remark", "需更换");
        device.tap("bt_save");
        assertEquals("需更换", row(added, "QX0001").get(5));
        // A second row is added and opened, and bt_delete removes it, leaving one row in the list
        // and in the whole table.
        device.tap("bt_add");
        device.row("lv_add", 1);
        device.tap("bt_delete");
        assertEquals(1, ((ListView) device.view("lv_add")).getCount());
        assertEquals("1", value("select count(*) from check_table_add"));
    }

    @Test
    public void specialFunctionsSaveTheirJudgementsRemarksAndPhotos() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("特殊功能");
        // This page shows its items in lv_child directly, so tap and field work without opening a
        // main item first; row 0 is SP01.
        tap(0, R.id.second_judge);
        device.row("lv_popup", 1);
        field(0, R.id.et_remark, "未返回基站");
        tap(0, R.id.bt_photo1);
        device.camera();
        device.tap("iv_save");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[N, 未返回基站]", row(String.format(ITEM, "second_judge, remark"), "SP01").toString());
        assertTrue(new File(value(String.format(ITEM, "photo1"), "SP01")).exists());
        // SP02 was never touched and is stored as Y with an empty remark.
        assertEquals("[Y, ]", row(String.format(ITEM, "second_judge, remark"), "SP02").toString());

        // bt_all sets every listed item to Y, overwriting SP01's stored N.
        device.tap("bt_all");
        assertEquals("[Y, Y]", column("second_judge", "SP01", "SP02").toString());
    }

    @Test
    public void specialFunctionsAreSavedWhenTheInspectionIsLeftWithBack() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("特殊功能");
        tap(0, R.id.second_judge);
        device.row("lv_popup", 1);
        field(0, R.id.et_remark, "未返回基站");
        // A single back leaves the inspection for the plan list without iv_save, and SP01 must
        // still be stored.
        device.back();
        assertTrue(device.top() instanceof com.example.ytqcwork.activity.PrimaryActivity);
        assertEquals("[N, 未返回基站]", row(String.format(ITEM, "second_judge, remark"), "SP01").toString());
    }

    @Test
    public void aLocationPageIsMarkedDoneWhenTheInspectionIsLeftWithBack() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("现场状况");
        device.row("lv_show", 1);
        tap(0, R.id.bt_photo2);
        device.camera();
        // The first back closes the sub-item list, and the second leaves the inspection. The page
        // is marked done without iv_save because QM0103's photo meets its requirement.
        device.back();
        device.back();
        assertTrue(device.top() instanceof com.example.ytqcwork.activity.PrimaryActivity);
        assertEquals("Y", value("select is_check from up_check_item where check_item=?", "现场状况"));
    }

    @Test
    public void badItemsAreListedAndEditedInTheirWindow() {
        device.openPlan(0, 0, "EL24A0101");
        // judgeFaults leaves QJ0101 judged N and QJ0102 out of its limits, so 曳引机 lists exactly
        // these two faults.
        judgeFaults();
        device.page("不良项目");
        assertEquals("曳引机", text(device.view("lv_show"), R.id.tv_main, 0));
        // The fault list is the lv_child nested inside the first lv_show row, not the separate
        // sub-item list that field and tap read.
        ListView faults = ((ListView) device.view("lv_show")).getChildAt(0).findViewById(R.id.lv_child);
        assertEquals(2, faults.getCount());
        faults.performItemClick(faults.getChildAt(0), 0, 0);
        device.settle();
        // Clicking a fault opens the item window for that code; bt_save returns to DetailActivity
        // with the remark stored and shown in the row.
        assertEquals("QJ0101", ((TextView) device.view("tv_code")).getText().toString());
        device.type("et_remark", "轴承异响");
        device.tap("bt_save");
        assertTrue(device.top() instanceof DetailActivity);
        assertEquals("轴承异响", value(String.format(ITEM, "remark"), "QJ0101"));
        assertEquals("轴承异响", text(device.view("lv_show"), R.id.et_remark, 0));

        device.tap("first_judge");
        // Choosing row 0 in the main item's first_judge popup sets both of its sub-items to Y.
        device.row("lv_popup", 0);
        assertEquals("[Y, Y]", column("second_judge", "QJ0101", "QJ0102").toString());
    }

    @Test
    public void aRecycledBadItemRowShowsNoneOfTheEarlierRowsItemJudgeOrChildren() {
        // The same recycling check as for ProjectParentAdapter1; this adapter must also drop the
        // nested list's item-click listener.
        com.example.ytqcwork.adapter.ProjectParentAdapter adapter = new com.example.ytqcwork.adapter.ProjectParentAdapter(device.top(), parents());
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_main)).getText() + "" + ((TextView) row.findViewById(R.id.first_judge)).getText());
        ListView children = row.findViewById(R.id.lv_child);
        assertEquals(null, children.getAdapter());
        assertEquals(null, children.getOnItemClickListener());
    }

    @Test
    public void badItemsExportToAReadableWorkbook() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        judgeFaults();
        device.page("不良项目导出");
        // The export runs in the background, and tv_show receives the file path when it is done,
        // so the test waits for text there.
        device.tap("bt_export");
        device.waitFor("the exported file", () -> ((TextView) device.view("tv_show")).length() > 0);
        File file = new File(((TextView) device.view("tv_show")).getText().toString());
        assertEquals("EL24A0101_A1_2025-07-08.xls", file.getName());

        jxl.Workbook workbook = jxl.Workbook.getWorkbook(file);
        jxl.Sheet sheet = workbook.getSheet(0);
        // getCell takes column, then row. Rows 0 and 1 hold the plan header, row 2 the column
        // titles and rows 3 and 4 the two faults, five rows in all; QJ0102's 85.0 sits in column 4
        // of row 4.
        assertEquals("EL24A0101", sheet.getCell(1, 0).getContents());
        assertEquals("东城花园3号楼", sheet.getCell(3, 0).getContents());
        assertEquals("2025-07-08", sheet.getCell(3, 1).getContents());
        assertEquals("不良代码", sheet.getCell(2, 2).getContents());
        assertEquals("QJ0101", sheet.getCell(2, 3).getContents());
        assertEquals("85.0", sheet.getCell(4, 4).getContents());
        assertEquals(5, sheet.getRows());
        workbook.close();

        // Tapping the path hands an ACTION_VIEW intent to another app, recorded in device.outside.
        // It must grant read access to the file's URI.
        device.tap("tv_show");
        android.content.Intent open = device.outside.get(device.outside.size() - 1);
        assertEquals(android.content.Intent.ACTION_VIEW, open.getAction());
        assertTrue("the viewer may read the file", (open.getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void incompleteItemsAreListedAndCompletedInTheirWindow() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("未完成项目");
        // The first group listed is 安全防护, whose first unfinished item is QM0103.
        assertEquals("安全防护", text(device.view("lv_show"), R.id.tv_main, 0));
        ListView items = ((ListView) device.view("lv_show")).getChildAt(0).findViewById(R.id.lv_child);
        items.performItemClick(items.getChildAt(0), 0, 0);
        device.settle();
        assertEquals("QM0103", ((TextView) device.view("tv_code")).getText().toString());
        device.tap("bt_photo1");
        device.camera();
        device.tap("bt_save");
        assertTrue(new File(value(String.format(ITEM, "photo1"), "QM0103")).exists());
        // Once QM0103 has its photo, the first group listed is 曳引机 instead of 安全防护.
        assertEquals("曳引机", text(device.view("lv_show"), R.id.tv_main, 0));
    }

    @Test
    public void aRecycledItemRowHidesTheDutyFieldsAndRedOfTheItemItShowedBefore() {
        // Position 0 is an N item with red text, and position 1 a blank entity that must show as
        // an ordinary row.
        ProjectChildEntity failed = new ProjectChildEntity();
        failed.setSecond_judge("N");
        failed.setNeedColor(true);
        ProjectServiceAdapter adapter = new ProjectServiceAdapter(device.top(), Arrays.asList(failed, new ProjectChildEntity()));
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        // A blank second_judge is shown as Y, and the duty fields are hidden with INVISIBLE rather
        // than GONE.
        assertEquals("Y", ((TextView) row.findViewById(R.id.second_judge)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.duty_unit).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.duty_grade).getVisibility());
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.tv_content)).getCurrentTextColor());
    }

    @Test
    public void aRecycledAddedItemRowShowsAnUnjudgedItemWithItsDataAndWithoutDutyFields() {
        // Three entities: X, then N, then blank. Each is rebound onto a row view that last showed
        // another entity.
        CheckItemEntity skipped = new CheckItemEntity();
        skipped.setSecond_judge("X");
        CheckItemEntity failed = new CheckItemEntity();
        failed.setSecond_judge("N");
        ProjectAddAdapter adapter = new ProjectAddAdapter(device.top(), Arrays.asList(skipped, failed, new CheckItemEntity()));
        View row = adapter.getView(2, adapter.getView(0, null, null), null);
        // A row that showed the X item must show et_data again for the blank item.
        assertEquals(View.VISIBLE, row.findViewById(R.id.et_data).getVisibility());
        // The row first passes through position 1 so that it carries the N state before it is
        // rebound to position 2.
        row = adapter.getView(2, adapter.getView(1, row, null), null);
        assertEquals("Y", ((TextView) row.findViewById(R.id.second_judge)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.duty_unit).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.duty_grade).getVisibility());
    }

    @Test
    public void theSameValueEnteredInAnotherRowIsJudgedByThatRowsLimits() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("功性能");
        device.row("lv_show", 0);
        ListView rows = device.view("lv_child");
        // The same 5 goes into QF0101 and QF0102: it is inside the first row's limits and outside
        // the second's, so each row judges by its own limits.
        device.enter(rows.getChildAt(0).findViewById(R.id.et_data), "5");
        device.enter(rows.getChildAt(1).findViewById(R.id.et_data), "5");
        assertEquals("Y", text(rows, R.id.second_judge, 0));
        assertEquals("N", text(rows, R.id.second_judge, 1));
    }

    @Test
    public void aPhotoOfTheItemWindowIsStoredWhenTheAppWasRecreatedWhileTheCameraWasOpen() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("未完成项目");
        ListView items = ((ListView) device.view("lv_show")).getChildAt(0).findViewById(R.id.lv_child);
        items.performItemClick(items.getChildAt(0), 0, 0);
        device.settle();
        // The activity is recreated after the camera opens and before its result arrives; the
        // photo must still reach QM0103's photo2 after bt_save.
        device.tap("bt_photo2");
        device.top().recreate();
        device.settle();
        device.camera();
        device.tap("bt_save");
        assertTrue(new File(value(String.format(ITEM, "photo2"), "QM0103")).exists());
    }

    @Test
    public void aLocationPagePhotoIsStoredWhenTheAppWasRecreatedWhileTheCameraWasOpen() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("现场状况");
        device.row("lv_show", 1);
        tap(0, R.id.bt_photo2);
        // As above, but from the sub-item list; here the photo is expected stored after back
        // rather than after a save.
        device.top().recreate();
        device.settle();
        device.camera();
        device.back();
        assertTrue(new File(value(String.format(ITEM, "photo2"), "QM0103")).exists());
    }

    /** On the machine room page: the traction machine judged N, its temperature measured above the limit. */
    private void judgeFaults() {
        device.page("机房");
        device.row("lv_show", 0);
        tap(0, R.id.second_judge);
        device.row("lv_popup", 1);
        // QJ0102 is in row 1; 85.0 is above its limit and is the value the export shows.
        field(1, R.id.et_data, "85.0");
        device.back();
    }

    // ---- the user's hands and what the databases hold ----

    /** Types into a field of row n of ProjectServiceActivity's list. */
    private void field(int n, int id, String text) {
        ((TextView) ((ListView) device.view("lv_child")).getChildAt(n).findViewById(id)).setText(text);
        // Every change is followed by settle, so the next step sees the state the change leads to.
        device.settle();
    }

    private void tap(int n, int id) {
        ((ListView) device.view("lv_child")).getChildAt(n).findViewById(id).performClick();
        device.settle();
    }

    private static String text(android.view.ViewGroup list, int id, int n) {
        // Reads from the n-th attached child, with the same scrolling limit as tap.
        return ((TextView) list.getChildAt(n).findViewById(id)).getText().toString();
    }

    private List<String> column(String column, String... codes) {
        List<String> values = new ArrayList<>();
        // One query per code, with values returned in the order the codes are given.
        for (String code : codes) values.add(value(String.format(ITEM, column), code));
        return values;
    }

    private String value(String sql, String... args) {
        // The first column of the first row; row throws AssertionError when the query returns
        // nothing.
        return row(sql, args).get(0);
    }

    /** The first row the query gives, read from the upload database as the upload would. */
    private List<String> row(String sql, String... args) {
        // The upload database is opened read-only for each query and closed in finally, so no
        // handle stays open between assertions.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Device.STORAGE + "files/database/qcUpData", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            if (!cursor.moveToFirst()) throw new AssertionError("no row: " + sql);
            List<String> values = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) values.add(cursor.getString(i));
            return values;
        } finally {
            db.close();
        }
    }
}
