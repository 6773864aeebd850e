/*
 * Workbench warning panel that shows four counts, each on a clickable label, and opens the
 * matching employee list when a label is clicked. preOpenForm refuses to open the panel unless the
 * current user may use the app named as the form's permission-check app id, and that same app id
 * scopes every count loaded in afterBindData. The hired-but-unsigned label opens
 * hlcm_hiredperson_tab directly. The three warning labels share the hlcm_warning_tab host form,
 * which learns which list to show from the formId custom parameter. A refresh control invokes the
 * refresh operation.
 */
package kd.hr.hlcm.formplugin.workbench;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hlcm.business.domian.repository.HiredPersonRepository;
import kd.hr.hlcm.business.domian.repository.PreWarnRepository;

/**
 * 工作台-预警插件
 *
 */
public final class WorkbeanchWarningFormPlugin extends AbstractFormPlugin implements ClickListener {

    private static final String LABELKEY_ENTRIED_UNSIGNED = "lblinten";
    private static final String LABELKEY_CONTRACT_EXPIRED = "lblinten1";
    private static final String LABELKEY_CONTRACT_TOBE_EXPIRE = "lblinten2";
    private static final String LABELKEY_UNIT_CHANGED_UNSIGNED = "lblinten3";
    private static final String REFRESHAP = "refreshap";


    @Override
    public void initialize() {
        super.initialize();
        // 添加事件监听
        this.addClickListeners(new String[]{LABELKEY_ENTRIED_UNSIGNED, LABELKEY_CONTRACT_EXPIRED, LABELKEY_CONTRACT_TOBE_EXPIRE,LABELKEY_UNIT_CHANGED_UNSIGNED,REFRESHAP});
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        final Control source = (Control) evt.getSource();
        // Dispatch is by control key; any other source falls to default and does nothing.
        switch (source.getKey()) {
            case REFRESHAP: {
                // 刷新按钮
                this.getView().invokeOperation("refresh");
                break;
            }
            case LABELKEY_ENTRIED_UNSIGNED: {
                //  入职未签劳动合同
                final FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("hlcm_hiredperson_tab");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // The page id is this view's page id, the target form id and the current user id,
                // so each user gets one stable id per target opened from this panel.
                final String pageId = String.format(Locale.ROOT, "%s_%s_%d", this.getView().getPageId(),"hlcm_hiredperson_tab", RequestContext.get().getCurrUserId());
                showParameter.setPageId(pageId);
                this.getView().showForm(showParameter);
                break;
            }
            case LABELKEY_CONTRACT_EXPIRED: {
                //合同已到期未签
                this.openListPage(ResManager.loadKDString("合同已到期未签员工列表", "WorkbeanchWarningFormPlugin_1", "hr-hlcm-formplugin", new Object[0]),"hlcm_prewarn_type1list");
                break;
            }
            case LABELKEY_CONTRACT_TOBE_EXPIRE: {
                //合同即将到期
                this.openListPage(ResManager.loadKDString("合同即将到期员工列表", "WorkbeanchWarningFormPlugin_2", "hr-hlcm-formplugin", new Object[0]),"hlcm_prewarn_type2list");
                break;
            }
            case LABELKEY_UNIT_CHANGED_UNSIGNED: {
                //聘用单位变更未改签
                this.openListPage(ResManager.loadKDString("聘用单位变更未改签员工列表", "WorkbeanchWarningFormPlugin_3", "hr-hlcm-formplugin", new Object[0]),"hlcm_prewarn_type3list");

                break;
            }
            default:
                break;
        }
    }


    private void openListPage(final String title, final String formId) {
        final FormShowParameter billShowParameter = new FormShowParameter();
        billShowParameter.setFormId("hlcm_warning_tab");
        billShowParameter.setCaption(title);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The page id uses the list form id rather than the shared host form id, so the three
        // warning lists get distinct ids, such as P1_hlcm_prewarn_type2list_42, even though all of
        // them open hlcm_warning_tab.
        final String pageId = String.format(Locale.ROOT, "%s_%s_%d", this.getView().getPageId(), formId, RequestContext.get().getCurrUserId());
        billShowParameter.setPageId(pageId);
        // The host form reads which list to embed from this formId custom parameter.
        billShowParameter.setCustomParam("formId", formId);
        this.getView().showForm(billShowParameter);
    }


    @Override
    public void afterBindData(final EventObject e) {
        // Each of the four counts is queried and written to its label after binding, with one
        // repository call per label.
        super.afterBindData(e);
        // 入职未签劳动合同
        this.entriedUnsignedCountInit();
        // 合同已到期未签
        this.contractExpiredCountInit();
        // 合同即将到期
        this.contractToBeExpireCountInit();
        // 聘用单位变更未签
        this.unitChangedUnsignedCountInit();
    }

    private void entriedUnsignedCountInit() {
        //工作台权限校验应用id
        final String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        //查询入职未签劳动合同数量
        final Label labelEntriedUnsigned=this.getView().getControl(LABELKEY_ENTRIED_UNSIGNED);
        // The count is written as plain decimal text, with no formatting or cap.
        labelEntriedUnsigned.setText(String.valueOf(HiredPersonRepository.getInstance().geHiredUnSignedCount(appId)));
    }

    private void contractExpiredCountInit() {
        final Label labelContractExpired=this.getView().getControl(LABELKEY_CONTRACT_EXPIRED);
        //工作台权限校验应用id
        final String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        //合同已到期未签员工
        final int count=PreWarnRepository.getInstance().getCountByWarningType("1",appId);
        // Warning type 1 is the type whose label opens hlcm_prewarn_type1list; its count is scoped
        // to the permission-check app id.
        labelContractExpired.setText(String.valueOf(count));
    }

    private void contractToBeExpireCountInit() {
        final Label labelContractToBeExpire=this.getView().getControl(LABELKEY_CONTRACT_TOBE_EXPIRE);
        //工作台权限校验应用id
        final String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        //合同即将到期
        final int count=PreWarnRepository.getInstance().getCountByWarningType("2",appId);
        // Type 2 pairs with hlcm_prewarn_type2list in the same way.
        labelContractToBeExpire.setText(String.valueOf(count));
    }

    private void unitChangedUnsignedCountInit() {
        final Label labelUnitChangedUnsigned=this.getView().getControl(LABELKEY_UNIT_CHANGED_UNSIGNED);
        //工作台权限校验应用id
        final String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        //聘用单位变更未改签员工
        final int count=PreWarnRepository.getInstance().getCountByWarningType("3",appId);
        // Type 3 pairs with hlcm_prewarn_type3list in the same way.
        labelUnitChangedUnsigned.setText(String.valueOf(count));
    }


    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        // 检查用户是否有该应用的访问权限
        final long currUserId = RequestContext.get().getCurrUserId();
        String appId = event.getFormShowParameter().getCheckRightAppId();
        // The check uses the current request user and the app id from the show parameter. When it
        // returns false the form is never opened, so none of the counts are queried.
        final Boolean permission = PermissionServiceHelper.checkUserBizApp(currUserId, appId);
        if (!permission) {
            event.setCancel(true);
        }
    }

}
