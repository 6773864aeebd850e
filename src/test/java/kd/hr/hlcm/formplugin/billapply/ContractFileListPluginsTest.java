/*
 * Tests for the contract file list plug-ins, run on "contract_files" by opening a list form,
 * replaying selections and operations, and denying given permissions. They cover the invalidation
 * dialog and record list each list opens, the one-row rule, permission errors, the protocol type
 * and sign-company filters, fixed columns, refresh after deletes, and the 100-row limit on
 * unsubmit.
 */
package kd.hr.hlcm.formplugin.billapply;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

class ContractFileListPluginsTest {

    /**
     * deny is a JSON array of permission keys, each an entity and a permission joined by a slash.
     * "[]" denies nothing.
     */
    private static List<String> list(String form, String steps, String deny) {
        return variant("contract_files", "{\"open\": {\"form\": \"" + form + "\", \"list\": true}, \"steps\": " + steps
            + ", \"deny\": " + deny + "}");
    }

    @Test
    void contractListOpensInvalidationOfOneRowRecordsAndRefreshesAfterRenewInquiry() {
        // With row 1 selected, invalidate opens a modal add dialog carrying contractsourceid 1,
        // and invalidaterecord opens the record list in a tab. Renew inquiry ends with a refresh.
        List<String> lines = list("hlcm_contract", "[{\"select\": [1]}, {\"op\": \"invalidate\"}, {\"op\": \"invalidaterecord\"},"
            + " {\"op\": \"renewinquiry\"}]", "[]");
        assertPrinted(lines, "[hlcm_contract list] show hlcm_invalicontract ADDNEW Modal caption=员工劳动合同档案作废"
                + " pageId=hlcm_invalicontractpage1 params={\"contractsourceid\":1}",
            "[hlcm_contract list] show list hlcm_invalicontract MainNewTabPage caption=劳动合同作废记录 pageId=hlcm_invalicontractpage1",
            "[hlcm_contract list] operation refresh: success");
    }

    @Test
    void invalidateRefusesSeveralRowsNoRowAndMissingPermissions() {
        // With two rows selected, invalidation gives the one-row error and the operation is
        // cancelled.
        assertPrinted(list("hlcm_contractfileemp", "[{\"select\": [3, 4]}, {\"op\": \"invalidate\"}]", "[]"),
            "[hlcm_contractfileemp list] notify error: 一次仅可选择一行合同或协议记录进行作废",
            "[hlcm_contractfileemp list] operation invalidate: cancelled");
        // With no row selected, both lists give the same error and cancel.
        for (String form : List.of("hlcm_contract", "hlcm_contractfileother")) {
            assertPrinted(list(form, "[{\"op\": \"invalidate\"}]", "[]"), "[" + form + " list] notify error: 一次仅可选择一行合同或协议记录进行作废",
                "[" + form + " list] operation invalidate: cancelled");
        }
        // Both keys are denied here, so neither the dialog nor the record list may open.
        List<String> lines = list("hlcm_contractfileother", "[{\"select\": [4]}, {\"op\": \"invalidate\"}, {\"op\": \"invalidaterecord\"}]",
            "[\"hlcm_invalicontract/add\", \"hlcm_invalicontract/47150e89000000ac\"]");
        // invalidate reports the missing add permission, and invalidaterecord reports the missing
        // query permission.
        assertPrinted(lines, "[hlcm_contractfileother list] notify error: 无“合同作废记录”的“新增”操作权限，请联系管理员。",
            "[hlcm_contractfileother list] notify error: 无“合同作废记录”的“查询”操作权限，请联系管理员。",
            "[hlcm_contractfileother list] operation invalidaterecord: cancelled");
        // Not a single line contains " show ", so nothing was opened despite the row selection.
        assertFalse(lines.stream().anyMatch(line -> line.contains(" show ")));
    }

    @Test
    void employeeAndOtherAgreementListsOpenTheirOwnInvalidation() {
        // Each list uses its own caption, and the selected id (3 or 4) becomes contractsourceid.
        assertPrinted(list("hlcm_contractfileemp", "[{\"select\": [3]}, {\"op\": \"invalidate\"}]", "[]"),
            "[hlcm_contractfileemp list] show hlcm_invalicontract ADDNEW Modal caption=用工协议记录作废"
                + " pageId=hlcm_invalicontractpage1 params={\"contractsourceid\":3}");
        assertPrinted(list("hlcm_contractfileother", "[{\"select\": [4]}, {\"op\": \"invalidaterecord\"}]", "[]"),
            "[hlcm_contractfileother list] show list hlcm_invalicontract MainNewTabPage caption=其他附属协议作废记录"
                + " pageId=hlcm_invalicontractpage1");
    }

