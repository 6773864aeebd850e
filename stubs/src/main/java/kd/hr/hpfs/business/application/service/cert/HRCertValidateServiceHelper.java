/*
 * Stand-in for the HR certificate and licence service, a server of another module. The licence
 * service here always refuses: every check answers with the refusal.
 */
package kd.hr.hpfs.business.application.service.cert;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public final class HRCertValidateServiceHelper {

    private HRCertValidateServiceHelper() {
    }

    /** The refusal of a licence count check for an app's bill form. */
    public static String checkCertCount(String appNumber, String billFormId) {
        return ResManager.loadKDString("许可证校验未通过：没有可用的许可。", "HRCertValidateServiceHelper_0", "hr-hpfs-business", new Object[0]);
    }

    /** The refusal of a person licence check for a bill. */
    public static String checkPersonLicense(String appNumber, Object billId) {
        return ResManager.loadKDString("人员许可校验未通过：没有可用的人员许可。", "HRCertValidateServiceHelper_1", "hr-hpfs-business",
            new Object[0]);
    }

    public static void licenseValidateResultShow(IFormView view, String errorMsg) {
        view.showErrorNotification(errorMsg);
    }
}
