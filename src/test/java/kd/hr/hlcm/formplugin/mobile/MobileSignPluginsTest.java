/*
 * Walks the employee's mobile signing pages on the stored scenario "mobile": initialization,
 * privacy statement, information confirmation, signing, contract list, result, failure and
 * invalidation. Most tests use page, which puts given entity rows into the scenario and opens one
 * form for bill 1001 with scripted steps. It also lets a lambda edit the sign bill before the run.
 * The bill's businessstatus and entry fields (contractno, isdone, entryempsignstatus,
 * presigndocurl) decide which page or message each test sees. One test also reads a generated Word
 * file back through the attachment file service.
 */
package kd.hr.hlcm.formplugin.mobile;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.List;
import java.util.function.Consumer;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.hr.hlcm.formplugin.Scenarios;

/**
 * The employee's mobile signing pages on the scenario "mobile" (sign bill 1001 of user 1).
 */
class MobileSignPluginsTest {

    /**
     * The scenario "mobile" opening a page with the bill's id and the steps given (' for "), with
     * the rows of the entities given in place of its own, and the sign bill changed by the edit.
     */
    static List<String> page(String form, String data, String steps, Consumer<JSONObject> bill) {
        // The test's text uses single quotes, so each part is turned into JSON by swapping ' for "
        // before parsing.
        JSONObject scenario = Scenarios.load("mobile");
        JSONObject rows = JSON.parseObject(data.replace('\'', '"'));
        // Each entity named in data is put into the scenario's "data" in place of the rows it had;
        // entities not named keep their rows.
        rows.keySet().forEach(entity -> scenario.getJSONObject("data").put(entity, rows.get(entity)));
        // The bill id goes in as the string '1001', which is how the pages receive it in their
        // params.
        scenario.put("open", JSON.parseObject("{'form': '%s', 'params': {'id': '1001'}}".formatted(form).replace('\'', '"')));
        scenario.put("steps", JSON.parseArray(steps.replace('\'', '"')));
        // The edit runs on the first hlcm_signmanagebase row before the run, so callers change the
        // bill in place; an empty lambda keeps the scenario's bill.
        bill.accept(scenario.getJSONObject("data").getJSONArray("hlcm_signmanagebase").getJSONObject(0));
        return Scenarios.run(scenario);
    }

    /**
     * Returns entry 'row' of the bill's entryentity; callers here pass 0 or 1.
     */
    private static JSONObject entry(JSONObject bill, int row) {
        return bill.getJSONArray("entryentity").getJSONObject(row);
    }

    @Test
    void initializationAsksPrivacyFirstThenPicksThePageByStatus() {
        // Without a privacy sign record for user 1, initialization first shows statement 71 as a
        // floating page with isAgree false.
        assertPrinted(Scenarios.run("mobile"), "[hlcm_signinitialization] show hlcm_privacystatement ADDNEW Floating params="
            + "{\"isAgree\":false,\"privacyId\":71,\"name\":\"签署隐私声明\",\"id\":\"1001\",\"content\":\"<p>我们保护您的信息</p>\"}");
        String agreed = "'data+': {'hrcs_privacysign': [{'user': 1, 'privacy': 71}]}";
        // Once user 1 has signed statement 71 the next page is the information confirmation. With
        // businessstatus "4" it is the contract information page instead.
        assertPrinted(Scenarios.variant("mobile", ("{" + agreed + "}").replace('\'', '"')),
            "[hlcm_signinitialization] show hlcm_empinfoconfirm ADDNEW Floating params={\"id\":\"1001\"}");
        JSONObject scenario = Scenarios.load("mobile");
        scenario.getJSONObject("data").put("hrcs_privacysign", JSON.parseArray("[{\"user\": 1, \"privacy\": 71}]"));
        scenario.getJSONObject("data").getJSONArray("hlcm_signmanagebase").getJSONObject(0).put("businessstatus", "4");
        assertPrinted(Scenarios.run(scenario), "[hlcm_signinitialization] show hlcm_contractinformation ADDNEW Floating params={\"id\":\"1001\"}");
    }

