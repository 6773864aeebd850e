/*
 * Stand-in for the host platform: the bills built from the rows that passed validation are about
 * to be handed to the operation; plug-ins may fill them.
 */
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.dto.ImportBillData;

public class BeforeCallOperationEventArgs {

    private final List<ImportBillData> importBillDatas;

    private final List<DynamicObject> dynamicObjects;

    private final ConcurrentHashMap<String, Object> customParams;

    public BeforeCallOperationEventArgs(List<ImportBillData> importBillDatas, List<DynamicObject> dynamicObjects,
        ConcurrentHashMap<String, Object> customParams) {
        this.importBillDatas = importBillDatas;
        this.dynamicObjects = dynamicObjects;
        this.customParams = customParams;
    }

    public List<ImportBillData> getImportBillDatas() {
        return importBillDatas;
    }

    public List<DynamicObject> getDynamicObjects() {
        return dynamicObjects;
    }

    public ConcurrentHashMap<String, Object> getCustomParams() {
        return customParams;
    }
}
