/*
 * Client of the host's permission service: the rows of a basedata entity whose creating
 * organisation the current user holds the query permission in, whether the user holds it in an
 * organisation, and whether the user may view a list form.
 */
package kd.hr.hlcm.business.infrastructure.client;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 权限服务客户端
 */
public final class PermissionService {

    private static final String PERM_QUERY = "47150e89000000ac";

    private PermissionService() {
    }

    /**
     * 按有权组织过滤基础资料：有全部组织权限或不按组织控制时返回null
     *
     * @param entityName 基础资料实体
     * @param checkOrg 是否按组织权限控制
     */
    public static QFilter getBaseDataFilterByOrg(String entityName, boolean checkOrg) {
        if (!checkOrg) {
            return null;
        }
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "hlcm",
            entityName, PERM_QUERY);
        return orgs.hasAllOrgPerm() ? null : new QFilter("createorg", QCP.in, orgs.getHasPermOrgs());
    }

    /**
     * 有权使用的已审核基础资料
     */
    public static DynamicObject[] getBaseDataDys(String entityName, boolean checkOrg) {
        QFilter orgFilter = getBaseDataFilterByOrg(entityName, checkOrg);
        QFilter enabled = new QFilter("status", QCP.equals, "C");
        return CommonRepository.query(entityName, "id,name",
            orgFilter == null ? new QFilter[] {enabled} : List.of(orgFilter, enabled).toArray(new QFilter[0]));
    }

    /**
     * 当前用户是否在组织下有实体的查询权限（员工是否在管理范围内）
     */
    public static boolean hasOrgPermission(String entityName, long orgId) {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "hlcm", entityName, PERM_QUERY);
        return orgs.hasAllOrgPerm() || orgs.getHasPermOrgs().contains(orgId);
    }

    /**
     * 当前用户在应用下是否有列表表单的查询权限
     */
    public static boolean hasViewPermission(String appId, String formId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, formId, PERM_QUERY);
    }
}
