/*
 * Queries of contract application lists: the cascading filters of the filter panel, sign
 * companies the user may use and the reasons of the list's business type.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.infrastructure.client.PermissionService;

/**
 * 合同数据仓库
 */
public final class ContractRepository {

    private static final ContractRepository INSTANCE = new ContractRepository();

    private ContractRepository() {
    }

    public static ContractRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 签订公司按有权组织、已审核过滤；签署原因按列表业务类型、已审核过滤
     */
    public void signCompanyAndReasonFilter(BeforeFilterF7SelectEvent args, IFormView view) {
        String fieldName = args.getFieldName();
        List<QFilter> filters = new ArrayList<>(args.getQfilters());
        if (fieldName.contains("signcompany")) {
            QFilter orgFilter = PermissionService.getBaseDataFilterByOrg("hbss_signcompany", true);
            if (orgFilter != null) {
                filters.add(orgFilter);
            }
        } else if (fieldName.contains("reason")) {
            filters.add(new QFilter("businesstype", "=", ContractSignUtils.getBusinessTypeByBillFormId(((IListView) view).getBillFormId())));
        } else {
            return;
        }
        filters.add(new QFilter("status", "=", "C"));
        args.setQfilters(filters);
    }
}
