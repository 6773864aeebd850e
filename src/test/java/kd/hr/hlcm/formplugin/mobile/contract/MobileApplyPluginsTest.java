/*
 * Runs the mobile contract-application forms against the "mobile" scenario and checks the lines
 * each run prints. Each test builds a run through open, which loads the scenario, sets the form to
 * open and the click steps, and lets the test edit one stored bill before the run. The tests cover
 * the new, renew, cancel, stop and other-agreement bills, and the protocol detail page that reads
 * its parent's current entry row. Most checks look for expected lines in the output. The new-bill
 * test also reads the previewed file back from the attachment service and compares its MD5.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.hr.hlcm.formplugin.Scenarios;

/**
 * The mobile application bills and their entry detail on the scenario "mobile" (bill 2001).
 */
class MobileApplyPluginsTest {

    /** Opens a form (' for ") on the scenario "mobile" with the steps given; bill 2001 changed by the edit. */
    private static List<String> open(String open, String steps, Consumer<JSONObject> bill) {
        // Each call loads a fresh copy of the scenario, so an edit made by one test does not carry
        // into the next run.
        JSONObject scenario = Scenarios.load("mobile");
        // Every single quote becomes a double quote, so the inline JSON in the tests can be
        // written without escapes. A value that itself holds an apostrophe would be turned into a
        // quote too.
        scenario.put("open", JSON.parseObject(open.replace('\'', '"')));
        scenario.put("steps", JSON.parseArray(steps.replace('\'', '"')));
        // The edit is applied to the element at index 1 of the "hlcm_signmanagebase" data array,
        // before the run starts; a no-op lambda leaves the bill as loaded.
        bill.accept(scenario.getJSONObject("data").getJSONArray("hlcm_signmanagebase").getJSONObject(1));
        return Scenarios.run(scenario);
    }

    /**
     * Every line printed by the new-contract form starts with this prefix, so expected lines are
     * built by concatenation.
     */
    private static final String NEW = "[hlcm_contractapplynew_m] ";

    @Test
    void newBillTitlesTheApprovalPageShowsTheCardAndPreviewsTheGeneratedContract() throws Exception {
        // The wf_approvalbill_mob parent is what lets the form push the photo and bill name to the
        // approval page. The five clicks cover the person card, party A expand and collapse, and
        // the entry detail.
        List<String> lines = open("{'form': 'hlcm_contractapplynew_m', 'pk': 2001, 'parent': {'form': 'wf_approvalbill_mob'}}",
            "[{'click': 'applyvec'}, {'click': 'vectorap'}, {'click': 'partya_lbl_down'}, {'click': 'vectorap_up'}, {'click': 'entryvectorap'}]",
            bill -> { });
        assertPrinted(lines, NEW + "open hlcm_contractapplynew_m VIEW MainNewTabPage pk=2001",
            "[wf_approvalbill_mob] image applierimg: http://localhost:8080/ierp/image/photo/li.png",
            "[wf_approvalbill_mob] text billname: Li Lei的劳动合同新签申请单", NEW + "send actions to [wf_approvalbill_mob]",
            NEW + "card entryentity row 0 visible true: cardentryline", NEW + "card entryentity row 1 visible false: cardentryline",
            NEW + "value attachmentfield1[0]=standardtemplate.docx", NEW + "value contracttypecat[0]=劳动合同类",
            NEW + "visible true: vectorap", NEW + "value probationperiodunit=4个月", NEW + "text personno: E001",
            NEW + "show hlcm_personinfo ADDNEW Modal style={position=center} params={\"gender\":\"男\",\"genderid\":\"1\",\"employeeno\":\"E001\","
                + "\"avatar\":\"http://localhost:8080/ierp/image/photo/li.png\",\"joblevel\":\"L2\",\"jobgrade\":\"P5\",\"superior\":[{\"name\":"
                + "\"Han Mei\",\"headsculpture\":\"photo/han.png\"}],\"name\":\"Li Lei\",\"company\":\"Acme\",\"department\":\"R&D\"}",
            NEW + "visible true: partya_lbl_up, partyaadjustflex", NEW + "visible false: panelup, headadjustflex",
            NEW + "show hlcm_protocolinfodetail_m ADDNEW Floating params={\"viewtype\":\"1\"}");
        // get() throws if no preview line was printed, which fails the test.
        String preview = lines.stream().filter(line -> line.startsWith(NEW + "preview attachment: ")).findFirst().get();
        // What follows the prefix is a JSON object describing the generated contract: its file id,
        // extension, preview URL and MD5.
        JSONObject shown = JSON.parseObject(preview.substring((NEW + "preview attachment: ").length()));
        assertEquals("hlcm/contract/2001/2101/standardtemplate.docx", shown.getString("fileId"));
        assertEquals("docx", shown.getString("fileExt"));
        assertTrue(shown.getString("previewUrl").startsWith("http://localhost:8080/ierp/attachment/preview.do?path=/hlcm/contract/2001"));
        // Reading the stored file by its id and hashing it shows that the preview points at real
        // stored content, not only at a well-formed path.
        try (InputStream in = FileServiceExtFactory.getAttachFileServiceExt().getInputStream(shown.getString("fileId"))) {
            assertEquals(DigestUtils.md5Hex(in), shown.getString("md5"));
        }
    }

