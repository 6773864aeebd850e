/*
 * Stand-in for the host platform: a button; clicking it is a click on the control.
 */
package kd.bos.form.control;

public class Button extends Control {
}
