/*
 * Queries and checks of contract sign applications against the employee's contracts: the contract
 * in effect that a renewal, change, cancel or stop starts from (a labour contract, or one of the
 * bill's protocol type), the number of contracts signed,
 * the date rules of each business type, the ID card number, and the application of a contract
 * number.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang3.tuple.ImmutablePair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 合同签订申请数据仓库
 */
public final class ContractSignApplyRepository {

    private static final ContractSignApplyRepository INSTANCE = new ContractSignApplyRepository();

    /**
     * In checkIDCard, weight i multiplies digit i of the first 17 digits; there is one weight per
     * digit.
     */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Indexed by the weighted sum modulo 11, so each index from 0 to 10 has a character. The
     * picked character must equal the 18th character, upper-cased.
     */
    private static final String ID_CARD_CHECKS = "10X98765432";

    private ContractSignApplyRepository() {
    }

    public static ContractSignApplyRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the localised message for the key from the hr-hlcm-business resources, filling args
     * into it.
     */
    private static String text(String message, String key, Object... args) {
        return ResManager.loadKDString(message, key, "hr-hlcm-business", args);
    }

    private DynamicObject[] contracts(DynamicObject bill, boolean inEffect) {
        // Fixes the protocol type to CON. The old-contract, cancel and renew-count lookups use
        // this form.
        return contracts(bill, inEffect, ProtocolTypeEnum.CON.getCombKey());
    }