    @Test
    void initializationTellsWhatIsMissing() {
        // An empty statement list asks for an administrator to configure one, and user 2 makes the
        // privacy service fail.
        assertPrinted(Scenarios.variant("mobile", "{\"data+\": {\"hrcs_privacystatement\": []}}"),
            "[hlcm_signinitialization] notify error: 请联系系统管理员配置隐私声明。");
        assertPrinted(Scenarios.variant("mobile", "{\"user\": 2}"), "[hlcm_signinitialization] notify error: privacy service: no user 2");
        // A bos_user row giving user 1 the number E009 makes bill 1001 someone else's, so
        // initialization refuses it and shows no page.
        List<String> lines = Scenarios.variant("mobile", "{\"data+\": {\"hrcs_privacysign\": [{\"user\": 1, \"privacy\": 71}], "
            + "\"bos_user\": [{\"id\": 1, \"number\": \"E009\"}]}}");
        assertPrinted(lines, "[hlcm_signinitialization] notify error: 您无权查看他人的签署单据。");
        assertFalse(lines.stream().anyMatch(line -> line.contains(" show ")));
    }

    @Test
    void privacyAgreementIsStoredAndLeadsOn() {
        // The statement id is left as %s so the same open step can be tried with 71 and 72; the
        // only step is the confirm.
        String open = "'open': {'form': 'hlcm_privacystatement', 'params': {'id': '1001', 'privacyId': %s, 'name': 'N', 'content': '<p>c</p>'}}, "
            + "'steps': [{'op': 'donothing_confirm'}]";
        List<String> lines = Scenarios.variant("mobile", ("{" + open.formatted(71) + "}").replace('\'', '"'));
        // Agreeing to 71 shows the name and HTML content, stores an hrcs_privacysign row for user
        // 1 and leads on to the confirmation page.
        assertPrinted(lines, "[hlcm_privacystatement] text name: N", "[hlcm_privacystatement] html htmlap: <p>c</p>",
            "[hlcm_privacystatement] show hlcm_empinfoconfirm ADDNEW Floating params={\"id\":\"1001\"}",
            "stored hrcs_privacysign {\"user\":1,\"privacy\":71,\"id\":1000005}");
        // An unknown statement (72) or user (9) prints the service error and neither shows a page
        // nor stores a record.
        lines = Scenarios.variant("mobile", ("{" + open.formatted(72) + "}").replace('\'', '"'));
        assertPrinted(lines, "[hlcm_privacystatement] notify error: privacy service: no statement 72");
        assertFalse(lines.stream().anyMatch(line -> line.contains(" show ") || line.startsWith("stored")));
        lines = Scenarios.variant("mobile", ("{'user': 9, " + open.formatted(71) + "}").replace('\'', '"'));
        assertPrinted(lines, "[hlcm_privacystatement] notify error: privacy service: no user 9");
        assertFalse(lines.stream().anyMatch(line -> line.contains(" show ") || line.startsWith("stored")));
    }

