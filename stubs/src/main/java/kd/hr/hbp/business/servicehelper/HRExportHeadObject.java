/*
 * Stand-in for the host platform: one column of an exported sheet: the key of its values in each
 * row and its title.
 */
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {

    private String fieldKey;

    private String title;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
