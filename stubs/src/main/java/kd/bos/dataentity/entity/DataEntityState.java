/*
 * Stand-in for the host platform: which properties of a data entity the user or the plug-ins
 * changed (biz changed) since it was loaded or created.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {

    private final List<String> names = new ArrayList<>();

    private final List<Boolean> changed = new ArrayList<>();

    private boolean pushChanged;

    /** Marks a property as changed. */
    public void markChanged(String name) {
        // Ordinals here count properties in the order they are first marked, not by their place in
        // the entity type as on the platform, so setBizChanged(int, boolean) with an ordinal never
        // marked throws IndexOutOfBoundsException.
        int ordinal = names.indexOf(name);
        if (ordinal < 0) {
            names.add(name);
            changed.add(true);
        } else {
            changed.set(ordinal, true);
        }
    }

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> properties = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (changed.get(i)) {
                String name = names.get(i);
                int ordinal = i;
                properties.add(new IDataEntityProperty() {
                    @Override
                    public String getName() {
                        return name;
                    }

                    @Override
                    public int getOrdinal() {
                        return ordinal;
                    }
                });
            }
        }
        return properties;
    }

    public void setBizChanged(int ordinal, boolean value) {
        changed.set(ordinal, value);
    }

    public void setBizChanged(boolean value) {
        changed.replaceAll(old -> value);
    }

    public boolean isPushChanged() {
        return pushChanged;
    }

    public void setPushChanged(boolean pushChanged) {
        this.pushChanged = pushChanged;
    }
}
