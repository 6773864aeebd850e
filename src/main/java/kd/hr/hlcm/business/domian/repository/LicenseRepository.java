/*
 * Licence checks through the certificate and licence service: the count of licences before a
 * new bill. A refusal is shown on the view.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;

/**
 * 许可数据仓库
 */
public final class LicenseRepository {

    private static final LicenseRepository INSTANCE = new LicenseRepository();

    private LicenseRepository() {
    }

    public static LicenseRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 人员许可校验，不通过时返回原因
     */
    public String checkPersonLicenses(kd.bos.dataentity.entity.DynamicObject bill) {
        return HRCertValidateServiceHelper.checkPersonLicense("hlcm", bill.getPkValue());
    }

    /**
     * 校验许可数量，不通过时显示原因并返回false
     */
    public boolean verifyCertCount(IFormView view, String billFormId) {
        String refusal = HRCertValidateServiceHelper.checkCertCount("hlcm", billFormId);
        if (HRStringUtils.isNotEmpty(refusal)) {
            HRCertValidateServiceHelper.licenseValidateResultShow(view, refusal);
            return false;
        }
        return true;
    }
}
