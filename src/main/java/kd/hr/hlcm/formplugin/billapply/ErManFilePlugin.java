/*
 * Narrows the F7 pickers for the employee assignment and the actual signing company on contract
 * and employee-agreement application bills. For the assignment picker, the bill's entity id
 * chooses the filter; the bill's org, when set, adds an org filter; and both pickers get a
 * caption. setEnableFilter restricts choices to assignments that own a current-version contract
 * source of the given protocol type. It does so only when the parent page passed enableFilter
 * "true", or when an earlier call on this page already cached that flag. Each step logs its
 * elapsed milliseconds.
 */
package kd.hr.hlcm.formplugin.billapply;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 员工、实签单位F7选择过滤插件
 */
public final class ErManFilePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
  private static final Log LOG = LogFactory.getLog(ErManFilePlugin.class);
  private static final String ENABLE_FILTER = "enableFilter";

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    BasedataEdit assignment = (BasedataEdit) this.getControl("assignment");
    // Either control may be absent on a given form, so each listener is attached only if its
    // control exists.
    if (Objects.nonNull(assignment)) {
      assignment.addBeforeF7SelectListener(this);
    }

    BasedataEdit signCompany = this.getControl("actualsigncompany");
    if (Objects.nonNull(signCompany)) {
      signCompany.addBeforeF7SelectListener(this);
    }

  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent evt) {
    long starttime = System.currentTimeMillis();
    // Contract application bills: new, change, cancel, renew and end.
    Set<String> contractEntityIds = Sets.newHashSet("hlcm_contractapplynew", "hlcm_contractapplychange", "hlcm_contractapplycancel",
      "hlcm_contractapplyrenew", "hlcm_contractapplyend");
    Set<String> empEntityIds = Sets.newHashSet("hlcm_empprotocolnew", "hlcm_empprotocolrelieve");
    IDataEntityProperty property = evt.getProperty();
    FormShowParameter formShowParameter = evt.getFormShowParameter();
    ListFilterParameter listFilterParameter = ((ListShowParameter) formShowParameter).getListFilterParameter();
    if (HRStringUtils.equals("assignment", property.getName())) {
      String entityId = this.getView().getEntityId();
      // The two sets do not overlap; an entity in neither gets only the org filter and the
      // caption.
      if (empEntityIds.contains(entityId)) {
        this.empProtocolFilterInit(listFilterParameter, entityId);
      }
      if (contractEntityIds.contains(entityId)) {
        this.erManFileQFilterInit(listFilterParameter, entityId);
      }
      // The org filter is added only when the bill's org field holds a value.
      Optional.ofNullable(this.getModel().getDataEntity().getDynamicObject("org"))
        .ifPresent(org -> listFilterParameter.getQFilters().add(new QFilter("org", QCP.equals, org.getPkValue())));

      String caption = ResManager.loadKDString("员工", "ErManFilePlugin_1", "hr-hlcm-formplugin");
      formShowParameter.setCaption(caption);

    }
    if (HRStringUtils.equals("actualsigncompany", property.getName())) {
      String caption = ResManager.loadKDString("实签单位", "ErManFilePlugin_2", "hr-hlcm-formplugin");
      formShowParameter.setCaption(caption);
    }
    LOG.info("ErManFilePlugin beforeF7Select cost time:{}",System.currentTimeMillis()-starttime);
  }

  /**
   * 员工协议解除单据按员工协议过滤可选员工
   *
   * @param listFilterParameter 过滤条件参数
   * @param entityId            实体id
   */
  private void empProtocolFilterInit(ListFilterParameter listFilterParameter, String entityId) {
    List<QFilter> qFilters = listFilterParameter.getQFilters();
    // Only the relieve bill is restricted; the new-agreement bill gets no protocol filter.
    if ("hlcm_empprotocolrelieve".equals(entityId)) {
      setEnableFilter(qFilters, ProtocolTypeEnum.YG, entityId);
    }
  }

  /**
   * 员工档案的员工选取过滤
   *
   * @param listFilterParameter 过滤条件参数
   * @param entityId            实体id
   */
  private void erManFileQFilterInit(ListFilterParameter listFilterParameter, String entityId) {
    List<QFilter> qFilters = listFilterParameter.getQFilters();
    // 新签合同以外的单据按劳动合同过滤
    if (!"hlcm_contractapplynew".equals(entityId)) {
      setEnableFilter(qFilters, ProtocolTypeEnum.CON, entityId);
    }
  }

  /**
   * 按当前版本的合同过滤可选员工
   *
   * @param qFilters 过滤条件
   */
  private void setEnableFilter(List<QFilter> qFilters, ProtocolTypeEnum typeEnum, String entityId) {
    long starttime = System.currentTimeMillis();
    //从父页面参数或本页缓存中取是否启用过滤
    IPageCache pageCache = this.getView().getPageCache();
    String param = "";
    // The parent page is looked up without plugins by its page id; if it is missing, param stays
    // empty.
    IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
    if (parentView != null) {
      param = (String) parentView.getFormShowParameter().getCustomParam(ENABLE_FILTER);
    }
    // Only the exact string "true" enables filtering; any other value, null included, does not.
    boolean firstEnable = StringUtils.isNotBlank(param) && "true".equals(param);
    // After the first enabled call, the cached "true" keeps the filter on for later picker
    // openings on this page, even if the parent no longer passes the parameter.
    boolean lastEnable = "true".equals(pageCache.get(ENABLE_FILTER));
    if (firstEnable || lastEnable) {
      HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
      //版本为最新版本，协议类型按传入类型
      QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
      QFilter protocoltypeFilter = new QFilter("protocoltype", QCP.equals, typeEnum.getCombKey());
      QFilter[] filter = new QFilter[]{versionFilter, protocoltypeFilter};
      // Change bills also require the contract status to be in effect.
      if ("hlcm_contractapplychange".equals(entityId)) {
        //变更单据另需状态=生效中
        QFilter effectiveStatus = new QFilter("contractstatus", QCP.equals, ContractStatusEnum.STATUS_IN_EFFECT.getCode());
        filter = new QFilter[]{versionFilter, protocoltypeFilter, effectiveStatus};
      }

      DynamicObject[] contracts = contractHelper.queryOriginalArray("id,assignment", filter);
      // Collecting into a set collapses several matching contracts on one assignment into a single
      // id.
      Set<Long> assignmentIds = Arrays.stream(contracts).map(dy -> dy.getLong("assignment")).collect(Collectors.toSet());
      qFilters.add(new QFilter("id", "in", assignmentIds));
      // Cached only after the filter is built, so a call that did not enable filtering never sets
      // the flag.
      pageCache.put(ENABLE_FILTER, "true");
    }
    LOG.info("ErManFilePlugin setEnableFilter cost time:{}",System.currentTimeMillis()-starttime);
  }

}
