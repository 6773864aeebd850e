/*
 * Services of the sign management pages: the status of a sign application's current sign
 * activity, whether signing can be launched from it, and the current user's permission on a
 * confirm operation of a sign page or list. For the employee's mobile signing: the employee's own
 * sign bill, the prompts of the pages, the confirmation of the employee's information (which
 * generates the pre-sign documents and hands the bill to the employee's signing), the batch
 * signing of the bill's contracts through the e-sign service, the signing of a contract's
 * invalidation agreement, and the generation of a contract document from its template.
 */
package kd.hr.hlcm.business.domian.service.signmgt;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Html;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.utils.SignListPermissionUtils;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSKeywordMappingService;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.ContInvalidHandleStatusEnum;
import kd.hr.hlcm.common.enums.EmpCompSignStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;

/**
 * 签署管理服务
 */
public final class ISignManageService {

    private static final ISignManageService INSTANCE = new ISignManageService();

    private static final String SIGN_BILL = "hlcm_signmanagebase";

    private static final String[] CONFIRM_FIELDS = {"empname", "cardtype", "cardnumber", "empphone", "residentialaddress"};

    private ISignManageService() {
    }

    public static ISignManageService getInstance() {
        return INSTANCE;
    }

    /**
     * 单据当前活动的状态：按处理状态、活动实例的活动和任务状态取，没有活动实例时返回 null
     */
    public ActivityStatusEnum getActivityStatusEnum(DynamicObject signBill) {
        // Without an activity instance the status is null, and isAbleBeginSign then answers false.
        if (signBill.get("activityins") == null) {
            return null;
        }
        return ActivityStatusEnum.getActivityStatusEnum(signBill.getString("handlestatus"),
            signBill.getLong("activityins.activity.id"), signBill.getString("activityins.taskstatus"));
    }

    /**
     * 活动待发起（纸质或电子）时可发起签署
     */
    public boolean isAbleBeginSign(ActivityStatusEnum activityStatusEnum) {
        // Any other status, null included, is false.
        return activityStatusEnum == ActivityStatusEnum.P_TO_LAUNCH || activityStatusEnum == ActivityStatusEnum.E_TO_LAUNCH;
    }

