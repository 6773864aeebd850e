/*
 * A check of a sign application: it answers with the message of what fails, or null when the
 * bill passes.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 校验器基类
 */
public abstract class ValidatorBase {

    /**
     * 校验单据，不通过时返回提示信息，通过时返回null
     */
    public abstract Object validate(DynamicObject signObj);
}
