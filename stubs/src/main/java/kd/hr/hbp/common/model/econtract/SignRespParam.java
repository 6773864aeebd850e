/*
 * Stand-in for the host platform: the e-sign service's answer to a signing request: the address
 * where the signer signs by hand.
 */
package kd.hr.hbp.common.model.econtract;

public class SignRespParam {

    private String handSignUrl;

    public String getHandSignUrl() {
        return handSignUrl;
    }

    public void setHandSignUrl(String handSignUrl) {
        this.handSignUrl = handSignUrl;
    }
}
