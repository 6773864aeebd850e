/*
 * Turns a stored attachment path into the address the client previews or downloads it from; an
 * address already (as the full download address of a path) is kept.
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
        return isAddress(url) ? url : UrlService.getAttachmentPreviewUrl(url);
    }

    public static String attachmentDownloadRealUrl(String url) {
        return isAddress(url) ? url : UrlService.getAttachmentFullUrl(url);
    }

    private static boolean isAddress(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
