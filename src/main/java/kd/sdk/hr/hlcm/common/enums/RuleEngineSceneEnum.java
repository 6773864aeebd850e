/*
 * Rule-engine scenes used to fill sign applications: each scene has the number passed to the
 * engine and the parameter key under which the bill is sent and its matched values are read back.
 */
package kd.sdk.hr.hlcm.common.enums;

/**
 * 规则引擎场景
 * <p>
 * 调用方没有给出场景编码字面量，编码按顺序取 "1"–"6"；参数键取各场景所用单据的实体编码。
 */
public enum RuleEngineSceneEnum {

    /**
     * 劳动合同新签
     */
    CONTRACT_NEW("1", "hlcm_contractapplynew"),

    /**
     * 劳动合同续签
     */
    CONTRACT_RENEW("2", "hlcm_contractapplyrenew"),

    /**
     * 劳动合同变更
     */
    CONTRACT_CHANGE("3", "hlcm_contractapplychange"),

    /**
     * 劳动合同解除
     */
    CONTRACT_CANCEL("4", "hlcm_contractapplycancel"),

    /**
     * 用工协议新签
     */
    EMP_NEW("5", "hlcm_empprotocolnew"),

    /**
     * 其他附属协议新签
     */
    OTHER_NEW("6", "hlcm_otheragreements");

    private final String sceneNumber;

    private final String commonParam;

    RuleEngineSceneEnum(String sceneNumber, String commonParam) {
        this.sceneNumber = sceneNumber;
        this.commonParam = commonParam;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public String getCommonParam() {
        return commonParam;
    }
}
