/*
 * Client of the HR common services (hrcs) module: the current user's data rules, and its e-sign
 * service: the signer's real-name authentication, electronic contracts made from generated
 * documents, their signing status and the addresses where the employee signs one or several, and
 * the contract documents generated from Word templates with their keywords replaced.
 */
package kd.hr.hlcm.business.infrastructure.client.hrcs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * HR通用服务客户端
 */
public final class IHRCSService {

    /**
     * The single shared instance; the class keeps no per-call state, so every caller can use it
     * and it is built once when the class loads.
     */
    private static final IHRCSService INSTANCE = new IHRCSService();

    /**
     * Service name used by every e-sign call below, always invoked in the "hrcs" module.
     */
    private static final String ESIGN = "IHRCSEsignService";

    private IHRCSService() {
    }

    public static IHRCSService getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户在实体和权限项上的数据规则，无规则时返回null
     */
    public QFilter getCurrUserDataRuleByEntityNumberAndPermItemId(String entityNumber, String permItemId, String appId) {
        // The user id comes from the calling thread's request context, so the rule always belongs
        // to whoever runs the request.
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getDataRule",
            new Object[] {RequestContext.get().getCurrUserId(), entityNumber, permItemId});
    }

    /**
     * 签署人（按单据的证件号码）是否已在电子签服务实名认证
     */
    public boolean authStatus(DynamicObject signBill, DynamicObject contract) {
        // The signer is identified only by the bill's card number, the same key that
        // createContract registers.
        Boolean authed = HRMServiceHelper.invokeHRMPService("hrcs", ESIGN, "authStatus", new Object[] {signBill.getString("cardnumber")});
        // Boolean.TRUE.equals turns a null answer into false instead of failing when it is
        // unboxed.
        return Boolean.TRUE.equals(authed);
    }

    /**
     * 员工是否已签署该电子合同
     */
    public boolean signStatus(DynamicObject signBill, DynamicObject contract, String contractNo) {
        // Arguments go in this order: contract number from createContract, then the signer's card
        // number.
        Boolean signed = HRMServiceHelper.invokeHRMPService("hrcs", ESIGN, "signStatus",
            new Object[] {contractNo, signBill.getString("cardnumber")});
        // As in authStatus, a null answer counts as not signed.
        return Boolean.TRUE.equals(signed);
    }

    /**
     * 员工手动签署电子合同的地址，电子合同不存在时报错
     */
    public SignRespParam getHandSignUrl(DynamicObject signBill, String contractNo) {
        SignRespParam response = HRMServiceHelper.invokeHRMPService("hrcs", ESIGN, "getHandSignUrl",
            new Object[] {contractNo, signBill.getString("cardnumber")});
        // A null response and a response without a URL both mean the contract cannot be found; for
        // contract "C001" the message reads with C001 in place of %s.
        if (response == null || HRStringUtils.isEmpty(response.getHandSignUrl())) {
            throw new KDBizException(ResManager.loadKDString("电子合同%s不存在，无法签署。", "IHRCSService_0", "hr-hlcm-business",
                new Object[] {contractNo}));
        }
        return response;
    }

    /**
     * 用生成的合同文件在电子签服务创建电子合同，返回合同编号
     */
    public String createContract(DynamicObject signBill, DynamicObject contract, String docUrl) {
        // A capacity of 8 holds the six entries without a resize, since 8 × 0.75 = 6.
        Map<String, Object> param = new HashMap<>(8);
        param.put("billid", signBill.getPkValue());
        param.put("entryid", contract.getPkValue());
        param.put("docurl", docUrl);
        param.put("signer", signBill.getString("empname"));
        // The card number stored here is the key that later status and sign-URL calls look the
        // signer up by.
        param.put("cardnumber", signBill.getString("cardnumber"));
        param.put("phone", signBill.getString("empphone"));
        // The returned contract number is what signStatus, getHandSignUrl and getBatchSignUrl
        // take.
        return HRMServiceHelper.invokeHRMPService("hrcs", ESIGN, "createContract", new Object[] {param});
    }

    /**
     * 员工批量签署（含实名认证）多份电子合同的地址
     */
    public String getBatchSignUrl(DynamicObject signBill, List<String> contractNos) {
        // One address covers every contract number in the list.
        return HRMServiceHelper.invokeHRMPService("hrcs", ESIGN, "getBatchSignUrl",
            new Object[] {contractNos, signBill.getString("cardnumber")});
    }

    /**
     * 替换 Word 模板中的关键字（${变量} 到值）生成合同文件，返回文件路径
     *
     * @param templateUrl 模板文件路径
     * @param values 关键字与替换值
     * @param target 生成文件的路径
     */
    public String replaceKeyword(String templateUrl, Map<String, String> values, String target) {
        // The three arguments are passed in this order: template path, keyword values, target
        // path.
        return HRMServiceHelper.invokeHRMPService("hrcs", ESIGN, "replaceKeyword", new Object[] {templateUrl, values, target});
    }
}
