package kd.hr.hlcm.formplugin.billapply.contractfile;

/**
 * 表单插件：非员工协议
 */
public final class ContractFileOtherProtocolFormPlugin extends ContractFileBaseFormPlugin{
}
