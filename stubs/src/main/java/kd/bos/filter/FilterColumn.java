/*
 * Stand-in for the host platform: a column of a list's filter panel; changes are recorded.
 */
package kd.bos.filter;

import java.util.Arrays;

import kd.bos.form.IFormView;
import kd.bos.host.Host;

public class FilterColumn {

    private final String fieldName;

    protected final IFormView view;

    public FilterColumn(String fieldName, IFormView view) {
        this.fieldName = fieldName;
        this.view = view;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setDefaultValues(Object[] values) {
        Host.log(view, "filter " + fieldName + " defaults: " + Arrays.toString(values));
    }
}
