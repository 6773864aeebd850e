/*
 * Loads the parts of a contract page: the person info card embedded in the page, and on that card
 * the employee's name, number, photo and assignment (department, position, company) read from the
 * store through the record of the page that holds the card.
 */
package kd.hr.hlcm.business.domian.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.utils.LabelOperateUtils;

/**
 * 合同页面加载工具
 */
public final class ContractPageLoadUtils {

    private static final ContractPageLoadUtils INSTANCE = new ContractPageLoadUtils();

    /** 人员信息卡片页面 */
    private static final String PERSON_CARD_FORM = "hlcm_personinfocard";

    /** 人员信息卡片容器 */
    private static final String PERSON_CARD_PANEL = "personinfopanelap";

    private ContractPageLoadUtils() {
    }

    public static ContractPageLoadUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 加载页面：在人员信息容器中显示人员信息卡片
     */
    public void loadPage(IFormView view) {
        // The card opens inside the container control of this page, so the card view's parent is
        // this page, which loadPersonInfoCard reads.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PERSON_CARD_FORM);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(PERSON_CARD_PANEL);
        view.showForm(parameter);
    }

    /**
     * 原合同信息：解除、终止申请显示所解除或终止的合同
     */
    public void setMainContractInfo(DynamicObject contract, IFormView view) {
        // Each value goes through LabelOperateUtils.setLabelOrHideOther with its label key; a
        // missing start or end date reaches it as null.
        LabelOperateUtils.setLabelOrHideOther(view, contract.getString("number"), "oldcontractnumber");
        LabelOperateUtils.setLabelOrHideOther(view, contract.getString("name"), "oldcontractname");
        LabelOperateUtils.setLabelOrHideOther(view, contract.getString("contracttype.name"), "oldcontracttype");
        LabelOperateUtils.setLabelOrHideOther(view, contract.getString("actualsigncompany.name"), "oldsigncompany");
        LabelOperateUtils.setLabelOrHideOther(view, format(contract.getDate("startdate")), "oldstartdate");
        LabelOperateUtils.setLabelOrHideOther(view, format(contract.getDate("planenddate")), "oldenddate");
    }

    private static String format(java.util.Date date) {
        // A null date gives null, not an empty string; a new formatter is made on each call and
        // dates come out as yyyy-MM-dd.
        return date == null ? null : new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 人员信息卡片：取所在页面单据的员工和任职经历填充
     */
    public void loadPersonInfoCard(IFormView cardView) {
        IFormView pageView = cardView.getParentView();
        // A card with no parent page is left as it is.
        if (pageView == null) {
            return;
        }
        // The data come from the parent page's record, and a missing employee or assignment passes
        // null for each of its labels.
        DynamicObject record = pageView.getModel().getDataEntity();
        DynamicObject employee = record.getDynamicObject("employee");
        DynamicObject assignment = record.getDynamicObject("assignment");
        LabelOperateUtils.setLabelOrHideOther(cardView, employee == null ? null : employee.getString("name"), "empname");
        LabelOperateUtils.setLabelOrHideOther(cardView, employee == null ? null : employee.getString("empnumber"), "empnumber");
        String photo = employee == null ? null : employee.getString("headsculpture");
        Image image = cardView.getControl("headsculpture");
        // The photo is set only when the image control exists and the employee has a photo;
        // otherwise the image is left unchanged.
        if (image != null && HRStringUtils.isNotEmpty(photo)) {
            image.setUrl(HRImageUrlUtil.getImageFullUrl(photo));
        }
        // The title key is passed along with the value key for department, position and company,
        // so each title is handled together with its value.
        LabelOperateUtils.setLabelOrHideOther(cardView, assignment == null ? null : assignment.getString("adminorg.name"),
            "department", "departmenttitle");
        LabelOperateUtils.setLabelOrHideOther(cardView, assignment == null ? null : assignment.getString("position.name"),
            "position", "positiontitle");
        LabelOperateUtils.setLabelOrHideOther(cardView, assignment == null ? null : assignment.getString("company.name"),
            "company", "companytitle");
    }
}
