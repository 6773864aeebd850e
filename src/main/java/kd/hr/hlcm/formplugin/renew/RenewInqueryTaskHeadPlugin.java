/*
 * Shows one status label in the task head card. Labels businessstatus0 to businessstatus2 are
 * hidden, then "businessstatus" plus the taskstatus parameter is shown. For example, 1 shows
 * businessstatus1.
 */
package kd.hr.hlcm.formplugin.renew;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @description: 续签意愿问询处理头部信息状态标签插件
 */
public final class RenewInqueryTaskHeadPlugin extends HRDataBaseEdit {


  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    Object status = getView().getFormShowParameter().getCustomParam("taskstatus");
    String shownLabelKey = "businessstatus" + status;
    getView().setVisible(Boolean.FALSE, "businessstatus0");
    getView().setVisible(Boolean.FALSE, "businessstatus1");
    getView().setVisible(Boolean.FALSE, "businessstatus2");
    getView().setVisible(Boolean.TRUE, shownLabelKey);
  }
}
