/*
 * Sets label texts on a view. setLabelOrHideOther shows a value in its label, or hides the label
 * with its title and panel keys when the value is empty.
 */
package kd.hr.hlcm.common.utils;

import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 标签操作工具
 */
public final class LabelOperateUtils {

    private LabelOperateUtils() {
    }

    public static void setLabel(IFormView view, String labelKey, String text) {
        Label label = view.getControl(labelKey);
        if (label != null) {
            label.setText(text == null ? "" : text);
        }
    }

    public static void setLabelOrHideOther(IFormView view, String value, String labelKey, String... otherKeys) {
        boolean show = HRStringUtils.isNotEmpty(value);
        if (show) {
            setLabel(view, labelKey, value);
        }
        view.setVisible(show, labelKey);
        if (otherKeys.length > 0) {
            view.setVisible(show, otherKeys);
        }
    }
}
