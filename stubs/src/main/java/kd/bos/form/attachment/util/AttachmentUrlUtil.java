/*
 * Stand-in for the host platform: file addresses a guest may open: the address with a signature
 * of itself.
 */
package kd.bos.form.attachment.util;

import org.apache.commons.codec.digest.DigestUtils;

public final class AttachmentUrlUtil {

    private AttachmentUrlUtil() {
    }

    public static String appendFileUrlSecureGuestParam(String url) {
        return url + (url.contains("?") ? "&" : "?") + "kdguest=" + DigestUtils.md5Hex(url).substring(0, 16);
    }
}
