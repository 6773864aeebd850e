/*
 * Client of the organisation and position module: the current history version of an
 * administrative organisation, a position or a job.
 */
package kd.hr.hlcm.business.infrastructure.client.hbpm;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 岗位组织服务客户端
 */
public final class IHbpmService {

    private static final IHbpmService INSTANCE = new IHbpmService();

    private IHbpmService() {
    }

    public static IHbpmService getInstance() {
        return INSTANCE;
    }

    /**
     * 行政组织当前版本id
     */
    public Long getAdminOrgHis(Long adminOrgId) {
        return currentVersion("haos_adminorghr", adminOrgId);
    }

    /**
     * 岗位当前版本id
     */
    public Long getPosHis(Long positionId) {
        return currentVersion("hbpm_positionhr", positionId);
    }

    /**
     * 职位当前版本id
     */
    public Long getJobHis(Long jobId) {
        return currentVersion("hbjm_jobhr", jobId);
    }

    private Long currentVersion(String entity, Long boid) {
        return boid == null ? null
            : HRMServiceHelper.invokeHRMPService("hbpm", "IHisVersionService", "getCurrentVersion", new Object[] {entity, boid});
    }
}
