/*
 * Stand-in for the host platform: the HR label built at run time, with its builder.
 */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp extends LabelAp {

    private String radius;

    public static class Builder extends ControlApBuilder<Builder, LabelAp> {

        public Builder(String key) {
            super(new HRLabelAp(), key);
        }

        public Builder setName(String name) {
            ap.setName(new LocaleString(name));
            return this;
        }

        public Builder setFontSize(int size) {
            ap.setFontSize(size);
            return this;
        }

        public Builder setRadius(String radius) {
            ((HRLabelAp) ap).radius = radius;
            return this;
        }
    }
}
