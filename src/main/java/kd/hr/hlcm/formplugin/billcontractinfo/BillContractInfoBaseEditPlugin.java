/*
 * Base for the contract info sub-pages. It registers itself as the F7 lookup listener on up to
 * four lookup fields and narrows the lookup lists for the two template fields. It also stamps
 * defaults on new data and relays callbacks from the client. A 'parentpagechanged' callback goes
 * to handleParentChanged, which unpacks the entity id, field key and new value from the param map
 * and passes them to the subclass's onParentFieldChange. A 'parentpageupdateview' callback only
 * refreshes the view. All callbacks are dropped until the model has loaded data.
 */
package kd.hr.hlcm.formplugin.billcontractinfo;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.utils.ContractQFilterHelper;
import kd.hr.hlcm.formplugin.billapply.contractapply.ContractSignBaseFormPlugin;

/**
 * 合同信息子页基类，提供 F7 过滤等通用能力，并接收父页面字段变更的客户端回调。
 */
public abstract class BillContractInfoBaseEditPlugin extends ContractSignBaseFormPlugin
        implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(BillContractInfoBaseEditPlugin.class);

    /**
     * Callback names matched in clientCallBack and keys read from the callback's param map; the
     * sender must use exactly these strings.
     */
    private static final String EVENT_PARENT_CHANGED     = "parentpagechanged";
    private static final String EVENT_PARENT_UPDATE_VIEW = "parentpageupdateview";
    private static final String EVENT_PARENT_ENTITY_ID   = "entityId";
    private static final String EVENT_PARENT_FIELD_KEY   = "fieldKey";
    private static final String EVENT_PARENT_NEW_VALUE   = "newValue";

    /**
     * Each control is looked up by key and null-checked, because a given form may lack some of
     * these fields. One listener instance serves all of them, and beforeF7Select tells them apart
     * by property name.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit assignment = (BasedataEdit) this.getControl("assignment");
        if (Objects.nonNull(assignment)) {
            assignment.addBeforeF7SelectListener(this);
        }
        BasedataEdit contractTemplate = (BasedataEdit) this.getControl("contracttemplate");
        if (Objects.nonNull(contractTemplate)) {
            contractTemplate.addBeforeF7SelectListener(this);
        }
        BasedataEdit contracTemplate = (BasedataEdit) this.getControl("contractemplate");
        if (Objects.nonNull(contracTemplate)) {
            contracTemplate.addBeforeF7SelectListener(this);
        }
        BasedataEdit entryContractType = (BasedataEdit) this.getControl("entrycontracttype");
        if (Objects.nonNull(entryContractType)) {
            entryContractType.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Runs after super, so these two values overwrite anything the parent class set. Both are
     * written as string codes.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getModel().setValue("sourcebillstatus", "0");
        this.getModel().setValue("initdatasource", "3");
    }

    /**
     * Appends to the lookup's own QFilter list, so the conditions apply only to this opening of
     * the lookup. The entry field 'contracttemplate' is filtered per row using the event's row
     * index; the header field 'contractemplate' is not.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> qFilters = formShowParameter.getListFilterParameter().getQFilters();
        String propertyName = evt.getProperty().getName();
        if (HRStringUtils.equals("contracttemplate", propertyName)) {
            filterEntryContractTemplate(qFilters, evt.getRow());
        } else if (HRStringUtils.equals("contractemplate", propertyName)) {
            filterBillContractTemplate(qFilters);
        }
    }

    @Override
    public void clientCallBack(ClientCallBackEvent evt) {
        super.clientCallBack(evt);

        // 数据尚未加载完成时不处理回调
        if (!this.getModel().isDataLoaded()) {
            return;
        }

        String name = evt.getName();
        if (EVENT_PARENT_CHANGED.equals(name)) {
            // 业务子类通过 onParentFieldChange 自行判定 entityId / fieldKey
            handleParentChanged(evt);
        } else if (EVENT_PARENT_UPDATE_VIEW.equals(name)) {
            this.getView().updateView();
        }
    }

    /**
     * Excludes, by number, every template already chosen on any row of 'entryentity', including
     * the row being edited. For example, rows holding templates numbered A and B plus an empty row
     * yield 'number not in [A, B]'. The helper then appends further conditions for rowIndex.
     */
    private void filterEntryContractTemplate(List<QFilter> qFilters, int rowIndex) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        List<String> contractNumbers = new ArrayList<>(entryEntity.size());
        for (DynamicObject dy : entryEntity) {
            DynamicObject contractTemplateDy = (DynamicObject) dy.get("contracttemplate");
            if (!HRObjectUtils.isEmpty(contractTemplateDy)) {
                contractNumbers.add(contractTemplateDy.getString("number"));
            }
        }
        qFilters.add(new QFilter("number", "not in", contractNumbers));
        ContractQFilterHelper.getInstance().fillEntryEntityQFilter(this.getModel(), rowIndex, qFilters);
    }

    /**
     * Limits header templates to the header's contract type when one is set, then to the chosen
     * sign way. With neither set, no condition is added.
     */
    private void filterBillContractTemplate(List<QFilter> qFilters) {
        DynamicObject contractTypeDy = (DynamicObject) this.getModel().getValue("contracttype");
        if (!HRObjectUtils.isEmpty(contractTypeDy)) {
            qFilters.add(new QFilter("contracttype.id", "=", contractTypeDy.get("id")));
        }
        addSignWayFilter(qFilters);
    }

    /**
     * Wraps the sign way in commas for an 'ftlike' match against the template's signway field. For
     * example, a sign way '1' becomes ',1,'. An empty sign way adds nothing.
     */
    private void addSignWayFilter(List<QFilter> qFilters) {
        String signWay = (String) this.getModel().getValue("signway");
        if (!HRStringUtils.isEmpty(signWay)) {
            String separator = ",";
            qFilters.add(new QFilter("signway", "ftlike", separator.concat(signWay).concat(separator)));
        }
    }

    /**
     * Returns quietly when the callback carries no param map. Missing keys reach
     * onParentFieldChange as null.
     */
    private void handleParentChanged(ClientCallBackEvent evt) {
        Map param = evt.getParam();
        if (param == null) {
            return;
        }
        String fieldKey = (String) param.get(EVENT_PARENT_FIELD_KEY);
        Object newValue = param.get(EVENT_PARENT_NEW_VALUE);
        LOG.debug("received parent field change: entityId={},fieldKey={}", param.get(EVENT_PARENT_ENTITY_ID), fieldKey);
        this.onParentFieldChange((String) param.get(EVENT_PARENT_ENTITY_ID), fieldKey, newValue);
    }

    /**
     * 处理父页面关键字段变化，由子类根据 entityId / fieldKey 自行判定关注的字段。
     *
     * @param entityId 父页面所属实体标识
     * @param fieldKey 父页面触发变更的字段标识
     * @param newValue 父页面字段变更后的新值
     */
    protected abstract void onParentFieldChange(String entityId, String fieldKey, Object newValue);

}
