/*
 * Labour contract file form that, after data binding, fills a display field combining the rounded
 * probation period with its unit text.
 */
package kd.hr.hlcm.formplugin.billapply.contractfile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hlcm.common.enums.ProbationUnitEnum;

/**
 * 表单插件：劳动合同档案
 */
public final class ContractFileFormPlugin  extends ContractFileBaseFormPlugin{

    @Override
    public void afterBindData(EventObject event) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        BigDecimal probationPeriod = dataEntity.getBigDecimal("probationperiod");
        String probationUnit = dataEntity.getString("probationunit");
        // This is skipped when the period is zero or the unit is empty. Rounding is half-up to a
        // whole number, so a period of 2.5 becomes 3, and the unit's display value is appended to
        // it.
        if (probationPeriod.compareTo(BigDecimal.ZERO) != 0 && HRStringUtils.isNotEmpty(probationUnit)) {
            BigDecimal round = probationPeriod.setScale(0, RoundingMode.HALF_UP);
            String probationPeriodUnit = round + ProbationUnitEnum.getValueByKey(probationUnit);
            this.getModel().setValue("probationperiodunit", probationPeriodUnit);
        }
    }
}
