package kd.hr.hlcm.formplugin.workbench;

/**
 * <p>劳动合同即将到期页面</p>
 */
public final class ExpiredSoonContractListPlugin extends BaseContractListPlugin {
}
