/*
 * Stand-in for the host platform: the personnel file service's reads of employees, answered from
 * the store: the entry relations (hrpi_empentrel rows: employee, laborreltype, ishired) of the
 * employees with the given employee numbers.
 */
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class HRPIEmployeeRepository {

    private HRPIEmployeeRepository() {
    }

    public static DynamicObject[] listBatchEmpEntrelByEmpNumber(List<String> empNumbers) {
        return Store.query("hrpi_empentrel", List.of(new QFilter("employee.empnumber", "in", empNumbers))).toArray(new DynamicObject[0]);
    }
}
