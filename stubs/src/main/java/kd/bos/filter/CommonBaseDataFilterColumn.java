/*
 * Stand-in for the host platform: a basedata column of a list's filter panel, shown as a drop-down.
 */
package kd.bos.filter;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.field.ComboItem;
import kd.bos.host.Host;

public class CommonBaseDataFilterColumn extends FilterColumn {

    public CommonBaseDataFilterColumn(String fieldName, IFormView view) {
        super(fieldName, view);
    }

    public void setComboItems(List<ComboItem> items) {
        Host.log(view, "filter " + getFieldName() + " items: " + items);
    }
}
