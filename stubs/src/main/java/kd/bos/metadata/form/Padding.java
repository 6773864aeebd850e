/*
 * Stand-in for the host platform: the padding of a control built at run time.
 */
package kd.bos.metadata.form;

public class Padding {

    private String top;

    private String right;

    private String bottom;

    private String left;

    public void setTop(String top) {
        this.top = top;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public void setLeft(String left) {
        this.left = left;
    }
}
