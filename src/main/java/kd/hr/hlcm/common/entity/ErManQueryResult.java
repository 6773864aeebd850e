/*
 * The assignment an import row's parameter found: its id, its employee and position type, the
 * classes of the employee's labour relation types and whether the employee is hired.
 */
package kd.hr.hlcm.common.entity;

import java.util.List;

/**
 * 任职经历查询结果
 */
public class ErManQueryResult {

    private final Long assignmentId;

    private final Long employeeId;

    private final Long posTypeId;

    private final List<Long> laborRelTypeClsId;

    private final boolean ishired;

    public ErManQueryResult(Long assignmentId, Long employeeId, Long posTypeId, List<Long> laborRelTypeClsId, boolean ishired) {
        this.assignmentId = assignmentId;
        this.employeeId = employeeId;
        this.posTypeId = posTypeId;
        this.laborRelTypeClsId = laborRelTypeClsId;
        this.ishired = ishired;
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public Long getPosTypeId() {
        return posTypeId;
    }

    /**
     * 在职用工关系的用工关系类型分类
     */
    public List<Long> getLaborRelTypeClsId() {
        return laborRelTypeClsId;
    }

    public boolean isIshired() {
        return ishired;
    }
}
