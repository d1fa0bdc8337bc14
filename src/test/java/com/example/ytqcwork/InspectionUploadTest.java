/*
 * Fills the record pages of two plans, then uploads each one from the plan list and checks what
 * device.server received for each section and which files went with it. Before each upload, the
 * location pages are marked done directly in up_check_item, so only the record pages decide
 * whether the upload proceeds. Photo and signature paths are read from the upload database before
 * uploading. They are then compared, by file name only, with the fields and files the server
 * received.
 */
package com.example.ytqcwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.ytqcwork.db.UpDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

/** What the record pages saved goes up with the next upload of the plan (plan list, 上传). */
@RunWith(RobolectricTestRunner.class)
public class InspectionUploadTest {
    /**
     * Created and signed in anew for each test by setUp.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        device.signIn("12345", "secret1");
    }

    @After
    public void tearDown() {
        device.shutdown();
    }

    private String name(String path) {
        // The server's rows carry file names, so only the last path element is compared.
        return new File(path).getName();
    }

    /** The sheet, instrument and signature pages every plan needs done. */
    private void completeSheetInstrumentsAndSignature() {
        // The same three record pages are completed for both plans: the first form choice, the
        // instrument page with its two fields, and a drawn and confirmed signature.
        device.page("记录表单");
        device.tap("bt_choose");
        device.tap(device.in("lv_popup", 0, "cb"));
        device.tap("bt_confirm");
        device.page("检测仪器");
        device.type("et_units", "协力一队");
        device.type("et_supporter", "张三");
        device.tap("iv_save");
        device.page("签名");
        device.draw("tablet_view", 20, 40, 160, 30);
        device.tap("tablet_ok");
    }

    /**
     * Uploads the plan from the plan list. The location pages are another area's: they are set done here, so
     * the upload's check of the required pages rests on the record pages alone.
     */
    private void upload(String mfg, String... locationPages) {
        // The update goes through the app's own helper link and releases it with closeLink before
        // the UI continues.
        android.database.sqlite.SQLiteDatabase db = UpDbHelper.getDBHelper(device.app).openLink();
        for (String page : locationPages) {
            db.execSQL("update up_check_item set is_check='Y' where check_item=?", new String[]{page});
        }
        UpDbHelper.getDBHelper(device.app).closeLink();
        // The back leaves the inspection for the plan list; the plan's checkbox is ticked and then
        // uploaded.
        device.back();
        device.planRow(mfg).findViewById(R.id.cb).performClick();
        device.tap("bt_upload");
    }

    private Map<String, Object> sent(String section) {
        List<Map<String, Object>> rows = device.server.uploadedRows(section);
        // Each section must hold exactly one row; the rows are added to the failure message.
        assertEquals(section + rows, 1, rows.size());
        return rows.get(0);
    }

