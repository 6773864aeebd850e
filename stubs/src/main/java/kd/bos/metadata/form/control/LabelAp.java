/*
 * Stand-in for the host platform: the metadata of a label built at run time.
 */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    private String lineHeight;

    private int fontSize;

    public void setLineHeight(String lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
