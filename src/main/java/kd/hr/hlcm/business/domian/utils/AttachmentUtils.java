/*
 * Attachment panel helpers: clearing every attachment shown on a panel, and showing on a sign
 * page's panels (or on one panel) the attachments stored for its bill.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 附件工具
 */
public final class AttachmentUtils {

    private AttachmentUtils() {
    }

    public static void clearAttachmentData(AttachmentPanel attachmentPanel) {
        // A null panel is a no-op.
        if (attachmentPanel == null) {
            return;
        }
        // Loops over a copy, so each remove does not change the list being iterated.
        for (Map<String, Object> attachment : new ArrayList<>(attachmentPanel.getAttachmentData())) {
            attachmentPanel.remove(attachment);
        }
    }

    /**
     * 附件面板显示某单据（实体标识、单据id）保存的全部附件
     */
    public static void bindAttachment(AttachmentPanel attachmentPanel, String entityId, String billId) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        // Filters by entity and bill id only, so attachments stored on any panel of the bill are
        // shown on this one.
        for (DynamicObject row : CommonRepository.query("bos_attachment", "fattachmentname,furl", new QFilter[] {
            new QFilter("fbilltype", "=", entityId), new QFilter("finterid", "=", billId)})) {
            attachments.add(attachment(row));
        }
        attachmentPanel.bindData(attachments);
    }

    private static Map<String, Object> attachment(DynamicObject row) {
        Map<String, Object> attachment = new LinkedHashMap<>();
        // Each entry carries only a name and a url.
        attachment.put("name", row.getString("fattachmentname"));
        attachment.put("url", row.getString("furl"));
        return attachment;
    }

    /**
     * 页面的附件面板（合同附件、纸质签署附件）显示单据在该面板上保存的附件
     */
    public static void bindAttachment(IFormView view) {
        Object billId = view.getModel().getDataEntity().getPkValue();
        // Only these two panel keys are bound; a key whose control is missing or not an attachment
        // panel is skipped.
        for (String panelKey : new String[] {"attachmentpanel", "paperattachment"}) {
            if (!(view.getControl(panelKey) instanceof AttachmentPanel)) {
                continue;
            }
            List<Map<String, Object>> attachments = new ArrayList<>();
            // Filters by bill id and panel key, not by entity, so each panel shows only the
            // attachments saved on it.
            for (DynamicObject row : CommonRepository.query("bos_attachment", "fattachmentname,furl", new QFilter[] {
                new QFilter("finterid", "=", String.valueOf(billId)), new QFilter("fattachmentpanel", "=", panelKey)})) {
                attachments.add(attachment(row));
            }
            ((AttachmentPanel) view.getControl(panelKey)).bindData(attachments);
        }
    }
}