    @Test
    public void aGsPlansRecordPagesGoUpWithTheUpload() throws Exception {
        device.openPlan(0, 0, "EL24A0101");
        device.page("整改项目");
        device.tap(device.in("lv_show", 0, "bt_photo1"));
        device.camera();
        device.tap("iv_save");
        device.tap("bt_add1");
        device.tap("bt_add");
        device.row("lv_add", 0);
        // The added remedy item gets the code RM-ADD1, which must reach the server as duiceCode.
        device.enter(device.view("tv_code"), "RM-ADD1");
        device.tap("bt_photo1");
        device.camera();
        device.tap("bt_save");
        device.back();
        device.page("平衡电流");
        for (String field : new String[]{"v", "a", "s"}) {
            for (String load : new String[]{"0", "30", "40", "45", "50", "60", "100", "110"}) {
                // Each field gets "1" plus the load for up and "2" plus the load for down. For
                // example, up_v_0 gets 10, up_v_30 gets 130 and dn_v_30 gets 230, which is why the
                // uploaded up string starts with up_v_0:10,up_v_30:130,.
                device.type("up_" + field + load, "1" + load);
                device.type("dn_" + field + load, "2" + load);
            }
        }
        device.tap("bt_set");
        device.page("PCB版本");
        device.tap("iv_save");
        device.page("井道结构");
        // Spinner position 2 on the left side is uploaded as 钢结构.
        device.pick("sp_left", 2);
        device.tap("bt_confirm");
        device.page("不合格原因判定");
        // Ticking the first reason uploads 工事原因.
        device.tap(device.in("lv_show", 0, "cb"));
        device.tap("bt_confirm");
        completeSheetInstrumentsAndSignature();
        Map<String, String> remedyPhoto = device.upRows("select photo1 from spe_main").get(0);
        Map<String, String> addedPhoto = device.upRows("select photo1 from spe_main_add").get(0);
        Map<String, String> signature = device.upRows("select item_value from otheritem where cktype='sign'").get(0);

        upload("EL24A0101", "现场状况", "机房", "井道", "底坑", "轿厢", "乘场", "功性能", "特殊功能");
        assertEquals(name(remedyPhoto.get("photo1")), sent("spe_main").get("zhaopian1"));
        assertEquals("RM-ADD1", sent("spe_main_add").get("duiceCode"));
        assertEquals(name(addedPhoto.get("photo1")), sent("spe_main_add").get("zhaopian1"));
        // The sheet's file name is built from the employee number and the plan's mfg.
        assertEquals("12345_04_试车检查记录表_EL24A0101_01.xls", sent("check_related_record_table").get("fileName"));
        assertTrue(sent("pingheng_electricity").get("pinghengElectricityUp").toString().startsWith("up_v_0:10,up_v_30:130,"));
        // Saving the PCB page unchanged is enough for two pcb_version rows.
        assertEquals(2, device.server.uploadedRows("pcb_version").size());
        assertEquals("钢结构", sent("jingdao_structure").get("jingdaoStructureLeft"));
        assertEquals("工事原因", sent("unqualified_reason").get("unqualifiedReason"));
        List<Map<String, Object>> others = device.server.uploadedRows("otheritem");
        // Six otheritem rows go up, and one of them carries the signature's file name.
        assertEquals(others.toString(), 6, others.size());
        assertTrue(others.toString(), others.toString().contains("item_value=" + name(signature.get("item_value"))));
        assertTrue(device.server.uploadedFileNames().containsAll(java.util.Arrays.asList(name(remedyPhoto.get("photo1")),
                name(addedPhoto.get("photo1")), name(signature.get("item_value")), "12345_04_试车检查记录表_EL24A0101_01.xls")));
    }

    @Test
    public void aMaintenancePlansLastChecksPartChangesAndQuestionnaireGoUpWithTheUpload() throws Exception {
        device.openPlan(2, 0, "ES22E0301");
        device.page("整改项目");
        device.tap("iv_save");
        device.page("上次检查记录");
        // 6 typed into row 1's current data must appear as thisData=6 in one of the two uploaded
        // rows.
        device.enter(device.in("lv_show", 1, "et_current_data"), "6");
        device.tap("iv_save");
        device.page("配件更换");
        device.tap(device.in("lv_show", 0, "bt_photo1"));
        device.camera();
        device.tap("iv_save");
        device.page("保养问卷");
        // Picking position 3 for the first level is uploaded as agreeLevel=2, one of six answers.
        device.pick("bt_level1", 3);
        device.tap("iv_save");
        completeSheetInstrumentsAndSignature();
        Map<String, String> partPhoto = device.upRows("select photo1 from part_change_detail_table").get(0);

        // This plan's location pages differ from EL24A0101's, so its own list is passed.
        upload("ES22E0301", "现场状况", "上机房", "下机房", "出入口", "乘场", "功性能", "特殊功能");
        List<Map<String, Object>> lastChecks = device.server.uploadedRows("last_check_record");
        assertEquals(2, lastChecks.size());
        assertTrue(lastChecks.toString(), lastChecks.toString().contains("thisData=6"));
        assertEquals(name(partPhoto.get("photo1")), sent("part_change_detail_table").get("zhaopian1"));
        assertTrue(device.server.uploadedFileNames().contains(name(partPhoto.get("photo1"))));
        List<Map<String, Object>> answers = device.server.uploadedRows("discovery_content");
        assertEquals(6, answers.size());
        assertTrue(answers.toString(), answers.toString().contains("agreeLevel=2"));
    }
}
