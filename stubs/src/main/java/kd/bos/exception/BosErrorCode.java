/*
 * Stand-in for the host platform: the platform's error codes.
 */
package kd.bos.exception;

public final class BosErrorCode {

    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "{0}");

    private BosErrorCode() {
    }
}
