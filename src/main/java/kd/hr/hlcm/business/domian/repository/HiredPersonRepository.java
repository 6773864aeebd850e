/*
 * Reads hired persons (hlcm_hiredperson): how many have not signed yet (their new-sign
 * application is not archived) among those the current user may see in an app.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.common.enums.StartStatusEnum;

/**
 * 已入职人员数据仓库
 */
public final class HiredPersonRepository {

    private static final HiredPersonRepository INSTANCE = new HiredPersonRepository();

    private HiredPersonRepository() {
    }

    public static HiredPersonRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 应用下当前用户有查询权限的组织内已入职未签（新签申请未归档）的人数
     */
    public int geHiredUnSignedCount(String appId) {
        return CommonRepository.query("hlcm_hiredperson", "id", new QFilter[] {
            new QFilter("startstatus", "!=", StartStatusEnum.ARCHIVE.getCombKey()),
            PreWarnRepository.permOrgFilter(appId, "hlcm_hiredperson")}).length;
    }
}
