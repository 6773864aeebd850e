/*
 * Checks the HR-channel imports of contract applications for renewal, new contracts, change, end
 * and cancellation, each under its own form key. Rows go in as single-quoted JSON through
 * hrImport, or through the stored scenario "imports". The tests then compare the row messages, the
 * summary line and the final stored record. Two tests match fixed slices of the printed list, so
 * the number and order of the lines printed before those slices matter.
 */
package kd.hr.hlcm.formplugin.hrimptplugin.contract;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.hlcm.formplugin.Scenarios;

/**
 * The HR imports of contract applications (through HRContractImportPlugin).
 */
class HRContractApplyPluginsTest {

    /**
     * 'more' is extra scenario text such as 'data+' rows; callers pass "" when the default data is
     * enough.
     */
    private static List<String> hrImport(String form, String rows, String more) {
        return Scenarios.imports(form, "{'via': 'hr', 'import': " + rows + "}", more);
    }

    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    @Test
    void renewRowsOfThePrimaryEmployeeAreSavedWithTheContractInEffect() {
        String r = "[hlcm_contractapplyrenew list] ";
        // Runs the stored scenario "imports" as it is, so its rows and data live outside this
        // test.
        List<String> lines = Scenarios.run("imports");
        assertEquals(List.of(r + "import row 2: 该员工所选任职经历的用工关系类型分类为“实习类”，不在签订劳动合同的用工关系类型分类范围内（雇佣类）。",
            r + "import row 3: 同一合同模板下，存在相同合同编号“R-1”，请修改。", r + "import row 3: 请检查该员工的工号、所属岗位、职位、部门是否正确。",
            r + "import row 1: saved 1000000", r + "import: 3 rows, 1 saved"), lines.subList(2, 7));
        // The whole stored record is compared as a string, so adding, dropping or reordering any
        // field of the saved bill breaks this assertion.
        assertEquals("stored hlcm_contractapplyrenew {\"billstatus\":\"A\",\"handlestatus\":\"1\",\"id\":1000000,\"employee\":{\"id\":10},\"contractnumber\":\"R-1\",\"periodtype\":{\"id\":1},"
            + "\"startdate\":\"2025-01-01\",\"adminororg\":{\"id\":52},\"assignment\":{\"id\":20},\"ermanorg\":{\"id\":50},\"postype\":{\"id\":1},"
            + "\"curdept\":{\"id\":52},\"curpostion\":{\"id\":60},\"businesstype\":\"2\",\"protocoltype\":\"1\",\"empname\":\"Li Lei\",\"empnumber\":\"E001\","
            + "\"creator\":{\"id\":1},\"oldcontract\":{\"id\":100}}", last(lines));
    }

    @Test
    void contractNumbersComeFromTheCodeRuleOrMustBeGiven() {
        String rows = "[{'employee': {'empnumber': 'E001'}}]";
        // With no code rule in the data, a row without contractnumber is refused, because the
        // number can only be given or generated.
        assertPrinted(hrImport("hlcm_contractapplyrenew", rows, ""),
            "[hlcm_contractapplyrenew list] import row 1: 系统无设置自动编码规则，合同编号为必录字段。");
        // With rules for hlcm_contract and hlcm_contractfileothercr, the main number and the
        // number of the one empty entry are each generated from their own rule, both starting at
        // 000001.
        List<String> lines = hrImport("hlcm_contractapplyrenew", "[{'employee': {'empnumber': 'E001'}, 'issignother': true, 'entryentity': [{}]}]",
            "'data+': {'bos_coderule': [{'id': 1, 'entity': 'hlcm_contract'}, {'id': 2, 'entity': 'hlcm_contractfileothercr'}]}, ");
        assertTrue(last(lines).contains("\"contractnumber\":\"HLCM_CONTRACT-000001\"")
            && last(lines).contains("\"entrycontractnumber\":\"HLCM_CONTRACTFILEOTHERCR-000001\""), last(lines));
    }