    private DynamicObject[] contracts(DynamicObject bill, boolean inEffect, String protocolType) {
        QFilter assignment = new QFilter("assignment", "=", bill.getLong("assignment.id"));
        QFilter protocol = new QFilter("protocoltype", "=", protocolType);
        QFilter current = new QFilter("iscurrentversion", "=", "1");
        // With inEffect, the query also requires the in-effect status. Without it, current
        // versions in every status are returned, which getRenewCount counts.
        DynamicObject[] rows = CommonRepository.query("hlcm_contract", "", inEffect
            ? new QFilter[] {assignment, protocol, current, new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_IN_EFFECT.getCode())}
            : new QFilter[] {assignment, protocol, current});
        // Latest start date first. nullsFirst followed by reversed moves rows without a start date
        // to the end, so rows[0] is the most recent dated contract whenever one exists.
        Arrays.sort(rows, Comparator.comparing((DynamicObject row) -> row.getDate("startdate"),
            Comparator.nullsFirst(Comparator.naturalOrder())).reversed());
        return rows;
    }

    /**
     * 续签、变更的原合同：任职经历最近的生效中劳动合同
     */
    public DynamicObject getOldContract(DynamicObject bill) {
        DynamicObject[] rows = contracts(bill, true);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * 任职经历最近的生效中合同（单据的协议类型），无则返回null
     */
    public DynamicObject getContractInEffect(DynamicObject bill) {
        // Unlike getOldContract, this uses the bill's own protocol type, so agreements of other
        // types are found as well.
        DynamicObject[] rows = contracts(bill, true, bill.getString("protocoltype"));
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * 解除、终止的合同：任职经历最近的生效中劳动合同
     */
    public DynamicObject getCancelContractByErManFile(DynamicObject bill) {
        return getOldContract(bill);
    }

    /**
     * 任职经历已签劳动合同的届数
     */
    public int getRenewCount(DynamicObject bill) {
        // Counts the assignment's current-version labour contracts in any status; none gives 0.
        return contracts(bill, false).length;
    }

    /**
     * 单据的处理状态、单据状态、是否有工作流：取已保存的单据，新单据取自身
     */
    public DynamicObject getSignStatusDynamicObject(DynamicObject bill) {
        // A bill never saved has no primary key and is used as it is. A key with no stored row
        // also falls back to the bill's in-memory values.
        DynamicObject stored = bill.getPkValue() == null ? null
            : CommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase", "handlestatus,billstatus,isexistsworkflow", bill.getPkValue());
        return stored == null ? bill : stored;
    }

    /**
     * 新签：合同开始日期不能早于入职日期
     */
    public ImmutablePair<Boolean, String> isCheckContractUseStartDate(DynamicObject bill) {
        Date start = bill.getDate("startdate");
        Date entry = bill.getDate("entrydate");
        // Checked only when both dates are present. A start on the entry date itself passes.
        if (start != null && entry != null && start.before(entry)) {
            return ImmutablePair.of(false, text("合同开始日期不能早于入职日期。", "ContractSignApplyRepository_0"));
        }
        return ImmutablePair.of(true, "");
    }

    /**
     * 续签：开始日期须晚于原合同结束日期，不是次日时提示
     */
    public ImmutablePair<Boolean, String> isDateStartOldEndValidate(DynamicObject bill) {
        DynamicObject old = bill.getDynamicObject("oldcontract");
        Date start = bill.getDate("startdate");
        if (old == null || start == null) {
            return ImmutablePair.of(true, "");
        }
        // The actual end date comes before the planned one. When neither is set, the check passes.
        Date oldEnd = old.getDate("enddate") != null ? old.getDate("enddate") : old.getDate("planenddate");
        if (oldEnd == null) {
            return ImmutablePair.of(true, "");
        }
        // A start on or before the old end fails. For example, an old end on day D and a start on
        // day D fail.
        if (!start.after(oldEnd)) {
            return ImmutablePair.of(false, text("续签开始日期须晚于原合同结束日期。", "ContractSignApplyRepository_1"));
        }
        // A start after the old end that is not the next day still passes, but with a notice. An
        // old end on day D and a start on D+3 give true with this message; a start on D+1 gives
        // true with an empty message.
        if (!start.equals(HRDateTimeUtils.getNextDay(oldEnd))) {
            return ImmutablePair.of(true, text("续签开始日期不是原合同结束日期的次日。", "ContractSignApplyRepository_2"));
        }
        return ImmutablePair.of(true, "");
    }

    /**
     * 解除、终止：解除日期须在原合同期间内
     */
    public String isDateStartOldEnd3Validate(DynamicObject bill) {
        DynamicObject old = bill.getDynamicObject("oldcontract");
        Date cancelDate = bill.getDate("canceldate");
        if (old == null || cancelDate == null) {
            return null;
        }
        Date start = old.getDate("startdate");
        Date end = old.getDate("planenddate");
        // && binds before ||, so each bound is checked only when it is set. A cancel date on the
        // start date or on the planned end date counts as inside the period; an actual end date is
        // not consulted.
        if (start != null && cancelDate.before(start) || end != null && cancelDate.after(end)) {
            return text("解除日期须在原合同期间内。", "ContractSignApplyRepository_3");
        }
        return null;
    }

    /**
     * 协议解除、终止：解除日期须在原协议期间内，不符时返回提示
     */
    public String checkCancelDate(DynamicObject bill) {
        // Agreements follow the same rule as contracts. The result is a message when the cancel
        // date falls outside the old period, and null otherwise.
        return isDateStartOldEnd3Validate(bill);
    }

    /**
     * 合同编号对应的签订申请单，无时返回 null
     */
    public DynamicObject getByContractNumber(String selectFields, String contractNumber) {
        // If several applications share the number, the first one the query returns is used.
        return CommonRepository.queryOne("hlcm_contractapplybase", selectFields,
            new QFilter[] {new QFilter("contractnumber", "=", contractNumber)});
    }

    /**
     * 身份证号码格式校验，其他证件不校验
     */
    public String checkIDCard(DynamicObject bill) {
        String cardType = bill.getString("cardtype.name");
        String number = bill.getString("cardnumber");
        // Only a card type whose name contains 身份证 is checked. Any other type, a missing type or
        // an empty number returns null, which means no error.
        if (cardType == null || !cardType.contains("身份证") || HRStringUtils.isEmpty(number)) {
            return null;
        }
        // Requires 17 digits followed by a digit or X/x, so a 15-digit number fails here.
        boolean valid = number.matches("\\d{17}[\\dXx]");
        if (valid) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Only the 17 leading characters are used, and the pattern has already proved them
                // digits. charAt minus '0' gives each digit's value.
                sum += (number.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
            }
            // For example, a weighted sum of 22 gives index 0, so the 18th character must be 1.
            valid = ID_CARD_CHECKS.charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
        }
        return valid ? null : text("证件号码不是有效的身份证号码。", "ContractSignApplyRepository_4");
    }
}
