/*
 * Stand-in for the host platform: a column of a list; pinning it is recorded.
 */
package kd.bos.list;

import kd.bos.form.IFormView;
import kd.bos.host.Host;

public class ListColumn implements IListColumn {

    private final String listFieldKey;

    private final IFormView view;

    public ListColumn(String listFieldKey, IFormView view) {
        this.listFieldKey = listFieldKey;
        this.view = view;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    @Override
    public void setFixed(boolean fixed) {
        Host.log(view, "column " + listFieldKey + " fixed=" + fixed);
    }
}
