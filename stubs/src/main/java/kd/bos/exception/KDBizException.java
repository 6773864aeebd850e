/*
 * Stand-in for the host platform: an error of the business rules, told to the user as it stands.
 */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
