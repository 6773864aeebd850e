/*
 * Dialog for uploading a stamped paper contract, opened from a parent form that passes id,
 * issignother, issignprotocol, signeddate and enddate as custom params. On binding, it fills its
 * entryentity with one row for each parent entry row in the OTHER contract-type category, and it
 * presets and caps the actual sign date. On confirm, it copies each dialog row's attachment back
 * to the matching parent row and saves the paperattachment panel as temporary attachments. It then
 * writes the sign date onto the parent, saves the parent and returns TRUE. Both passes walk the
 * parent's entry rows in the same order and apply the same OTHER test, and the k-th dialog row
 * always belongs to the k-th matching parent row.
 */
package kd.hr.hlcm.formplugin.signmgt.paper;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.PaperSignFormIdEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * @description: 上传盖章合同_动态表单
 * 获取自定义参数，确认时校验【pagecache】中附件是否上传中
 */

public final class UploadAttDynamicPlugin extends HRDataBaseEdit implements UploadListener {

    /**
     * Operation key that triggers the upload and save in afterDoOperation.
     */
    private static final String CONFIRM = "confirm";

    private static final Log LOGGER = LogFactory.getLog(UploadAttDynamicPlugin.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        DateEdit actualSignDate = this.getControl("actualsigndate");
        try {
            // The casts unbox the flags, so a missing issignother or issignprotocol param throws
            // here and ends up in the catch below.
            boolean issignother = (boolean) getView().getFormShowParameter().getCustomParam("issignother");
            boolean issignprotocol = (boolean) getView().getFormShowParameter().getCustomParam("issignprotocol");
            handleOtherProtocolEntryShow(issignother, issignprotocol);
            //单据Dy==>【主表】协议签署时间
            String date = (String) getView().getFormShowParameter().getCustomParam("signeddate");
            // signeddate must be a string that HRDateTimeUtils can parse; when it is absent the
            // date field keeps its default.
            if (date != null) {
                getModel().setValue("actualsigndate",HRDateTimeUtils.parseDate((String) getView().getFormShowParameter().getCustomParam("signeddate")));
            }
            Object enddate = getView().getFormShowParameter().getCustomParam("enddate");
            if (enddate != null) {
                // enddate sets the latest date that can be picked for the actual sign date; it is
                // read through toString, so any param whose string form parses is accepted.
                actualSignDate.setMaxDate((HRDateTimeUtils.parseDate(enddate.toString())));
            }
        } catch (Exception exp) {
            // Any failure in this block, such as a bad date string or a missing flag, is logged
            // and rethrown as a system-error KDException, so the dialog does not bind.
            LOGGER.error("ParseException error", exp);
            throw new KDException(exp, BosErrorCode.systemError);

        }
    }

    /**
     * Builds the dialog's entry rows only when the sign bill's protocoltype is the CON or YG
     * combined key and at least one of the two flags is true; otherwise the grid is hidden.
     */
    private void handleOtherProtocolEntryShow(boolean issignother, boolean issignprotocol) {
        Object signBillId = getView().getFormShowParameter().getCustomParam("id");
        // Without an id, or when no sign bill is found, the method returns before the hide step at
        // its end, so the grid's visibility is left unchanged.
        if (signBillId == null) {
            return;
        }

        DynamicObject signDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_signmanagebase",
                null, signBillId);
        if (signDy == null) {
            return;
        }

        String protocolType = signDy.getString("protocoltype");
        boolean rowAdded = false;

        boolean isCon = ProtocolTypeEnum.CON.getCombKey().equals(protocolType)
                && (Boolean.TRUE.equals(issignother) || Boolean.TRUE.equals(issignprotocol));
        boolean isYg = ProtocolTypeEnum.YG.getCombKey().equals(protocolType)
                && (Boolean.TRUE.equals(issignother) || Boolean.TRUE.equals(issignprotocol));
        if (isCon || isYg) {
            IFormView parentView = this.getView().getParentView();
            // Rows are taken from the parent's current data entity, so they include entries that
            // have been edited but not yet saved.
            DynamicObjectCollection parentRows = parentView.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("entryentity");
            if (HRCollUtil.isNotEmpty(parentRows)) {
                DynamicObjectCollection entry = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                for (DynamicObject parentRow : parentRows) {
                    // With issignother the category comes from each parent row's own contract
                    // type. Otherwise it comes from the bill's single contracttype, so either
                    // every row matches or none does: with issignprotocol only and a bill group of
                    // OTHER, three parent rows give three dialog rows.
                    Object groupId = Boolean.TRUE.equals(issignother) ? parentRow.get("entrycontracttype.group.id") : signDy.get("contracttype.group.id");
                    if (!Objects.equals(ContractTypeCatEnum.OTHER.getPkId(), groupId)) {
                        continue;
                    }
                    // addNew appends, so the dialog rows keep the order of the matching parent
                    // rows, which handleOtherProtocol relies on.
                    DynamicObject row = entry.addNew();
                    row.set("contracttype", parentRow.get("entrycontracttype"));
                    row.set("contractemplate", parentRow.get("texthis"));
                    rowAdded = true;
                }
            }
        }

