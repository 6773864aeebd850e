/*
 * Stand-in for the host platform: the sessions of the host; a session's CSRF token is derived
 * from its id.
 */
package kd.bos.session;

import org.apache.commons.codec.digest.DigestUtils;

public final class SessionManager {

    private SessionManager() {
    }

    public static String getCSRFTokenValue(String globalSessionId) {
        return DigestUtils.md5Hex("csrf:" + globalSessionId).substring(0, 16);
    }
}
