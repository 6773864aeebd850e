/*
 * Stand-in for the host platform: a tab control; when the user chooses one of its pages, each
 * listener hears it.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {

    private final List<TabSelectListener> listeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    /** The user chooses the tab page of that key. */
    public void select(String tabKey) {
        TabSelectEvent event = new TabSelectEvent(this, tabKey);
        listeners.forEach(listener -> listener.tabSelected(event));
    }
}
