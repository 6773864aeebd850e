/*
 * Adjusts the contract list's toolbar after binding: tblyzz and tblcxq are always hidden, and
 * tblcgq is shown only when the protocoltype custom parameter equals the CON protocol type's
 * combined key.
 */
package kd.hr.hlcm.formplugin.workbench;

import java.util.EventObject;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public final class UnChangeContractListPlugin extends BaseContractListPlugin {

    @Override
    public void afterBindData(final EventObject evt) {
        super.afterBindData(evt);
        final String protocolType = (String) this.getView().getFormShowParameter().getCustomParams().get("protocoltype");
        this.getView().setVisible(Boolean.FALSE, new String[] { "tblyzz", "tblcxq"});
        this.getView().setVisible(Boolean.valueOf(HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey())), new String[] { "tblcgq" });
    }

}
