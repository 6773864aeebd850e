/*
 * Drives HR-channel imports of employment agreements, relieve bills and other agreements through
 * the shared Scenarios harness, then checks the row messages and the stored records it prints.
 * Each test writes its rows as single-quoted JSON and passes them to hrImport, or to
 * Scenarios.imports when it needs extra 'data+' rows. It then matches the printed lines. The
 * other-agreement test also reads the last printed line, which holds the stored record.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.hlcm.formplugin.Scenarios;

/**
 * The HR imports of employment agreements and other agreements (through HRContractImportPlugin).
 */
class HRImportPluginsTest {

    /**
     * Wraps the rows in a step whose 'via' is 'hr' and passes an empty third argument, so these
     * calls add no rows to the scenario's data.
     */
    static List<String> hrImport(String form, String rows) {
        return Scenarios.imports(form, "{'via': 'hr', 'import': " + rows + "}", "");
    }

    @Test
    void newAgreementRowsPassTheirChecksOnlyToMeetTheLicenceCheck() {
        String r = "[hlcm_empprotocolnew list] ";
        List<String> lines = hrImport("hlcm_empprotocolnew", "[{'employee': {'empnumber': 'E002'}, 'contractnumber': 'Y-1', 'issignother': false},"
            + "{'employee': {'empnumber': 'E001'}, 'contractnumber': 'Y-2', 'issignother': false, 'entryentity': [{'entrycontractnumber': 'O-2'}]},"
            + "{'employee': {'empnumber': 'E004'}, 'contractnumber': 'Y-3', 'issignother': false}]");
        // Row 1 (E002) passes every row check and stops only at the licence check. Row 2 fails
        // twice: it has entries without 'issignother' set, and E001's employment relation category
        // is outside the allowed ones. Row 3 fails because E004 is no longer employed, so the
        // summary counts 0 saved.
        assertPrinted(lines, r + "import row 1: 人员许可校验未通过：没有可用的人员许可。", r + "import row 2: 如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；",
            r + "import row 2: 该员工所选任职经历的用工关系类型分类为“雇佣类”，不在签订用工协议的用工关系类型分类范围内（实习类、外部类）。", r + "import row 3: 该员工已不在职；", r + "import: 3 rows, 0 saved");
        // With 'hrpi_empentrel' given as an empty list, the same E002 row gets an empty category
        // in the message, so the category check reads its value from those rows.
        assertPrinted(Scenarios.imports("hlcm_empprotocolnew", "{'via': 'hr', 'import': [{'employee': {'empnumber': 'E002'}, 'issignother': false}]}",
            "'data+': {'hrpi_empentrel': []}, "), r + "import row 1: 该员工所选任职经历的用工关系类型分类为“”，不在签订用工协议的用工关系类型分类范围内（实习类、外部类）。");
    }

    @Test
    void relieveRowsOfHiredEmployeesAreSavedWithTheirAgreementInEffect() {
        // Row 1 gives only an employee and a cancel date, and row 2 not even a date, yet row 2 is
        // refused only because E004 has left.
        List<String> lines = hrImport("hlcm_empprotocolrelieve", "[{'employee': {'empnumber': 'E002'}, 'canceldate': '2025-06-30'}, {'employee': {'empnumber': 'E004'}}]");
        // The stored record holds assignment, department, position, organisation and old contract
        // 101, none of which the row gave, so the import fills them from E002's records.
        assertPrinted(lines, "[hlcm_empprotocolrelieve list] import row 2: 该员工已不在职；", "[hlcm_empprotocolrelieve list] import row 1: saved 1000000",
            "stored hlcm_empprotocolrelieve {\"businesstype\":\"4\",\"protocoltype\":\"2\",\"billstatus\":\"A\",\"handlestatus\":\"1\",\"id\":1000000,\"employee\":{\"id\":11},\"canceldate\":\"2025-06-30\","
                + "\"assignment\":{\"id\":21},\"ermanorg\":{\"id\":50},\"postype\":{\"id\":1},\"curdept\":{\"id\":52},\"curpostion\":{\"id\":60},"
                + "\"empname\":\"Wang Fang\",\"empnumber\":\"E002\",\"creator\":{\"id\":1},\"oldcontract\":{\"id\":101}}");
    }

    @Test
    void otherAgreementRowsNeedTheEmployeesMainContractInEffectAndNumberTheirEntries() {
        String r = "[hlcm_otheragreements list] ";
        String step = "{'via': 'hr', 'import': [{'employee': {'empnumber': 'E001'}, 'contractnumber': 'A-1', 'maincontractimport': {'number':"
            + " 'C-100'}, 'entryentity': [{'entrycontracttype': {'number': 'NDA'}, 'entrycontractnumber': 'X-1'}]},"
            + "{'employee': {'empnumber': 'E002'}, 'contractnumber': 'A-2', 'maincontractimport': {'number': 'C-104'}},"
            + "{'employee': {'empnumber': 'E002'}, 'contractnumber': 'A-3', 'maincontractimport': {'number': 'C-999'}}]}";
        // Adding a code rule for hlcm_otheragreements makes row 1's entry number come from that
        // rule instead of the given 'X-1'.
        List<String> lines = Scenarios.imports("hlcm_otheragreements", step, "'data+': {'bos_coderule': [{'id': 1, 'entity': 'hlcm_otheragreements'}]}, ");
        // C-104 belongs to another employee and is no longer in effect, so row 2 gets two
        // messages. C-999 matches no contract at all.
        assertPrinted(lines, r + "import row 2: 关联合同“C-104”不是该员工的合同，请修改。", r + "import row 2: 关联合同“C-104”已失效，请修改。",
            r + "import row 3: 关联合同“C-999”不存在，请修改。", r + "import row 1: saved 1000000");
        String stored = last(lines);
        // The entry gets seq 1, the type number NDA resolves to id 3, and the number comes from
        // the rule. The main contract C-100 resolves to id 100, and no period unit is written when
        // the entry gives no period.
        assertTrue(stored.contains("\"entryentity\":[{\"seq\":1,\"entrycontracttype\":{\"id\":3},\"entrycontractnumber\":\"HLCM_OTHERAGREEMENTS-000001\"}]")
            && stored.contains("\"adminororg\":{\"id\":52}") && stored.contains("\"maincontract\":{\"id\":100}") && !stored.contains("periodunit"), stored);
        // Without the code rule the entry keeps X-1. Adding a period type number '2', a period of
        // 3 and an end date makes the stored entry carry entryperiodunit 0.
        stored = last(Scenarios.imports("hlcm_otheragreements", step.replace("'X-1'", "'X-1', 'entryperiodtype': {'number': '2'}, 'entryperiod': 3,"
            + " 'entryenddate': '2030-01-01'"), ""));
        assertTrue(stored.contains("\"entrycontractnumber\":\"X-1\",\"entryperiodtype\":{\"id\":2},\"entryperiodunit\":0}"), stored);
    }

    /**
     * Returns the final printed line, the stored record in these tests; an empty list makes get
     * throw.
     */
    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }
}
