/*
 * Drives the other-agreements bill and its list through the protocol scenario. On the bill,
 * choosing an employee is checked against the bill's organization and against pending affairs.
 * Choosing a contract type is checked against existing agreements of that type, and saving moves
 * the bill to VIEW. The list is expected to stop new with a licence error and open no form.
 */
package kd.hr.hlcm.formplugin.billapply.otherprotocolapply;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class OtherAncillaryAgreementPluginsTest {

    private static final String OTHER = "[hlcm_otheragreements] ";

    private static List<String> bill(String steps) {
        // Opens the bill form with no pk; steps must be a JSON array string.
        return variant("protocol_form", "{\"open\": {\"form\": \"hlcm_otheragreements\"}, \"steps\": " + steps + "}");
    }

    @Test
    void agreementTakesTheEmployeeAndAsksAboutAgreementsOfTheSameType() {
        // Trace: assignment 21 is rejected because its organization does not match org 50.
        // Assignment 20 raises the pending-affair prompt, which is answered Yes twice. Contract
        // type 3 raises a two-line duplicate prompt, and Cancel resets contracttype to null.
        // Startdate plus period 3 then produces the expected enddate.
        List<String> lines = bill("[{\"set\": \"org\", \"value\": 50}, {\"f7\": \"assignment\"}, {\"set\": \"assignment\", \"value\": 21},"
            + " {\"set\": \"assignment\", \"value\": 20}, {\"confirm\": \"confirmFileIdSwitch\", \"result\": \"Yes\"},"
            + " {\"confirm\": \"confirmFileIdSwitch\", \"result\": \"Yes\"}, {\"f7\": \"maincontract\"}, {\"set\": \"contracttype\", \"value\": 3},"
            + " {\"confirm\": \"check_contract_type\", \"result\": \"Cancel\"}, {\"set\": \"startdate\", \"value\": \"2024-01-01\"},"
            + " {\"set\": \"period\", \"value\": 3}, {\"f7\": \"contractemplate\"}, {\"op\": \"save\"}]");
        // The code rule fills contractnumber with sequence 000001 when the form opens. Picking the
        // employee fills empname, signway and contractemplate.
        assertPrinted(lines, OTHER + "value contractnumber=HLCM_OTHERAGREEMENTS-000001",
            OTHER + "f7 assignment: list hrpi_assignment MainNewTabPage caption=员工 rows: [20]",
            OTHER + "notify error: 所选员工的人事管理组织与单据的业务组织不一致，请重新选择。",
            OTHER + "confirm confirmFileIdSwitch (OKCancel): 员工存在待处理的事务：调动 2024-03-01，是否继续？",
            OTHER + "value empname=Li Lei", OTHER + "value signway=2", OTHER + "value contractemplate=42",
            OTHER + "f7 maincontract: list hlcm_contract MainNewTabPage rows: [101]",
            OTHER + "confirm check_contract_type (OKCancel): 检测到Li Lei已有生效中的Confidentiality记录，合同编号为“FS-001”，是否继续？\r\n"
                + "检测到Li Lei已有进行中的相同合同类型的其他附属协议新签申请，单据编号为“OA-007”，是否继续？",
            OTHER + "value contracttype=null", OTHER + "value enddate=2026-12-31",
            OTHER + "f7 contractemplate: list hlcm_contracttemplate MainNewTabPage rows: [40]", OTHER + "status VIEW");
        // The last printed line must carry protocoltype 3 and businesstype 1, even though
        // contracttype was cleared earlier.
        assertTrue(lines.get(lines.size() - 1).contains("\"protocoltype\":\"3\",\"businesstype\":\"1\""));
    }

    @Test
    void listShowsNewAgreementsAndNeedsALicenceBeforeNew() {
        String list = "[hlcm_otheragreements list] ";
        List<String> lines = variant("protocol_form", "{\"open\": {\"form\": \"hlcm_otheragreements\", \"list\": true},"
            + " \"steps\": [{\"op\": \"new\"}]}");
        assertPrinted(lines, list + "rows: [7]", list + "notify error: 许可证校验未通过：没有可用的许可。", list + "operation new: cancelled");
        // Besides the licence error and the cancelled new, no bill form of this entity may be
        // shown.
        assertFalse(lines.stream().anyMatch(line -> line.contains("show hlcm_otheragreements")));
    }
}
