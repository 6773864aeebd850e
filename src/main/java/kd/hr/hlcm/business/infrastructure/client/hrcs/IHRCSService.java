/*
 * Client of the HR common services (hrcs) module: the current user's data rules.
 */
package kd.hr.hlcm.business.infrastructure.client.hrcs;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * HR通用服务客户端
 */
public final class IHRCSService {

    private static final IHRCSService INSTANCE = new IHRCSService();

    private IHRCSService() {
    }

    public static IHRCSService getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户在实体和权限项上的数据规则，无规则时返回null
     */
    public QFilter getCurrUserDataRuleByEntityNumberAndPermItemId(String entityNumber, String permItemId, String appId) {
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getDataRule",
            new Object[] {RequestContext.get().getCurrUserId(), entityNumber, permItemId});
    }
}
