/*
 * Keeps a contract's end date following its start date and period: a period in years from the
 * start date ends the day before the same date that many years later; a non-fixed period has no
 * end date.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;

/**
 * 合同期限计算
 */
public final class ContractDurationCalculateHelper {

    private static final ContractDurationCalculateHelper INSTANCE = new ContractDurationCalculateHelper();

    private static final Set<String> DURATION_FIELDS = Set.of("startdate", "period", "periodunit", "periodtype");

    private ContractDurationCalculateHelper() {
    }

    public static ContractDurationCalculateHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 开始日期、期限、期限单位、期限类型变化时计算结束日期
     */
    public void calcContractDurationRelatedFields(IDataModel model, String propertyName) {
        if (!DURATION_FIELDS.contains(propertyName)) {
            return;
        }
        DynamicObject bill = model.getDataEntity();
        if (bill.getLong("periodtype.id") == ContractPeriodTypeEnum.NONFIXED.getPkId()) {
            if (bill.get("enddate") != null) {
                model.setValue("enddate", null);
            }
            return;
        }
        Date start = bill.getDate("startdate");
        int period = bill.getInt("period");
        if (start == null || period <= 0 || !PeriodUnitEnum.YEAR.getCombKey().equals(bill.getString("periodunit"))) {
            return;
        }
        model.setValue("enddate", endDateOfYears(start, period));
    }

    /**
     * 按年计算的合同结束日期：开始日期加若干年的前一天
     */
    static Date endDateOfYears(Date start, int years) {
        Calendar end = Calendar.getInstance();
        end.setTime(start);
        end.add(Calendar.YEAR, years);
        end.add(Calendar.DATE, -1);
        return end.getTime();
    }
}
