/*
 * Stand-in for the host platform: the validators of the import are set up. Plug-ins may put their
 * own handler in a validator slot, and share values with later events through custom parameters.
 */
package kd.hr.impt.common.plugin;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class BeforeInitValidatorEventArgs {

    private final Map<ValidatorEnum, AbstractValidateHandler> validators = new EnumMap<>(ValidatorEnum.class);

    private final ConcurrentHashMap<String, Object> customParams;

    public BeforeInitValidatorEventArgs(ConcurrentHashMap<String, Object> customParams) {
        this.customParams = customParams;
    }

    public void setValidator(ValidatorEnum slot, AbstractValidateHandler handler) {
        validators.put(slot, handler);
    }

    public Map<ValidatorEnum, AbstractValidateHandler> getValidators() {
        return validators;
    }

    public ConcurrentHashMap<String, Object> getCustomParams() {
        return customParams;
    }
}
