/*
 * Stand-in for the host platform: the HR import framework's run of an import. It builds one bill
 * data per row ({entity: row}, decimals as numbers), then calls the import plug-ins in order:
 * afterInitContext; for each reference field, beforeQueryRefBd (the query of the rows the cells
 * may match, by the cell's "$imptattr", the property the plug-ins named, or the cell's first key)
 * and afterF7Matched for each cell (the framework's own check: a cell left with several rows is
 * logged); beforeInitValidator; beforeValidate; the plug-ins' validators (BEFORE ones first). The
 * log is printed by row. Then it builds the bills of the rows without a message (a cell no row
 * matched keeps its values), calls beforeCallOperation and saves them.
 */
package kd.hr.impt.core;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Forms;
import kd.bos.host.Host;
import kd.bos.host.Imports;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterF7MatchedEventArgs;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public final class HRImportRunner {

    private HRImportRunner() {
    }

    /** Imports the rows into the view's entity; answers how many bills were saved. */
    public static int run(FormView view, List<JSONObject> rows, String opType) {
        String formId = view.metadataId();
        String entity = view.getEntityId();
        List<HRImportPlugin> plugins = Forms.strings(formId, "hrImportPlugins").stream()
            .map(name -> (HRImportPlugin) Imports.instance(name)).collect(Collectors.toList());
        List<ImportBillData> bills = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject data = new JSONObject(true);
            data.put(entity, typed(entity, rows.get(i)));
            bills.add(new ImportBillData(entity, formId, i + 1, opType, Store.newId(), data));
        }
        ImportLog log = new ImportLog();
        ConcurrentHashMap<String, Object> customParams = new ConcurrentHashMap<>();
        AfterInitContextArgs context = new AfterInitContextArgs();
        Map<JSONObject, DynamicObject> matched;
        try {
            plugins.forEach(plugin -> plugin.afterInitContext(context));
            matched = match(entity, plugins, bills, context.getExtF7Imptattrs(), log);
            validate(plugins, bills, customParams, log);
        } finally {
            log.entries().forEach(entry -> Host.log(view, "import row " + entry[0] + ": " + entry[1]));
        }
        List<ImportBillData> passed = bills.stream().filter(bill -> !log.failed(bill.getStartIndex())).collect(Collectors.toList());
        if (passed.isEmpty()) {
            return 0;
        }
        List<DynamicObject> objects = new ArrayList<>();
        for (ImportBillData bill : passed) {
            DynamicObject object = new DynamicObject(new DynamicObjectType(entity));
            for (String form = formId; form != null; form = Forms.form(form).getString("base")) {
                JSONObject defaults = Forms.form(form).getJSONObject("defaults");
                (defaults == null ? new JSONObject() : defaults).forEach((name, value) -> {
                    if (object.get(name) == null) {
                        object.set(name, value);
                    }
                });
            }
            object.set("id", bill.getPkId());
            Imports.fill(object, entity, bill.getData().getJSONObject(entity), (ref, cell) -> !matched.containsKey(cell) ? find(ref, cell)
                : matched.get(cell) != null ? matched.get(cell) : unmatched(ref, cell));
            objects.add(object);
        }
        BeforeCallOperationEventArgs call = new BeforeCallOperationEventArgs(passed, objects, customParams);
        plugins.forEach(plugin -> plugin.beforeCallOperation(call));
        int saved = 0;
        for (int i = 0; i < objects.size(); i++) {
            saved += Imports.save(view, passed.get(i).getStartIndex(), objects.get(i)) ? 1 : 0;
        }
        return saved;
    }

    /** The validator events and the validators: the plug-ins' before or after the framework's own. */
    private static void validate(List<HRImportPlugin> plugins, List<ImportBillData> bills, ConcurrentHashMap<String, Object> customParams,
        ImportLog log) {
        BeforeInitValidatorEventArgs validators = new BeforeInitValidatorEventArgs(customParams);
        plugins.forEach(plugin -> plugin.beforeInitValidator(validators));
        BeforeValidateEventArgs validate = new BeforeValidateEventArgs(bills);
        plugins.forEach(plugin -> plugin.beforeValidate(validate));
        for (ValidatorOrderEnum order : ValidatorOrderEnum.values()) {
            for (AbstractValidateHandler handler : validators.getValidators().values()) {
                if (handler.setValidatorRole() == order) {
                    handler.validate(bills, log);
                }
            }
        }
    }

    /** The row with decimals of decimal fields as numbers, also in its entries. */
    private static JSONObject typed(String entity, JSONObject row) {
        for (Map.Entry<String, Object> cell : row.entrySet()) {
            JSONObject meta = Imports.field(entity, cell.getKey());
            if (cell.getValue() instanceof JSONArray && meta != null && meta.containsKey("fields")) {
                ((JSONArray) cell.getValue()).forEach(item -> typed(cell.getKey(), (JSONObject) item));
            } else if (meta != null && "DecimalEdit".equals(meta.getString("type")) && cell.getValue() != null) {
                cell.setValue(new BigDecimal(cell.getValue().toString()));
            }
        }
        return row;
    }

    /** The property a reference cell is matched by: its "$imptattr", else its first key. */
    private static String attr(JSONObject cell) {
        return cell.getString("$imptattr") != null ? cell.getString("$imptattr") : cell.keySet().stream().findFirst().orElse("number");
    }

    /** The row a cell given after the matching (as by beforeValidate) matches by its property, or its values. */
    private static DynamicObject find(String ref, JSONObject cell) {
        String attr = attr(cell);
        List<DynamicObject> found = cell.get(attr) == null ? List.of() : Store.query(ref, List.of(new QFilter(attr, "=", cell.get(attr))));
        return found.isEmpty() ? unmatched(ref, cell) : found.get(0);
    }

    /** An unsaved reference holding the values of a cell no row matched. */
    private static DynamicObject unmatched(String ref, JSONObject cell) {
        JSONObject values = new JSONObject(cell);
        values.remove("$imptattr");
        DynamicObject unmatched = new DynamicObject(new DynamicObjectType(ref));
        values.forEach(unmatched::set);
        return unmatched;
    }

    /**
     * Matches the reference cells of the bills (head and entries) with the rows of their entities:
     * one query per field and property, each cell's rows told to the plug-ins; a cell left with
     * several rows is logged.
     */
    private static Map<JSONObject, DynamicObject> match(String entity, List<HRImportPlugin> plugins, List<ImportBillData> bills,
        Map<String, Map<String, String>> ext, ImportLog log) {
        // entity or entry, field, property -> the cells with their bills
        Map<List<String>, List<Object[]>> groups = new LinkedHashMap<>();
        for (ImportBillData bill : bills) {
            JSONObject row = bill.getData().getJSONObject(entity);
            collect(entity, row, bill, ext, groups);
        }
        Map<JSONObject, DynamicObject> matched = new IdentityHashMap<>();
        groups.forEach((key, cells) -> {
            String holder = key.get(0);
            String field = key.get(1);
            String attr = key.get(2);
            String ref = Imports.field(holder, field).getString("entity");
            List<Object> values = cells.stream().map(cell -> ((JSONObject) cell[1]).get(attr)).distinct().collect(Collectors.toList());
            BeforeQueryRefBdEventArgs query = new BeforeQueryRefBdEventArgs(holder, field, ref,
                new QFilter[] {new QFilter(attr, "in", values)}, bills);
            plugins.forEach(plugin -> plugin.beforeQueryRefBd(query));
            List<DynamicObject> candidates = Store.query(ref, List.of(query.getFilters()));
            for (Object[] cell : cells) {
                JSONObject given = (JSONObject) cell[1];
                List<DynamicObject> rows = candidates.stream().filter(row -> Store.compare(QFilter.valueOf(row, attr), given.get(attr)) == 0)
                    .collect(Collectors.toList());
                AfterF7MatchedEventArgs args = new AfterF7MatchedEventArgs(field, rows);
                plugins.forEach(plugin -> plugin.afterF7Matched(args));
                List<DynamicObject> result = args.getBaseDataDys() == null ? List.of() : args.getBaseDataDys();
                ImportBillData bill = (ImportBillData) cell[0];
                if (result.size() > 1) {
                    log.writeRowLog(bill.getSheetName(), bill.getStartIndex(), bill.getEndIndex(),
                        field + ": " + result.size() + " " + ref + " rows match " + given.get(attr));
                } else {
                    matched.put(given, result.isEmpty() ? null : result.get(0));
                }
            }
        });
        return matched;
    }

    private static void collect(String holder, JSONObject row, ImportBillData bill, Map<String, Map<String, String>> ext,
        Map<List<String>, List<Object[]>> groups) {
        for (Map.Entry<String, Object> cell : row.entrySet()) {
            JSONObject meta = Imports.field(holder, cell.getKey());
            if (meta == null) {
                continue;
            }
            if (cell.getValue() instanceof JSONObject && meta.getString("entity") != null) {
                JSONObject given = (JSONObject) cell.getValue();
                String attr = given.containsKey("$imptattr") ? attr(given) : ext.getOrDefault(holder, Map.of()).getOrDefault(cell.getKey(), attr(given));
                groups.computeIfAbsent(List.of(holder, cell.getKey(), attr), key -> new ArrayList<>()).add(new Object[] {bill, given});
            } else if (cell.getValue() instanceof JSONArray && meta.containsKey("fields")) {
                ((JSONArray) cell.getValue()).forEach(item -> collect(cell.getKey(), (JSONObject) item, bill, ext, groups));
            }
        }
    }
}
