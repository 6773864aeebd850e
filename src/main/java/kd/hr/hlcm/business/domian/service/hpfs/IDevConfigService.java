/*
 * Client of the personnel file service's development settings: the labour relation type classes
 * whose people sign labour contracts, and those whose people sign employment agreements. Each is
 * kept as a comma-separated list of class ids; the names of classes are joined for messages.
 */
package kd.hr.hlcm.business.domian.service.hpfs;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;

/**
 * 人事档案开发配置服务
 */
public final class IDevConfigService {

    /** 签订劳动合同的用工关系类型分类 */
    private static final String CON_LABOR_TYPES = "hlcm_conlabortypes";

    /** 签订用工协议的用工关系类型分类 */
    private static final String YG_LABOR_TYPES = "hlcm_yglabortypes";

    private static final IDevConfigService INSTANCE = new IDevConfigService();

    private IDevConfigService() {
    }

    public static IDevConfigService getInstance() {
        return INSTANCE;
    }

    /**
     * 签订劳动合同的用工关系类型分类id
     */
    public Set<Long> parseConLaborTypes() {
        return parse(CON_LABOR_TYPES);
    }

    /**
     * 签订用工协议的用工关系类型分类id
     */
    public Set<Long> parseYgLaborTypes() {
        return parse(YG_LABOR_TYPES);
    }

    /**
     * 用工关系类型分类名称，以顿号连接
     */
    public String parseConLaborName(Set<Long> laborTypes) {
        return laborTypes.stream().map(LabRelTypeEnum::getValueByKey).collect(Collectors.joining("、"));
    }

    /**
     * 配置值按逗号拆分为id，未配置时为空
     */
    private static Set<Long> parse(String key) {
        String value = HRMServiceHelper.invokeHRMPService("hpfs", "IDevConfigService", "getConfigValue", new Object[] {key});
        if (HRStringUtils.isEmpty(value)) {
            return new LinkedHashSet<>();
        }
        return Arrays.stream(value.split(",")).map(String::trim).filter(HRStringUtils::isNotEmpty).map(Long::valueOf)
            .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
