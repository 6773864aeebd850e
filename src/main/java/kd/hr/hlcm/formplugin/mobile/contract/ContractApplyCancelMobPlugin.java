/*
 * Runs the mobile contract cancellation application page, where the party A and party B sections
 * each switch between collapsed and expanded states. registerListener routes clicks on labels,
 * icons and the entry card to click. beforeBindData starts both sections collapsed. click then
 * swaps visibility for one party or opens the protocol detail. Any key handled in click must be
 * registered first, otherwise its clicks never arrive.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.ServicePageUtil;

/**
 * 合同解除信息申请移动端界面插件
 */
public final class ContractApplyCancelMobPlugin extends ContractApplyCommonMobPlugin {

    // 甲方收起时显示
    private static final String PARTYA_LBL_DOWN = "partya_lbl_down";
    /**
     * The vector icon keys are only registered and matched in click. Visibility is switched
     * through the label keys and adjustment flexes alone.
     */
    private static final String PARTYA_VECTORAP_DOWN = "partya_vectorap_down";
    // 甲方展开
    private static final String PARTYA_LBL_UP = "partya_lbl_up";
    private static final String PARTYA_VECTORAP_UP = "partya_vectorap_up";

    // 乙方收起时显示
    private static final String PARTYB_LBL_DOWN = "partyb_lbl_down";
    private static final String PARTYB_VECTORAP_DOWN = "partyb_vectorap_down";
    // 乙方展开
    private static final String PARTYB_LBL_UP = "partyb_lbl_up";
    private static final String PARTYB_VECTORAP_UP = "partyb_vectorap_up";

    // 打开协议详情的控件
    private static final String ENTRY_VECTORAP = "entryvectorap";
    /**
     * Both the entry icon and the card entry container open the same protocol detail.
     */
    private static final String CARDENTRY_FLEX = "cardentryflex";

    // 甲方调整字段
    private static final String PARTYAADJUST_FLEX = "partyaadjustflex";

    // 乙方调整字段
    private static final String PARTYBADJUST_FLEX = "partybadjustflex";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Every key looked up here must exist as a control on the form, because the returned
        // control is used directly.
        Vector entry_vectorap = getControl(ENTRY_VECTORAP);
        entry_vectorap.addClickListener(this);
        Container cardentryflex = getControl(CARDENTRY_FLEX);
        cardentryflex.addClickListener(this);

        // 甲方展开收起注册点击事件
        Container partyaLblDown = getControl(PARTYA_LBL_DOWN);
        Vector partyaVectorapDown = getControl(PARTYA_VECTORAP_DOWN);
        Container partyaLblUp = getControl(PARTYA_LBL_UP);
        Vector partyaVectorapUp = getControl(PARTYA_VECTORAP_UP);
        partyaLblDown.addClickListener(this);
        partyaVectorapDown.addClickListener(this);
        partyaLblUp.addClickListener(this);
        partyaVectorapUp.addClickListener(this);
        // 乙方展开收起注册点击事件
        Container partybLblDown = getControl(PARTYB_LBL_DOWN);
        Vector partybVectorapDown = getControl(PARTYB_VECTORAP_DOWN);
        Container partybLblUp = getControl(PARTYB_LBL_UP);
        Vector partybVectorapUp = getControl(PARTYB_VECTORAP_UP);
        partybLblDown.addClickListener(this);
        partybVectorapDown.addClickListener(this);
        partybLblUp.addClickListener(this);
        partybVectorapUp.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 设置默认的视图展示
        this.setDefaultControl();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    /**
     * 设置控件的默认显隐
     */
    private void setDefaultControl() {
        // 默认收起：隐藏*_up与调整字段，显示*_down
        this.getView().setVisible(false, new String[]{PARTYA_LBL_UP, PARTYB_LBL_UP, PARTYAADJUST_FLEX, PARTYBADJUST_FLEX});
        // Only the labels are forced visible. The vector icons keep whatever visibility the form
        // layout gives them.
        this.getView().setVisible(true, new String[]{PARTYA_LBL_DOWN, PARTYB_LBL_DOWN});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The click source's key picks the branch. Unlisted keys reach default and do nothing
        // beyond the parent's handling.
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            // 甲方：点击*_down展开
            case PARTYA_LBL_DOWN:
            case PARTYA_VECTORAP_DOWN:
                // 展开上方值，单行编辑框  （*_up）
                // 隐藏下方*_down
                this.getView().setVisible(true, new String[]{PARTYA_LBL_UP, PARTYAADJUST_FLEX});
                this.getView().setVisible(false, new String[]{PARTYA_LBL_DOWN});
                break;
            case PARTYB_LBL_DOWN:
            case PARTYB_VECTORAP_DOWN:
                // Party B mirrors party A. Expanding shows the *_up label and adjustment flex
                // together, and collapsing hides them together, so they always change in step.
                this.getView().setVisible(true, new String[]{PARTYB_LBL_UP, PARTYBADJUST_FLEX});
                this.getView().setVisible(false, new String[]{PARTYB_LBL_DOWN});
                break;
            case PARTYA_LBL_UP:
            case PARTYA_VECTORAP_UP:
                // 收起上面*_up
                // 展开下面*_down
                this.getView().setVisible(false, new String[]{PARTYA_LBL_UP, PARTYAADJUST_FLEX});
                this.getView().setVisible(true, new String[]{PARTYA_LBL_DOWN});
                break;
            case PARTYB_LBL_UP:
            case PARTYB_VECTORAP_UP:
                // 收起上面
                // 展开下面
                this.getView().setVisible(false, new String[]{PARTYB_LBL_UP, PARTYBADJUST_FLEX});
                this.getView().setVisible(true, new String[]{PARTYB_LBL_DOWN});
                break;
            // 按协议类型打开协议详情
            case ENTRY_VECTORAP:
            case CARDENTRY_FLEX:
                // 根据协议类型确定查看类型
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String protocolType = dataEntity.getString("protocoltype");
                // con_cancel 解除合同   yg_cancel解除协议
                String viewType = "";
                if (ProtocolTypeEnum.getValueByKey(protocolType) == ProtocolTypeEnum.CON) {
                    viewType = "con_cancel";
                } else if (ProtocolTypeEnum.getValueByKey(protocolType) == ProtocolTypeEnum.YG) {
                    viewType = "yg_cancel";
                }
                // 打开详情
                Map<String, Object> params = new HashMap<>(1);
                params.put("viewtype", viewType);
                ServicePageUtil.showMobileForm(this.getView(), "hlcm_protocolinfodetail_m", ShowType.Floating, params);
                break;
            default:
                break;
        }

    }

}
