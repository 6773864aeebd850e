/*
 * Keeps an entry row's contract end date following its start date and period: a period in years
 * from the start date ends the day before the same date that many years later.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;

/**
 * 分录合同期限计算
 */
public class ContractDurationCalculateEntryHelper {

    private static final Set<String> DURATION_FIELDS = Set.of("entrystartdate", "entryperiod", "entryperiodunit");

    private final IDataModel model;

    public ContractDurationCalculateEntryHelper(IDataModel model) {
        this.model = model;
    }

    /**
     * 开始日期、期限、期限单位变化时计算结束日期
     */
    public void calcContractDurationRelatedFields(DynamicObject entryRow, String propertyName) {
        if (!DURATION_FIELDS.contains(propertyName)) {
            return;
        }
        Date start = entryRow.getDate("entrystartdate");
        int period = entryRow.getInt("entryperiod");
        if (start == null || period <= 0 || !PeriodUnitEnum.YEAR.getCombKey().equals(entryRow.getString("entryperiodunit"))) {
            return;
        }
        model.setValue("entryenddate", ContractDurationCalculateHelper.endDateOfYears(start, period),
            model.getEntryEntity("entryentity").indexOf(entryRow));
    }
}
