/*
 * Stand-in for the host platform: the HR flex panel built at run time, with its builder.
 */
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp extends FlexPanelAp {

    public static class Builder extends ControlApBuilder<Builder, FlexPanelAp> {

        public Builder(String key) {
            super(new HRFlexPanelAp(), key);
        }

        public Builder setWrap(boolean wrap) {
            ap.setWrap(wrap);
            return this;
        }

        public Builder setDirection(String direction) {
            ap.setDirection(direction);
            return this;
        }

        public Builder setAlignSelf(String alignSelf) {
            ap.setAlignSelf(alignSelf);
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            ap.setAlignItems(alignItems);
            return this;
        }
    }
}
