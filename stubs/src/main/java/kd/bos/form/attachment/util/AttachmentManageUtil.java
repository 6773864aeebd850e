/*
 * Stand-in for the host platform: the stored file path an attachment address serves.
 */
package kd.bos.form.attachment.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class AttachmentManageUtil {

    private AttachmentManageUtil() {
    }

    /** The path parameter of a download or preview address, decoded; the address itself when it has none. */
    public static String getPath(String url, boolean download) {
        int start = url.indexOf("path=");
        if (start < 0) {
            return url;
        }
        int end = url.indexOf('&', start);
        return URLDecoder.decode(url.substring(start + 5, end < 0 ? url.length() : end), StandardCharsets.UTF_8);
    }
}
