/*
 * Supports opening contract bills from the workbench lists. On the list side,
 * getSelectRowPrimaryKeyValue passes a certificate count check and then yields the first selected
 * row's key. open then resolves the employee's latest assignment and org, and opens the bill form
 * in a new main tab with assignmentId as a custom param. On the opened form, isWorkBenchSkip
 * detects that param in ADDNEW state, fillErmanFile loads the hrpi_assignment record into the
 * "assignment" field, setEnable locks assignment and org, and setFormTitle builds the caption.
 */
package kd.hr.hlcm.formplugin.utils;

import java.util.Locale;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;
import kd.hr.hlcm.business.infrastructure.client.PersonService;
import kd.hr.hlcm.common.utils.HeadCardUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 *
 * 业务说明：工作台帮助类
 */
public class WorkBenchHelper {

    private static final Log LOGGER = LogFactory.getLog(WorkBenchHelper.class);
    /**
     * This is the custom-param key shared by open, which writes it, and by isWorkBenchSkip and
     * fillErmanFile, which read it. Both sides must use the same key for the handoff to work.
     */
    private static final String ASSIGNMENT_ID = "assignmentId";

    private static final String HRPI_ASSIGNMENT_PAGE = "hrpi_assignment";

    private WorkBenchHelper() {
    }

    /**
     * 是否跳过填单渲染
     * @param view 视图
     * @return 是否跳过填单渲染
     */
    public static boolean isWorkBenchSkip(IFormView view) {
        //工作台跳转单据，如果是从工作台来的，跳过新增后处理，并填充雇佣关系信息
        Long assignmentId = (Long) view.getFormShowParameter().getCustomParam(ASSIGNMENT_ID);
        // Both conditions are required. A new bill opened without the param, or an existing bill
        // reopened with it, takes the normal path. The Long cast matches the Long that open
        // stores.
        return !HRObjectUtils.isEmpty(assignmentId) &&
            view.getFormShowParameter().getStatus() == OperationStatus.ADDNEW;
    }

    /**
     * 填充雇佣文件信息
     * @param view 视图
     * @return 雇佣文件动态对象
     */
    public static DynamicObject fillErmanFile(IFormView view) {
        Long assignmentId = (Long) view.getFormShowParameter().getCustomParam(ASSIGNMENT_ID);
        DynamicObject assignment = HLCMCommonRepository.queryDynamicObjectByPk(HRPI_ASSIGNMENT_PAGE,
            null, assignmentId);
        view.getModel().setValue("assignment", assignment);
        // The loaded assignment is returned so callers can read its fields without querying again.
        return assignment;
    }

    /**
     * 设置雇佣关系和业务组织不可修改
     * @param view 视图
     */
    public static void setEnable(IFormView view) {
        // Locks the two fields so values filled in from the workbench cannot be changed on the
        // form.
        view.setEnable(Boolean.FALSE, "assignment", "org");
    }

    /**
     *
     * 业务说明：设置表单标题
     * @param view IFormView
     */
    public static void setFormTitle(IFormView view) {
        String billName = HeadCardUtil.getBillName(view.getModel().getDataEntity(), "1");
        String preOp = ResManager.loadKDString("新增", "WorkBenchHelper_1",
                "hr-hlcm-formplugin", new Object[0]);
        // The localized "add" prefix and the bill name are joined with no separator; for example,
        // the prefix 新增 and the name X give 新增X.
        view.setFormTitle(new LocaleString(String.format(Locale.ROOT, "%s%s", preOp, billName)));
    }

    /**
     * 获取selectRow的PrimaryKeyValue
     * @param listView IListView
     * @return Optional
     */
    public static Optional<Object> getSelectRowPrimaryKeyValue(IListView listView, String formId) {
        // 校验有无证书
        boolean verifyCertCount = LicenseRepository.getInstance().verifyCertCount(listView, formId);
        // An empty result tells callers to skip opening. With several rows selected only the first
        // key is used, and with no selection the result is also empty.
        if (!verifyCertCount) {
            return Optional.empty();
        }
        return listView.getSelectedRows().stream()
                .findFirst()
                .map(ListSelectedRow::getPrimaryKeyValue);
    }

    /**
     * 打开单据页面
     * @param employeeId Long
     * @param posTypeId Long
     * @param formId String
     * @param formView IFormView
     * @param primaryKeyValue primaryKeyValue
     */
    public static void open(Long employeeId, Long posTypeId, String formId,
                            IFormView formView, Object primaryKeyValue) {
        Optional<Pair<Long, Long>> latestErManFileInfoOptional =
                PersonService.getInstance().getLatestErManFileInfo(employeeId, posTypeId);
        // A missing lookup only logs at info level and returns, so nothing opens and the user gets
        // no message.
        if (!latestErManFileInfoOptional.isPresent()) {
            LOGGER.info("latestErManFileInfoOptional.is not present");
            return;
        }
        Pair<Long, Long> latestErManFileInfoPair = latestErManFileInfoOptional.get();
        Long assignmentId = latestErManFileInfoPair.getLeft();
        Long orgId = latestErManFileInfoPair.getRight();

        // Both ids are required: the first becomes the assignmentId param and the second becomes
        // SELECT_ORG_ID. An empty value in either aborts in the same silent way.
        if (HRObjectUtils.isEmpty(assignmentId) || HRObjectUtils.isEmpty(orgId)) {
            LOGGER.info("assignmentId.or.orgId.is.empty");
            return;
        }

        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setFormId(formId);
        billShowParameter.getCustomParams().put(ASSIGNMENT_ID, assignmentId);
        // The org id is passed as a string, while the assignment id stays a Long to match the Long
        // cast on the opened form.
        billShowParameter.setCustomParam("SELECT_ORG_ID", String.valueOf(orgId));
        // The page id joins the parent page id, form id, key hashCode and current user id; for
        // example, parent P, form F, hash 42 and user 7 give "P_F_42_7". Opening the same row for
        // the same user therefore always produces the same page id. primaryKeyValue must not be
        // null.
        String pageId = String.format(Locale.ROOT, "%s_%s_%d_%d", formView.getPageId(), formId,
            primaryKeyValue.hashCode(), RequestContext.get().getCurrUserId());
        billShowParameter.setPageId(pageId);
        formView.showForm(billShowParameter);
    }
}
