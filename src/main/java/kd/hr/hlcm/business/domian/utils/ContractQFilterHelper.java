/*
 * Lookup filters of the sign applications: the other agreements of the bill's employee, and the
 * templates of an entry row's contract type and the bill's sign way.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 合同过滤条件工具
 */
public final class ContractQFilterHelper {

    private static final ContractQFilterHelper INSTANCE = new ContractQFilterHelper();

    private ContractQFilterHelper() {
    }

    public static ContractQFilterHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 其他协议：同一任职经历的其他附属协议
     */
    public void fillQFilter(IDataModel model, List<QFilter> qFilters) {
        // Narrows to records with the same assignment id as the bill's head, read through
        // "assignment.id".
        qFilters.add(new QFilter("assignment", "=", model.getDataEntity().getLong("assignment.id")));
        // Only the FS protocol type is allowed, so labour contracts and employee protocols of that
        // assignment never appear in the lookup.
        qFilters.add(new QFilter("protocoltype", "=", ProtocolTypeEnum.FS.getCombKey()));
    }

    /**
     * 分录合同模板：该行合同类型、单据签署方式
     */
    public void fillEntryEntityQFilter(IDataModel model, int rowIndex, List<QFilter> qFilters) {
        // A row index with no row gives null here, and the contract type filter is then skipped.
        DynamicObject row = model.getEntryRowEntity("entryentity", rowIndex);
        DynamicObject contractType = row == null ? null : row.getDynamicObject("entrycontracttype");
        // With no contract type on the row, templates of every contract type pass.
        if (contractType != null) {
            qFilters.add(new QFilter("contracttype.id", "=", contractType.getPkValue()));
        }
        // An empty sign way adds no filter, so templates of any sign way pass.
        String signWay = (String) model.getValue("signway");
        if (HRStringUtils.isNotEmpty(signWay)) {
            // The value is wrapped in commas so it matches a whole comma-separated item: with sign
            // way "1", the pattern ",1," cannot match inside ",11,".
            qFilters.add(new QFilter("signway", "ftlike", "," + signWay + ","));
        }
    }
}
