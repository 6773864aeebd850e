/*
 * Builds the weak (confirm) checks of an employee protocol or other agreement application: one
 * notice for each kind of pending cross matter of the chosen employee (quit, transfer, retire,
 * future matters), null for a kind the employee has none of. The page asks the user to confirm
 * each notice before it takes the employee.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.entity.NoticeEntity;
import kd.hr.hlcm.common.enums.CrossTypeEnum;

/**
 * 协议申请校验器工厂
 */
public final class ContractProtocolValidatorFactory {

    private ContractProtocolValidatorFactory() {
    }

    /**
     * 弱校验提示：每种跨异动一条，员工无该类事务时为null
     */
    public static List<NoticeEntity> getManualTipNoticeEntitie(DynamicObject bill) {
        List<NoticeEntity> notices = new ArrayList<>();
        for (CrossTypeEnum type : CrossTypeEnum.values()) {
            DynamicObject matter = CommonRepository.queryOne("hrpi_crossaction", "crosstype,description", new QFilter[] {
                new QFilter("assignment", "=", bill.getLong("assignment.id")), new QFilter("crosstype", "=", type.getCode())});
            notices.add(matter == null ? null : new NoticeEntity(ResManager.loadKDString("员工存在待处理的事务：{0}，是否继续？",
                "ContractProtocolValidatorFactory_0", "hr-hlcm-business", new Object[] {matter.getString("description")}),
                NoticeEntity.NoticeLevel.NOTICE));
        }
        return notices;
    }
}
