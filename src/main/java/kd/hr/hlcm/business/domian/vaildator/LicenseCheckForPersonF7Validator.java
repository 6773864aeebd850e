/*
 * The chosen person must hold a licence, as the certificate and licence service answers.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;

/**
 * 人员许可校验
 */
public class LicenseCheckForPersonF7Validator extends ValidatorBase {

    @Override
    public Object validate(DynamicObject signObj) {
        return LicenseRepository.getInstance().checkPersonLicenses(signObj);
    }
}
