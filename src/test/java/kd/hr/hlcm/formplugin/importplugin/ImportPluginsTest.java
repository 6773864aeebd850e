/*
 * Exercises form-channel imports of sign bills with type 'overridenew', the contract reason
 * import, and one HR-channel import of other agreements, all through Scenarios.imports. In the
 * form channel the plugin prints a "value" line for each field it fills on a row, before that
 * row's messages. The tests therefore check both the filled values and the refusals, and read the
 * last printed line as the stored record.
 */
package kd.hr.hlcm.formplugin.importplugin;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.hlcm.formplugin.Scenarios;

/**
 * The form imports of sign bills (through SignImportBasePlugin) and contract reasons, and the
 * main-contract lookup of the other agreements' HR import.
 */
class ImportPluginsTest {

    /**
     * 'via' chooses the form or HR channel; every call made through this helper uses type
     * 'overridenew', and 'more' adds extra scenario text.
     */
    private static List<String> imports(String form, String via, String rows, String more) {
        return Scenarios.imports(form, "{'via': '" + via + "', 'type': 'overridenew', 'import': " + rows + "}", more);
    }

    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    @Test
    void contractImportFillsTheBillFromTheAssignmentAndRefusesRowsItsChecksFail() {
        String r = "[hlcm_contractapplyrenew] ";
        // Row 1 is valid. Row 2 gives both a position and a job, a card number without a card
        // type, a period with two decimals and the number R-1 again. Row 3 repeats row 1's
        // employee and position. Row 4's employee E004 has left.
        List<String> lines = imports("hlcm_contractapplyrenew", "form", "["
            + "{'employee': {'number': 'E001', 'empnumber': 'E001'}, 'positionmodel': {'number': 'P60'}, 'contractnumber': 'R-1', 'period': '2.5', 'issignother': false},"
            + "{'employee': {'number': 'E002', 'empnumber': 'E002'}, 'positionmodel': {'number': 'P60'}, 'job': {'number': 'J1'}, 'contractnumber': 'R-1', 'period': '12.55', 'cardnumber': '110'},"
            + "{'employee': {'number': 'E001', 'empnumber': 'E001'}, 'positionmodel': {'number': 'P60'}, 'contractnumber': 'R-3', 'issignother': false},"
            + "{'employee': {'number': 'E004', 'empnumber': 'E004'}, 'positionmodel': {'number': 'P60'}, 'contractnumber': 'R-4', 'issignother': false}]", "");
        // Row 1 gets assignment 20 and businesstype 2 before it is saved. Row 2 collects five
        // messages, so its checks keep going after the first failure instead of stopping there.
        assertPrinted(lines, r + "value assignment=20", r + "value businesstype=2", r + "import row 1: saved 1000000",
            r + "import row 2: 岗位编码、职位编码只能填写一个。", r + "import row 2: 请检查证件类型与证件号码是否需要填写，如需要请填写完整，不需要则均不填写。",
            r + "import row 2: 导入模版已更新，请重新下载新模版再进行导入。", r + "import row 2: 同一合同模板下，存在相同合同编号“R-1”，请修改。",
            r + "import row 2: 合同期限范围输入不符合规范，可输入范围为[0.0-9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。",
            r + "import row 3: 导入数据中该员工的任职信息（工号、部门、岗位、职位）重复。", r + "import row 4: 该员工已不在职；",
            "[hlcm_contractapplyrenew list] import: 4 rows, 1 saved");
        // The period stays the string "2.5" as given, and the old contract 100 is filled from
        // E001's contract.
        assertTrue(last(lines).contains("\"employee\":{\"id\":10},\"contractnumber\":\"R-1\",\"period\":\"2.5\"")
            && last(lines).contains("\"oldcontract\":{\"id\":100}"), last(lines));
    }

    @Test
    void assignmentsAreFoundByTheRowsNumbersAndManagedEmployeesOnly() {
        String r = "[hlcm_contractapplyrenew] ";
        // Both rows name E005 at P60, but only row 2 also names organisation RD. Only row 2 finds
        // assignment 25, so the lookup needs the row's numbers together, not the employee alone.
        String rows = "[{'employee': {'number': 'E005', 'empnumber': 'E005'}, 'positionmodel': {'number': 'P60'}, 'contractnumber': 'R-1', 'issignother': false},"
            + "{'employee': {'number': 'E005', 'empnumber': 'E005'}, 'orgmodel': {'number': 'RD'}, 'positionmodel': {'number': 'P60'}, 'contractnumber': 'R-2', 'issignother': false}]";
        List<String> lines = imports("hlcm_contractapplyrenew", "form", rows, "");
        assertPrinted(lines, r + "import row 1: 请检查该员工的工号、所属岗位、职位、部门是否正确。", r + "value assignment=25", r + "import row 2: saved 1000000");
        // A permission row gives user 1 only organisation 99. The assignment is still found, but
        // row 2 is refused as outside the user's management scope, and the summary counts 0 saved.
        lines = imports("hlcm_contractapplyrenew", "form", rows, "'data+': {'bos_userorgperm': [{'user': 1, 'org': 99}]}, ");
        assertPrinted(lines, r + "value assignment=25", r + "import row 2: 当前员工不在您的管理权限范围内。", "[hlcm_contractapplyrenew list] import: 2 rows, 0 saved");
    }

