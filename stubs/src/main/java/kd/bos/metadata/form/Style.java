/*
 * Stand-in for the host platform: the style of a control built at run time: margins, padding and
 * borders.
 */
package kd.bos.metadata.form;

public class Style {

    private Margin margin;

    private final Padding padding = new Padding();

    private final Border border = new Border();

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public Padding getPadding() {
        return padding;
    }

    public Border getBorder() {
        return border;
    }
}
