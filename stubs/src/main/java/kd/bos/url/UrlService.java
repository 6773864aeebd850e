/*
 * Stand-in for the host platform: the addresses under which stored attachments are previewed and
 * downloaded, on the host's address.
 */
package kd.bos.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.bos.host.Host;

public final class UrlService {

    private UrlService() {
    }

    public static String getAttachmentPreviewUrl(String path) {
        return Host.url() + "/attachment/preview.do?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8);
    }

    public static String getAttachmentFullUrl(String path) {
        return Host.url() + "/attachment/download.do?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8);
    }
}
