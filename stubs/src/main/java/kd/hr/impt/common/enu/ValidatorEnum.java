/*
 * Stand-in for the host platform: the validator slots of an import.
 */
package kd.hr.impt.common.enu;

public enum ValidatorEnum {

    /** The plug-ins' own validator. */
    CUSTOM_VALIDATOR
}
