/*
 * Permission checks on contract invalidation records (hlcm_invalicontract) for the current user,
 * in the app the view was opened under. A missing permission is told to the user on the view.
 */
package kd.hr.hlcm.business.domian.utils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 合同作废记录权限校验工具
 */
public final class ContractPermissionUtils {

    /**
     * Entity number that all four public checks look up their permission item on, so each check is
     * only about this one entity.
     */
    private static final String ENTITY = "hlcm_invalicontract";

    /** 查询权限项 */
    private static final String PERM_QUERY = "47150e89000000ac";

    private static final String PERM_ADD = "add";

    private static final String PERM_CANCEL = "cancelinvalidate";

    private static final String PERM_EXPORT = "export";

    private ContractPermissionUtils() {
    }

    /**
     * Returns false when the current user lacks the item, after the view has already shown the
     * error notification, so a caller only has to stop its own flow on false.
     */
    public static boolean checkQueryPermission(IFormView view) {
        return check(view, PERM_QUERY, ResManager.loadKDString("查询", "ContractPermissionUtils_1", "hr-hlcm-business", new Object[0]));
    }

    public static boolean checkAddPermission(IFormView view) {
        return check(view, PERM_ADD, ResManager.loadKDString("新增", "ContractPermissionUtils_2", "hr-hlcm-business", new Object[0]));
    }

    public static boolean checkCancelPermission(IFormView view) {
        return check(view, PERM_CANCEL, ResManager.loadKDString("取消作废", "ContractPermissionUtils_3", "hr-hlcm-business", new Object[0]));
    }

    public static boolean checkExportPermission(IFormView view) {
        return check(view, PERM_EXPORT, ResManager.loadKDString("引出", "ContractPermissionUtils_4", "hr-hlcm-business", new Object[0]));
    }

    /**
     * Shared by the four public checks: permItem alone decides the result, and itemName is only
     * put into the message as its {0} placeholder.
     */
    private static boolean check(IFormView view, String permItem, String itemName) {
        // The app id comes from the show parameter's check-right app, so the same user can pass in
        // one app and fail in another for this entity and item.
        boolean permitted = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
            view.getFormShowParameter().getCheckRightAppId(), ENTITY, permItem);
        // Only a refusal is shown to the user; a granted check returns true without any
        // notification.
        if (!permitted) {
            view.showErrorNotification(ResManager.loadKDString("无“合同作废记录”的“{0}”操作权限，请联系管理员。",
                "ContractPermissionUtils_0", "hr-hlcm-business", new Object[] {itemName}));
        }
        return permitted;
    }
}
