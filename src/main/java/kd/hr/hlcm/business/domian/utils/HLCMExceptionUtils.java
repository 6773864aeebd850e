/*
 * The message a user is told for an error: a business error's own message, else that the system
 * failed.
 */
package kd.hr.hlcm.business.domian.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;

/**
 * 异常处理工具
 */
public final class HLCMExceptionUtils {

    private HLCMExceptionUtils() {
    }

    public static String handleException(Exception exception) {
        if (exception instanceof KDException && exception.getMessage() != null) {
            return exception.getMessage();
        }
        return ResManager.loadKDString("系统异常，请联系系统管理员。", "HLCMExceptionUtils_0", "hr-hlcm-business", new Object[0]);
    }
}
