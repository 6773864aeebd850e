/*
 * Derives facts about the contract template held on one entry row: the group name of the
 * template's contract type, a display file name, and the template's attachment record. getFileName
 * prefers the row's stored "presigndocurl" and only falls back to getAttachment when that is
 * empty. getAttachment chooses between the template and its history copy ("texthis") by the form's
 * status. In view status it reads history attachments; in other statuses it reads the current
 * template's attachments. A single shared instance is handed out by getInstance, and the class
 * holds no per-call state.
 */
package kd.hr.hlcm.formplugin.utils;

import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;

public class ContractCommonHelper {
    private static final Log LOGGER = LogFactory.getLog(ContractCommonHelper.class);

    /**
     * Created once at class load; getInstance always returns this same object, and since the class
     * has only static final fields, sharing it carries no state between callers.
     */
    private static final ContractCommonHelper CONTRACTCOMMON_HELPER = new ContractCommonHelper();

    public static ContractCommonHelper getInstance() {
        return CONTRACTCOMMON_HELPER;
    }

    /**
     * 获取合同类型类别，按合同类型id查询hbss_contracttypes，取其组名
     * @param entryEntity
     * @return
     */
    public String getContractTypeCatName(DynamicObject entryEntity) {
        // Returns null when the row has no template or the template has a zero contract type id,
        // without querying.
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            LOGGER.info("contractTemplate is empty");
            return null;
        }
        long contractTypeId = contractTemplate.getLong("contracttype.id");
        if (contractTypeId == 0L) {
            return null;
        }
        // Loads only "group.name" of the contract type by primary key, then reads that one field
        // back.
        DynamicObject contractTypeDy = HLCMCommonRepository.queryDynamicObjectByPk("hbss_contracttypes",
            "group.name", contractTypeId);
        return contractTypeDy.getString("group.name");
    }

    public String getFileName(DynamicObject entryEntity, IFormView view) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            LOGGER.info("contractTemplate is empty");
            return null;
        }
        String fileName;
        // A non-empty pre-sign document URL takes priority over the template attachment name.
        String signDocUrl = entryEntity.getString("presigndocurl");
        if (HRStringUtils.isEmpty(signDocUrl)) {
            DynamicObject attachment = getAttachment(entryEntity, view);
            if (Objects.isNull(attachment)) {
                return null;
            }
            fileName = attachment.getString("fattachmentname");
        } else {
            LOGGER.info("signDocUrl:{}", signDocUrl);
            // The stored URL is resolved to a real path through the attachment file service before
            // the name is cut out.
            signDocUrl =
                FileServiceExtFactory.getAttachFileServiceExt().getRealPath(signDocUrl);
            // 取路径最后一段作为文件名
            fileName = signDocUrl.substring(signDocUrl.lastIndexOf('/') + 1);
        }
        return fileName;
    }
    /**
     * 获取附件详细信息
     * @param entryEntity entryEntity
     * @return 附件详细信息
     */
    public DynamicObject getAttachment(DynamicObject entryEntity, IFormView view) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        DynamicObject contractTemplateHis = entryEntity.getDynamicObject("texthis");
        // View status selects history attachments via "texthis", because a viewed bill should show
        // the template version it used; other statuses read the current "contracttemplate".
        boolean isView = view.getFormShowParameter().getStatus() == OperationStatus.VIEW;
        // A missing history row does not throw: Optional falls back to id 0. The primary key is
        // always compared as a string against "finterid".
        QFilter[] filters = isView ? new QFilter[]{new QFilter("fbilltype", "=", "hlcm_contracttemplatehis"),
            new QFilter("finterid", "=",
                String.valueOf(
                    Optional.ofNullable(contractTemplateHis).map(DataEntityBase::getPkValue).orElseGet(() -> 0L)))}
            : new QFilter[]{new QFilter("fbilltype", "=", "hlcm_contracttemplate"),
                new QFilter("finterid", "=", String.valueOf(contractTemplate.getPkValue()))};
        DynamicObject[] attachments =
            CommonRepository.query("bos_attachment", String.join(",", "ffileid", "fattachmentname"), filters);
        if (attachments == null || attachments.length == 0) {
            LOGGER.info("attachments is empty");
            return null;
        }
        return attachments[0];
    }
}
