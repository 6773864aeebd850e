/*
 * Stand-in for the host platform: the check of a template's variables: whether every variable is
 * well formed, the malformed words and the well-formed variables.
 */
package kd.hr.hbp.common.model.econtract;

import java.util.List;

public class CheckVariableResp {

    private final Boolean checkResult;

    private final List<String> errorWords;

    private final List<String> successWords;

    public CheckVariableResp(Boolean checkResult, List<String> errorWords, List<String> successWords) {
        this.checkResult = checkResult;
        this.errorWords = errorWords;
        this.successWords = successWords;
    }

    public Boolean getCheckResult() {
        return checkResult;
    }

    public List<String> getErrorWords() {
        return errorWords;
    }

    public List<String> getSuccessWords() {
        return successWords;
    }
}