    @Test
    void confirmChecksCardAndPhoneThenGeneratesPreSignDocuments() throws Exception {
        // The first card number is refused as an ID number and the second is accepted. The phone
        // without the +86- prefix is refused and the prefixed one accepted. The last confirm
        // repeats an already submitted confirmation.
        List<String> lines = page("hlcm_empinfoconfirm", "{}", "[{'set': 'cardnumber', 'value': '110105194912310021'}, {'op': 'confirm'}, "
            + "{'set': 'cardnumber', 'value': '11010519491231002X'}, {'set': 'empphone', 'value': '13800000000'}, {'op': 'confirm'}, "
            + "{'set': 'empphone', 'value': '+86-13900000000'}, {'op': 'confirm'}, {'op': 'confirm'}]", bill -> { });
        assertPrinted(lines, "[hlcm_empinfoconfirm] html htmlap: <p>请核对个人信息</p>", "[hlcm_empinfoconfirm] value cardtype=1",
            "[hlcm_empinfoconfirm] notify error: 证件号码不是有效的身份证号码。", "[hlcm_empinfoconfirm] notify error: 只可输入中国大陆的手机号码。",
            "[hlcm_empinfoconfirm] show hlcm_signcontractinfo ADDNEW Floating params={\"id\":\"1001\"}",
            "[hlcm_empinfoconfirm] notify error: 您的个人信息已提交确认，无需重复确认。");
        // The last line is the stored bill: status "3", the accepted phone, and a pre-sign
        // document path under entry 1102.
        String bill = lines.get(lines.size() - 1);
        assertTrue(bill.contains("\"businessstatus\":\"3\"") && bill.contains("\"empphone\":\"+86-13900000000\"")
            && bill.contains("\"presigndocurl\":\"hlcm/contract/1001/1102/standardtemplate.docx\""), bill);
        // The document generated for entry 1101 has the employee and company names filled in,
        // while the contract start date placeholder is left as it was.
        try (InputStream in = FileServiceExtFactory.getAttachFileServiceExt().getInputStream("hlcm/contract/1001/1101/standardtemplate.docx");
            XWPFWordExtractor text = new XWPFWordExtractor(new XWPFDocument(in))) {
            assertTrue(text.getText().contains("乙方（劳动者）：Li Lei") && text.getText().contains("Acme Ltd")
                && text.getText().contains("${合同开始日期}"), text.getText());
        }
        // With businessstatus "6" the page turns to VIEW, and confirm is refused because the
        // signing flow was stopped.
        assertPrinted(page("hlcm_empinfoconfirm", "{}", "[{'op': 'confirm'}]", stopped -> stopped.put("businessstatus", "6")),
            "[hlcm_empinfoconfirm] status VIEW", "[hlcm_empinfoconfirm] notify error: 您的签署流程已终止，请联系HR进行处理。");
    }

    @Test
    void signPageShowsTheBillAndSignsNewContractsInABatch() {
        // On the scenario's own bill the page fills its labels, for example period 3.0 with unit
        // 年, and hides viewcontract. Tosign is then refused with a message to retry later.
        List<String> lines = page("hlcm_signcontractinfo", "{}", "[{'op': 'tosign'}]", bill -> { });
        assertPrinted(lines, "[hlcm_signcontractinfo] open hlcm_signcontractinfo ADDNEW MainNewTabPage caption=待签署劳动合同和协议 params={\"id\":\"1001\"}",
            "[hlcm_signcontractinfo] show hlcm_contractinformation ADDNEW InContainer in flexpanelap81 params={\"id\":1001,\"isToSign\":\"true\"}",
            "[hlcm_signcontractinfo] text count: 1", "[hlcm_signcontractinfo] text companyphone: 0755-8888",
            "[hlcm_signcontractinfo] text cardtype: 居民身份证", "[hlcm_signcontractinfo] text periodunit: 年",
            "[hlcm_signcontractinfo] text period: 3.0", "[hlcm_signcontractinfo] visible false: viewcontract",
            "[hlcm_signcontractinfo] notify error: 数据处理中，请稍后重试。");
        // With businessstatus "3" tosign creates e-contract EC1000005 for entry 1101's document
        // and the employee's card, stored as not yet signed. It then opens the batch signing URL.
        lines = page("hlcm_signcontractinfo", "{}", "[{'op': 'tosign'}]", bill -> bill.put("businessstatus", "3"));
        assertPrinted(lines, "[hlcm_signcontractinfo] visible true: tosign",
            "[hlcm_signcontractinfo] open url: http://localhost:8080/ierp/esign/batchsign?contractno=EC1000005",
            "stored hrcs_econtract {\"id\":1000005,\"contractno\":\"EC1000005\",\"docurl\":\"hlcm/contract/1001/1101/standardtemplate.docx\","
                + "\"cardnumber\":\"11010519491231002X\",\"empsigned\":false}");
    }

