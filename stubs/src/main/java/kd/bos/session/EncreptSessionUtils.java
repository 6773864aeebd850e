/*
 * Stand-in for the host platform: adds the current session, encrypted, to a file address.
 */
package kd.bos.session;

import org.apache.commons.codec.digest.DigestUtils;

import kd.bos.context.RequestContext;

public final class EncreptSessionUtils {

    private EncreptSessionUtils() {
    }

    public static String encryptSession(String url) {
        return url + (url.contains("?") ? "&" : "?") + "kdedcba=" + DigestUtils.md5Hex("session:" + RequestContext.get().getGlobalSessionId()).substring(0, 16);
    }
}
