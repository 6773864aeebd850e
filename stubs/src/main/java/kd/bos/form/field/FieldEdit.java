/*
 * Stand-in for the host platform: the edit control of a field; caption and must-input changes
 * are recorded.
 */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public void setMustInput(boolean mustInput) {
        log("must input " + getKey() + "=" + mustInput);
    }

    public void setCaption(LocaleString caption) {
        log("caption " + getKey() + ": " + caption);
    }
}