    @Test
    void signPageSignsAnOldContractByHandAndFollowsTheStatus() {
        // An old contract: status "3", only the first entry kept, and that entry already numbered
        // EC900 and marked done.
        Consumer<JSONObject> old = bill -> {
            bill.put("businessstatus", "3");
            bill.getJSONArray("entryentity").remove(1);
            entry(bill, 0).fluentPut("contractno", "EC900").put("isdone", true);
        };
        // Without a signing authorisation for the card, the batch signing URL is still used for
        // EC900.
        List<String> lines = page("hlcm_signcontractinfo", "{}", "[{'op': 'tosign'}]", old);
        assertPrinted(lines, "[hlcm_signcontractinfo] visible true: flexpanelap1",
            "[hlcm_signcontractinfo] open url: http://localhost:8080/ierp/esign/batchsign?contractno=EC900");
        // Adds an authorisation row for the card and a signed.pdf attachment on bill 1001.
        String authed = "{'hrcs_esignauth': [{'cardnumber': '11010519491231002X'}], 'bos_attachment': [{'fbilltype': "
            + "'hlcm_signattachment', 'finterid': '1001', 'fattachmentname': 'signed.pdf'}]}";
        // With that authorisation the single signing URL opens, and the attachment panel lists
        // signed.pdf.
        lines = page("hlcm_signcontractinfo", authed, "[{'op': 'tosign'}]", old);
        assertPrinted(lines, "[hlcm_signcontractinfo] attachments attachmentpanelap: [signed.pdf]",
            "[hlcm_signcontractinfo] open url: http://localhost:8080/ierp/esign/sign?contractno=EC900");
        // Once the entry's employee sign status is "1", signing again is refused and viewcontract
        // becomes visible.
        lines = page("hlcm_signcontractinfo", authed, "[{'op': 'tosign'}]", old.andThen(bill -> entry(bill, 0).put("entryempsignstatus", "1")));
        assertPrinted(lines, "[hlcm_signcontractinfo] notify error: 您已完成签署，无需重复签署。", "[hlcm_signcontractinfo] visible true: viewcontract");
        // A stopped bill (status "6") shows the stop message, refreshes and hides the attachments.
        // Viewcontract then downloads the entry's pre-sign file through the download URL.
        lines = page("hlcm_signcontractinfo", authed, "[{'op': 'tosign'}, {'op': 'viewcontract'}]", old.andThen(bill -> {
            bill.put("businessstatus", "6");
            entry(bill, 0).put("presigndocurl", "esign/EC900.pdf");
        }));
        assertPrinted(lines, "[hlcm_signcontractinfo] notify error: 您的签署流程已终止，请联系HR进行处理，页面刷新中。",
            "[hlcm_signcontractinfo] operation refresh: success", "[hlcm_signcontractinfo] visible false: attachmentpanelap",
            "[hlcm_signcontractinfo] open url: http://localhost:8080/ierp/attachment/download.do?path=/esign/EC900.pdf");
    }

