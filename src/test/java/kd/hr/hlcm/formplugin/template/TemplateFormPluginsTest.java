/*
 * Exercises the contract template form, its change and history pages, and the template list
 * through the template_form scenario. Uploaded Word files are scanned for ${...} variables, which
 * fill the varmap_entryentity rows and are reported to a keyword mapping service. Saving stores
 * the template, its mappings and the attachment, after checks on the electronic signing keywords.
 * Tests write their own .docx files with Apache POI into a JUnit temp directory and splice the
 * upload steps into scenario variants. Each test therefore controls which variables the parser
 * sees.
 */
package kd.hr.hlcm.formplugin.template;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.hr.hlcm.formplugin.Scenarios;

class TemplateFormPluginsTest {

    /**
     * Prefix of every trace line the template form prints; lines from the list, the change page or
     * the store do not carry it.
     */
    private static final String FORM = "[hlcm_contracttemplate] ";

    /**
     * Upload step for the sample template kept under src/main/resources, used when a test needs a
     * valid attachment without writing one.
     */
    private static final String SAMPLE = "{\"upload\": \"attachmentpanelap\", \"files\": [{\"name\": \"standardtemplate.docx\","
        + " \"file\": \"src/main/resources/resources/standardtemplate.docx\"}]}";

    /**
     * JUnit supplies a fresh directory per test, so generated files never collide between tests.
     */
    @TempDir
    Path dir;

