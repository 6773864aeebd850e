/*
 * Drives the expand and collapse behaviour of a mobile contract-application card and opens its
 * linked pages. registerListener hooks every clickable label, icon and panel to this plugin, and
 * beforeBindData puts the card into a collapsed starting state. click then dispatches on the
 * control key. Party A and party B each switch their adjustment panel on and off, independently of
 * each other. The main-contract keys open the main contract page, and the entry keys open the
 * protocol detail form. The only state these methods share is control visibility on the view.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hlcm.common.utils.ServicePageUtil;

/**
 * 其他类型工作申请单移动端卡片表单插件
 */
public final class OtherApplyMobPlugin extends ContractApplyCommonMobPlugin {
  /**
   * 控件名
   */
  private static final String PARTYA_LBL_DOWN = "partya_lbl_down";
  /**
   * Each party has two "down" keys and two "up" keys. The down label and down icon expand that
   * party's adjustment panel, and the up label and up icon collapse it. click treats a label and
   * its icon the same way.
   */
  private static final String PARTYA_VECTORAP_DOWN = "partya_vectorap_down";
  private static final String PARTYA_LBL_UP = "partya_lbl_up";
  private static final String PARTYA_VECTORAP_UP = "partya_vectorap_up";

  private static final String PARTYB_LBL_DOWN = "partyb_lbl_down";
  private static final String PARTYB_VECTORAP_DOWN = "partyb_vectorap_down";
  private static final String PARTYB_LBL_UP = "partyb_lbl_up";
  private static final String PARTYB_VECTORAP_UP = "partyb_vectorap_up";

  /**
   * Either of these keys opens the related page. MAINCONTRACT_VECTORAP shares a branch with
   * MAINCONTRACT_FLEX, and ENTRY_VECTORAP shares one with CARDENTRY_FLEX.
   */
  private static final String MAINCONTRACT_VECTORAP = "maincontractvectorap";
  private static final String ENTRY_VECTORAP = "entryvectorap";

  /**
   * These panels are shown only while their party is expanded. setDefaultControl hides both of
   * them.
   */
  private static final String PARTYAADJUST_FLEX = "partyaadjustflex";
  private static final String PARTYBADJUST_FLEX = "partybadjustflex";
  /**
   * 查卡片
   */
  private static final String CARDENTRY_FLEX = "cardentryflex";
  private static final String MAINCONTRACT_FLEX = "maincontractflex";

  /**
   * 注册监听
   */
  @Override
  public void registerListener(final EventObject e) {
    super.registerListener(e);
    // Every key that click switches on must be registered here. Without the listener, a click on
    // that control never reaches click.
    Vector vector = this.getControl(MAINCONTRACT_VECTORAP);
    vector.addClickListener(this);

    Vector entry_vectorap = this.getControl(ENTRY_VECTORAP);
    entry_vectorap.addClickListener(this);

    Container cardentryflex = this.getControl(CARDENTRY_FLEX);
    cardentryflex.addClickListener(this);

    Container partyaLblDown = this.getControl(PARTYA_LBL_DOWN);
    Vector partyaVectorapDown = this.getControl(PARTYA_VECTORAP_DOWN);
    Container partyaLblUp = this.getControl(PARTYA_LBL_UP);
    Vector partyaVectorapUp = this.getControl(PARTYA_VECTORAP_UP);
    partyaLblDown.addClickListener(this);
    partyaVectorapDown.addClickListener(this);
    partyaLblUp.addClickListener(this);
    partyaVectorapUp.addClickListener(this);

    Container partybLblDown = this.getControl(PARTYB_LBL_DOWN);
    Vector partybVectorapDown = this.getControl(PARTYB_VECTORAP_DOWN);
    Container partybLblUp = this.getControl(PARTYB_LBL_UP);
    Vector partybVectorapUp = this.getControl(PARTYB_VECTORAP_UP);
    partybLblDown.addClickListener(this);
    partybVectorapDown.addClickListener(this);
    partybLblUp.addClickListener(this);
    partybVectorapUp.addClickListener(this);

    // This key is registered through addClickListeners instead of getControl. It still reaches the
    // main-contract branch of click.
    this.addClickListeners(MAINCONTRACT_FLEX);
  }

