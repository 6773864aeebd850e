/*
 * Restricts the list to ancillary-protocol (FS) records of the new business type.
 */
package kd.hr.hlcm.formplugin.billapply.otherprotocolapply;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.formplugin.billapply.empprotocolapply.ContractBaseListPlugin;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

public final class OtherAncillaryAgreementListPlugins extends ContractBaseListPlugin {

    /**
     * Both conditions are appended to the event's filter list, so a row must meet both.
     */
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();
        qFilters.add(new QFilter("protocoltype","=",ProtocolTypeEnum.FS.getCombKey()));
        qFilters.add(new QFilter("businesstype","=", BusinessTypeEnum.NEW.getCombKey()));
    }

}
