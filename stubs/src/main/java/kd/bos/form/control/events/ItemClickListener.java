/*
 * Stand-in for the host platform: listens for clicks on toolbar items.
 */
package kd.bos.form.control.events;

public interface ItemClickListener {

    default void itemClick(ItemClickEvent evt) {
    }
}
