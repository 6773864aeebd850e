/*
 * Stand-in for the host platform: the attachments stored for bills (bos_attachment rows, by bill
 * type, bill id and panel).
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    /**
     * Stores the files uploaded to panels as attachments of a bill: one bos_attachment row each
     * (fattachmentpanel the panel's key), returned as saved.
     */
    public static kd.bos.dataentity.entity.DynamicObjectCollection saveTempAttachments(String formId, Object pkId, String appId,
        java.util.Map<String, Object> panels) {
        kd.bos.dataentity.entity.DynamicObjectCollection saved = new kd.bos.dataentity.entity.DynamicObjectCollection();
        panels.forEach((panel, files) -> {
            for (Object file : (List<?>) files) {
                java.util.Map<?, ?> attachment = (java.util.Map<?, ?>) file;
                DynamicObject row = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType("bos_attachment"));
                row.set("fbilltype", formId);
                row.set("finterid", String.valueOf(pkId));
                row.set("fattachmentpanel", panel);
                row.set("fattachmentname", attachment.get("name"));
                row.set("furl", attachment.get("url"));
                Store.save(row);
                saved.add(row);
            }
        });
        return saved;
    }

    public static void remove(String formId, Object pkId) {
        for (DynamicObject row : Store.query("bos_attachment", List.of(new QFilter("fbilltype", "=", formId),
            new QFilter("finterid", "=", String.valueOf(pkId))))) {
            Store.delete("bos_attachment", row.getPkValue());
        }
    }
}
