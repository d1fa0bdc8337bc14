/*
 * These tests drive the inspection's record pages the way a user would, through a Device helper
 * that signs in, opens a plan, switches pages, taps, types and returns camera pictures, then check
 * what each page shows and the rows it leaves in the upload database. Each test gets a new Device
 * from setUp and gives it up in tearDown, so tests share no state through the field. Several tests
 * recreate the top activity while the camera is open, to prove a picture still reaches its row
 * afterwards. Others build an adapter directly and bind one row's view onto another position, to
 * catch state carried over from reused list views.
 */
package com.example.ytqcwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.ytqcwork.adapter.RemedyProjectAddAdapter;
import com.example.ytqcwork.data.ElevatorData;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.RemedyProjectEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The inspection's record pages (catalog 1 and 2 apart from the location pages): what each shows, saves and marks done. */
@RunWith(RobolectricTestRunner.class)
public class InspectionPagesTest {
    /**
     * Replaced before every test by setUp, so one test's taps and saved rows are not seen by the
     * next.
     */
    private Device device;

    /**
     * Every test starts signed in with the same user; the "12345" user also appears at the start
     * of the record sheet file name checked below.
     */
    @Before
    public void setUp() throws Exception {
        device = new Device();
        device.signIn("12345", "secret1");
    }

    /**
     * JUnit runs this after a failing test as well, so a broken test still releases its device.
     */
    @After
    public void tearDown() {
        device.shutdown();
    }

    /**
     * Reads the page's done mark from up_check_item. get(0) throws when the page has no row there,
     * so a missing page fails loudly; a null result means the row exists but has not been marked
     * yet, which the assertNull checks rely on.
     */
    private String done(String page) {
        return device.upRows("select is_check from up_check_item where check_item=?", page).get(0).get("is_check");
    }

    /**
     * Casts to TextView, which also covers Button views such as bt_photo1; any other view type
     * throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The argument is pasted after "from", so callers may pass a where clause with it, as in
     * "otheritem where cktype='sign'". The row count must be exactly one, and the message lists
     * the rows found when it is not.
     */
    private Map<String, String> row(String table) {
        List<Map<String, String>> rows = device.upRows("select * from " + table);
        assertEquals(rows.toString(), 1, rows.size());
        return rows.get(0);
    }

    /**
     * The spe_main row is read before iv_save is tapped, so state, duty unit and photo must
     * already be stored as each is chosen; the save only marks the page done.
     */
    @Test
    public void remedyItemsKeepTheChosenStateDutyUnitAndPhoto() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("整改项目");
        assertEquals("更换轿厢操纵箱面板", text(device.in("lv_show", 0, "tv_content")));

        // Popup row 1 is the choice stored as "N", and choosing it is what makes the duty unit
        // button visible.
        device.tap(device.in("lv_show", 0, "sp_state"));
        device.row("lv_popup", 1);
        Button unit = device.in("lv_show", 0, "duty_unit");
        assertEquals(View.VISIBLE, unit.getVisibility());
        // Ticking popup rows 0 and 2 and going back writes their values joined by a comma,
        // "11,15", into both the button and the unit column.
        device.tap(unit);
        device.tap(device.in("lv_popup", 0, "cb"));
        device.tap(device.in("lv_popup", 2, "cb"));
        device.back();
        assertEquals("11,15", unit.getText().toString());
        device.tap(device.in("lv_show", 0, "bt_photo1"));
        device.camera();
        Map<String, String> remedy = row("spe_main");
        assertEquals("N", remedy.get("state"));
        assertEquals("11,15", remedy.get("unit"));
        assertTrue(new File(remedy.get("photo1")).length() > 0);

