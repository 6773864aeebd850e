/*
 * Edit plugin for a renewal inquiry approval task. After load, a node row is shown only when its
 * user is the current user and its role equals the name of the workflow task given by "taskid".
 * The matched row's taskstatus is kept in the page cache and later passed to the bill head card,
 * after the person head card is drawn.
 */
package kd.hr.hlcm.formplugin.renew;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.common.entity.SignHeadInfoEntity;
import kd.hr.hlcm.common.utils.HeadCardUtil;

/**
 * @description: 续签问询审批单插件
 */
public final class RenewInqueryTaskPlugin extends HRDataBaseEdit {

  public static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wf_task");

  @Override
  public void afterLoadData(EventObject e) {
    super.afterLoadData(e);
    DynamicObjectCollection nodeEntry = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
    // The task id comes from the show parameter. It is looked up in wf_task and, if no record
    // exists there, in wf_hitaskinst.
    Object taskId = getView().getFormShowParameter().getCustomParam("taskid");
    // 根据当前人员任务完成状态决定节点是否可见
    for (int i = 0; i < nodeEntry.size(); i++) {
      long userId = nodeEntry.get(i).getLong("user.id");
      long currUserId = RequestContext.get().getCurrUserId();
      boolean exists = HELPER.isExists(taskId);
      DynamicObject task = exists ? BusinessDataServiceHelper.loadSingle(taskId, "wf_task") :
          BusinessDataServiceHelper.loadSingle(taskId, "wf_hitaskinst");
      String taskName = task.getString("name");
      String roleName = nodeEntry.get(i).getString("userrole");
      // Example: a row whose user is the current user and whose userrole equals the task name is
      // shown. A row with a different user, or with a role that does not match the task name, is
      // hidden.
      boolean show = userId == currUserId && StringUtils.equals(taskName, roleName);
      if (show) {
        String taskStatus = nodeEntry.get(i).getString("taskstatus");
        // If several rows match, each one overwrites the cache, so the last match wins.
        getView().getPageCache().put("taskstatus", taskStatus);
      }
      getModel().setValue("isshow", show, i);
    }
    // Must run after the loop, because showViewParameter reads taskstatus from the page cache that
    // the loop fills.
    setPersonPanelInfo();
  }

  /**
   * 设置信息面板参数
   */
  private void setPersonPanelInfo() {
    // 表单数据
    DynamicObject assignment =  (DynamicObject) this.getModel().getValue("assignment");
    // The assignment's primary key is cast to Long and used to draw the person head card.
    Long assignmentId = (Long) assignment.getPkValue();
    // 设置头部卡片
    HeadCardUtil.showSignPersonHead(this.getView(), assignmentId);
    // 显示单据头卡片
    showBillHeadNew();
  }

  /**
   * 显示单据头卡片
   */
  public void showBillHeadNew() {
    IFormView view = this.getView();
    DynamicObject dataEntity = this.getModel().getDataEntity();
    SignHeadInfoEntity info = new SignHeadInfoEntity();
    // The org name uses the value for the current locale.
    info.setOrg(dataEntity.getDynamicObject("org").getLocaleString("name").getLocaleValue());
    String formatCreateDate = HRInteDateTimeUtil.formatDate("hlcm_inquerytask", "createtime",
        dataEntity.getDate("createtime"));
    info.setCreatetime(formatCreateDate);
    info.setCreator(dataEntity.getString("creator.name"));
    info.setBillno(dataEntity.getString("billno"));
    showViewParameter(view, info, dataEntity.getLong("assignment_id"));
  }

  /**
   * 显示头部卡片插件
   */
  private void showViewParameter(IFormView view, SignHeadInfoEntity info, Long assignmentId) {
    FormShowParameter formShowParameter = new FormShowParameter();
    formShowParameter.getOpenStyle().setTargetKey("billheadpanelap");
    formShowParameter.setFormId("hlcm_inquerytaskheadinfo");
    formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
    Map<String, Object> customParams = new HashMap<>(1);
    customParams.put("data", info);
    customParams.put("assignmentId", assignmentId);
    String taskStatus = this.getView().getPageCache().get("taskstatus");
    customParams.put("taskstatus", taskStatus);
    formShowParameter.setCustomParams(customParams);
    // The head card opens in VIEW status, with the assignment id and the cached taskstatus passed
    // as custom parameters.
    formShowParameter.setStatus(OperationStatus.VIEW);
    view.showForm(formShowParameter);
  }

}
