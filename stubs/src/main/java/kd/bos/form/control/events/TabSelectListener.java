/*
 * Stand-in for the host platform: who hears that a tab page was chosen.
 */
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent event);
}