    @Test
    void previewEntryFollowsTheLastContractRowAndNeedsTheTemplateFile() {
        // With the template removed from the first entry row, the preview icon is hidden and the
        // template flex is disabled.
        List<String> lines = open("{'form': 'hlcm_contractapplynew_m', 'pk': 2001}", "[]",
            bill -> bill.getJSONArray("entryentity").getJSONObject(0).remove("contracttemplate"));
        assertPrinted(lines, NEW + "visible false: vectorap", NEW + "enable false: contractemplateflex");
        // The second run is built by hand, not through open, so the bill keeps its template and
        // only the attachment rows are dropped. Clicking the template then ends in the "no text
        // attachment" error.
        JSONObject scenario = Scenarios.load("mobile");
        scenario.getJSONObject("data").remove("bos_attachment");
        scenario.put("open", JSON.parseObject("{\"form\": \"hlcm_contractapplynew_m\", \"pk\": 2001}"));
        scenario.put("steps", JSON.parseArray("[{\"click\": \"contractemplateflex\"}]"));
        lines = Scenarios.run(scenario);
        assertPrinted(lines, NEW + "visible false: vectorap", NEW + "error: 合同模板“标准劳动合同”没有文本附件，无法生成合同。");
        // Even with a template set, the missing file means nothing is previewed.
        assertFalse(lines.stream().anyMatch(line -> line.contains("preview attachment")));
    }

    @Test
    void renewBillTogglesTheOldContract() {
        String renew = "[hlcm_contractapplyrenew_m] ";
        List<String> lines = open("{'form': 'hlcm_contractapplyrenew_m', 'pk': 2001}",
            "[{'click': 'oldcontract_vectorap_down'}, {'click': 'oldcontract_lbl_up'}, {'click': 'cardentryflex'}]", bill -> { });
        // The last five lines come from the three clicks. Expanding the old contract shows its up
        // label and adjust flex and hides the down label, collapsing does the reverse, and the
        // card opens the detail with viewtype "1".
        assertEquals(List.of(renew + "visible true: oldcontract_lbl_up, oldcontractadjustflex", renew + "visible false: oldcontract_lbl_down",
            renew + "visible true: oldcontract_lbl_down", renew + "visible false: oldcontract_lbl_up, oldcontractadjustflex",
            renew + "show hlcm_protocolinfodetail_m ADDNEW Floating params={\"viewtype\":\"1\"}"), lines.subList(lines.size() - 5, lines.size()));
        // On load all three sections (party A, party B, old contract) start collapsed in one
        // visibility call.
        assertPrinted(lines, renew + "visible false: partya_lbl_up, partyb_lbl_up, oldcontract_lbl_up, partyaadjustflex, partybadjustflex, "
            + "oldcontractadjustflex");
    }

    @Test
    void cancelBillOpensTheDetailOfItsProtocolType() {
        // %s takes the viewtype that the cancel bill passes to the detail page.
        String detail = "[hlcm_contractapplycancel_m] show hlcm_protocolinfodetail_m ADDNEW Floating params={\"viewtype\":\"%s\"}";
        assertPrinted(open("{'form': 'hlcm_contractapplycancel_m', 'pk': 2001}", "[{'click': 'entryvectorap'}]", bill -> { }),
            detail.formatted("con_cancel"));
        // Setting protocoltype "2" and businesstype "4" switches the viewtype from con_cancel to
        // yg_cancel and changes the approval title. fluentPut returns the bill, so put can be
        // chained on it.
        List<String> lines = open("{'form': 'hlcm_contractapplycancel_m', 'pk': 2001, 'parent': {'form': 'wf_approvalbill_mob'}}",
            "[{'click': 'cardentryflex'}, {'click': 'partyb_vectorap_down'}]", bill -> bill.fluentPut("protocoltype", "2").put("businesstype", "4"));
        assertPrinted(lines, "[wf_approvalbill_mob] text billname: Li Lei的用工协议解除申请单", detail.formatted("yg_cancel"),
            "[hlcm_contractapplycancel_m] visible true: partyb_lbl_up, partybadjustflex");
    }

