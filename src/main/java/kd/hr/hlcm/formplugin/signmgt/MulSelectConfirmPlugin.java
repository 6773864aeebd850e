/*
 * Sets up a confirmation dialog from the parameters its opener passes in, and when the user
 * confirms, returns {"isConfirm": true} to the parent and closes.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 根据重合标签数量设置界面显示信息
 */
public final class MulSelectConfirmPlugin extends HRDataBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView formView = this.getView();
        Object coincidentLabel = formView.getFormShowParameter().getCustomParam("coincidentlabel");
        // A missing or zero "coincidentlabel" hides the OK button and its label, so nothing can be
        // confirmed; a non-numeric value makes parseInt throw.
        if (coincidentLabel == null || Integer.parseInt(coincidentLabel.toString()) == 0) {
            formView.setVisible(Boolean.FALSE, "btnok", "labelap4");
        }

        Boolean isShowCommentFlag = (Boolean) formView.getFormShowParameter().getCustomParam("isShowCommentFlag");
        formView.setVisible(isShowCommentFlag, "labelap81", "labelap91");

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (HRStringUtils.equals(args.getOperateKey(), "donothing_confirm")) {
            Map<String, Boolean> result = new HashMap<>();
            result.put("isConfirm", Boolean.TRUE);

            // 返回参数并关闭视图
            IFormView formView = this.getView();
            // The parent's close callback receives the map with "isConfirm" set to TRUE; closing
            // without this operation returns no such map.
            formView.returnDataToParent(result);
            formView.close();
        }
    }
}
