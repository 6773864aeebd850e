/*
 * Stand-in for the host platform: a grid control; the cell styles it is given are recorded.
 */
package kd.bos.form.control;

import java.util.List;

import kd.bos.entity.report.CellStyle;

public class AbstractGrid extends Control {

    public void setCellStyle(List<CellStyle> styles) {
        for (CellStyle style : styles) {
            log("cell style " + getKey() + "[" + style.getRow() + "] " + style.getFieldKey() + ": " + style.getForeColor());
        }
    }
}
