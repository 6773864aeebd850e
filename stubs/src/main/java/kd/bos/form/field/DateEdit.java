/*
 * Stand-in for the host platform: the edit control of a date field; its latest date is recorded.
 */
package kd.bos.form.field;

public class DateEdit extends FieldEdit {

    public void setMaxDate(java.util.Date maxDate) {
        log("max date " + getKey() + ": " + kd.bos.host.Store.format(maxDate));
    }
}
