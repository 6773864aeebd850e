/*
 * Decides whether the person-license check applies to an application bill and acts on that
 * decision. One condition is used: "protocoltype" must map to CON or YG, and "businesstype" must
 * equal the NEW combined key of BusinessTypeEnum. licenseValidate runs the repository check from
 * the form's current model and shows its error details when the condition holds.
 * removeLicenseValidator strips LicenseCheckForPersonF7Validator from a validator holder when the
 * same condition holds.
 */
package kd.hr.hlcm.formplugin.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;
import kd.hr.hlcm.business.domian.vaildator.LicenseCheckForPersonF7Validator;
import kd.hr.hlcm.business.domian.vaildator.ValidatorHolder;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

public class LicenseValidateHelper {

    /**
     * 移除员工人证校验器
     *
     * @param importValidatorHolder
     * @param dynamicObject
     */
    public static void removeLicenseValidator(ValidatorHolder importValidatorHolder,
                                              DynamicObject dynamicObject) {
        // The holder's own validator list is changed in place, and every
        // LicenseCheckForPersonF7Validator in it is removed. When the condition fails the holder
        // is left untouched.
        boolean isRemove = removeLicenseValidator(dynamicObject);
        if (isRemove) {
            importValidatorHolder.getValidators().removeIf(validatorBase ->
                    validatorBase instanceof LicenseCheckForPersonF7Validator);
        }
    }

    /**
     * 人证校验
     *
     * @param view
     * @return true/false
     */
    public static boolean licenseValidate(IFormView view) {
        // The check reads the form's in-memory data entity, so unsaved edits on the form are what
        // get validated.
        DynamicObject dynamicObject = view.getModel().getDataEntity();
        boolean skip = skipLicenseValidate(dynamicObject);
        // 是否跳过人证校验，如果不跳过，进行校验
        if (!skip) {
            String errorMsg = LicenseRepository.getInstance().checkPersonLicenses(dynamicObject);
            // A non-empty message shows the details on the view and returns false; a skipped check
            // or an empty message returns true.
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                //显示人证校验错误详情
                HRCertValidateServiceHelper.licenseValidateResultShow(view, errorMsg);
                return false;
            }
        }
        return true;
    }

    /**
     * 校验条件：协议类型为CON或YG，且业务类型为NEW
     *
     * @param dynamicObject 申请单
     * @return 是否需要校验
     */
    private static boolean licenseValidateCondition(DynamicObject dynamicObject) {
        String protocolType = dynamicObject.getString("protocoltype");
        ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
        String businessType = dynamicObject.getString("businesstype");
        // Any protocol type other than CON or YG returns false before the business type is
        // compared.
        if (!(ProtocolTypeEnum.CON == protocolTypeEnum || ProtocolTypeEnum.YG == protocolTypeEnum)) {
            return false;
        }
        // Only an exact match of "businesstype" with NEW's combined key makes the condition true.
        return HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType);
    }

    /**
     * 是否跳过人证校验
     *
     * @param dynamicObject 申请单
     * @return <code>true</code> 跳过
     */
    private static boolean skipLicenseValidate(DynamicObject dynamicObject) {
        // This is the plain negation of licenseValidateCondition, so licenseValidate checks
        // exactly the bills that licenseValidateCondition accepts.
        return !licenseValidateCondition(dynamicObject);
    }

    /**
     * 是否移除人证校验
     *
     * @param dynamicObject 申请单
     * @return <code>true</code> 移除
     */
    private static boolean removeLicenseValidator(DynamicObject dynamicObject) {
        // This returns licenseValidateCondition unchanged, so the validator is removed for the
        // same bills that licenseValidate checks directly.
        return licenseValidateCondition(dynamicObject);
    }
}
