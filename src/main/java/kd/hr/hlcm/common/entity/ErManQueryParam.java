/*
 * What an import row gives to find an employee's assignment: the employee number and, where
 * given, the numbers of the department, position and job, with the index of the row it comes from.
 * Two parameters are equal when their numbers are, whatever their rows, so a row's parameter finds
 * the results of an equal one built before.
 */
package kd.hr.hlcm.common.entity;

import java.util.Objects;

/**
 * 任职经历查询参数
 */
public class ErManQueryParam {

    private final String empNumber;

    private final String orgNumber;

    private final String positionNumber;

    private final String jobNumber;

    private final int num;

    public ErManQueryParam(String empNumber, String orgNumber, String positionNumber, String jobNumber, int num) {
        this.empNumber = empNumber;
        this.orgNumber = orgNumber;
        this.positionNumber = positionNumber;
        this.jobNumber = jobNumber;
        this.num = num;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public String getPositionNumber() {
        return positionNumber;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    /**
     * 来源行号
     */
    public int getNum() {
        return num;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ErManQueryParam)) {
            return false;
        }
        ErManQueryParam param = (ErManQueryParam) other;
        return Objects.equals(empNumber, param.empNumber) && Objects.equals(orgNumber, param.orgNumber)
            && Objects.equals(positionNumber, param.positionNumber) && Objects.equals(jobNumber, param.jobNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(empNumber, orgNumber, positionNumber, jobNumber);
    }
}
