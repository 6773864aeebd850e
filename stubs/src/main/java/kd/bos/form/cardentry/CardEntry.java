/*
 * Stand-in for the host platform: an entry shown as cards; a control of one card may be shown or
 * hidden.
 */
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public void setChildVisible(boolean visible, int rowIndex, String... keys) {
        log("card " + getKey() + " row " + rowIndex + " visible " + visible + ": " + String.join(", ", keys));
    }
}
