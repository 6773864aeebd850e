/*
 * Pins the employee photo and sign-application name columns on the list by passing their field
 * keys and the list columns to FixedListFieldsUtil before the columns are created.
 */
package kd.hr.hlcm.formplugin.billapply;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.common.utils.FixedListFieldsUtil;

/**
 * @Description 签约申请列表插件，实现列表固定列
 */
public final class FixedSignListPlugin extends HRDataBaseList {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {

        List<IListColumn> columns = args.getListColumns();
        List<String> fields = Lists.newArrayList("employee.headsculpture",
                "signapply.empname");
        FixedListFieldsUtil.fixedListFields(fields, columns);
    }
}
