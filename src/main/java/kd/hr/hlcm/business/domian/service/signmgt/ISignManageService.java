/*
 * Services of the sign management pages: the status of a sign application's current sign
 * activity, whether signing can be launched from it, and the current user's permission on a
 * confirm operation of a sign page or list.
 */
package kd.hr.hlcm.business.domian.service.signmgt;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.hr.hlcm.business.domian.utils.SignListPermissionUtils;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * 签署管理服务
 */
public final class ISignManageService {

    private static final ISignManageService INSTANCE = new ISignManageService();

    private ISignManageService() {
    }

    public static ISignManageService getInstance() {
        return INSTANCE;
    }

    /**
     * 单据当前活动的状态：按处理状态、活动实例的活动和任务状态取，没有活动实例时返回 null
     */
    public ActivityStatusEnum getActivityStatusEnum(DynamicObject signBill) {
        if (signBill.get("activityins") == null) {
            return null;
        }
        return ActivityStatusEnum.getActivityStatusEnum(signBill.getString("handlestatus"),
            signBill.getLong("activityins.activity.id"), signBill.getString("activityins.taskstatus"));
    }

    /**
     * 活动待发起（纸质或电子）时可发起签署
     */
    public boolean isAbleBeginSign(ActivityStatusEnum activityStatusEnum) {
        return activityStatusEnum == ActivityStatusEnum.P_TO_LAUNCH || activityStatusEnum == ActivityStatusEnum.E_TO_LAUNCH;
    }

    /**
     * 当前用户在页面所属签署列表上的操作权限：无权限时返回提示，有权限时返回空串
     *
     * @param operateKey 操作标识，即权限项
     * @param operateName 操作名称
     */
    public String permissionValidate(IFormView view, String operateKey, String operateName, String appId) {
        String listFormId;
        if (view instanceof IListView) {
            listFormId = ((IListView) view).getBillFormId();
        } else {
            String formId = view.getFormShowParameter().getFormId();
            listFormId = SignTabEnum.getListFormIdByFormId(formId) == null ? formId : SignTabEnum.getListFormIdByFormId(formId);
        }
        if (SignListPermissionUtils.checkPermission(appId, listFormId, operateKey)) {
            return "";
        }
        return ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "ISignManageService_0", "hr-hlcm-business",
            new Object[] {SignTabEnum.getTableNameByListFormId(listFormId), operateName});
    }
}