    /**
     * 当前用户在页面所属签署列表上的操作权限：无权限时返回提示，有权限时返回空串
     *
     * @param operateKey 操作标识，即权限项
     * @param operateName 操作名称
     */
    public String permissionValidate(IFormView view, String operateKey, String operateName, String appId) {
        String listFormId;
        // A list uses its bill form id; any other page maps its form id to a list form through
        // SignTabEnum and falls back to its own form id when no mapping exists.
        if (view instanceof IListView) {
            listFormId = ((IListView) view).getBillFormId();
        } else {
            String formId = view.getFormShowParameter().getFormId();
            listFormId = SignTabEnum.getListFormIdByFormId(formId) == null ? formId : SignTabEnum.getListFormIdByFormId(formId);
        }
        if (SignListPermissionUtils.checkPermission(appId, listFormId, operateKey)) {
            return "";
        }
        // %1$s is the tab name of the list form and %2$s the operation name.
        return ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "ISignManageService_0", "hr-hlcm-business",
            new Object[] {SignTabEnum.getTableNameByListFormId(listFormId), operateName});
    }

    private static String text(String message, String key, Object... args) {
        return ResManager.loadKDString(message, key, "hr-hlcm-business", args);
    }

    /**
     * 当前用户本人的签署单据（单据员工工号对应的用户须为当前用户），不存在或非本人时报错
     */
    public DynamicObject loadCurUserSignBill(String id) {
        // Only a non-empty all-digit id is looked up, so "" or "abc" end in the not-found error
        // rather than in Long.valueOf.
        DynamicObject signBill = HRStringUtils.isNotEmpty(id) && id.matches("\\d+")
            ? HLCMCommonRepository.queryDynamicObjectByPk(SIGN_BILL, null, Long.valueOf(id)) : null;
        if (signBill == null) {
            throw new KDBizException(text("签署单据不存在，请联系HR。", "ISignManageService_1"));
        }
        // Ownership: the user found by the bill's employee number must equal the current user.
        if (!Objects.equals(BosUserRepository.getBosUserId(signBill.getString("empnumber")), RequestContext.get().getCurrUserId())) {
            throw new KDBizException(text("您无权查看他人的签署单据。", "ISignManageService_2"));
        }
        return signBill;
    }

    /**
     * 页面提示语（hlcm_prompt 的内容）显示在 HTML 控件中，无提示语时不显示
     */
    public void initPrompt(IFormView view, Long promptId, String htmlKey) {
        DynamicObject prompt = CommonRepository.queryById("hlcm_prompt", "content", promptId);
        Html html = view.getControl(htmlKey);
        // A missing prompt record or a missing Html control leaves the page unchanged.
        if (prompt != null && html != null) {
            html.setContent(prompt.getString("content"));
        }
    }

    /**
     * 员工确认个人信息：写回签署单据，生成各份合同的预签署文件，单据转为待员工签署
     */
    public void empInfoConfirm(String id, DynamicObject empInfo) {
        // Loading through the ownership check comes first, so nothing is written to another
        // employee's bill.
        DynamicObject signBill = loadCurUserSignBill(id);
        for (String field : CONFIRM_FIELDS) {
            signBill.set(field, empInfo.get(field));
        }
        for (DynamicObject contract : signBill.getDynamicObjectCollection("entryentity")) {
            // Only rows without a pre-sign file but with a template are generated; preSign true
            // stores the file url on the row, and save false leaves the single update to the end
            // of this method.
            if (HRStringUtils.isEmpty(contract.getString("presigndocurl")) && contract.get("contracttemplate") != null) {
                replaceKeywordGenContract(signBill, contract, true, false);
            }
        }
        // The status changes after generation, so an exception while generating a file stops the
        // method before anything is saved.
        signBill.set("businessstatus", BusinessStatusEnum.PSIGN.getCombKey());
        HLCMCommonRepository.updateDynamicObject(SIGN_BILL, signBill);
    }

    /**
     * 员工批量签署单据中未签署的合同：没有电子合同的先用预签署文件（没有时生成）创建，再打开签署地址
     */
    public void empBatchSign(IFormView view, DynamicObject signBill) {
        // Signing is allowed only while the bill waits for the employee's signature.
        if (!BusinessStatusEnum.PSIGN.getCombKey().equals(signBill.getString("businessstatus"))) {
            throw new KDBizException(text("签署单据不是待员工签署状态，无法签署。", "ISignManageService_3"));
        }
        List<String> contractNos = new ArrayList<>();
        // Example: of three rows, one already signed, one with number C1 and one without a number,
        // the last gets an e-contract C2 created from its pre-sign file (generated first if
        // missing), and the list becomes [C1, C2].
        for (DynamicObject contract : signBill.getDynamicObjectCollection("entryentity")) {
            if (EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue().equals(contract.getString("entryempsignstatus"))) {
                continue;
            }
            String contractNo = contract.getString("contractno");
            if (HRStringUtils.isEmpty(contractNo)) {
                String docUrl = contract.getString("presigndocurl");
                if (HRStringUtils.isEmpty(docUrl)) {
                    docUrl = replaceKeywordGenContract(signBill, contract, true, false);
                }
                contractNo = IHRCSService.getInstance().createContract(signBill, contract, docUrl);
                // The new number is kept on the row, so a later call reuses it instead of creating
                // another e-contract.
                contract.set("contractno", contractNo);
            }
            contractNos.add(contractNo);
        }
        // When every row is signed the method stops here, with nothing saved and no page opened.
        if (contractNos.isEmpty()) {
            throw new KDBizException(text("您已完成签署，无需重复签署。", "ISignManageService_4"));
        }
        // The bill is saved before the sign page opens, so the contract numbers created above are
        // kept.
        HLCMCommonRepository.updateDynamicObject(SIGN_BILL, signBill);
        view.openUrl(IHRCSService.getInstance().getBatchSignUrl(signBill, contractNos));
    }

    /**
     * 员工签署合同作废协议：本人合同的待签署作废记录，以合同员工的身份打开其电子协议的签署地址，否则提示
     */
    public void invalidateContract(IFormView view, String contractId, String contractTemplateId) {
        // An empty contract id or template id skips the query and ends in the not-found
        // notification.
        DynamicObject record = HRStringUtils.isEmpty(contractId) || HRStringUtils.isEmpty(contractTemplateId) ? null
            : CommonRepository.queryOne("hlcm_invalicontract", null, new QFilter[] {
                new QFilter("contractsource.id", "=", contractId), new QFilter("contracttemplate.id", "=", contractTemplateId)});
        if (record == null) {
            view.showErrorNotification(text("合同作废记录不存在，请联系HR。", "ISignManageService_5"));
            return;
        }
        DynamicObject employee = (DynamicObject) record.get("contractsource.employee");
        // The current user must be the user of the contract's employee; otherwise only a
        // notification is shown.
        if (employee == null
            || !Objects.equals(BosUserRepository.getBosUserId(employee.getString("empnumber")), RequestContext.get().getCurrUserId())) {
            view.showErrorNotification(text("您无权签署他人的合同作废协议。", "ISignManageService_9"));
            return;
        }
        // Only a record still in the to-be-handled status goes on to signing.
        if (!ContInvalidHandleStatusEnum.TOBE.getValue().equals(record.getString("handlestatus"))) {
            view.showErrorNotification(text("合同作废已取消，无需签署。", "ISignManageService_6"));
            return;
        }
        // The sign url is requested for the contract's employee with the e-contract number stored
        // on the invalidation record.
        SignRespParam response = IHRCSService.getInstance().getHandSignUrl(employee, record.getString("econtractno"));
        view.openUrl(response.getHandSignUrl());
    }

    /**
     * 按合同模板生成合同文件：模板版本的 Word 附件中的关键字换成签署单据的值，返回文件路径
     *
     * @param preSign 是否作为预签署文件写入合同分录
     * @param save 是否保存签署单据
     */
    public String replaceKeywordGenContract(DynamicObject signBill, DynamicObject contract, boolean preSign, boolean save) {
        DynamicObject template = contract.getDynamicObject("contracttemplate");
        if (template == null) {
            throw new KDBizException(text("合同模板为空，无法生成合同。", "ISignManageService_7"));
        }
        DynamicObject templateHis = contract.getDynamicObject("texthis");
        // The template version is the row's text history when set, else the template's vid; that
        // version's attachments are searched first, then the template's own.
        long vid = templateHis == null ? template.getLong("vid") : templateHis.getLong("id");
        DynamicObject[] attachments = BosAttachmentRepository.getInstance().queryByInterId(String.valueOf(vid),
            "hlcm_contracttemplatehis", "ffileid,furl,fattachmentname");
        if (attachments.length == 0) {
            attachments = BosAttachmentRepository.getInstance().queryByInterId(String.valueOf(template.getPkValue()),
                "hlcm_contracttemplate", "ffileid,furl,fattachmentname");
        }
        if (attachments.length == 0) {
            throw new KDBizException(text("合同模板“%s”没有文本附件，无法生成合同。", "ISignManageService_8", template.getString("name")));
        }
        // Only the first attachment is used, with its file id preferred over its url.
        String templateUrl = HRStringUtils.isEmpty(attachments[0].getString("ffileid")) ? attachments[0].getString("furl")
            : attachments[0].getString("ffileid");
        Map<String, String> values = new LinkedHashMap<>();
        // Mappings without a common variable, or whose variable has no field, are skipped, so
        // their keywords get no value; a later mapping for the same Word field overwrites an
        // earlier one.
        for (KeyWordMappingEntryParam mapping : IHRCSKeywordMappingService.getInstance().getKeyWordMapping((Long) template.getPkValue(), vid)) {
            DynamicObject variable = mapping.getCommonVarId() == null ? null
                : CommonRepository.queryById("hrcs_commonvariable", "field", mapping.getCommonVarId());
            if (variable != null && HRStringUtils.isNotEmpty(variable.getString("field"))) {
                values.put(mapping.getWordField(), valueText(signBill, variable.getString("field")));
            }
        }
        // Example: bill 100, row 200 and attachment "合同.docx" give
        // "hlcm/contract/100/200/合同.docx".
        String target = "hlcm/contract/" + signBill.getPkValue() + "/" + contract.getPkValue() + "/" + attachments[0].getString("fattachmentname");
        String fileUrl = IHRCSService.getInstance().replaceKeyword(templateUrl, values, target);
        if (preSign) {
            contract.set("presigndocurl", fileUrl);
        }
        if (save) {
            HLCMCommonRepository.updateDynamicObject(SIGN_BILL, signBill);
        }
        return fileUrl;
    }

    /** 单据字段值的文本：基础资料取名称，日期取 yyyy-MM-dd */
    private static String valueText(DynamicObject signBill, String field) {
        // A null value becomes "", and any other non-date, non-reference value becomes its
        // toString.
        Object value = signBill.get(field);
        if (value instanceof DynamicObject) {
            return signBill.getString(field + ".name");
        }
        return value instanceof Date ? HRDateTimeUtils.formatDate((Date) value) : value == null ? "" : value.toString();
    }
}
