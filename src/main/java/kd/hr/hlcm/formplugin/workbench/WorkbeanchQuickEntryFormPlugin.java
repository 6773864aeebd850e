/*
 * Workbench quick-entry panel that turns three operation keys into list pages opened in a new main
 * tab: the labour-contract ledger, the employment-agreement ledger and the other-agreement ledger.
 * Unknown keys are ignored.
 */
package kd.hr.hlcm.formplugin.workbench;

import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * 工作台-快捷入口插件
 *
 */
public final class WorkbeanchQuickEntryFormPlugin extends AbstractFormPlugin implements ClickListener {



    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey){
            case "opencontractlist":
                //  打开劳动合同台账列表
                this.openListPage("hlcm_contract");
                break;
            case "openempprotocollist":
                //  打开用工协议台账列表
                this.openListPage("hlcm_contractfileemp");
                break;
            case "openotheragreementlist":
                //  打开其他协议台账列表
                this.openListPage("hlcm_contractfileother");
                break;
            default:
                break;
        }
    }
    private void openListPage(final String formId) {
        final ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(formId);
        // The page id joins this view's page id, the list form id and the current user id, so for
        // page P1 and user 42 the contract list gets P1_hlcm_contract_42; the same entry for the
        // same user always produces the same id.
        listShowParameter.setPageId(String.format(Locale.ROOT, "%s_%s_%d", this.getView().getPageId(), formId, RequestContext.get().getCurrUserId()));

        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(listShowParameter);
    }
}
