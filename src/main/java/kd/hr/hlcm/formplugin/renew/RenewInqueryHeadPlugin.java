/*
 * Shows exactly one status label in the head card. All six labels are hidden first, then the one
 * named "businessstatus" plus the passed status is shown. For example, a status of 3 shows
 * businessstatus3.
 */
package kd.hr.hlcm.formplugin.renew;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @description: 续签意愿问询处理头部信息状态标签插件
 */
public final class RenewInqueryHeadPlugin extends HRDataBaseEdit {

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    Object status = getView().getFormShowParameter().getCustomParam("businessstatus");
    String shownLabelKey = "businessstatus" + status;
    getView().setVisible(Boolean.FALSE, "businessstatus1");
    getView().setVisible(Boolean.FALSE, "businessstatus2");
    getView().setVisible(Boolean.FALSE, "businessstatus3");
    getView().setVisible(Boolean.FALSE, "businessstatus4");
    getView().setVisible(Boolean.FALSE, "businessstatus5");
    getView().setVisible(Boolean.FALSE, "businessstatus6");
    getView().setVisible(Boolean.TRUE, shownLabelKey);
  }
}