        device.tap("iv_save");
        assertEquals("Y", done("整改项目"));
    }

    /**
     * The picture is returned only after the activity has been rebuilt, so the pending photo
     * target must survive the saved state rather than live in a field of the old instance.
     */
    @Test
    public void aRemedyPhotoIsKeptWhenTheAppWasEndedWhileTheCameraWasOpen() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("整改项目");
        device.tap(device.in("lv_show", 0, "bt_photo1"));
        // Android ends the app behind the camera and builds the inspection again from its saved state.
        device.top().recreate();
        device.settle();
        device.camera();
        assertTrue(new File(row("spe_main").get("photo1")).length() > 0);
        // The button text changes to mark a taken photo, which shows the rebuilt list reread the
        // stored path.
        assertEquals("完成拍照", text(device.in("lv_show", 0, "bt_photo1")));
    }

    /**
     * The added item is edited through the fields filled by selecting lv_add row 0; bt_save then
     * writes one spe_main_add row with code, content, state "N", duty unit "14" from popup row 1,
     * and the photo file.
     */
    @Test
    public void addedRemedyItemsAreSavedWithTheirPhotoAndCanBeDeleted() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("整改项目");
        device.tap("bt_add1");
        device.tap("bt_add");
        device.row("lv_add", 0);
        device.enter(device.view("tv_code"), "RM-ADD1");
        device.enter(device.view("tv_content"), "补装底坑爬梯护栏");
        device.tap("sp_state");
        device.row("lv_popup", 1);
        device.tap("duty_unit");
        device.tap(device.in("lv_popup", 1, "cb"));
        device.back();
        device.tap("bt_photo1");
        device.camera();
        device.tap("bt_save");
        Map<String, String> added = row("spe_main_add");
        assertEquals("RM-ADD1", added.get("code"));
        assertEquals("补装底坑爬梯护栏", added.get("content"));
        assertEquals("N", added.get("state"));
        assertEquals("14", added.get("unit"));
        assertTrue(new File(added.get("photo1")).length() > 0);
        assertEquals("RM-ADD1", text(device.in("lv_add", 0, "tv_code")));

        // Deleting works on the selected row, so it is selected again before bt_delete.
        device.row("lv_add", 0);
        device.tap("bt_delete");
        assertTrue(device.upRows("select * from spe_main_add").isEmpty());
    }

    /**
     * Same rebuild case as above, for the second photo slot of an added item; the code is entered
     * before the camera so the row has something to save under.
     */
    @Test
    public void anAddedRemedyPhotoIsStoredWhenTheAppWasRecreatedWhileTheCameraWasOpen() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("整改项目");
        device.tap("bt_add1");
        device.tap("bt_add");
        device.row("lv_add", 0);
        device.enter(device.view("tv_code"), "RM-ADD1");
        device.tap("bt_photo2");
        device.top().recreate();
        device.settle();
        device.camera();
        device.tap("bt_save");
        assertTrue(new File(row("spe_main_add").get("photo2")).length() > 0);
    }

    /**
     * Only the first record gets a result (popup row 1, stored "N") and only the second gets data
     * "6"; ordered by bad_code the expected rows show the untouched result saved as "Y" and
     * untouched data saved empty.
     */
    @Test
    public void lastCheckRecordsTakeTodaysDataAndResult() {
        device.openPlan(2, 0, "ES22E0301");
        device.page("上次检查记录");
        assertEquals("梳齿板断齿2处", text(device.in("lv_show", 0, "tv_content")));
        assertEquals("4", text(device.in("lv_show", 1, "tv_last_data")));
        device.tap(device.in("lv_show", 0, "sp_result"));
        device.row("lv_popup", 1);
        device.enter(device.in("lv_show", 1, "et_current_data"), "6");
        device.tap("iv_save");
        List<Map<String, String>> last = device.upRows("select data, result from last_check_record order by bad_code");
        assertEquals("[{result=N, data=}, {result=Y, data=6}]", last.toString());
        assertEquals("Y", done("上次检查记录"));
    }

    /**
     * upload_flag "0" on the part change row marks it as not yet uploaded.
     */
    @Test
    public void partChangesTakeAPhotoAndRemark() throws Exception {
        device.openPlan(2, 0, "ES22E0301");
        device.page("配件更换");
        assertEquals("梳齿板", text(device.in("lv_show", 0, "tv_product_name")));
        device.tap(device.in("lv_show", 0, "bt_photo1"));
        device.camera();
        device.enter(device.in("lv_show", 0, "et_remark"), "已更换两块");
        device.tap("iv_save");
        Map<String, String> part = row("part_change_detail_table");
        assertTrue(new File(part.get("photo1")).length() > 0);
        assertEquals("已更换两块", part.get("remark"));
        assertEquals("0", part.get("upload_flag"));
        assertEquals("Y", done("配件更换"));
    }

    /**
     * A copy of the part row is inserted with an earlier pre_date and its own photo, straight
     * through UpDbHelper, and the link is closed before the page opens. The new photo must then
     * update only the current check's row, leaving "earlier.jpg" as it was.
     */
    @Test
    public void aPartChangePhotoLeavesTheSamePartOfAnEarlierCheckAlone() throws Exception {
        device.openPlan(2, 0, "ES22E0301");
        SQLiteDatabase up = UpDbHelper.getDBHelper(device.app).openLink();
        up.execSQL("insert into part_change_detail_table (mfg, kind, pre_date, safety_coder, photo1) "
                + "select mfg, kind, '2024-12-10', safety_coder, 'earlier.jpg' from part_change_detail_table");
        UpDbHelper.getDBHelper(device.app).closeLink();
        device.page("配件更换");
        device.tap(device.in("lv_show", 0, "bt_photo1"));
        device.camera();
        assertEquals("earlier.jpg", device.upRows("select photo1 from part_change_detail_table where pre_date=?", "2024-12-10").get(0).get("photo1"));
    }

    /**
     * Saving a plan with the same mfg, pre_date and key_no but kind "B" must add exactly one part
     * change row of that kind beside the existing one.
     */
    @Test
    public void anotherCheckOfTheLiftOnTheSameDayGetsItsOwnPartChanges() throws Exception {
        device.openPlan(2, 0, "ES22E0301");
        Map<String, String> part = row("part_change_detail_table");
        Bundle plan = new Bundle();
        plan.putString("mfg", part.get("mfg"));
        plan.putString("pre_date", part.get("pre_date"));
        plan.putString("key_no", part.get("key_no"));
        plan.putString("kind", "B");
        ElevatorData.save(device.app, plan);
        assertEquals(1, device.upRows("select * from part_change_detail_table where kind=?", "B").size());
    }

    /**
     * Same rebuild-behind-the-camera case as the remedy photo, for the part change list.
     */
    @Test
    public void aPartChangePhotoIsRecordedWhenTheAppWasKilledWhileTheCameraWasOpen() throws Exception {
        device.openPlan(2, 0, "ES22E0301");
        device.page("配件更换");
        device.tap(device.in("lv_show", 0, "bt_photo1"));
        // Android ends the app behind the camera and builds the inspection again from its saved state.
        device.top().recreate();
        device.settle();
        device.camera();
        assertTrue(new File(row("part_change_detail_table").get("photo1")).length() > 0);
        assertEquals("完成拍照", text(device.in("lv_show", 0, "bt_photo1")));
    }

    /**
     * Choosing the first template copies the downloaded .xls into cache/record under a name that
     * begins with the signed-in user and carries the template name and lift number; equal lengths
     * show the copy is whole.
     */
    @Test
    public void recordSheetsAreChosenFromTheDownloadedTemplatesOpenedAndDeleted() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("记录表单");
        device.tap("bt_choose");
        assertEquals("试车检查记录表", text(device.in("lv_popup", 0, "cb")));
        device.tap(device.in("lv_popup", 0, "cb"));
        device.tap("bt_confirm");
        String name = "12345_04_试车检查记录表_EL24A0101_01.xls";
        File sheet = new File(Device.STORAGE + "cache/record/" + name);
        assertEquals(new File(Device.STORAGE + "cache/download/试车检查记录表.xls").length(), sheet.length());
        assertTrue(sheet.length() > 0);
        assertEquals(sheet.getPath(), row("check_related_record_table").get("file_name"));
        assertEquals("Y", done("记录表单"));

        device.tap(device.in("lv_show", 0, "tv_file"));
        // device.outside collects the intents sent out of the app; the newest one is the request
        // to open the sheet, typed as an Excel file.
        android.content.Intent open = device.outside.get(device.outside.size() - 1);
        assertEquals("application/vnd.ms-excel", open.getType());
        device.tap(device.in("lv_show", 0, "bt_delete"));
        // The delete asks for confirmation; after it the file, its row and its list entry must all
        // be gone.
        device.tap("确认");
        assertTrue(!sheet.exists());
        assertTrue(device.upRows("select * from check_related_record_table").isEmpty());
        assertEquals(0, ((android.widget.ListView) device.view("lv_show")).getCount());
    }

    @Test
    public void anOpenedRecordSheetMayBeReadByTheViewer() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("记录表单");
        chooseSheets(0);
        device.tap(device.in("lv_show", 0, "tv_file"));
        android.content.Intent open = device.outside.get(device.outside.size() - 1);
        // Without the read grant flag the outside viewer could not open the app's content URI.
        assertTrue((open.getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Row 1 is saved first, so the batch of rows 0 and 1 is refused as a whole and the count stays
     * at 1; choosing row 0 alone afterwards must still work, giving 2, so the refused batch may
     * not leave row 0 marked as taken.
     */
    @Test
    public void aSheetBatchRefusedForASavedSheetLeavesItsOtherSheetsFreeToAdd() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("记录表单");
        chooseSheets(1);
        chooseSheets(0, 1);
        assertEquals(1, device.upRows("select * from check_related_record_table").size());
        chooseSheets(0);
        assertEquals(2, device.upRows("select * from check_related_record_table").size());
    }

    /**
     * Opens the chooser, ticks each given popup row in order and confirms; with no rows it
     * confirms an empty choice.
     */
    private void chooseSheets(int... rows) {
        device.tap("bt_choose");
        for (int row : rows) device.tap(device.in("lv_popup", row, "cb"));
        device.tap("bt_confirm");
    }

    @Test
    public void relatedDataShowsThePlansMachineData() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("相关资料");
        assertEquals("RD01", text(device.in("lv_show", 1, "tv_num")));
        assertEquals("MT-A10 标准控制柜", text(device.in("lv_show", 1, "tv_item1")));
        assertEquals("停电自动平层装置", text(device.in("lv_show", 4, "tv_item1")));
    }

    /**
     * Eight loads times two directions times voltage, current and one more field make 48 inputs.
     * Currents are typed as 10+i going up and 20+i going down, so up_a at 110 is 17 and dn_a at 0
     * is 20. Only dn_s110 is left blank on the first pass, so the save must be refused with that
     * field named and nothing stored.
     */
    @Test
    public void balanceCurrentIsSavedOnlyWithAll48ValuesAndDrawnAsTwoLines() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("平衡电流");
        String[] loads = {"0", "30", "40", "45", "50", "60", "100", "110"};
        for (int i = 0; i < 8; i++) {
            for (String way : new String[]{"up", "dn"}) {
                device.type(way + "_v" + loads[i], "380");
                device.type(way + "_a" + loads[i], (way.equals("up") ? 10 : 20) + i + "");
                if (!(way + i).equals("dn7")) device.type(way + "_s" + loads[i], "1.75");
            }
        }
        device.tap("bt_set");
        assertTrue(device.screen().contains("dn_s_110未填写"));
        assertTrue(device.upRows("select * from pingheng_electricity").isEmpty());
        assertNull(done("平衡电流"));

        // View ids have no underscore before the load ("dn_s110"), while stored keys and the error
        // text do ("dn_s_110"); each direction is stored as "key:value," pairs in one column.
        device.type("dn_s110", "1.75");
        device.tap("bt_set");
        Map<String, String> balance = row("pingheng_electricity");
        assertTrue(balance.get("bc_up"), balance.get("bc_up").startsWith("up_v_0:380,") && balance.get("bc_up").contains(",up_a_110:17,up_s_0:1.75,"));
        assertTrue(balance.get("bc_dn"), balance.get("bc_dn").contains(",dn_a_0:20,") && balance.get("bc_dn").endsWith("dn_s_110:1.75,"));
        assertEquals("Y", done("平衡电流"));
        // A bitmap-backed canvas lets Robolectric's shadow record what the chart draws: two paths,
        // one per direction, with the legend "上行 下行" and the top current 27 (20+7, going down at
        // 110) among the drawn labels.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888));
        View chart = device.view("lineChart");
        chart.draw(canvas);
        org.robolectric.shadows.ShadowCanvas drawn = org.robolectric.Shadows.shadowOf(canvas);
        assertEquals(2, drawn.getPathPaintHistoryCount());
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) texts.append(drawn.getDrawnTextEvent(i).text).append(' ');
        assertTrue(texts.toString(), texts.toString().contains("上行 下行") && texts.toString().contains(" 27 "));

        // Switching away and back makes the page reload, so the typed values must come back from
        // storage.
        device.page("签名");
        device.page("平衡电流");
        assertEquals("17", text(device.view("up_a110")));
        assertEquals("1.75", text(device.view("dn_s110")));
    }

    /**
     * Only the first version gets a judgement (popup row 1, stored "N") and a site version;
     * ordered by system_code descending it comes first, and the untouched row is saved as "Y" with
     * an empty site.
     */
    @Test
    public void pcbVersionsTakeTheJudgementAndSiteVersion() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("PCB版本");
        assertEquals("V2.31", text(device.in("lv_show", 0, "tv_system")));
        assertEquals("门机板", text(device.in("lv_show", 1, "tv_type")));
        device.tap(device.in("lv_show", 0, "sp_result"));
        device.row("lv_popup", 1);
        device.enter(device.in("lv_show", 0, "et_site"), "V2.30");
        device.tap("iv_save");
        List<Map<String, String>> pcb = device.upRows("select judge, site_code from pcb_version order by system_code desc");
        assertEquals("[{judge=N, site_code=V2.30}, {judge=Y, site_code=}]", pcb.toString());
        assertEquals("Y", done("PCB版本"));
    }

    /**
     * Position 1 is bound onto the view made for position 0; the empty entity must show empty site
     * and remark, and binding it must not write empty text back into the filled entity.
     */
    @Test
    public void aRecycledPcbRowShowsAndKeepsItsOwnEmptySiteAndRemark() {
        com.example.ytqcwork.entity.PCBEntity filled = new com.example.ytqcwork.entity.PCBEntity();
        filled.setSite("V2.30");
        filled.setRemark("旧板");
        com.example.ytqcwork.entity.PCBEntity empty = new com.example.ytqcwork.entity.PCBEntity();
        com.example.ytqcwork.adapter.PCBAdapter adapter = new com.example.ytqcwork.adapter.PCBAdapter(device.top(), java.util.Arrays.asList(filled, empty));
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", text(row.findViewById(R.id.et_site)) + text(row.findViewById(R.id.et_remark)));
        assertEquals("V2.30 旧板", filled.getSite() + " " + filled.getRemark());
    }

    /**
     * Spinner positions 2, 1 and 3 are stored as the wall names shown in the expected string, and
     * the middle one must be selected again after the page reloads.
     */
    @Test
    public void shaftStructureKeepsTheChosenWalls() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("井道结构");
        device.pick("sp_left", 2);
        device.pick("sp_after", 1);
        device.pick("sp_right", 3);
        device.tap("bt_confirm");
        Map<String, String> shaft = row("jingdao_structure");
        assertEquals("钢结构 砖墙（带圈梁） 玻璃", shaft.get("shaft_left") + " " + shaft.get("shaft_after") + " " + shaft.get("shaft_right"));
        assertEquals("Y", done("井道结构"));

        device.page("签名");
        device.page("井道结构");
        assertEquals("砖墙（带圈梁）", ((android.widget.Spinner) device.view("sp_after")).getSelectedItem());
    }

    /**
     * Ticking row 1 stores "工厂原因"; after reloading, that tick must still be shown so ticking row 2
     * adds to it, giving the comma-joined "工厂原因,业主原因" in list order.
     */
    @Test
    public void unqualifiedReasonKeepsTheEarlierReasonsWhenAnotherIsTicked() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("不合格原因判定");
        device.tap(device.in("lv_show", 1, "cb"));
        device.tap("bt_confirm");
        assertEquals("工厂原因", row("unqualified_reason").get("unqualified_reason"));
        assertEquals("Y", done("不合格原因判定"));

        device.page("签名");
        device.page("不合格原因判定");
        assertTrue(((android.widget.CheckBox) device.in("lv_show", 1, "cb")).isChecked());
        device.tap(device.in("lv_show", 2, "cb"));
        device.tap("bt_confirm");
        assertEquals("工厂原因,业主原因", row("unqualified_reason").get("unqualified_reason"));
    }

    /**
     * Binding the ticked reason onto the reused view of the unticked one must list it once;
     * clicking then unticks it, and binding both positions through the same view again must keep
     * it unticked with an empty list.
     */
    @Test
    public void aRecycledCheckBoxRowKeepsEachTickAndListsATickedReasonOnce() {
        List<com.example.ytqcwork.entity.CheckedEntity> reasons = java.util.Arrays.asList(
                new com.example.ytqcwork.entity.CheckedEntity("工厂原因", false), new com.example.ytqcwork.entity.CheckedEntity("业主原因", true));
        com.example.ytqcwork.adapter.CheckBoxAdapter adapter = new com.example.ytqcwork.adapter.CheckBoxAdapter(device.top(), reasons);
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("[业主原因]", adapter.getCheckBoxIDList().toString());
        row.findViewById(R.id.cb).performClick();
        adapter.getView(1, adapter.getView(0, row, null), null);
        assertTrue(!((android.widget.CheckBox) row.findViewById(R.id.cb)).isChecked());
        assertEquals("[]", adapter.getCheckBoxIDList().toString());
    }

    /**
     * Tapping ok before drawing must be refused with "请先签名" and leave no row or done mark.
     */
    @Test
    public void signatureIsDrawnSavedAsAPictureAndShownAgain() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("整改项目");
        device.page("签名");
        device.tap("tablet_ok");
        assertNull(done("签名"));
        assertTrue(device.screen().contains("请先签名"));
        assertTrue(device.upRows("select * from otheritem where cktype='sign'").isEmpty());

        // Strokes through (20,40), (80,60) and (160,30) give the pad something to save; the
        // picture's path goes into item_value with upload_flag "0".
        device.draw("tablet_view", 20, 40, 80, 60, 160, 30);
        device.tap("tablet_ok");
        Map<String, String> sign = row("otheritem where cktype='sign'");
        assertTrue(new File(sign.get("item_value")).length() > 0);
        assertEquals("0", sign.get("upload_flag"));
        assertEquals("Y", done("签名"));

        // Coming back to the signature page must show the saved picture in the pad.
        device.page("井道结构");
        device.page("签名");
        assertNotNull(((android.widget.ImageView) device.view("tablet_view")).getDrawable());
    }

    /**
     * Spinner position 3 shows "2"; one save writes six discovery_content rows waiting for upload,
     * the first carrying level, reason and the typed object as its unit.
     */
    @Test
    public void questionnaireAnswersAreSavedForUploadAndShownAgain() {
        device.openPlan(2, 0, "ES22E0301");
        device.page("保养问卷");
        device.pick("bt_level1", 3);
        device.type("et_reason1", "保养时间没有提前告知");
        device.type("et_object", "物业");
        device.type("et_name", "李四");
        device.type("et_phone", "13900000000");
        device.tap("iv_save");
        List<Map<String, String>> answers = device.upRows("select * from discovery_content where upload_flag='0' order by _id");
        assertEquals(6, answers.size());
        assertEquals("2 保养时间没有提前告知 物业", answers.get(0).get("level") + " " + answers.get(0).get("reason") + " " + answers.get(0).get("unit"));
        assertEquals("Y", done("保养问卷"));

        // Visiting the signature page alone does not mark it done.
        device.page("签名");
        assertNull(done("签名"));
        device.page("保养问卷");
        assertEquals("2", ((android.widget.Spinner) device.view("bt_level1")).getSelectedItem());
        assertEquals("保养时间没有提前告知", text(device.view("et_reason1")));
    }

    /**
     * The first save fails on the empty supporting unit; then the multimeter marked through popup
     * row 0 with its number cleared is refused with a message naming it.
     */
    @Test
    public void instrumentsMarkedYNeedANumberBeforeThePageIsDone() {
        device.openPlan(0, 0, "EL24A0101");
        device.page("检测仪器");
        assertEquals("INS-0012", text(device.in("lv_show", 1, "et_no")));
        device.tap("iv_save");
        assertTrue(device.screen().contains("请先输入配合单位"));
        device.type("et_units", "协力一队");
        device.type("et_supporter", "张三");
        device.tap(device.in("lv_show", 1, "bt_status"));
        device.row("lv_popup", 0);
        device.enter(device.in("lv_show", 1, "et_no"), "");
        device.tap("iv_save");
        assertTrue(device.screen().contains("请输入 万用表 管理编号"));
        assertNull(done("检测仪器"));

        device.enter(device.in("lv_show", 1, "et_no"), "INS-0099");
        device.tap("iv_save");
        assertEquals("Y", done("检测仪器"));
        // The instrument row keeps its number in item_value and its mark in ckresult, while the
        // support row keeps the unit in item_name and the supporter in item_value.
        Map<String, String> meter = row("otheritem where cktype='instrument' and item_name='万用表'");
        assertEquals("INS-0099 Y", meter.get("item_value") + " " + meter.get("ckresult"));
        Map<String, String> support = row("otheritem where cktype='support'");
        assertEquals("协力一队 张三", support.get("item_name") + " " + support.get("item_value"));
    }

    /**
     * An item with no state is bound onto the view of an item with state "N"; it must show "Y" and
     * hide both duty fields that the earlier binding left visible.
     */
    @Test
    public void aRecycledAddedRemedyRowHidesTheDutyFieldsForAnItemWithoutState() {
        RemedyProjectEntity failed = new RemedyProjectEntity();
        failed.setState("N");
        RemedyProjectAddAdapter adapter = new RemedyProjectAddAdapter(device.top(), Arrays.asList(failed, new RemedyProjectEntity()), new Bundle());
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("Y", text(row.findViewById(R.id.sp_state)));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.duty_unit).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.duty_grade).getVisibility());
    }
}
