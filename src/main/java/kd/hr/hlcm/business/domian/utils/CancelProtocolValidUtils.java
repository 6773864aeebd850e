/*
 * Checks of cancel (relieve) applications: a bill carrying several agreements in its entry is
 * pointed out to the user.
 */
package kd.hr.hlcm.business.domian.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 解除协议校验工具
 */
public final class CancelProtocolValidUtils {

    private static final CancelProtocolValidUtils INSTANCE = new CancelProtocolValidUtils();

    private CancelProtocolValidUtils() {
    }

    public static CancelProtocolValidUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 分录有多条协议时返回提示，否则返回null
     */
    public String isExistMultiEntry(DynamicObject bill, String protocolName) {
        int rows = bill.getDynamicObjectCollection("entryentity").size();
        if (rows <= 1) {
            return null;
        }
        return ResManager.loadKDString("解除{0}时有{1}条附属协议一并处理，请确认。", "CancelProtocolValidUtils_0", "hr-hlcm-business",
            new Object[] {protocolName, rows});
    }
}
