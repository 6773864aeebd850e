/*
 * The operation logic of a contract template's save and submit, and of the change page's save:
 * the template takes the version it was edited for (futurevid, else the version it has) as vid,
 * and its variable-mapping rows become the keyword mappings of the template and that version.
 */
package kd.hr.hlcm.business.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hlcm.business.domian.utils.TemplateUtils;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSKeywordMappingService;

/**
 * 合同模板保存操作插件
 */
public final class ContractTemplateSaveOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject template : e.getDataEntities()) {
            // 新增与变更时为预生成的版本，编辑时沿用当前版本
            long vid = template.getLong("futurevid") == 0L ? template.getLong("vid") : template.getLong("futurevid");
            template.set("vid", vid);
            IHRCSKeywordMappingService.getInstance().saveKeyWordMapping(template.getLong("id"), vid,
                TemplateUtils.entryEntity2KeyWordMappingEntryParams(template.getDynamicObjectCollection("varmap_entryentity")));
        }
    }
}
