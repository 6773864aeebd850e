/*
 * Queries of contract application lists: the cascading filters of the filter panel, sign
 * companies the user may use and the reasons of the list's business type. Contract records by id
 * (one or several) and their saving, and the employment agreement in effect that a relieve or
 * terminate application ends.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.infrastructure.client.PermissionService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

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
        // Copies the event's existing filters so they are kept. The new list reaches the event
        // only through setQfilters at the end.
        List<QFilter> filters = new ArrayList<>(args.getQfilters());
        // A field name containing signcompany is tested first, so a name that contains both
        // signcompany and reason takes the company branch.
        if (fieldName.contains("signcompany")) {
            QFilter orgFilter = PermissionService.getBaseDataFilterByOrg("hbss_signcompany", true);
            // A null organisation filter adds no organisation limit, and the field is then limited
            // by status alone.
            if (orgFilter != null) {
                filters.add(orgFilter);
            }
        } else if (fieldName.contains("reason")) {
            // The view is cast to IListView, so it must be a list view here. Its bill form id
            // picks the business type that the reasons must match.
            filters.add(new QFilter("businesstype", "=", ContractSignUtils.getBusinessTypeByBillFormId(((IListView) view).getBillFormId())));
        } else {
            // Any other field leaves the event untouched and gets no status filter either.
            return;
        }
        // Status C is added in both branches; the method comment calls it audited.
        filters.add(new QFilter("status", "=", "C"));
        args.setQfilters(filters);
    }

    /**
     * 按id查询合同，无数据时返回null
     */
    public DynamicObject queryById(long id) {
        return CommonRepository.queryById("hlcm_contract", null, id);
    }

    /**
     * 按id批量查询合同
     */
    public DynamicObject[] queryByPkValue(List<Object> ids) {
        return CommonRepository.query("hlcm_contract", null, new QFilter[] {new QFilter("id", "in", ids)});
    }

    /**
     * 保存合同
     */
    public void save(DynamicObject[] contracts) {
        for (DynamicObject contract : contracts) {
            CommonRepository.saveOne("hlcm_contract", contract);
        }
    }

    /**
     * 待解除、终止的用工协议：任职经历最近的生效中当前版本用工协议，带出原协议及甲乙方信息
     */
    public void setEmploymentAgreementToBeTerminatedValue(IDataModel model) {
        DynamicObject[] rows = CommonRepository.query("hlcm_contract", null, new QFilter[] {
            new QFilter("assignment", "=", model.getDataEntity().getLong("assignment.id")),
            new QFilter("protocoltype", "=", ProtocolTypeEnum.YG.getCombKey()),
            new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_IN_EFFECT.getCode()),
            new QFilter("iscurrentversion", "=", "1")});
        // The latest start date wins. nullsFirst ranks rows without a start date below every dated
        // row, so such a row is picked only when none has a date. No matching row gives null.
        DynamicObject agreement = Arrays.stream(rows).max(Comparator.comparing((DynamicObject row) -> row.getDate("startdate"),
            Comparator.nullsFirst(Comparator.naturalOrder()))).orElse(null);
        // Set even when null, so an agreement chosen earlier is cleared when none is in effect
        // now.
        model.setValue("oldcontract", agreement);
        if (agreement != null) {
            // Party A and B details and the old phone are copied only from a found agreement. With
            // none found, they keep their previous values.
            ContractSignUtils.setCancelPartyABInfo(agreement, model);
            model.setValue("oldempphone", agreement.getString("empphone"));
        }
    }
}
