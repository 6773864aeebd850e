/*
 * Attachment panel helpers: clearing every attachment shown on a panel.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.form.control.AttachmentPanel;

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
}
