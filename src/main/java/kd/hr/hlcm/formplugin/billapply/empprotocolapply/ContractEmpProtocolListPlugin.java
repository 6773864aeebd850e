/*
 * Narrows the employee protocol bill lists. Every list is filtered to protocol type employee. A
 * business type filter is then added that depends on which bill the list shows: new, cancel or
 * terminate.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * 员工协议新增、解除、终止 列表插件
 */
public final class ContractEmpProtocolListPlugin extends ContractBaseListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        IListView view = (IListView) this.getView();
        String billFormId = view.getBillFormId();
        List<QFilter> qFilters = e.getQFilters();
        //协议类型-员工
        qFilters.add(new QFilter("protocoltype", "=", ProtocolTypeEnum.YG.getCombKey()));
        // Any other bill form id keeps only the protocol-type filter.
        switch (billFormId) {
            case "hlcm_empprotocolnew":
                //业务类型
                qFilters.add(new QFilter("businesstype", "=", BusinessTypeEnum.NEW.getCombKey()));
                break;
            case "hlcm_empprotocolrelieve":
                //业务类型
                qFilters.add(new QFilter("businesstype", "=", BusinessTypeEnum.CANCEL.getCombKey()));
                break;
            case "hlcm_empprotocolterminate":
                //业务类型
                qFilters.add(new QFilter("businesstype", "=", BusinessTypeEnum.STOP.getCombKey()));
                break;
            default:
                break;
        }
    }
}
