/*
 * Client of the privacy statements of the HR common services (hrcs): whether the current user has
 * agreed to the signing privacy statement, and the user's agreement to it. Each answer is a tuple:
 * null when no statement is configured, (true, the statement as JSON) on success, (false, the
 * service's message) when the service refuses.
 */
package kd.hr.hlcm.business.domian.service.privacy;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 隐私声明服务
 */
public final class IPrivacyService {

    private static final IPrivacyService INSTANCE = new IPrivacyService();

    private static final String SERVICE = "IPrivacyStatementService";

    private IPrivacyService() {
    }

    public static IPrivacyService getInstance() {
        return INSTANCE;
    }

    /**
     * 查询当前用户的隐私声明（id、name、content，isAgree 为 "1" 时已同意）
     *
     * @param method 隐私声明服务的查询方法
     */
    public Tuple<Boolean, Object> queryPrivacy(String method) {
        return answer(HRMServiceHelper.invokeHRMPService("hrcs", SERVICE, method,
            new Object[] {RequestContext.get().getCurrUserId()}));
    }

    /**
     * 当前用户同意隐私声明
     */
    public Tuple<Boolean, Object> signPrivacy(Long privacyId) {
        return answer(HRMServiceHelper.invokeHRMPService("hrcs", SERVICE, "signPrivacy",
            new Object[] {RequestContext.get().getCurrUserId(), privacyId}));
    }

    private static Tuple<Boolean, Object> answer(Map<String, Object> response) {
        if (response == null) {
            return null;
        }
        return Boolean.TRUE.equals(response.get("success")) ? new Tuple<>(Boolean.TRUE, response.get("data"))
            : new Tuple<>(Boolean.FALSE, response.get("message"));
    }
}
