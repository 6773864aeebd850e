/*
 * Stand-in for the host platform: an image showing a URL.
 */
package kd.bos.form.control;

public class Image extends Control {

    public void setUrl(String url) {
        log("image " + getKey() + ": " + url);
    }
}
