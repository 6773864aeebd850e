/*
 * Client of the HR common services (hrcs) module: the keyword mappings of contract templates,
 * which map the variables written in a template's Word file to common variables. It checks the
 * variables of an uploaded file, matches them to common variables, and reads, saves and deletes
 * the mappings a template keeps.
 */
package kd.hr.hlcm.business.infrastructure.client.hrcs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.CheckVariableResp;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import kd.hr.hlcm.common.constants.CommonVariable;

/**
 * 关键字映射服务客户端
 */
public final class IHRCSKeywordMappingService {

    private static final IHRCSKeywordMappingService INSTANCE = new IHRCSKeywordMappingService();

    private static final String ENTITY = "hlcm_contracttemplate";

    private static final String SERVICE = "IHRCSKeywordMappingService";

    private IHRCSKeywordMappingService() {
    }

    public static IHRCSKeywordMappingService getInstance() {
        return INSTANCE;
    }

    /**
     * 删除合同模板的全部关键字映射
     */
    public void deleteKeyMapping(Long templateId) {
        HRMServiceHelper.invokeHRMPService("hrcs", SERVICE, "deleteKeyMapping", new Object[] {ENTITY, templateId});
    }

    /**
     * 合同模板某版本的关键字映射
     *
     * @param bizId 合同模板id
     * @param vid 版本id
     */
    public List<KeyWordMappingEntryParam> getKeyWordMapping(Long bizId, Long vid) {
        List<Map<String, Object>> mappings = HRMServiceHelper.invokeHRMPService("hrcs", SERVICE, "selectKeywordMapping",
            new Object[] {ENTITY, vid});
        List<KeyWordMappingEntryParam> params = new ArrayList<>();
        for (Map<String, Object> mapping : mappings) {
            if (bizId.equals(mapping.get("bizId"))) {
                params.add(new KeyWordMappingEntryParam((String) mapping.get("wordField"), (Long) mapping.get("commonVarId"),
                    (String) mapping.get("lang")));
            }
        }
        return params;
    }

    /**
     * 保存合同模板某版本的关键字映射，替换该版本原有的映射
     *
     * @param bizId 合同模板id
     * @param vid 版本id
     */
    public void saveKeyWordMapping(Long bizId, Long vid, List<KeyWordMappingEntryParam> mappings) {
        HRMServiceHelper.invokeHRMPService("hrcs", SERVICE, "saveKeywordMapping", new Object[] {ENTITY, bizId, vid, mappings});
    }

    /**
     * 校验模板文件中的变量格式，返回格式错误的词与正确的变量
     */
    public CheckVariableResp getVariable(String url) {
        return HRMServiceHelper.invokeHRMPService("hrcs", SERVICE, "getVariable", new Object[] {url});
    }

    /**
     * 变量按名称匹配合同模板变量映射场景下的公共变量
     */
    public List<KeyWordMappingEntryParam> matchingVariable(List<String> words) {
        return HRMServiceHelper.invokeHRMPService("hrcs", SERVICE, "matchingVariable",
            new Object[] {CommonVariable.VAR_MAPPING_SCENE_ID, words});
    }
}
