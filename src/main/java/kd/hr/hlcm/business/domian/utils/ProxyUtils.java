/*
 * Turns a stored attachment path into the address the client previews or downloads it from.
 */
package kd.hr.hlcm.business.domian.utils;

import kd.bos.url.UrlService;

/**
 * 附件地址代理工具
 */
public final class ProxyUtils {

    private ProxyUtils() {
    }

    public static String attachmentPreviewRealUrl(String url) {
        return UrlService.getAttachmentPreviewUrl(url);
    }

    public static String attachmentDownloadRealUrl(String url) {
        return UrlService.getAttachmentFullUrl(url);
    }
}