    /** An upload step of a Word file made here with the given paragraphs. */
    private String upload(String name, String... paragraphs) throws IOException {
        Path file = dir.resolve(name);
        // Each paragraph holds one run with the given text, so a variable is never split across
        // runs. try-with-resources closes both the document and the stream, so the file is
        // complete before its step is returned.
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = Files.newOutputStream(file)) {
            for (String paragraph : paragraphs) {
                document.createParagraph().createRun().setText(paragraph);
            }
            document.write(out);
        }
        // The path passes through JSON.toJSONString so backslashes and quotes in a platform path
        // are escaped; the name is spliced raw and must not contain quotes.
        return "{\"upload\": \"attachmentpanelap\", \"files\": [{\"name\": \"" + name + "\", \"file\": " + JSON.toJSONString(file.toString()) + "}]}";
    }

    /**
     * Runs a template_form variant with the given open object and the steps joined into one JSON
     * array; open must itself be a JSON object string.
     */
    private static List<String> steps(String open, String... steps) {
        return variant("template_form", "{\"open\": " + open + ", \"steps\": [" + String.join(", ", steps) + "]}");
    }

    @Test
    void newTemplateParsesTheUploadedWordIntoMappingsAndSavesAfterTheKeywordCheck() {
        // The default scenario uploads the sample and finds four variables with none malformed. It
        // maps three of them to common variables 501 to 503, leaves the end date unmapped, and
        // then saves.
        List<String> lines = Scenarios.run("template_form");
        assertPrinted(lines, "keyword mapping service: variables [${公司名称}, ${员工姓名}, ${合同开始日期}, ${合同结束日期}] malformed []",
            FORM + "visible true: varmap_entryentity", FORM + "combo items mulang: [zh_CN=简体中文, en_US=English]",
            FORM + "f7 varvalue: list hrcs_commonvariable MainNewTabPage rows: [501, 502, 503]",
            FORM + "download http://localhost:8080/ierp/tempfile/download.do?id=2&name=电子劳动合同模板范本.docx",
            FORM + "operation save: success");
        // The attachment is stored last, bound to the new template id 1000002 and its panel, so
        // the last line is compared whole.
        assertEquals("stored bos_attachment {\"fbilltype\":\"hlcm_contracttemplate\",\"finterid\":\"1000002\",\"fattachmentpanel\":"
            + "\"attachmentpanelap\",\"fattachmentname\":\"standardtemplate.docx\",\"furl\":\"http://localhost:8080/ierp/tempfile/download.do?"
            + "id=1&name=standardtemplate.docx\",\"id\":1000007}", lines.get(lines.size() - 1));
        // Each mapped row is stored as a keyword mapping tied to template 1000002 and version
        // 1000001.
        assertPrinted(lines, "stored hrcs_keywordmapping {\"entity\":\"hlcm_contracttemplate\",\"bizid\":1000002,\"vid\":1000001,"
            + "\"wordfield\":\"${公司名称}\",\"commonvar\":502,\"lang\":\"zh_CN\",\"id\":1000003}");
        // The template record is second to last; its futurevid equals the vid of its mappings, and
        // its four rows run seq 1 to 4 with the last one lacking a varvalue.
        assertTrue(lines.get(lines.size() - 2).contains("\"vid\":1000001"), lines.get(lines.size() - 2));
        assertTrue(lines.get(lines.size() - 2).startsWith("stored hlcm_contracttemplate {\"copy\":false,\"deflang\":\"zh_CN\","
            + "\"futurevid\":1000001,\"signway\":\",1,2,\",\"econtemplate\":{\"id\":7},\"varmap_entryentity\":["
            + "{\"seq\":1,\"varflag\":\"${公司名称}\",\"varvalue\":{\"id\":502},\"mulang\":\"zh_CN\"},"
            + "{\"seq\":2,\"varflag\":\"${员工姓名}\",\"varvalue\":{\"id\":501},\"mulang\":\"zh_CN\"},"
            + "{\"seq\":3,\"varflag\":\"${合同开始日期}\",\"mulang\":\"zh_CN\",\"varvalue\":{\"id\":503}},"
            + "{\"seq\":4,\"varflag\":\"${合同结束日期}\",\"mulang\":\"zh_CN\"}]"), lines.get(lines.size() - 2));
    }

    @Test
    void uploadRefusesSpecialNamesReportsMalformedVariablesAndKeepsChosenValues() throws IOException {
        // A name containing # is refused before parsing, so the keyword mapping service is never
        // called.
        List<String> lines = steps("{\"form\": \"hlcm_contracttemplate\"}", upload("a#b.docx", "${员工姓名}"));
        assertPrinted(lines, FORM + "upload attachmentpanelap cancelled: 附件名不允许包含特殊字符“#、&”。");
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("keyword mapping service")));

        // One variable lacks its closing brace and one lacks the dollar sign; both are listed in a
        // confirm. Answering Cancel removes the attachment and hides the entry, and no rows are
        // added at all.
        lines = steps("{\"form\": \"hlcm_contracttemplate\"}", upload("bad.docx", "乙方：${员工姓名", "甲方：{公司名称}，${合同开始日期}"),
            "{\"confirm\": \"callback_errorWords\", \"result\": \"Cancel\"}");
        assertPrinted(lines, FORM + "message callback_errorWords (Default): 变量值的格式如：${员工姓名}。\r\n\r\n"
            + "检测到以下字段模板变量格式错误，请修改后重新上传。\r\n${员工姓名\r\n{公司名称}",
            FORM + "attachment removed from attachmentpanelap: bad.docx");
        assertEquals(FORM + "visible false: varmap_entryentity", lines.get(lines.size() - 1));
        assertFalse(lines.stream().anyMatch(line -> line.contains("rows added")));

        // After the sample is parsed, row 2's value is set to 503. A second upload with a known, a
        // new and a repeated variable then rebuilds the rows.
        lines = steps("{\"form\": \"hlcm_contracttemplate\"}", SAMPLE, "{\"set\": \"varvalue\", \"value\": 503, \"row\": 2}",
            upload("new.docx", "${合同开始日期}", "${岗位名称}", "${员工姓名}"));
        // Only the trace after the last full delete is compared. Rows come out as ${员工姓名},
        // ${合同开始日期}, ${岗位名称}, not in paragraph order. Each keeps the value its variable had, and
        // the new ${岗位名称} gets none.
        List<String> second = lines.subList(lines.lastIndexOf(FORM + "rows deleted from varmap_entryentity: all"), lines.size());
        assertEquals(List.of(FORM + "rows deleted from varmap_entryentity: all", FORM + "combo items mulang: [zh_CN=简体中文, en_US=English]",
            FORM + "rows added to varmap_entryentity: [0, 1, 2]", FORM + "value varflag[0]=${员工姓名}", FORM + "value varvalue[0]=501",
            FORM + "value mulang[0]=zh_CN", FORM + "value varflag[1]=${合同开始日期}", FORM + "value varvalue[1]=503",
            FORM + "value mulang[1]=zh_CN", FORM + "value varflag[2]=${岗位名称}", FORM + "value mulang[2]=zh_CN"), second);

        // Removing the only attachment clears all mapping rows and hides the entry as the last two
        // actions.
        lines = steps("{\"form\": \"hlcm_contracttemplate\"}", SAMPLE, "{\"remove\": \"attachmentpanelap\", \"name\": \"standardtemplate.docx\"}");
        assertEquals(List.of(FORM + "rows deleted from varmap_entryentity: all", FORM + "visible false: varmap_entryentity"),
            lines.subList(lines.size() - 2, lines.size()));
    }

    @Test
    void saveNeedsTheAttachmentAndEverySigningKeywordForElectronicSigning() throws IOException {
        // With signway ,1, and no attachment, save is cancelled with the error asking for a
        // template attachment.
        List<String> lines = steps("{\"form\": \"hlcm_contracttemplate\"}", "{\"set\": \"signway\", \"value\": \",1,\"}", "{\"op\": \"save\"}");
        assertPrinted(lines, FORM + "notify error: 当前合同模板将应用于电子签署，请先上传合同模板附件。", FORM + "operation save: cancelled");

        // With electronic template 7 chosen and a file holding one signing keyword, save names the
        // required signing keywords in an error and stores nothing.
        lines = steps("{\"form\": \"hlcm_contracttemplate\"}", "{\"set\": \"signway\", \"value\": \",1,\"}",
            "{\"set\": \"econtemplate\", \"value\": 7}", upload("one.docx", "${员工姓名}", "甲方（盖章）："), "{\"op\": \"save\"}");
        assertPrinted(lines, FORM + "notify error: 检测到附件合同模板中未包含电子签署配置中的签署关键字：甲方（盖章）、乙方（签字），请修改后重新上传。",
            FORM + "operation save: cancelled");
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("stored ")));
    }

    @Test
    void savedTemplateShowsItsMappingsOpensChangeAndHistoryAndPresetOnesLoseTheirButtons() {
        // Saved template 3 shows its stored mappings, and change opens the change page in EDIT for
        // pk 3. viewdetail on row 0 opens history record 300. Attachment 82 is deleted and the
        // attachment is stored again against the change page with finterid 3.
        List<String> lines = steps("{\"form\": \"hlcm_contracttemplate\", \"pk\": 3}", "{\"op\": \"change\"}",
            "{\"op\": \"viewdetail\", \"row\": 0}");
        assertPrinted(lines, FORM + "visible true: varmap_entryentity", FORM + "value varflag[0]=${员工姓名}", FORM + "value varvalue[0]=501",
            FORM + "value varflag[1]=${公司名称}", FORM + "value mulang[1]=en_US", FORM + "show hlcm_contracttemplatech EDIT MainNewTabPage pk=3",
            FORM + "show hlcm_contracttemplatehis VIEW Modal caption=合同模板详情 pk=300", "deleted bos_attachment 82",
            "stored bos_attachment {\"fbilltype\":\"hlcm_contracttemplatech\",\"finterid\":\"3\",\"fattachmentpanel\":\"attachmentpanelap\","
                + "\"fattachmentname\":\"standard.docx\",\"furl\":\"/hlcm/standard.docx\",\"FNUMBER\":\"rc-upload-templatech-3\",\"id\":1000001}");
        assertFalse(lines.contains(FORM + "visible false: bar_submit"));
        // Template 1555680070209637376 is preset, so its submit, delete and change controls are
        // hidden, while template 3 keeps submit visible.
        assertPrinted(steps("{\"form\": \"hlcm_contracttemplate\", \"pk\": 1555680070209637376}"), FORM + "visible false: bar_submit",
            FORM + "visible false: bar_delete", FORM + "visible false: change");
    }

    @Test
    void changePageCopiesAnUntouchedAttachmentAfterRecheckingPermissionNamesAndStoredFiles() {
        String change = "[hlcm_contracttemplatech] ";
        // Submitting change page 4 with its attachment untouched sets copy to true and stores the
        // change.
        List<String> lines = steps("{\"form\": \"hlcm_contracttemplatech\", \"pk\": 4}", "{\"op\": \"submit\"}");
        assertPrinted(lines, change + "value copy=true", change + "operation submit: success");
        assertTrue(lines.get(lines.size() - 1).startsWith("stored hlcm_contracttemplatech {\"id\":4,\"number\":\"T02\",\"name\":\"Part-time\","
            + "\"ctrlstrategy\":\"5\",\"signway\":\",2,\",\"copy\":true"), lines.get(lines.size() - 1));

        // With the template change permission denied, submit asks the user to reopen the page and
        // is cancelled.
        lines = variant("template_form", "{\"deny\": [\"hlcm_contracttemplate/change\"], \"open\": {\"form\": \"hlcm_contracttemplatech\","
            + " \"pk\": 4}, \"steps\": [{\"op\": \"submit\"}]}");
        assertPrinted(lines, change + "confirm (None): 对不起，您的“合同模板”变更权限已发生变更，无法继续操作，请重新打开页面。",
            change + "operation submit: cancelled");

        // data+ adds an attachment whose name contains & to change page 4, so the name check on
        // submit cancels it.
        lines = variant("template_form", "{\"data+\": {\"bos_attachment\": [{\"fbilltype\": \"hlcm_contracttemplatech\", \"finterid\": \"4\","
            + " \"fattachmentpanel\": \"attachmentpanelap\", \"fattachmentname\": \"part&time.docx\"}]}, \"open\": {\"form\":"
            + " \"hlcm_contracttemplatech\", \"pk\": 4}, \"steps\": [{\"op\": \"submit\"}]}");
        assertPrinted(lines, change + "notify tip: 附件名不允许包含特殊字符“#、&”。", change + "operation submit: cancelled");

        // Change page 3 refers to /hlcm/standard.docx, which has no file, so parsing fails with a
        // notice and nothing is stored.
        lines = steps("{\"form\": \"hlcm_contracttemplatech\", \"pk\": 3}", "{\"op\": \"submit\"}");
        assertPrinted(lines, change + "notify error: 解析附件失败，请稍后再试或者联系系统管理员。", change + "error: no file at /hlcm/standard.docx");
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("stored ")));
    }

    @Test
    void listGuardsPresetTemplatesRemovesMappingsOfDeletedOnesAndOpensNumbersReadOnly() {
        String list = "[hlcm_contracttemplate list] ";
        // A list filtered to ctrlstrategy 5 runs these steps in order: change on a selection with
        // the preset row, and two deletes that include it. Then come tbltpval, a number link to
        // template 4, and a delete of templates 3 and 4.
        List<String> lines = steps("{\"form\": \"hlcm_contracttemplate\", \"list\": true, \"filter\": [[\"ctrlstrategy\", \"=\", \"5\"]]}",
            "{\"select\": [3, 1555680070209637376]}", "{\"item\": \"toolbarap\", \"key\": \"bdctrlchange\"}",
            "{\"select\": [1555680070209637376]}", "{\"item\": \"toolbarap\", \"key\": \"tblDel\"}",
            "{\"select\": [4, 1555680070209637376]}", "{\"item\": \"toolbarap\", \"key\": \"tblDel\"}", "{\"op\": \"tbltpval\"}",
            "{\"link\": \"number\", \"pk\": 4}", "{\"select\": [3, 4]}", "{\"op\": \"delete\"}");
        // The whole trace is compared, so no extra line may appear. Only the first refusal names
        // the preset number PRE01. Deleting templates 3 and 4 is followed by deleting keyword
        // mappings 91 and 92.
        assertEquals(List.of(list + "open list hlcm_contracttemplate MainNewTabPage", list + "rows: [3, 4, 1555680070209637376]",
            list + "notify tip: “PRE01”为系统预置的合同模板数据，不允许执行该操作。", list + "notify tip: 系统预置的合同模板数据，不允许执行该操作。",
            list + "notify tip: 系统预置的合同模板数据，不允许执行该操作。",
            list + "show list hrcs_commonvariable Modal caption=签署申请单 params={\"varmappingscene\":1,\"entitynumber\":\"hlcm_contractapplybase\"}",
            list + "operation tbltpval: success", list + "show hlcm_contracttemplate VIEW MainNewTabPage pageId=page14 pk=4",
            list + "operation delete: success", "deleted hlcm_contracttemplate 3", "deleted hlcm_contracttemplate 4",
            "deleted hrcs_keywordmapping 91", "deleted hrcs_keywordmapping 92"), lines);
    }

    @Test
    void historyPageShowsAndRequiresTheTemplateFieldOnlyForElectronicSigning() {
        String his = "[hlcm_contracttemplatehis] ";
        // History 300 requires and shows the econtemplate field.
        assertPrinted(steps("{\"form\": \"hlcm_contracttemplatehis\", \"status\": \"VIEW\", \"pk\": 300}"), his + "must input econtemplate=true",
            his + "visible true: econtemplate");
        // History 301 hides the field, drops the requirement and clears its value, and these are
        // its only trace lines.
        List<String> lines = steps("{\"form\": \"hlcm_contracttemplatehis\", \"status\": \"VIEW\", \"pk\": 301}");
        assertEquals(List.of(his + "open hlcm_contracttemplatehis VIEW MainNewTabPage pk=301", his + "must input econtemplate=false",
            his + "visible false: econtemplate", his + "value econtemplate=null"), lines);
    }
}
