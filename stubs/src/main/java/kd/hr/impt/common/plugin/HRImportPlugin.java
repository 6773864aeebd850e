/*
 * Stand-in for the host platform: a plug-in of the HR import framework. The framework calls
 * these events in its order; each does nothing until a plug-in overrides it.
 */
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {

    default void afterInitContext(AfterInitContextArgs args) {
    }

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void afterF7Matched(AfterF7MatchedEventArgs args) {
    }

    default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
    }

    default void beforeValidate(BeforeValidateEventArgs args) {
    }

    default void beforeCallOperation(BeforeCallOperationEventArgs args) {
    }
}
