/*
 * Stand-in for the host platform: the attachments stored for bills (bos_attachment rows, by bill
 * type, bill id and panel); the files saved from the temp file cache go to the file service.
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
                keepFile(String.valueOf(attachment.get("url")));
                Store.save(row);
                saved.add(row);
            }
        });
        return saved;
    }

    /** A file uploaded to the temp file cache goes to the file service under the same url. */
    private static void keepFile(String url) {
        try (java.io.InputStream in = kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
            if (in != null) {
                kd.bos.fileservice.extension.FileServiceExtFactory.getAttachFileServiceExt().upload(url, in.readAllBytes());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The attachments stored for a bill on one panel: name and url each. */
    public static List<java.util.Map<String, Object>> getAttachments(String formId, Object pkId, String panel) {
        List<java.util.Map<String, Object>> attachments = new java.util.ArrayList<>();
        for (DynamicObject row : Store.query("bos_attachment", List.of(new QFilter("fbilltype", "=", formId),
            new QFilter("finterid", "=", String.valueOf(pkId)), new QFilter("fattachmentpanel", "=", panel)))) {
            java.util.Map<String, Object> attachment = new java.util.LinkedHashMap<>();
            attachment.put("name", row.getString("fattachmentname"));
            attachment.put("url", row.getString("furl"));
            attachments.add(attachment);
        }
        return attachments;
    }

    public static void remove(String formId, Object pkId) {
        for (DynamicObject row : Store.query("bos_attachment", List.of(new QFilter("fbilltype", "=", formId),
            new QFilter("finterid", "=", String.valueOf(pkId))))) {
            Store.delete("bos_attachment", row.getPkValue());
        }
    }
}
