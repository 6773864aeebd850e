/*
 * Pins the employee photo column and the name column in a list before its columns are built, using
 * a shared utility. It also narrows the comparison choices of the business type list field to the
 * new, renew and change values.
 */
package kd.hr.hlcm.formplugin.billapply.contractfile;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.list.IListColumn;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.common.utils.FixedListFieldsUtil;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * @Description 固定档案列表插件，包含：1、头像和姓名列固定；2、业务类型比较只显示新增、续签、变更
 */
public class FixedFileListPlugin extends HRDataBaseList {
    /**
     * 列表渲染前
     *
     * @param args
     */
	@Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<IListColumn> columns = args.getListColumns();
        FixedListFieldsUtil.fixedListFields(Lists.newArrayList("employee.headsculpture", "name"), columns);
    }
    
    /**
     * 列表字段【业务类型】比较只显示新增、续签、变更
     * @param args
     */
    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
    	// The base handling runs first, so pruning applies to the comparison items it has already
    	// prepared.
    	super.listColumnCompareTypesSet(args);
    	if (HRStringUtils.equals(args.getListFieldKey(), "businesstype")) {
            // Any item whose value is not one of the three enum keys is removed, so other business
            // types cannot be picked as comparison values.
            args.getComboItems().removeIf(valueMapItem -> !Lists.newArrayList(
            		BusinessTypeEnum.NEW.getCombKey(),
            		BusinessTypeEnum.RENEW.getCombKey(),
            		BusinessTypeEnum.CHANGE.getCombKey()).contains(valueMapItem.getValue()));
    	}
    }
}
