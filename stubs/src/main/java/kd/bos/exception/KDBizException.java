/*
 * Stand-in for the host platform: an error of the business rules, told to the user as it stands.
 */
package kd.bos.exception;

public class KDBizException extends KDException {

    private static final long serialVersionUID = 1L;

    private static final ErrorCode BIZ_ERROR = new ErrorCode("bos.bizError", "{0}");

    public KDBizException(String message) {
        super(BIZ_ERROR, message);
    }
}
