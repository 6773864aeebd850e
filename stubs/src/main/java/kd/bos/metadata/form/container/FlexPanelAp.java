/*
 * Stand-in for the host platform: the metadata of a flex panel built at run time, with the
 * controls it holds and how it lays them out.
 */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.form.ControlAp;

/**
 * Builds its control map from the superclass's, removing "name", adding "justifyContent" only when
 * set, and nesting each item's own createControl map under "items".
 */
public class FlexPanelAp extends ControlAp {

    private final List<ControlAp> items = new ArrayList<>();

    private boolean lazyLoad;

    private String justifyContent;

    private String direction;

    private boolean wrap = true;

    private String alignItems;

    private String alignSelf;

    public List<ControlAp> getItems() {
        return items;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public void setJustifyContent(String justifyContent) {
        this.justifyContent = justifyContent;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public void setAlignSelf(String alignSelf) {
        this.alignSelf = alignSelf;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.remove("name");
        if (justifyContent != null) {
            control.put("justifyContent", justifyContent);
        }
        control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }
}
