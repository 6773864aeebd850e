/*
 * Stand-in for the host platform: the attachments stored for bills (bos_attachment rows, by bill
 * type and bill id).
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    public static void remove(String formId, Object pkId) {
        for (DynamicObject row : Store.query("bos_attachment", List.of(new QFilter("fbilltype", "=", formId),
            new QFilter("finterid", "=", String.valueOf(pkId))))) {
            Store.delete("bos_attachment", row.getPkValue());
        }
    }
}
