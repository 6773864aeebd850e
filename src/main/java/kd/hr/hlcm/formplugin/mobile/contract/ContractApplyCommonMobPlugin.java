/*
 * Drives a mobile bill form that always opens read-only and mainly decorates what it shows. Before
 * binding, it resets the collapsible panels, writes an avatar and a localized title into the
 * parent workflow view, hides the separator line on the last card-entry row, and fills per-row
 * display fields from each entry. After binding, it shows the employee name and number. Clicks on
 * the apply controls open a modal person-info page, while clicks on the up/down panels or their
 * vectors swap which panel is visible. That expand/collapse state lives only in control visibility
 * and is not stored in the model.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.formplugin.utils.ContractCommonHelper;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

public class ContractApplyCommonMobPlugin extends AbstractMobBillPlugIn {
    private static final Log LOGGER = LogFactory.getLog(ContractApplyCommonMobPlugin.class);
    /**
     * Form id of the page opened modally when either apply control is clicked.
     */
    private static final String PAGE_PERSON_INFO = "hlcm_personinfo";

    private static final String APPLY_VEC = "applyvec";
    private static final String APPLY_FLEX = "applyflex";
    private static final String PANEL_DOWN = "paneldown";
    private static final String VECTOR_DOWN = "vectorap_down";
    private static final String PANEL_UP = "panelup";
    private static final String VECTOR_UP = "vectorap_up";
    private static final String HEADADJUST_FLEX = "headadjustflex";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The apply controls are registered by key, while the panels and vectors are fetched and
        // registered directly; every one of them ends up in click, which dispatches on the control
        // key.
        addClickListeners(APPLY_VEC);
        addClickListeners(APPLY_FLEX);
        Container panelDown = getControl(PANEL_DOWN);
        Vector vectorDown = getControl(VECTOR_DOWN);
        Container panelUp = getControl(PANEL_UP);
        Vector vectorUp = getControl(VECTOR_UP);
        panelDown.addClickListener(this);
        vectorDown.addClickListener(this);
        panelUp.addClickListener(this);
        vectorUp.addClickListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        BillShowParameter formShowParameter = (BillShowParameter)evt.getFormShowParameter();
        // Overrides whatever status the caller requested, so the bill is always shown in view mode
        // even if it was opened for editing.
        formShowParameter.setStatus(OperationStatus.VIEW);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // These steps run before binding so their visibility and label changes are part of the
        // first render; afterwards the loop fills two display-only columns per entry row.
        setDefaultControl();
        setWfBillHead();
        showEntryLine();
        IDataModel dataModel = this.getModel();
        DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
        for(int index = 0; index < entryEntities.size(); index++) {
            DynamicObject entryEntity = entryEntities.get(index);
            String fileName = ContractCommonHelper.getInstance().getFileName(entryEntity, this.getView());
            // The collection is read in row order, so the loop index doubles as the row index for
            // setValue; each computed file name lands on the matching card row.
            this.getModel().setValue("attachmentfield1", fileName, index);
            String contractTypeCateName = ContractCommonHelper.getInstance().getContractTypeCatName(entryEntity);
            this.getModel().setValue("contracttypecat", contractTypeCateName, index);
        }
        // Logs the bill number together with the request trace id, so client issues can be matched
        // to server logs.
        LOGGER.info("ContractApplyCommonMobPlugin bill:{},traceid:{}", dataModel.getDataEntity().getString("billno"), RequestContext.get().getTraceId());
        ContractApplyMobHelper.getInstance().isTemplateView(this.getView());
    }

    /**
     * 设置默认显示控件
     */
    private void setDefaultControl() {
        // Starting state: the up panel is visible and the down panel hidden; click later swaps the
        // two.
        this.getView().setVisible(Boolean.FALSE, new String[]{PANEL_DOWN});
        this.getView().setVisible(Boolean.TRUE, new String[]{PANEL_UP});

    }

    /**
     * 【附加】明细显示与隐藏
     */
    private void showEntryLine() {
        DynamicObject dy = this.getModel().getDataEntity();
        DynamicObjectCollection entry = dy.getDynamicObjectCollection("entryentity");
        CardEntry empentry = getControl("entryentity");
        for (int i = 0; i < entry.size(); i++) {
            // Maps row i to its distance from the last row, so only the last row gets 0 and has
            // its line hidden. For example, with 3 rows the values are 2, 1 and 0, so lines show
            // on rows 0 and 1 only. A single row also gets 0 and is hidden.
            int showLineInt = (entry.size() == 1) ? 0 : entry.size() - 1 - i;
            empentry.setChildVisible(showLineInt != 0, i, new String[]{"cardentryline"});
        }
        // Refreshes the card entry so the child-visibility changes made above reach the client.
        this.getView().updateView("entryentity");
    }

    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
        setNameAndNumber();
    }

    /**
     * 员工姓名与工号
     */
    private void setNameAndNumber() {
        // Assumes the assignment field is filled; a null value here would fail on the next line
        // before either label is set.
        DynamicObject dy = (DynamicObject)this.getModel().getValue("assignment");
        String name = dy.getString("employee.name");
        String number = dy.getString("employee.empnumber");
        Label personname = getControl("personname");
        personname.setText(name);
        Label personnumber = getControl("personno");
        personnumber.setText(number);
    }

    /**
     * 设置单据主参数
     */
    private void setWfBillHead() {
        // The title and avatar live on the parent (workflow) view. With no parent, the method does
        // nothing, and each control is likewise skipped if the parent lacks it.
        IFormView wfMobView = this.getView().getParentView();
        if (wfMobView != null) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Image applierImg = (Image) wfMobView.getControl("applierimg");
            if (null != applierImg) {
                String url = dataEntity.getString("employee.headsculpture");
                // Expands the stored head-sculpture path into a full URL the image control can
                // load.
                String imageFullUrl = HRImageUrlUtil.getImageFullUrl(url);
                applierImg.setUrl(imageFullUrl);
            }
            Label billNameLab = (Label) wfMobView.getControl("billname");
            if (billNameLab != null) {
                String billName = null;
                String protocolType = dataEntity.getString("protocoltype");
                String businessType = dataEntity.getString("businesstype");
                String personName = dataEntity.getString("employee.name");
                // Labour contracts (CON) have five titled business types and employment agreements
                // (YG) only new and cancel; any business type under FS gets the new-sign title for
                // other subsidiary agreements. Every unlisted combination leaves billName null.
                switch (ProtocolTypeEnum.getValueByKey(protocolType)) {
                    case CON:
                        switch (BusinessTypeEnum.matcher(businessType)) {
                            case NEW:
                                billName = ResManager.loadKDString("%s的劳动合同新签申请单", "ContractApplyCommonMobPlugin_0", "hr-hlcm-formplugin", new Object[]{personName});
                                break;
                            case RENEW:
                                billName = ResManager.loadKDString("%s的劳动合同续签申请单", "ContractApplyCommonMobPlugin_1", "hr-hlcm-formplugin", new Object[]{personName});
                                break;
                            case CHANGE:
                                billName = ResManager.loadKDString("%s的劳动合同改签申请单", "ContractApplyCommonMobPlugin_2", "hr-hlcm-formplugin", new Object[]{personName});
                                break;
                            case CANCEL:
                                billName = ResManager.loadKDString("%s的劳动合同解除申请单", "ContractApplyCommonMobPlugin_3", "hr-hlcm-formplugin", new Object[]{personName});
                                break;
                            case STOP:
                                billName = ResManager.loadKDString("%s的劳动合同终止申请单", "ContractApplyCommonMobPlugin_4", "hr-hlcm-formplugin", new Object[]{personName});
                                break;
                            default:
                                break;
                        }
                        break;
                    case YG:
                        switch (BusinessTypeEnum.matcher(businessType)) {
                            case NEW:
                                billName = ResManager.loadKDString("%s的用工协议新签申请单", "ContractApplyCommonMobPlugin_6", "hr-hlcm-formplugin", new Object[]{personName});
                                break;
                            case CANCEL:
                                billName = ResManager.loadKDString("%s的用工协议解除申请单", "ContractApplyCommonMobPlugin_7", "hr-hlcm-formplugin", new Object[]{personName});
                                break;
                            default:
                                break;
                        }
                        break;
                    case FS:
                        billName = ResManager.loadKDString("%s的其他附属协议新签申请单", "ContractApplyCommonMobPlugin_5", "hr-hlcm-formplugin", new Object[]{personName});
                        break;
                    default:
                        break;
                }
                // Only a matched combination changes the label. Because the label belongs to
                // another view, sendFormAction is needed to push that view's pending change to the
                // client.
                if (HRStringUtils.isNotEmpty(billName)) {
                    billNameLab.setText(billName);
                    this.getView().sendFormAction(wfMobView);
                }
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case APPLY_VEC:
            case APPLY_FLEX:
                MobileFormShowParameter mobileFormShowParameter = new MobileFormShowParameter();
                // The helper copies person data from this model into the show parameter's custom
                // params before the target form and open style are set.
                ContractApplyMobHelper.getInstance().setPersonCustomParams(mobileFormShowParameter,this.getModel());
                mobileFormShowParameter.setFormId(PAGE_PERSON_INFO);
                mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                Map map = new HashMap<>(1);
                // Custom open-style parameter asking the modal to be positioned in the center.
                map.put("position", "center");
                mobileFormShowParameter.getOpenStyle().setCustParam(map);
                this.getView().showForm(mobileFormShowParameter);
                break;
            case PANEL_DOWN:
            case VECTOR_DOWN:
                // Clicking the down panel or its vector shows the up panel together with the
                // header-adjust flex and hides the down panel.
                this.getView().setVisible(Boolean.TRUE, new String[]{PANEL_UP, HEADADJUST_FLEX});
                this.getView().setVisible(Boolean.FALSE, new String[]{PANEL_DOWN});
                break;
            case PANEL_UP:
            case VECTOR_UP:
                // The reverse toggle: clicking the up panel or its vector hides the up panel and
                // the header-adjust flex and shows the down panel again.
                this.getView().setVisible(Boolean.TRUE, new String[]{PANEL_DOWN});
                this.getView().setVisible(Boolean.FALSE, new String[]{PANEL_UP, HEADADJUST_FLEX});
                break;
            default:
                break;
        }

    }
}
