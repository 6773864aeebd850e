/*
 * Client of the personnel module for employees: an employee's latest assignment of a position
 * type with its organisation.
 */
package kd.hr.hlcm.business.infrastructure.client;

import java.util.Optional;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人员服务客户端
 */
public final class PersonService {

    private static final PersonService INSTANCE = new PersonService();

    private PersonService() {
    }

    public static PersonService getInstance() {
        return INSTANCE;
    }

    /**
     * 员工最新任职经历及其组织
     */
    public Optional<Pair<Long, Long>> getLatestErManFileInfo(Long employeeId, Long posTypeId) {
        Long[] latest = HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getLatestAssignment",
            new Object[] {employeeId, posTypeId});
        return latest == null ? Optional.empty() : Optional.of(ImmutablePair.of(latest[0], latest[1]));
    }
}
