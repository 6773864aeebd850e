/*
 * Stand-in for the host platform: the margins of a control built at run time.
 */
package kd.bos.metadata.form;

public class Margin {

    private String bottom;

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}
