/*
 * Stand-in for the host platform: a drop-down field of an entity with its items (value to shown
 * name), as its form metadata lists them.
 */
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ComboProp implements IDataEntityProperty {

    private final String name;

    private final Map<String, String> items;

    public ComboProp(String name, Map<String, String> items) {
        this.name = name;
        this.items = items;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The shown name of a value, or null when the field has no such item. */
    public String getItemByName(String value) {
        return items.get(value);
    }
}
