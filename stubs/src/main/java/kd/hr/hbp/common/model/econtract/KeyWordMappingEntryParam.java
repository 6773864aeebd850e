/*
 * Stand-in for the host platform: one keyword mapping of a contract template: the variable
 * written in the template, the common variable it maps to and the language its value is given in.
 */
package kd.hr.hbp.common.model.econtract;

public class KeyWordMappingEntryParam {

    private String wordField;

    private Long commonVarId;

    private String lang;

    public KeyWordMappingEntryParam() {
    }

    public KeyWordMappingEntryParam(String wordField, Long commonVarId, String lang) {
        this.wordField = wordField;
        this.commonVarId = commonVarId;
        this.lang = lang;
    }

    public String getWordField() {
        return wordField;
    }

    public void setWordField(String wordField) {
        this.wordField = wordField;
    }

    public Long getCommonVarId() {
        return commonVarId;
    }

    public void setCommonVarId(Long commonVarId) {
        this.commonVarId = commonVarId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
