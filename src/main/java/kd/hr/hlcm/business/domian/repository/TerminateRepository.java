/*
 * Rules of terminating a sign application's process: only a bill in process, with no sign
 * activity under way, can be terminated.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * 终止流程数据仓库
 */
public final class TerminateRepository {

    private static final TerminateRepository INSTANCE = new TerminateRepository();

    private TerminateRepository() {
    }

    public static TerminateRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 不可终止时返回原因
     */
    public Optional<String> validateStatus(DynamicObject signBill) {
        // The handle status must equal the in-process key exactly. Any other status, or none,
        // returns this reason before the activity check runs.
        if (!HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(), signBill.getString("handlestatus"))) {
            return Optional.of(ResManager.loadKDString("只有处理状态为“流程中”的单据才能终止流程。", "TerminateRepository_0",
                "hr-hlcm-business", new Object[0]));
        }
        // Reached only for a bill in process. Any non-null activity instance blocks termination.
        if (signBill.get("activityins") != null) {
            return Optional.of(ResManager.loadKDString("单据有进行中的签署活动，不能终止流程。", "TerminateRepository_1",
                "hr-hlcm-business", new Object[0]));
        }
        // An empty result means the process may be terminated. A caller gets at most one reason:
        // the first rule broken.
        return Optional.empty();
    }
}
