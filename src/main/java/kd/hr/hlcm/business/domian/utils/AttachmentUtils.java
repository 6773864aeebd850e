/*
 * Attachment panel helpers: clearing every attachment shown on a panel, and showing on a sign
 * page's panels the attachments stored for its bill.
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
        if (attachmentPanel == null) {
            return;
        }
        for (Map<String, Object> attachment : new ArrayList<>(attachmentPanel.getAttachmentData())) {
            attachmentPanel.remove(attachment);
        }
    }

    /**
     * 页面的附件面板（合同附件、纸质签署附件）显示单据在该面板上保存的附件
     */
    public static void bindAttachment(IFormView view) {
        Object billId = view.getModel().getDataEntity().getPkValue();
        for (String panelKey : new String[] {"attachmentpanel", "paperattachment"}) {
            if (!(view.getControl(panelKey) instanceof AttachmentPanel)) {
                continue;
            }
            List<Map<String, Object>> attachments = new ArrayList<>();
            for (DynamicObject row : CommonRepository.query("bos_attachment", "fattachmentname,furl", new QFilter[] {
                new QFilter("finterid", "=", String.valueOf(billId)), new QFilter("fattachmentpanel", "=", panelKey)})) {
                Map<String, Object> attachment = new LinkedHashMap<>();
                attachment.put("name", row.getString("fattachmentname"));
                attachment.put("url", row.getString("furl"));
                attachments.add(attachment);
            }
            ((AttachmentPanel) view.getControl(panelKey)).bindData(attachments);
        }
    }
}