    @Test
    void newContractRowsPassTheirChecksOnlyToMeetTheLicenceCheck() {
        String r = "[hlcm_contractapplynew list] ";
        // Row 1's entry period 2.5 has one decimal and passes. Row 3's 2.55 has two and is refused
        // by the range rule: at most four integer digits and one decimal, within 0.0 to 9999.9.
        List<String> lines = hrImport("hlcm_contractapplynew", "["
            + "{'employee': {'empnumber': 'E001'}, 'contractnumber': 'N-1', 'periodtype': {'number': '2'}, 'periodunit': '1', 'issignother': true, 'entryentity': [{'entrycontractnumber': 'O-1', 'entryperiod': 2.5}]},"
            + "{'employee': {'empnumber': 'E003'}, 'contractnumber': 'N-2', 'issignother': false, 'entryentity': [{'entrycontractnumber': 'O-2'}]},"
            + "{'employee': {'empnumber': 'E002'}, 'contractnumber': 'N-3', 'issignother': true, 'entryentity': [{'entrycontractnumber': 'O-3', 'entryperiod': 2.55}]}]", "");
        assertEquals(List.of(r + "import row 2: 如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；", r + "import row 2: 该员工任职类型不等于主任职或外派任职；",
            r + "import row 2: 导入员工需为{雇佣类}", r + "import row 3: 合同期限范围值不符合规范。可输入范围为[0.0，9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。",
            r + "import row 3: 该员工所选任职经历的用工关系类型分类为“实习类”，不在签订劳动合同的用工关系类型分类范围内（雇佣类）。",
            r + "import row 1: 人员许可校验未通过：没有可用的人员许可。", r + "import: 3 rows, 0 saved"), lines.subList(4, 11));
    }

    @Test
    void changeRowsOfEmployeesNoLongerHiredAreRefused() {
        List<String> lines = hrImport("hlcm_contractapplychange", "[{'employee': {'empnumber': 'E001'}, 'contractnumber': 'G-1'},"
            + "{'employee': {'empnumber': 'E004'}, 'contractnumber': 'G-2'}]", "");
        // E004 has left, so only row 1 (E001) is saved.
        assertPrinted(lines, "[hlcm_contractapplychange list] import row 2: 该员工已不在职；", "[hlcm_contractapplychange list] import row 1: saved 1000000");
        // A change bill carries businesstype "3" and ends with the old contract 100 filled from
        // the employee's current contract.
        assertTrue(last(lines).contains("\"businesstype\":\"3\",\"protocoltype\":\"1\"") && last(lines).endsWith("\"oldcontract\":{\"id\":100}}"), last(lines));
    }

    @Test
    void endRowsNeedAKnownEmployeeButNoContractNumber() {
        // E009 is unknown and row 3 names no employee, so both get the same lookup message. Row 1
        // is saved without any contract number.
        List<String> lines = hrImport("hlcm_contractapplyend", "[{'employee': {'empnumber': 'E001'}}, {'employee': {'empnumber': 'E009'}}, {'contractnumber': 'X'}]", "");
        assertPrinted(lines, "[hlcm_contractapplyend list] import row 2: 请检查该员工的工号、所属岗位、职位、部门是否正确。",
            "[hlcm_contractapplyend list] import row 3: 请检查该员工的工号、所属岗位、职位、部门是否正确。", "[hlcm_contractapplyend list] import: 3 rows, 1 saved");
        assertTrue(last(lines).contains("\"businesstype\":\"5\"") && last(lines).endsWith("\"oldcontract\":{\"id\":100}}"), last(lines));
    }

    @Test
    void cancelRowsKeepTheirProtocolEntriesOnlyWhenTheyAreToBeSigned() {
        // Row 1 signs a cancellation protocol and names another protocol and one entry. Row 2
        // gives an entry while 'issignprotocol' is false, which is refused.
        List<String> lines = hrImport("hlcm_contractapplycancel", "[{'employee': {'empnumber': 'E001'}, 'issignprotocol': true, 'otherprotocol': [{'number': 'FS-102'}],"
            + " 'entryentity': [{'entrycontractnumber': 'J-1', 'entrycontracttype': {'number': 'NDA'}}]},"
            + "{'employee': {'empnumber': 'E002'}, 'issignprotocol': false, 'entryentity': [{'entrycontractnumber': 'J-2'}]}]", "");
        assertPrinted(lines, "[hlcm_contractapplycancel list] import row 2: 如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；",
            "[hlcm_contractapplycancel list] import row 1: saved 1000000");
        // FS-102 is stored as a reference to id 102, and the entry gets seq 1 with type NDA
        // resolved to id 3. A cancel bill carries businesstype "4".
        assertTrue(last(lines).contains("\"otherprotocol\":[{\"fbasedataid\":{\"id\":102}}],\"entryentity\":[{\"seq\":1,\"entrycontractnumber\":\"J-1\","
            + "\"entrycontracttype\":{\"id\":3}}]") && last(lines).contains("\"businesstype\":\"4\""), last(lines));
    }
}
