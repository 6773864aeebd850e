/*
 * Hosts the paper-signing list forms in the tabs of one container and shows only the tabs the user
 * may view. preOpenForm checks view permission on each tab's list form id and stores the result in
 * the custom params, keyed by that id. beforeBindData uses those flags to show or hide each tab
 * label, afterBindData loads the first permitted list, and tabSelected loads a list whenever a tab
 * is chosen. The calls must run in this order, because the later steps expect every key to be
 * present already.
 */
package kd.hr.hlcm.formplugin.signmgt.paper;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.infrastructure.client.PermissionService;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * 纸质签署：动态表单
 *
 * */
public final class PaperSignDynamicPlugin extends HRDataBaseEdit implements TabSelectListener {

    private static final String TAB_AP = "tabap";

    /**
     * The order of this list decides the default tab: afterBindData loads the first entry the user
     * has permission for, so P_ALL wins when it is permitted.
     */
    private static final List<SignTabEnum> PLIST = new ArrayList<>(8);

    static {
        PLIST.add(SignTabEnum.P_ALL);
        PLIST.add(SignTabEnum.P_BEGIN);
        PLIST.add(SignTabEnum.P_COMP);
        PLIST.add(SignTabEnum.P_CHECK);
        PLIST.add(SignTabEnum.P_STOP);
        PLIST.add(SignTabEnum.P_ARCHIVE);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tabAp = getControl(TAB_AP);
        tabAp.addTabSelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        Map<String, Object> customParams = e.getFormShowParameter().getCustomParams();
        for (SignTabEnum signTabEnum : PLIST) {
            // Permission is checked in the "hlcm" app on the list form id, not on the tab key, and
            // the same id is used as the key in the custom params.
            boolean hasRight = PermissionService.hasViewPermission("hlcm", signTabEnum.getListFormId());
            customParams.put(signTabEnum.getListFormId(), hasRight);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        //注意设置TabLabel的Form视图可见性
        for (SignTabEnum signTabEnum : PLIST) {
            // Unboxing a missing entry throws, so every list form id in PLIST must have been
            // stored by preOpenForm.
            boolean hasRight = (boolean) customParams.get(signTabEnum.getListFormId());
            getView().setVisible(hasRight, signTabEnum.getTabLabelName());
        }
    }

    //获取到权限，TabLabel可见性已处理===开始加载List到Tab页
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        for (SignTabEnum signTabEnum : PLIST) {
            boolean hasRight = (boolean) customParams.get(signTabEnum.getListFormId());
            if (hasRight) {
                loadBillList(signTabEnum);
                // Only one list is loaded when the form opens; the other tabs are filled later by
                // tabSelected.
                break;
            }
        }
    }

    private void loadBillList(SignTabEnum paperTabEnum) {
        IFormView view = this.getView();
        ListShowParameter listShowParameter = new ListShowParameter();
        // The tab label name is used as the target container, so the list is rendered inside that
        // tab rather than in a new page.
        listShowParameter.getOpenStyle().setTargetKey(paperTabEnum.getTabLabelName());
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.setBillFormId(paperTabEnum.getListFormId());
        view.showForm(listShowParameter);
    }

    //监听Tab页Event==>切换List
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        SignTabEnum tabEnum = SignTabEnum.getTabEnum(tabKey);
        // Tab keys that getTabEnum does not map to a SignTabEnum are ignored and load nothing.
        if (tabEnum == null) {
            return;
        }
        loadBillList(tabEnum);
    }
}
