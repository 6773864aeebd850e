/*
 * Stops a bill from opening when the person record it points to has been deleted by an onboarding
 * withdrawal. Before the form opens, it resolves the form number to its runtime form metadata,
 * finds the data entity bound to that form and loads the record by the pk id from the show
 * parameter. If the record is gone or its assignment is flagged deleted, the open is cancelled
 * with a message. A missing piece anywhere along that chain ends the check and lets the form open
 * unchecked.
 */
package kd.hr.hlcm.formplugin.base;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class ISDeletePersonFormPlugin extends HRDataBaseEdit {
    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        BillShowParameter showParameter = (BillShowParameter)preOpenFormEventArgs.getSource();
        String formId = showParameter.getFormId();
        // A null id means there is no existing record to check, as with a new bill, so the early
        // return below lets the form open normally.
        Long pkId = HRJSONUtils.getLongValOfCustomParam(showParameter.getPkId());
        if(pkId==null || HRStringUtils.isEmpty(formId)){
            // pkId为空或没有formId时不做校验，直接打开
            return;
        }
        String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        if(HRStringUtils.isEmpty(id)){
            return;
        }
        FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(id,MetaCategory.Form);
        if(formMeta==null){
            return;
        }
        // The form number is not the data entity number, so the entity number is looked up through
        // the metadata's entity id before loading.
        String entity = MetadataDao.getNumberById(formMeta.getEntityId());
        if(HRStringUtils.isEmpty(entity)){
            return;
        }
        // Only id and assignment are loaded, which is enough for the assignment.isdeleted test
        // below.
        DynamicObject[] dys = BusinessDataServiceHelper.load(entity,
            "id,assignment", new QFilter[]{new QFilter("id", "=", pkId)});

        // No matching row or a set assignment.isdeleted flag both cancel the open. The length test
        // runs first, so dys[0] is never read from an empty array.
        if(dys.length<1 || dys[0].getBoolean("assignment.isdeleted")){
            preOpenFormEventArgs.setCancel(true);
            preOpenFormEventArgs.setCancelMessage(ResManager.loadKDString("操作失败，入职撤回导致人员数据已被删除。",
                "ContractPageLoadUtils_0", "hr-hlcm-business", new Object[0]));
        }
    }
}
