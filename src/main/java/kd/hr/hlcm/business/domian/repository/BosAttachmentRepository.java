/*
 * The attachments the platform stores for bills (bos_attachment rows: bill type, bill id, name,
 * file).
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 附件数据仓库
 */
public final class BosAttachmentRepository {

    private static final BosAttachmentRepository INSTANCE = new BosAttachmentRepository();

    private BosAttachmentRepository() {
    }

    public static BosAttachmentRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 单据的附件
     *
     * @param interId 单据id
     * @param billType 单据标识
     * @param selectFields 查询字段
     */
    public DynamicObject[] queryByInterId(String interId, String billType, String selectFields) {
        return CommonRepository.query("bos_attachment", selectFields,
            new QFilter[] {new QFilter("finterid", "=", interId), new QFilter("fbilltype", "=", billType)});
    }
}
