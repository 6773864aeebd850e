/*
 * Stand-in for the host platform: the grid of an entry. When its rows are sent to the client,
 * each operation column the metadata lists is packaged per row, its listeners may hide items,
 * and the items each row shows are recorded.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.host.Forms;
import kd.bos.mvc.form.FormView;

public class EntryGrid extends AbstractGrid {

    private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

    public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
        packageDataListeners.add(listener);
    }

    /** Sends the rows (all, or the one given) to the client. */
    public void packageRows(int onlyRow) {
        JSONObject columns = Forms.control(((FormView) getView()).metadataId(), getKey()).getJSONObject("operationColumns");
        if (columns == null) {
            return;
        }
        List<DynamicObject> rows = getView().getModel().getEntryEntity(getKey());
        for (int row = 0; row < rows.size(); row++) {
            if (onlyRow >= 0 && row != onlyRow) {
                continue;
            }
            for (String columnKey : columns.keySet()) {
                OperationColumn column = new OperationColumn();
                column.setKey(columnKey);
                column.setView(getView());
                List<OperationColItem> items = columns.getJSONArray(columnKey).toJavaList(String.class).stream()
                    .map(OperationColItem::new).collect(Collectors.toList());
                PackageDataEvent event = new PackageDataEvent(column, rows.get(row), items);
                packageDataListeners.forEach(listener -> listener.accept(event));
                log("row " + row + " " + columnKey + ": " + items.stream().filter(OperationColItem::isVisible)
                    .map(OperationColItem::getOperationKey).collect(Collectors.toList()));
            }
        }
    }
}
