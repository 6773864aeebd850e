/*
 * Constants of the common variables that contract templates map their Word variables to.
 */
package kd.hr.hlcm.common.constants;

/**
 * 公共变量常量
 */
public final class CommonVariable {

    /**
     * 合同模板的变量映射场景id（公共变量按此场景过滤）
     */
    public static final Long VAR_MAPPING_SCENE_ID = 1L;

    private CommonVariable() {
    }
}
