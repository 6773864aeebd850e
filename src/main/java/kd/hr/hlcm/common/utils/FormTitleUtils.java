/*
 * Sets form titles: a file record seen in view status is titled with its form caption and the
 * record's name.
 */
package kd.hr.hlcm.common.utils;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 表单标题工具
 */
public final class FormTitleUtils {

    private static final FormTitleUtils INSTANCE = new FormTitleUtils();

    private FormTitleUtils() {
    }

    public static FormTitleUtils getInstance() {
        return INSTANCE;
    }

    public void updateFileFormTitleOnViewStatus(IFormView view, String name) {
        String caption = view.getFormShowParameter().getCaption();
        String title = HRStringUtils.isEmpty(caption) ? name : HRStringUtils.isEmpty(name) ? caption : caption + " - " + name;
        view.setFormTitle(new LocaleString(title));
    }
}
