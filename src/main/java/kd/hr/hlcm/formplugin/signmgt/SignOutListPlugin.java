/*
 * Handles the sign-out toolbar item on sign task lists by closing the hosting parent view, or the
 * list itself when it has no parent.
 */
package kd.hr.hlcm.formplugin.signmgt;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 签订任务列表公共插件
 */
public final class SignOutListPlugin extends HRDataBaseList {

    // 退出按钮标识
    private static final String OP_SIGN_OUT = "signout";

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // 获取关键参数：itemKey
        final String itemKey = evt.getItemKey();
        if (HRStringUtils.equals(OP_SIGN_OUT, itemKey)) {

            // 关闭父页面
            IFormView parentView = getView().getParentView();
            // With a parent, sendFormAction follows the close and the method returns early, so the
            // list's own close is skipped.
            if (parentView != null) {
                parentView.close();
                getView().sendFormAction(parentView);
                return;
            }
            // 关闭当前页面
            getView().close();
        }
    }

}
