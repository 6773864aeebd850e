/*
 * Stamps the current user and time into the modifier and modifytime fields each time data is
 * bound. After a successful editsave or submit, it refreshes the parent view, shows the parent a
 * matching success message, sends that action to the parent and closes this form. A failed or
 * missing operation result leaves the form open and unchanged.
 */
package kd.hr.hlcm.formplugin.template;

import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public final class TemplateFormChangePlugin extends AbstractFormPlugin {

    private static final String EDIT_SAVE = "editsave";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();

        // This runs on every data bind, so whoever opens the form is recorded as modifier before
        // any save happens.
        model.setValue("modifier", RequestContext.get().getCurrUserId());
        model.setValue("modifytime", new Date());

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // A null result counts as a failure, so the form stays open and the user can correct the
        // input.
        if(operationResult == null || !operationResult.isSuccess() ){
            return;
        }

        if(HRStringUtils.equals(EDIT_SAVE, operateKey) || HRStringUtils.equals("submit",operateKey)){
            IFormView parentView = this.getView().getParentView();

            if(parentView != null){
                parentView.invokeOperation("refresh");
                String msg = HRStringUtils.equals(EDIT_SAVE, operateKey) ?
                        ResManager.loadKDString("保存成功。", "TemplateFormChangePlugin_1",
                        "hr-hlcm-formplugin", new Object[0]) :
                        ResManager.loadKDString("提交成功。", "TemplateFormChangePlugin_2",
                                "hr-hlcm-formplugin", new Object[0]);
                parentView.showSuccessNotification(msg);
                // The refresh and the notification were issued on the parent view while this form
                // handles the request, so they are sent to the parent here.
                this.getView().sendFormAction(parentView);
            }

            // The form closes whether or not a parent view exists.
            this.getView().close();
        }

    }

}
