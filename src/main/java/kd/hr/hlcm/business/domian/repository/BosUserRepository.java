/*
 * Reads the platform users (bos_user rows) of the labour-contract pages: the user of an employee,
 * found by the employee number that is the user's number.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 平台用户数据仓库
 */
public final class BosUserRepository {

    private BosUserRepository() {
    }

    /**
     * 工号对应的平台用户 id，找不到时返回 0
     */
    public static Long getBosUserId(String empNumber) {
        DynamicObject user = CommonRepository.queryOne("bos_user", "id", new QFilter[] {new QFilter("number", "=", empNumber)});
        return user == null ? 0L : user.getLong("id");
    }
}
