/*
 * Hosts the electronic-sign tab page, where each tab embeds the list form of one SignTabEnum
 * entry. Before binding, tabs for lists the user cannot view in app hlcm are hidden. After
 * binding, the first viewable entry in ELECTAPLIST order is loaded into its tab. Selecting a tab
 * later loads that tab's list, which needs registerListener to have attached this class to the tab
 * control.
 */
package kd.hr.hlcm.formplugin.signmgt.electric;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.infrastructure.client.PermissionService;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * 电子签署-动态页面插件
 */
public final class ElectricSignDynamicPlugin extends HRDataBaseEdit implements TabSelectListener {

    private static final String TAB_AP = "tabap";

    /**
     * Order matters: afterBindData loads the first permitted entry in this order, so E_ALL is the
     * default tab whenever the user can view it.
     */
    private static List<SignTabEnum> ELECTAPLIST = new ArrayList<SignTabEnum>(8);

    static {
        ELECTAPLIST.add(SignTabEnum.E_ALL);
        ELECTAPLIST.add(SignTabEnum.E_BEGIN);
        ELECTAPLIST.add(SignTabEnum.E_CONFIRM);
        ELECTAPLIST.add(SignTabEnum.E_ESIGN);
        ELECTAPLIST.add(SignTabEnum.E_CSIGN);
        ELECTAPLIST.add(SignTabEnum.E_CHECK);
        ELECTAPLIST.add(SignTabEnum.E_STOP);
        ELECTAPLIST.add(SignTabEnum.E_ARCHIVE);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tabAp = getControl(TAB_AP);
        tabAp.addTabSelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        for(SignTabEnum signtabenum : ELECTAPLIST){
            // The tab is shown or hidden by its label key, the same key loadBillList uses as the
            // container target.
            Boolean hasRight = PermissionService.hasViewPermission("hlcm", signtabenum.getListFormId());
            getView().setVisible(hasRight, signtabenum.getTabLabelName());
        }
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        for(SignTabEnum signtabenum : ELECTAPLIST){
            // The permission is queried again here rather than reusing the result from
            // beforeBindData.
            boolean hasRight = PermissionService.hasViewPermission("hlcm", signtabenum.getListFormId());
            if (hasRight) {
                // 加载第一个有权限的列表页面
                loadBillList(signtabenum);
                break;
            }
        }
    }

    private void loadBillList(SignTabEnum electricTabEnum) {
        IFormView view = this.getView();
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setTargetKey(electricTabEnum.getTabLabelName());
        // InContainer, combined with the tab's key as target, embeds the list inside that tab
        // instead of opening a separate window.
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.setBillFormId(electricTabEnum.getListFormId());
        view.showForm(listShowParameter);
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        SignTabEnum tabEnum = SignTabEnum.getTabEnum(tabKey);
        // Tab keys with no matching SignTabEnum are ignored and load nothing.
        if (tabEnum == null) {return;}
        loadBillList(tabEnum);
    }
}