    @Test
    void employmentAgreementImportChecksEntriesAndNewAgreementsNeedALicence() {
        String r = "[hlcm_empprotocolnew] ";
        // Both rows sign other agreements and use entry number O-1. Row 1 gives the entry period
        // as the string '1.5'.
        List<String> lines = imports("hlcm_empprotocolnew", "form", "["
            + "{'employee': {'number': 'E002', 'empnumber': 'E002'}, 'positionmodel': {'number': 'P60'}, 'contractnumber': 'Y-1', 'issignother': true, 'entryentity': [{'entrycontractnumber': 'O-1', 'entryperiod': '1.5'}]},"
            + "{'employee': {'number': 'E001', 'empnumber': 'E001'}, 'positionmodel': {'number': 'P60'}, 'contractnumber': 'Y-2', 'issignother': true, 'entryentity': [{'entrycontractnumber': 'O-1'}]}]", "");
        // Row 1 gets assignment 21 and leaves periodunit null; it passes its row checks and fails
        // only the licence check. Row 2 (E001) has a hired category, which employment agreements
        // exclude. It also reuses O-1 from row 1, which gives the duplicate-number message.
        assertPrinted(lines, r + "value assignment=21", r + "value periodunit=null", r + "import row 1: 人员许可校验未通过：没有可用的人员许可。",
            r + "import row 2: 该员工所选任职经历的用工关系类型分类为“雇佣类”，不在签订用工协议的用工关系类型分类范围内（实习类、外部类）。",
            r + "import row 2: 同一合同模板下，存在相同合同编号“O-1”，请修改。", "[hlcm_empprotocolnew list] import: 2 rows, 0 saved");
    }

    @Test
    void otherAgreementImportLinksOnlyTheEmployeesMainContractInEffect() {
        String r = "[hlcm_otheragreements] ";
        List<String> lines = imports("hlcm_otheragreements", "form", "["
            + "{'employee': {'number': 'E001', 'empnumber': 'E001'}, 'empnumber': 'E001', 'positionmodel': {'number': 'P60'}, 'contractnumber': 'A-1', 'maincontractimport': {'number': 'C-100'}},"
            + "{'employee': {'number': 'E002', 'empnumber': 'E002'}, 'empnumber': 'E002', 'positionmodel': {'number': 'P60'}, 'contractnumber': 'A-2', 'maincontractimport': {'number': 'C-104'}}]", "");
        // Row 1's C-100 fills maincontract with 100 before saving. C-104 is neither E002's
        // contract nor in effect, so row 2 gets both messages.
        assertPrinted(lines, r + "value maincontract=100", r + "import row 1: saved 1000000", r + "import row 2: 关联合同“C-104”不是该员工的合同，请修改。",
            r + "import row 2: 关联合同“C-104”已失效，请修改。");
        // Other agreements are stored with protocoltype "3".
        assertTrue(last(lines).contains("\"protocoltype\":\"3\"") && last(lines).contains("\"maincontract\":{\"id\":100}"), last(lines));
    }

    @Test
    void otherAgreementHrImportLeavesTheMainContractColumnToItsValidator() {
        // Through the HR channel the stored record keeps maincontractimport empty while
        // maincontract still resolves to 100.
        List<String> lines = imports("hlcm_otheragreements", "hr", "[{'employee': {'empnumber': 'E001'}, 'contractnumber': 'A-1', "
            + "'maincontractimport': {'number': 'C-100'}}]", "");
        assertTrue(last(lines).contains("\"maincontractimport\":{}") && last(lines).contains("\"maincontract\":{\"id\":100}"), last(lines));
    }

    @Test
    void contractReasonImportMayNotChangeAReasonsGroupOrganisationOrStrategy() {
        String r = "[hlcm_contractreason] ";
        // R01 already exists as id 80 in group Cancel, and the row names group End. R02 exists as
        // id 81 and keeps its group and strategy but gets a new name. R03 is new and names only a
        // creating organisation.
        List<String> lines = Scenarios.imports("hlcm_contractreason", "{'type': 'overridenew', 'import': [{'number': 'R01', 'name': 'Resigned (own wish)', 'group': {'name': 'End'}},"
            + "{'number': 'R02', 'name': 'Dismissed by company', 'group': {'name': 'Cancel'}, 'ctrlstrategy': '5'},"
            + "{'number': 'R03', 'name': 'Retired', 'createorg': {'number': 'HR'}}]}",
            "'data+': {'hlcm_contractreasontype': [{'id': 1, 'name': 'Cancel'}, {'id': 2, 'name': 'End'}], 'hlcm_contractreason': ["
            + "{'id': 80, 'number': 'R01', 'name': 'Resigned', 'group': {'id': 1}, 'ctrlstrategy': '5'},"
            + "{'id': 81, 'number': 'R02', 'name': 'Dismissed', 'group': {'id': 1}, 'ctrlstrategy': '5'}]}, ");
        // Changing R01's group is refused; R02 is updated in place under its existing id 81; R03
        // gets a new id.
        assertPrinted(lines, r + "import row 1: 不允许更新创建组织、原因类型、控制策略的数据。", r + "import row 2: saved 81", r + "import row 3: saved 1000000");
        // The refused row must leave record 80 unwritten.
        assertFalse(lines.stream().anyMatch(line -> line.contains("saved 80")));
        // The stored R02 keeps group 1 and strategy "5" and takes only the new name.
        assertTrue(lines.contains("stored hlcm_contractreason {\"id\":81,\"number\":\"R02\",\"name\":\"Dismissed by company\",\"group\":{\"id\":1},\"ctrlstrategy\":\"5\"}"),
            String.join("\n", lines));
    }
}
