/*
 * Stand-in for the host platform: image addresses. A stored image path becomes a full URL on the
 * host's address.
 */
package kd.hr.hbp.common.util;

import kd.bos.host.Host;

public final class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return Host.url() + "/image/" + (path.startsWith("/") ? path.substring(1) : path);
    }
}
