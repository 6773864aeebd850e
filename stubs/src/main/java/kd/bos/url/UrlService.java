/*
 * Stand-in for the host platform: the addresses under which stored attachments are previewed and
 * downloaded, on the host's address. The path is taken as given (callers encode it).
 */
package kd.bos.url;

import kd.bos.host.Host;

public final class UrlService {

    private UrlService() {
    }

    public static String getAttachmentPreviewUrl(String path) {
        return Host.url() + "/attachment/preview.do?path=" + path;
    }

    public static String getAttachmentFullUrl(String path) {
        return Host.url() + "/attachment/download.do?path=" + path;
    }
}
