/*
 * Fills two containers on a page with embedded hlcm_hiredperson lists after data binding.
 * contract_tab and emp_tab each get the same list form with their own caption and their own filter
 * on laborreltype.laborreltypecls. FILTER_MAP pairs each container key with a caption supplier and
 * a QFilter, and loadList looks up that pair and shows the list in the container with the same
 * key.
 */
package kd.hr.hlcm.formplugin.workbench;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * <p>已入职未签ePage容器插件</p>
 */
public final class HirePersonTabFormPlugin extends AbstractFormPlugin {
    private static final String CONTRACT_TAB = "contract_tab";
    private static final String EMP_TAB = "emp_tab";
    private static final String FILTER_PROPERTY = "laborreltype.laborreltypecls";
    /**
     * Captions are suppliers, so the localized text is loaded each time a list is shown. The
     * filters, however, are built once when the class loads, so the labor type lists read from
     * IDevConfigService are fixed for the life of the class.
     */
    private static final Map<String, ImmutablePair<Supplier<String>, QFilter>> FILTER_MAP =
            Collections.unmodifiableMap(new HashMap<String, ImmutablePair<Supplier<String>, QFilter>>() {
                {
                    put(CONTRACT_TAB, ImmutablePair.of(() -> ResManager.loadKDString("已入职未签署劳动合同员工", "HirePersonTabFormPlugin_0",
                                    "hr-hlcm-formplugin", new Object[0]),
                            new QFilter(FILTER_PROPERTY, "in",
                                    IDevConfigService.getInstance().parseConLaborTypes())));
                    put(EMP_TAB, ImmutablePair.of(() -> ResManager.loadKDString("已入职未签署用工协议员工", "HirePersonTabFormPlugin_1",
                                    "hr-hlcm-formplugin", new Object[0]),
                            new QFilter(FILTER_PROPERTY, "in",
                                    IDevConfigService.getInstance().parseYgLaborTypes())));
                }
            });


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Both lists are shown again on every bind.
        loadList(CONTRACT_TAB);
        loadList(EMP_TAB);
    }

    private void loadList(String tabKey) {
        ListShowParameter listShowParameter = new ListShowParameter();
        // tabKey must be one of the two map keys; any other key returns no pair.
        ImmutablePair<Supplier<String>, QFilter> pair = FILTER_MAP.get(tabKey);
        listShowParameter.setCaption(pair.getLeft().get());
        listShowParameter.setBillFormId("hlcm_hiredperson");
        // The target key is the tab key itself, so each list is rendered inside the container
        // control of that name.
        listShowParameter.getOpenStyle().setTargetKey(tabKey);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The filter limits the list's rows to the labor relation type classes configured for that
        // tab.
        listShowParameter.getListFilterParameter().getQFilters().add(pair.getRight());
        getView().showForm(listShowParameter);
    }
}
