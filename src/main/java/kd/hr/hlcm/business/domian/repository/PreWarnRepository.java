/*
 * Reads contract pre-warnings (hlcm_prewarn): how many of one warning type the current user may
 * see in an app, that is in the organisations where the user may query them.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 合同预警数据仓库
 */
public final class PreWarnRepository {

    private static final PreWarnRepository INSTANCE = new PreWarnRepository();

    private PreWarnRepository() {
    }

    public static PreWarnRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 应用下当前用户有查询权限的组织内某预警类型（1已到期未签、2即将到期、3聘用单位变更未改签）的预警数
     */
    public int getCountByWarningType(String warningType, String appId) {
        return CommonRepository.query("hlcm_prewarn", "id", new QFilter[] {new QFilter("warningtype", "=", warningType),
            permOrgFilter(appId, "hlcm_prewarn")}).length;
    }

    /**
     * 有查询权限的组织：有全部组织权限时不过滤，无权限时为空
     */
    static QFilter permOrgFilter(String appId, String entityName) {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId, entityName,
            "47150e89000000ac");
        return orgs.hasAllOrgPerm() ? null : new QFilter("org", "in", orgs.getHasPermOrgs());
    }
}
