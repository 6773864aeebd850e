/*
 * The data of a bill head card: the bill's name and number, when and by whom it was created and
 * its organisation, passed to the head card form as its "data" parameter.
 */
package kd.hr.hlcm.common.entity;

import java.io.Serializable;

/**
 * 单据头部卡片信息
 */
public class SignHeadInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String billname;

    private String billno;

    private String createtime;

    private String creator;

    private String org;

    public String getBillname() {
        return billname;
    }

    public void setBillname(String billname) {
        this.billname = billname;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }
}