    @Test
    void stopBillShowsThePartyAHistoryOfTheOldContractOnlyForAStop() {
        // The party A history of the old contract appears only when businesstype is "5". The
        // default bill in the second run must not print this exact line.
        String shown = "[hlcm_contractapplyend_m] show hlcm_partyahis VIEW InContainer in partyhispanelap pk=62";
        assertPrinted(open("{'form': 'hlcm_contractapplyend_m', 'pk': 2001}", "[{'click': 'partyb_lbl_down'}]",
            bill -> bill.put("businesstype", "5")), shown, "[hlcm_contractapplyend_m] visible true: partyb_lbl_up, partybadjustflex");
        assertFalse(open("{'form': 'hlcm_contractapplyend_m', 'pk': 2001}", "[]", bill -> { }).contains(shown));
    }

    @Test
    void otherAgreementOpensItsMainContractAndTheTemplateDetail() {
        // With protocoltype "3", the main-contract link opens the related contract (pk 91) and the
        // detail gets viewtype "3".
        assertPrinted(open("{'form': 'hlcm_otheragreements_m', 'pk': 2001}", "[{'click': 'maincontractflex'}, {'click': 'entryvectorap'}]",
            bill -> bill.put("protocoltype", "3")), "[hlcm_otheragreements_m] show hlcm_maincontract_m VIEW Floating pk=91",
            "[hlcm_otheragreements_m] show hlcm_protocolinfodetail_m ADDNEW Floating params={\"viewtype\":\"3\"}");
    }

    @Test
    void detailShowsTheParentsCurrentRowByProtocolType() {
        String detail = "[hlcm_protocolinfodetail_m] ";
        // With viewtype con_cancel, the detail reads the cancel bill's current row and shows its
        // type, its period (2.3 years), its end date, its template and the operator.
        List<String> lines = open("{'form': 'hlcm_protocolinfodetail_m', 'params': {'viewtype': 'con_cancel'}, "
            + "'parent': {'form': 'hlcm_contractapplycancel_m', 'pk': 2001}}", "[{'click': 'vectorap1'}]", bill -> { });
        assertPrinted(lines, detail + "open hlcm_protocolinfodetail_m VIEW MainNewTabPage caption=待新签的劳动合同解除协议 params={\"viewtype\":\"con_cancel\"}",
            detail + "visible true: vectorap, vectorap1", detail + "value entrycontracttype=31", detail + "value entryperiod=2.3 年",
            detail + "value entryenddate=2026-03-31", detail + "value contracttemplate=42", detail + "value opperson=Li Lei");
        assertTrue(lines.stream().anyMatch(line -> line.startsWith(detail + "preview attachment: {\"fileName\":\"standardtemplate.docx\"")));
        // Viewtype "3" fills the other-agreement fields (contracttemplate1, attachment, category)
        // in place of the contract-type field.
        lines = open("{'form': 'hlcm_protocolinfodetail_m', 'params': {'viewtype': '3'}, 'parent': {'form': 'hlcm_otheragreements_m', 'pk': 2001}}",
            "[]", bill -> bill.put("protocoltype", "3"));
        assertPrinted(lines, detail + "value contracttemplate1=42", detail + "value attachmentfield1=standardtemplate.docx",
            detail + "value contracttypecat=劳动合同类");
        assertFalse(lines.stream().anyMatch(line -> line.contains("value entrycontracttype")));
        // When the first row's period type has id 2, the period and end date are left unset and
        // only the start date is shown.
        lines = open("{'form': 'hlcm_protocolinfodetail_m', 'parent': {'form': 'hlcm_contractapplynew_m', 'pk': 2001}}", "[]",
            bill -> bill.getJSONArray("entryentity").getJSONObject(0).put("entryperiodtype", JSON.parseObject("{\"id\": 2}")));
        assertFalse(lines.stream().anyMatch(line -> line.contains("value entryperiod=") || line.contains("value entryenddate")));
        assertPrinted(lines, detail + "open hlcm_protocolinfodetail_m VIEW MainNewTabPage", detail + "value entrystartdate=2024-01-01");
        // The parent's own steps select row 1 before the detail opens, so the detail follows that
        // row: type 32, with both icons hidden.
        lines = open("{'form': 'hlcm_protocolinfodetail_m', 'parent': {'form': 'hlcm_contractapplynew_m', 'pk': 2001, 'steps': "
            + "[{'click': 'cardentryflex', 'row': 1}]}}", "[]", bill -> { });
        assertPrinted(lines, detail + "visible false: vectorap, vectorap1", detail + "value entrycontracttype=32");
    }
}
