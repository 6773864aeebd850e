/*
 * Stand-in for the host platform: the view of an open list.
 */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();

    void refresh();

    kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows();
}
