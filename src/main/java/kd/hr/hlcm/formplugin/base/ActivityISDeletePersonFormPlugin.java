/*
 * Runs before a bill form opens and cancels the open when the bill's sign application points to an
 * assignment that is missing or flagged isdeleted in hrpi_assignment. The form number is resolved
 * to its entity number through the metadata store. The bill is then loaded by its primary key, and
 * the linked assignment is checked.
 */
package kd.hr.hlcm.formplugin.base;

import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 打开单据前校验：入职撤回导致人员数据被删除时取消打开
 **/
public final class ActivityISDeletePersonFormPlugin extends HRDataBaseEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        // The cast requires the event source to be a BillShowParameter; both the form number and
        // the primary key are read from it.
        BillShowParameter showParameter = (BillShowParameter)preOpenFormEventArgs.getSource();
        String formId = showParameter.getFormId();
        Long pkId = HRJSONUtils.getLongValOfCustomParam(showParameter.getPkId());
        if (Objects.nonNull(pkId) && HRStringUtils.isNotEmpty(formId)) {
            // The chain goes from form number to metadata id, then to runtime form metadata, then
            // to its entity's number. Any missing link returns early and the form opens without
            // the check.
            String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
            if (HRStringUtils.isEmpty(id)) {
                return;
            }
            FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            if (formMeta == null) {
                return;
            }
            String entity = MetadataDao.getNumberById(formMeta.getEntityId());
            if (HRStringUtils.isEmpty(entity)) {
                return;
            }

            // Only the id and the assignment reached through signapply are loaded. An empty result
            // skips the check and lets the form open.
            DynamicObject[] dys = BusinessDataServiceHelper.load(entity, "id,signapply.assignment",
                new QFilter[] {new QFilter("id", "=", pkId)});

            if (HRArrayUtils.isNotEmpty(dys)) {
                // 任职经历：入职撤回导致人员数据被删除
                Long assignmentId = HRJSONUtils.getLongValOfCustomParam(dys[0].get("signapply.assignment.id"));
                // An activity whose sign application holds no assignment has no person to check, so
                // the form opens.
                if (assignmentId == null) {
                    return;
                }
                DynamicObject[] assigns =
                    BusinessDataServiceHelper.load("hrpi_assignment", "id,isdeleted", new QFilter[] {new QFilter("id", "=", assignmentId)});
                // Cancels when no assignment row has that id (length 0) or the row's isdeleted
                // flag is true. The cancel text is a localized resource string.
                if (assigns.length < 1 || assigns[0].getBoolean("isdeleted")) {
                    preOpenFormEventArgs.setCancel(true);
                    preOpenFormEventArgs
                        .setCancelMessage(ResManager.loadKDString("操作失败，入职撤回导致人员数据已被删除。", "ContractPageLoadUtils_0",
                            "hr-hlcm-business", new Object[0]));
                }
            }
        }

    }

}
