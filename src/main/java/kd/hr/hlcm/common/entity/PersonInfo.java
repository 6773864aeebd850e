/*
 * The person an import row names: the employee and assignment, whether the current user may
 * manage the employee, and the personnel file of the assignment as the personnel module gives it
 * (texts, dates, ids of the referenced rows), which fills the imported bill.
 */
package kd.hr.hlcm.common.entity;

import java.util.Map;

/**
 * 导入人员信息
 */
public class PersonInfo {

    private final Long employeeId;

    private final Long assignmentId;

    private final boolean permission;

    private final Map<String, Object> personFile;

    public PersonInfo(Long employeeId, Long assignmentId, boolean permission, Map<String, Object> personFile) {
        this.employeeId = employeeId;
        this.assignmentId = assignmentId;
        this.permission = permission;
        this.personFile = personFile;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    /**
     * 当前用户是否有该员工的管理权限
     */
    public boolean getPermission() {
        return permission;
    }

    public String getEmpNumber() {
        return (String) personFile.get("empnumber");
    }

    /**
     * 所属行政组织id
     */
    public Long getAffiliateadminorgId() {
        return (Long) personFile.get("affiliateadminorg_id");
    }

    /**
     * 人事档案：人员服务返回的任职经历信息
     */
    public Map<String, Object> getPersonFile() {
        return personFile;
    }
}
