/*
 * Row-level checks on an employee's employment record during protocol import. Each failed rule is
 * appended to the import log for the row's sheet and row range. The method never returns early, so
 * one row can collect several messages.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.business.domian.utils.HRSignImportCommonUtils;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

public class HREmpImportUtils {
    private static final Log LOGGER = LogFactory.getLog(HRSignImportCommonUtils.class);
    /**
     * Logs an error if the employee is no longer hired. For the two protocol entities it also
     * checks the labor relation type classes. More than one class is an error that lists them all.
     * A single class must be in ygLaborTypes. Otherwise the error names the class (empty when
     * there is none) and the allowed range, built from ygLaborTypes.
     */
    public static void checkErManFile(ErManQueryResult result, ImportBillData billData, Set<Long> ygLaborTypes, ImportLog importLog) {
        String entityId = billData.getMainEntityId();
        Long posTypeId = result.getPosTypeId();
        List<Long> laborRelTypeClsId = result.getLaborRelTypeClsId();
        boolean isIshired = result.isIshired();
            LOGGER.info("EmpProtocolImportPlugin_doCheckErManFile_param#posTypeId:{},isIshired{},laborRelTypeClsId:{}", posTypeId, isIshired, laborRelTypeClsId);
            // A not-hired row is only logged. The labor type checks below still run for it.
            if (!isIshired) {
            importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("该员工已不在职；", "EmpProtocolImportPlugin_1", "hr-hlcm-formplugin"));
        }
        if ("hlcm_empprotocolnew".equals(entityId) || "hlcm_empprotocolrelieve".equals(entityId)) {
            // More than one class means the record spans several types. E.g. two ids produce both
            // names joined with a full-width comma in the message.
            if (!CollectionUtils.isEmpty(laborRelTypeClsId) && laborRelTypeClsId.size() > 1) {
                String laborRelTypeNames = laborRelTypeClsId.stream().map(LabRelTypeEnum::getValueByKey).collect(Collectors.joining("，"));
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("导入员工需为实习类/外部类，该员工属于“%s”，不符合数据规范，请修改。", "EmpProtocolImportPlugin_3", "hr-hlcm-formplugin", laborRelTypeNames));
            } else {
                // A single class inside the allowed set passes. It is only written to the warn log
                // and gets no row error.
                if (!CollectionUtils.isEmpty(laborRelTypeClsId) && ygLaborTypes.contains(laborRelTypeClsId.get(0))) {
                    LOGGER.warn("laborRelTypeClsId|{}", laborRelTypeClsId);
                } else {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), String.format(Locale.ROOT, ResManager.loadKDString("该员工所选任职经历的用工关系类型分类为“%1$s”，不在签订用工协议的用工关系类型分类范围内（%2$s）。", "EmpProtocolImportPlugin_21", "hr-hlcm-formplugin"), LabRelTypeEnum.getValueByKey(CollectionUtils.isEmpty(laborRelTypeClsId) ? null : laborRelTypeClsId.get(0)), IDevConfigService.getInstance().parseConLaborName(ygLaborTypes)));
                }
            }
        }
    }
}
