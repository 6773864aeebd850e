/*
 * Permission checks of the sign tab lists for the current user: the function permissions of the
 * sign actions (begin, complete, archive, company sign, stop) on a list form, and the data rule
 * of stopping on one of its rows; also the change permission of a form (contract templates).
 */
package kd.hr.hlcm.business.domian.utils;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;

/**
 * 签署列表权限校验工具
 * <p>
 * 终止签署的权限项取调用方的字面量 "2BEGMIB+UGLX"；其余动作的权限项取其按钮（操作）标识。
 */
public final class SignListPermissionUtils {

    private static final String APP_ID = "hlcm";

    /** 终止签署权限项 */
    private static final String PERM_STOP_SIGN = "2BEGMIB+UGLX";

    private SignListPermissionUtils() {
    }

    /**
     * 当前用户在应用下是否有实体的权限项
     */
    public static boolean checkPermission(String appId, String entityId, String permItem) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, entityId, permItem);
    }

    /** 发起签署权限 */
    public static boolean checkBeginSignPermission(String listFormId) {
        return checkPermission(APP_ID, listFormId, "beginsign");
    }

    /** 完成签署权限 */
    public static boolean checkCompSignPermission(String listFormId) {
        return checkPermission(APP_ID, listFormId, "compsign");
    }

    /** 确认归档权限 */
    public static boolean checkArchiveSignPermission(String listFormId) {
        return checkPermission(APP_ID, listFormId, "confirmarchive");
    }

    /** 公司签署权限 */
    public static boolean checkCSignSignPermission(String listFormId) {
        return checkPermission(APP_ID, listFormId, "companysign");
    }

    /** 终止签署权限 */
    public static boolean checkStopSignPermission(String listFormId) {
        return checkPermission(APP_ID, listFormId, PERM_STOP_SIGN);
    }

    /** 变更权限（权限项取变更操作标识） */
    public static boolean checkChangePermission(String entityId) {
        return checkPermission(APP_ID, entityId, "change");
    }

    /**
     * 列表行是否在当前用户终止签署的数据规则内；无数据规则时为是
     */
    public static boolean checkStopSignDataRulePermission(String listFormId, Object pkValue, String appId) {
        QFilter dataRule = IHRCSService.getInstance().getCurrUserDataRuleByEntityNumberAndPermItemId(listFormId,
            PERM_STOP_SIGN, appId);
        if (dataRule == null) {
            return true;
        }
        return CommonRepository.queryOne(listFormId, "id", new QFilter[] {new QFilter("id", "=", pkValue), dataRule}) != null;
    }
}
