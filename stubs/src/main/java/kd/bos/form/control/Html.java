/*
 * Stand-in for the host platform: a control showing HTML content.
 */
package kd.bos.form.control;

public class Html extends Control {

    public void setContent(String content) {
        log("html " + getKey() + ": " + content);
    }
}
