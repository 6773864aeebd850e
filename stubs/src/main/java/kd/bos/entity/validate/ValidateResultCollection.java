/*
 * Stand-in for the host platform: the results of an operation's checks.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public void addValidateError(ValidateResult result) {
        validateErrors.add(result);
    }

    /** How many errors the checks found. */
    public int errorSize() {
        return validateErrors.stream().mapToInt(result -> result.getAllErrorInfo().size()).sum();
    }
}