    @Test
    void fileListsShowTheirProtocolTypeAndPermittedSignCompanies() {
        // The data+ row grants user 1 org 51. The steps then open the F7 of the sign-company
        // filter and follow the number link of row 2.
        List<String> lines = variant("contract_files", "{\"open\": {\"form\": \"hlcm_contract\", \"list\": true},"
            + " \"steps\": [{\"f7\": \"actualsigncompany.name\"}, {\"link\": \"number\", \"pk\": 2}],"
            + " \"data+\": {\"bos_userorgperm\": [{\"user\": 1, \"org\": {\"id\": 51}}]}}");
        // The signstatus filter has no defaults. The sign-company items and the F7 rows are 30 and
        // 31. The list holds rows 1, 2 and 5, and the link opens pk 2 in VIEW.
        assertPrinted(lines, "[hlcm_contract list] filter signstatus defaults: []",
            "[hlcm_contract list] filter actualsigncompany.name items: [30=Acme Shenzhen, 31=Acme Shenzhen (before 2020)]",
            "[hlcm_contract list] rows: [1, 2, 5]", "[hlcm_contract list] f7 actualsigncompany.name rows: [30, 31]",
            "[hlcm_contract list] show hlcm_contract VIEW MainNewTabPage pk=2");
        // Each list shows only rows of its own protocol type: 3 on the employee list and 4 on the
        // other-agreement list.
        assertPrinted(list("hlcm_contractfileemp", "[]", "[]"), "[hlcm_contractfileemp list] rows: [3]");
        assertPrinted(list("hlcm_contractfileother", "[]", "[]"), "[hlcm_contractfileother list] rows: [4]");
    }

    @Test
    void fixedListsPinPhotoAndNameAndLimitBusinessTypes() {
        List<String> lines = list("hlcm_contract", "[]", "[]");
        assertPrinted(lines, "[hlcm_contract list] column employee.headsculpture fixed=true", "[hlcm_contract list] column name fixed=true",
            "[hlcm_contract list] compare businesstype: [1, 2, 3]");
        // The number column is not pinned, while the photo and name columns are.
        assertFalse(lines.contains("[hlcm_contract list] column number fixed=true"));
        // Without the org grant of the earlier test, the employee list offers three companies, 32
        // included.
        assertPrinted(list("hlcm_contractfileemp", "[]", "[]"), "[hlcm_contractfileemp list] compare businesstype: [1, 2, 3]",
            "[hlcm_contractfileemp list] filter actualsigncompany.name items: [30=Acme Shenzhen, 31=Acme Shenzhen (before 2020), 32=Acme Beijing]");
        // The activity task list pins the employee name of its sign application.
        assertPrinted(variant("contract_files", "{\"open\": {\"form\": \"hlcm_activitytask\", \"list\": true}, \"steps\": []}"),
            "[hlcm_activitytask list] column signapply.empname fixed=true");
    }

    @Test
    void fixedCommonListRefreshesOnlyAfterADeleteThatDeletedSomething() {
        // delete_init runs with no row selected. Row 3 is then selected before deleteemp_init.
        List<String> lines = list("hlcm_contractfileemp", "[{\"op\": \"delete_init\"}, {\"select\": [3]}, {\"op\": \"deleteemp_init\"}]", "[]");
        // Exactly one refresh is printed, and it comes after deleteemp_init. The first delete,
        // with nothing selected, does not refresh.
        assertEquals(List.of("[hlcm_contractfileemp list] operation delete_init: success",
            "[hlcm_contractfileemp list] operation deleteemp_init: success", "[hlcm_contractfileemp list] operation refresh: success"),
            lines.stream().filter(line -> line.contains("operation")).collect(Collectors.toList()));
        // The runner prints the deletion of record 3 as the final line.
        assertEquals("deleted hlcm_contract 3", lines.get(lines.size() - 1));
    }

    @Test
    void unsubmitIsLimitedToOneHundredRowsAndBillColumnsArePinned() {
        // The ids 1 to 101 joined with commas make a selection one row over the limit.
        String rows = LongStream.rangeClosed(1, 101).mapToObj(Long::toString).collect(Collectors.joining(","));
        List<String> lines = list("hlcm_contractapplynew", "[{\"select\": [" + rows + "]}, {\"op\": \"unsubmit\"}]", "[]");
        assertPrinted(lines, "[hlcm_contractapplynew list] column empname fixed=true",
            "[hlcm_contractapplynew list] notify error: 单据撤销最多可选100条。", "[hlcm_contractapplynew list] operation unsubmit: cancelled");
        // Cutting at the last comma removes ",101" and leaves 100 ids, exactly the limit, which is
        // accepted.
        String hundred = rows.substring(0, rows.lastIndexOf(','));
        assertPrinted(list("hlcm_contractapplynew", "[{\"select\": [" + hundred + "]}, {\"op\": \"unsubmit\"}]", "[]"),
            "[hlcm_contractapplynew list] operation unsubmit: success");
    }
}