  @Override
  public void beforeBindData(final EventObject e) {
    super.beforeBindData(e);
    // Runs before binding, so each card opens with both parties collapsed.
    setDefaultControl();
  }

  @Override
  public void preOpenForm(final PreOpenFormEventArgs evt) {
    super.preOpenForm(evt);
  }

  @Override
  public void afterBindData(final EventObject e) {
    super.afterBindData(e);
  }

  /***
   * 设置控件默认状态
   */
  private void setDefaultControl() {
    // Only the labels and panels are toggled. The vector icons keep whatever visibility the form
    // gives them.
    this.getView().setVisible(Boolean.FALSE, PARTYA_LBL_UP, PARTYB_LBL_UP, PARTYAADJUST_FLEX, PARTYBADJUST_FLEX);
    this.getView().setVisible(Boolean.TRUE, PARTYA_LBL_DOWN, PARTYB_LBL_DOWN);
  }

  /**
   * 点击事件
   */
  @Override
  public void click(final EventObject evt) {
    super.click(evt);
    // Assumes every registered source is a Control, which holds for all the controls registered
    // above.
    Control control = (Control) evt.getSource();
    String key = control.getKey();
    // Example: clicking partya_lbl_down shows partya_lbl_up and partyaadjustflex and hides
    // partya_lbl_down. The next click on Party A therefore comes from an up key, and that click
    // reverses all three.
    switch (key) {
      case PARTYA_LBL_DOWN:
      case PARTYA_VECTORAP_DOWN:
        this.getView().setVisible(Boolean.TRUE, PARTYA_LBL_UP, PARTYAADJUST_FLEX);
        this.getView().setVisible(Boolean.FALSE, PARTYA_LBL_DOWN);
        break;
      case PARTYB_LBL_DOWN:
      case PARTYB_VECTORAP_DOWN:
        this.getView().setVisible(Boolean.TRUE, PARTYB_LBL_UP, PARTYBADJUST_FLEX);
        this.getView().setVisible(Boolean.FALSE, PARTYB_LBL_DOWN);
        break;
      case PARTYA_LBL_UP:
      case PARTYA_VECTORAP_UP:
        this.getView().setVisible(Boolean.FALSE, PARTYA_LBL_UP, PARTYAADJUST_FLEX);
        this.getView().setVisible(Boolean.TRUE, PARTYA_LBL_DOWN);
        break;
      case PARTYB_LBL_UP:
      case PARTYB_VECTORAP_UP:
        this.getView().setVisible(Boolean.FALSE, PARTYB_LBL_UP, PARTYBADJUST_FLEX);
        this.getView().setVisible(Boolean.TRUE, PARTYB_LBL_DOWN);
        break;
      case MAINCONTRACT_VECTORAP:
      case MAINCONTRACT_FLEX:
        // The main contract id is read through the "maincontract.id" path of the bound entity. The
        // page opens floating, in VIEW status, through showPageNoAuthByPkId.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Map<String, Object> customMap = new HashMap<>(16);
        customMap.put("id", dataEntity.getLong("maincontract.id"));
        customMap.put("status", OperationStatus.VIEW);
        ServicePageUtil.showPageNoAuthByPkId(this.getView(), "hlcm_maincontract_m", null, ShowType.Floating, customMap);
        break;
      case ENTRY_VECTORAP:
      case CARDENTRY_FLEX:
        // Opens the protocol detail form with viewtype "3". Unlike the main-contract branch, no id
        // is passed.
        Map<String, Object> params = new HashMap<>(1);
        params.put("viewtype", "3");
        ServicePageUtil.showMobileForm(this.getView(), "hlcm_protocolinfodetail_m", ShowType.Floating, params);
        break;
      default:
        break;
    }
  }
}
