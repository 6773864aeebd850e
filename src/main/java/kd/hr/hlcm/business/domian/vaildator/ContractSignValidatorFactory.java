/*
 * Builds the checks of a contract sign application. The hard checks stop the choice of an
 * employee: another unfinished application of the same employee, and for
 * renew, change, cancel and stop a contract of the bill's protocol type in effect. The weak (confirm) checks ask about
 * the employee's pending cross matters (quit, transfer, retire, future matters), one kind at a
 * time, skipping kinds the user already confirmed on this page.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.enums.CrossTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * 合同签订校验器工厂
 */
public final class ContractSignValidatorFactory {

    /** 跨异动类型与确认缓存键，顺序即询问顺序 */
    private static final List<CrossTypeEnum> CROSS_TYPES = List.of(CrossTypeEnum.QUITE, CrossTypeEnum.TRANSFER,
        CrossTypeEnum.RETIRE, CrossTypeEnum.EXIST_FUTURE);

    /**
     * CROSS_KEYS lines up by index with CROSS_TYPES: the page cache key at i marks type i as
     * already confirmed. Both lists must keep the same length and order.
     */
    private static final List<String> CROSS_KEYS = List.of("crossquiteactionId", "crosstransferactionId", "crossretireactionId",
        "existfutureactionid");

    private ContractSignValidatorFactory() {
    }

    /**
     * 强校验
     */
    public static ValidatorHolder getManualValidatorHolder(DynamicObject signObj) {
        // The holder stops at the first failure, so the duplicate-application check is reported
        // before the contract-in-effect check.
        ValidatorHolder holder = new ValidatorHolder(signObj);
        holder.addValidator(new ValidatorBase() {
            @Override
            public Object validate(DynamicObject bill) {
                // Matches another application of the same assignment and protocol type that is
                // still to submit or in process. Excluding the bill's own id stops a saved bill
                // from matching itself.
                DynamicObject other = CommonRepository.queryOne("hlcm_contractapplybase", "billno", new QFilter[] {
                    new QFilter("assignment", "=", bill.getLong("assignment.id")),
                    new QFilter("protocoltype", "=", bill.getString("protocoltype")),
                    new QFilter("handlestatus", "in", List.of(HandleStatusEnum.TOSUBMIT.getCombKey(), HandleStatusEnum.PROCESSIN.getCombKey())),
                    new QFilter("id", "!=", bill.getLong("id"))});
                return other == null ? null : ResManager.loadKDString("员工存在未完成的申请单{0}，不能重复申请。",
                    "ContractSignValidatorFactory_0", "hr-hlcm-business", new Object[] {other.getString("billno")});
            }
        });
        // The business type is read from signObj when the holder is built, not from the bill
        // passed to validate. Every type except new needs a contract in effect.
        if (!BusinessTypeEnum.NEW.getCombKey().equals(signObj.getString("businesstype"))) {
            holder.addValidator(new ValidatorBase() {
                @Override
                public Object validate(DynamicObject bill) {
                    String protocolType = bill.getString("protocoltype");
                    // The bill passes if any contract of its protocol type with status 1 exists on
                    // the assignment. The message names the protocol type through its localized
                    // text.
                    DynamicObject contract = CommonRepository.queryOne("hlcm_contract", "id", new QFilter[] {
                        new QFilter("assignment", "=", bill.getLong("assignment.id")), new QFilter("protocoltype", "=", protocolType),
                        new QFilter("contractstatus", "=", "1")});
                    return contract != null ? null : ResManager.loadKDString("员工没有生效中的{0}。", "ContractSignValidatorFactory_1",
                        "hr-hlcm-business", new Object[] {ProtocolTypeEnum.loadKDStringByKey(protocolType)});
                }
            });
        }
        return holder;
    }

    /**
     * 弱确认校验：第一种未确认且存在待生效事务的跨异动，无则不含校验器
     */
    public static ValidatorHolder getValidatorHolderWeakConfirm(DynamicObject signObj, IPageCache pageCache) {
        ValidatorHolder holder = new ValidatorHolder(signObj);
        // Types are tried in list order. A type whose key is already in the page cache was
        // confirmed before and is not queried.
        for (int i = 0; i < CROSS_TYPES.size(); i++) {
            CrossTypeEnum type = CROSS_TYPES.get(i);
            if (pageCache.get(CROSS_KEYS.get(i)) != null) {
                continue;
            }
            DynamicObject[] matters = CommonRepository.query("hrpi_crossaction", "crosstype,effectdate,description", new QFilter[] {
                new QFilter("assignment", "=", signObj.getLong("assignment.id")), new QFilter("crosstype", "=", type.getCode())});
            // The first unconfirmed type with any matter is chosen. Its code is written to
            // signObj's crossaction so the caller knows which type is being asked, and the method
            // returns at once, so later types are not queried on this call. Example: quit is
            // cached and transfer has matters, so transfer is asked and retire is left for a later
            // call.
            if (matters.length > 0) {
                signObj.set("crossaction", type.getCode());
                holder.addValidator(new ValidatorBase() {
                    @Override
                    public Object validate(DynamicObject bill) {
                        // The message ignores the bill passed in and uses the description of the
                        // first matter found.
                        return ResManager.loadKDString("员工存在待处理的事务：{0}，是否继续？", "ContractSignValidatorFactory_2",
                            "hr-hlcm-business", new Object[] {matters[0].getString("description")});
                    }
                });
                return holder;
            }
        }
        // When no type is left to ask, the holder has no validators, so startValidate returns
        // null.
        return holder;
    }
}
