/*
 * Guards business bill lists: unsubmit is refused when more than 100 rows are selected, and the
 * employee photo and name columns are pinned through FixedListFieldsUtil before the columns are
 * created.
 */
package kd.hr.hlcm.formplugin.billapply;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.common.utils.FixedListFieldsUtil;

/**
 * @Description 业务单据列表插件：限制撤销条数，固定列表列
 */
public final class FixedCommonListPlugin extends HRDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate operate = (FormOperate)args.getSource();

        String operateKey = operate.getOperateKey();

        IListView listview = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();

        // Example: 101 selected rows cancel the unsubmit with an error, while exactly 100 rows
        // pass; other operations are never limited here.
        if ("unsubmit".equals(operateKey) && selectedRows.size() > 100) {
            // 撤销最多可选100条
            args.setCancel(true);
            this.getView().showErrorNotification(
                ResManager.loadKDString("单据撤销最多可选100条。", "FixedCommonListPlugin_0", "hr-hlcm-formplugin", new Object[0]));
            return;
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {

        List<IListColumn> columns = args.getListColumns();
        // Field keys of the columns to pin, passed to the utility together with the list's
        // columns.
        List<String> fields = Lists.newArrayList("employee.headsculpture",
                "empname");
        FixedListFieldsUtil.fixedListFields(fields, columns);
    }
}
