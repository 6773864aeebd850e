/*
 * Stand-in for the host platform: the edit control of a drop-down field; the items a plug-in
 * gives it are recorded.
 */
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {

    public void setComboItems(List<ComboItem> items) {
        log("combo items " + getKey() + ": " + items);
    }
}