    @Test
    void contractListDrawsOneCardPerContractWithItsPreSignFile() {
        // The first entry is moved to the end, so entry 0 becomes 1102 (set to status "3") and
        // entry 1 becomes 1101 with a template file.
        List<String> lines = page("hlcm_contractinformation", "{}", "[{'query': 'con1101attachment'}]", bill -> {
            bill.getJSONArray("entryentity").add(bill.getJSONArray("entryentity").remove(0));
            entry(bill, 0).put("entryempsignstatus", "3");
            entry(bill, 1).put("presigndocurl", "tpl/standardtemplate.docx");
        });
        assertPrinted(lines, "[hlcm_contractinformation] text contractcount: 本次合同和协议发起签署份数：2。",
            "[hlcm_contractinformation] text actualsigncompany: Acme Ltd");
        String cards = lines.stream().filter(line -> line.startsWith("[hlcm_contractinformation] metadata contractcontent: ")).findFirst().get();
        // Cards are still drawn in the order con1101 then con1102, so the order does not follow
        // the entry list. 1101 shows as pending with its 3-year fixed period and dates; 1102 shows
        // as stopped.
        assertTrue(cards.indexOf("\"key\":\"con1101\"") < cards.indexOf("\"key\":\"con1102\"")
            && cards.contains("{\"type\":\"HRLabelAp\",\"key\":\"con1101status\",\"name\":\"待签署\"")
            && cards.contains("\"name\":\"固定期限 : 3年\"") && cards.contains("\"name\":\"开始于2024-01-01，结束于2026-12-31。\"")
            && cards.contains("\"key\":\"con1102status\",\"name\":\"已终止\"") && cards.contains("\"key\":\"con1101attachment\""), cards);
        // The attachment control of card 1101 receives the template file's name and its size as a
        // string.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[hlcm_contractinformation] client con1101attachment.v: [{")
            && line.contains("\"size\":\"2438\",\"name\":\"standardtemplate.docx\"")));
        // The last line grants download and preview on an upload uid made of a numeric part and a
        // single digit.
        assertTrue(lines.get(lines.size() - 1).matches(".* con1101attachment setAttachmentPermission: \\[\\{\"downloadPermission\":true,"
            + "\"uid\":\"rc-upload-\\d+-\\d\",\"previewPermission\":true}]"), lines.get(lines.size() - 1));
        // A pre-sign path to a missing file ends the page with the program-error line.
        lines = page("hlcm_contractinformation", "{}", "[]", bill -> entry(bill, 0).put("presigndocurl", "tpl/missing.docx"));
        assertEquals("[hlcm_contractinformation] error: 程序异常", lines.get(lines.size() - 1));
    }

    @Test
    void resultOpensTheContractsOnceGenerated() {
        // The entry has a contract number but is not marked done, so viewcontract only asks the
        // employee to retry while the contract is generated.
        Consumer<JSONObject> numbered = bill -> entry(bill, 0).put("contractno", "EC900");
        assertPrinted(page("hlcm_signresult", "{}", "[{'op': 'viewcontract'}]", numbered), "[hlcm_signresult] html htmlap: <p>签署已提交</p>",
            "[hlcm_signresult] notify tip: 电子合同生成中，请稍后重试。");
        // With isdone set, viewcontract shows the contract information page for the bill.
        assertPrinted(page("hlcm_signresult", "{}", "[{'op': 'viewcontract'}]", numbered.andThen(bill -> entry(bill, 0).put("isdone", true))),
            "[hlcm_signresult] show hlcm_contractinformation ADDNEW Floating params={\"id\":\"1001\"}");
        // Without a contract number, the last line is only the operation's success, printed after
        // any other output.
        List<String> lines = page("hlcm_signresult", "{}", "[{'op': 'viewcontract'}]", bill -> { });
        assertEquals("[hlcm_signresult] operation viewcontract: success", lines.get(lines.size() - 1));
    }

    @Test
    void failedPageSignsAgainOnlyWhileTheEmployeeSigns() {
        // Resign opens batch signing when businessstatus is "3"; on the scenario's own status it
        // fails.
        assertPrinted(page("hlcm_signfailed", "{}", "[{'op': 'resign'}]", bill -> bill.put("businessstatus", "3")),
            "[hlcm_signfailed] open url: http://localhost:8080/ierp/esign/batchsign?contractno=EC1000005");
        assertPrinted(page("hlcm_signfailed", "{}", "[{'op': 'resign'}]", bill -> { }),
            "[hlcm_signfailed] error: 签署单据不是待员工签署状态，无法签署。");
    }

    @Test
    void invalidationPageOpensTheAgreementToSign() {
        // Contract 91 with template 41 opens signing of EC900. Template 49 has no invalidation
        // record, and user 2 is not the contract's employee.
        String open = "{'open': {'form': 'hlcm_invalidateloadpage', 'params': {'contractId': '91', 'templateId': '%s'}}%s}";
        assertPrinted(Scenarios.variant("mobile", open.formatted("41", "").replace('\'', '"')),
            "[hlcm_invalidateloadpage] open url: http://localhost:8080/ierp/esign/sign?contractno=EC900");
        assertPrinted(Scenarios.variant("mobile", open.formatted("49", "").replace('\'', '"')),
            "[hlcm_invalidateloadpage] notify error: 合同作废记录不存在，请联系HR。");
        assertPrinted(Scenarios.variant("mobile", open.formatted("41", ", 'user': 2").replace('\'', '"')),
            "[hlcm_invalidateloadpage] notify error: 您无权签署他人的合同作废协议。");
        // An invalidation record for contract 91 and template 41 with handlestatus '2' makes the
        // page report that the invalidation was cancelled.
        String cancelled = ", 'data+': {'hlcm_invalicontract': [{'contractsource': {'id': 91}, 'contracttemplate': {'id': 41}, 'handlestatus': '2'}]}";
        assertPrinted(Scenarios.variant("mobile", open.formatted("41", cancelled).replace('\'', '"')),
            "[hlcm_invalidateloadpage] notify error: 合同作废已取消，无需签署。");
    }
}