        // The grid is hidden whenever no row was added, including when the protocol type or the
        // flags rule it out.
        if (!rowAdded) {
            LOGGER.info("hide entity");
            getView().setVisible(Boolean.FALSE, "entryentity");
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Every other operation key falls through to the base behaviour only.
        if (HRStringUtils.equals(args.getOperateKey(), CONFIRM)) {

            IFormView view = getView();

            FormShowParameter formShowParameter = view.getFormShowParameter();
            Object billId = formShowParameter.getCustomParam("id");
            if (billId == null) {
                failMessage(view);
                return;
            }
            //上传中
            IPageCache pageCache = view.getPageCache();
            // The page cache entry is scoped to this page id. A non-empty value means an upload is
            // still running, so confirm stops without saving anything.
            String uploadingAttJson = pageCache.get("UploadingAtt" + view.getPageId());
            if (HRStringUtils.isNotEmpty(uploadingAttJson)) {
                view.showTipNotification(ResManager.loadKDString("文件上传中，请上传完成后重试。", "UploadAttDynamicPlugin_0", "hr-hlcm-formplugin", new Object[0]));
                return;
            }

            // The id param must be a Long for this cast. When no bill is found, nothing is saved
            // and the dialog stays open.
            DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", null, (Long) billId);
            IFormView parentView = this.getView().getParentView();
            DynamicObject parentDy = parentView.getModel().getDataEntity(true);

            if (signBill != null) {
                if (!handleOtherProtocol(parentDy)) {
                    return;
                }

                AttachmentPanel attachment = view.getControl("paperattachment");
                List<Map<String, Object>> attachmentData = attachment.getAttachmentData();
                // An empty panel skips the attachment save. A save that returns no rows counts as
                // a failure and stops before the parent is saved.
                if (!attachmentData.isEmpty()) {
                    Map<String, Object> attachmentMap = new HashMap<>(1);
                    attachmentMap.put("paperattachment", attachmentData);
                    DynamicObjectCollection successAttCol = AttachmentServiceHelper.saveTempAttachments(
                            PaperSignFormIdEnum.COMP.getFormId(), billId, "hlcm", attachmentMap);
                    if (successAttCol.isEmpty()) {
                        failMessage(view);
                        return;
                    }
                }
                //更新：【协议签署时间】
                parentDy.set("actualsigndate", this.getModel().getValue("actualsigndate"));
                // This save also persists the entryattachment values that handleOtherProtocol
                // copied onto the parent rows.
                CommonRepository.saveOne("hlcm_contractapplybase", parentDy);
                // TRUE tells the parent's close callback that the upload and save succeeded.
                view.returnDataToParent(Boolean.TRUE);
                view.close();
            }
        }
    }

    /**
     * Copies entryattachment from the dialog rows onto the parent rows in the OTHER category,
     * matched by position. With issignother and parent rows [A other, B not, C other], the dialog
     * holds [a, c]. A gets a at entryIndex 0, B is skipped, and C gets c at entryIndex 1.
     */
    private boolean handleOtherProtocol(DynamicObject parentDy) {
        boolean issignother = (boolean) getView().getFormShowParameter().getCustomParam("issignother");
        boolean issignprotocol = (boolean) getView().getFormShowParameter().getCustomParam("issignprotocol");

        DynamicObjectCollection dialogRows = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        // With no dialog rows or neither flag set there is nothing to copy, and confirm simply
        // continues.
        if (dialogRows == null || dialogRows.size() <= 0 || !(issignother || issignprotocol)) {
            return true;
        }

        DynamicObjectCollection parentRows = parentDy.getDynamicObjectCollection("entryentity");
        if (parentRows == null || parentRows.size() <= 0) {
            return true;
        }

        int entryIndex = 0;
        for (int index = 0; index < parentRows.size(); index++) {
            // The category test must match the one used in handleOtherProtocolEntryShow. If the
            // parent's entries changed after the dialog rows were built, entryIndex can run past
            // the dialog rows.
            Object groupId = Boolean.TRUE.equals(issignother) ? parentRows.get(index).get("entrycontracttype.group.id") : parentDy.get("contracttype.group.id");
            if (Objects.equals(ContractTypeCatEnum.OTHER.getPkId(), groupId)) {
                parentRows.get(index).set("entryattachment", dialogRows.get(entryIndex).get("entryattachment"));
                entryIndex++;
            }
        }
        return true;
    }

    /**
     * Tells the user to close the dialog and upload again; the parent is not saved on this path.
     */
    private void failMessage(IFormView view) {
        view.showErrorNotification(ResManager.loadKDString("操作失败，请关闭当前页面重新上传附件。", "UploadAttDynamicPlugin_1", "hr-hlcm-formplugin", new Object[0]));
    }

}
