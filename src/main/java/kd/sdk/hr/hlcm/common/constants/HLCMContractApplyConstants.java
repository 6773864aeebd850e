/*
 * Constants of the contract application bills, shared by the plug-ins that implement this
 * interface. The plug-ins of this program use none of them by name yet, so it is empty.
 */
package kd.sdk.hr.hlcm.common.constants;

/**
 * 合同申请常量
 */
public interface HLCMContractApplyConstants {
}
