/*
 * Before data binding, trims the entryentity rows of a contract bill so that only rows whose
 * contract type is in ContractTplService's other-contract-type id set remain. The FS protocol type
 * is handled apart: it gets the duplication view from HLCMCommonPluginUtils and keeps all of its
 * rows.
 */
package kd.hr.hlcm.formplugin.billapply;

import java.util.EventObject;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hlcm.business.domian.service.ContractTplService;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.formplugin.utils.HLCMCommonPluginUtils;

public final class BaseContractBillPlugin extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject e) {
        EntryGrid entryGrid = (EntryGrid)this.getControl("entryentity");
        // Forms without the entryentity grid skip both the FS view and the row filter.
        if (entryGrid == null) {
            return;
        }

        if(ProtocolTypeEnum.FS.getCombKey().equals(this.getModel().getValue("protocoltype"))){
            HLCMCommonPluginUtils.entryDuplicationDataView(this.getModel(),this.getView());
        }

        Set<Long> otherContractTypeIds = ContractTplService.getOtherContractTypeIds();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        String protocolType = this.getModel().getDataEntity().getString("protocoltype");
        // Rows are only trimmed when there are entries and the type is not FS.
        if(CollectionUtils.isEmpty(entryEntity)|| ProtocolTypeEnum.FS.getCombKey().equals(protocolType)){//分录为空或FS类型时不过滤
            return;
        }
        DynamicObject dynamicObject = entryEntity.get(0);
        DynamicObjectType dynamicObjectType = dynamicObject.getDynamicObjectType();
        DataEntityPropertyCollection properties = dynamicObjectType.getProperties();
        // Rows hold their contract type either directly in entrycontracttype or through
        // contracttemplate.contracttype. The first row's type decides which path is read for every
        // row. For example, with an id set of {1, 2}, rows typed 1, 3 and 2 leave only the rows
        // typed 1 and 2.
        if (properties.containsKey("entrycontracttype")) {
            entryEntity.removeIf(dy -> !otherContractTypeIds.contains(dy.getLong("entrycontracttype.id")));
        } else {
            entryEntity.removeIf(dy -> !otherContractTypeIds.contains(dy.getLong("contracttemplate.contracttype.id")));
        }
    }
}
