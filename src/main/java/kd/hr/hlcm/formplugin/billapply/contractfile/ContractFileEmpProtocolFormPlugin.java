/*
 * Employee protocol file form; beforeBindData only delegates to the shared contract file base
 * behaviour.
 */
package kd.hr.hlcm.formplugin.billapply.contractfile;

import java.util.EventObject;

/**
 * 表单插件：员工协议档案
 */
public final class ContractFileEmpProtocolFormPlugin  extends ContractFileBaseFormPlugin {

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

    }
}
