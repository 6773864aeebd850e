/*
 * Holds the checks to run on one sign application and runs them in order, stopping at the first
 * that fails.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 校验器容器
 */
public class ValidatorHolder {

    private final DynamicObject signObj;

    private final CopyOnWriteArrayList<ValidatorBase> validators = new CopyOnWriteArrayList<>();

    public ValidatorHolder(DynamicObject signObj) {
        this.signObj = signObj;
    }

    public DynamicObject getSignObj() {
        return signObj;
    }

    public CopyOnWriteArrayList<ValidatorBase> getValidators() {
        return validators;
    }

    public ValidatorHolder addValidator(ValidatorBase validator) {
        validators.add(validator);
        return this;
    }

    /**
     * 依次校验，返回第一个不通过的提示信息；全部通过时返回null
     */
    public Object startValidate() {
        for (ValidatorBase validator : validators) {
            Object message = validator.validate(signObj);
            if (message != null && !message.toString().isEmpty()) {
                return message;
            }
        }
        return null;
    }
}
