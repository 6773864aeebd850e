/*
 * Stand-in for the host platform: the "import" step, an import of rows into the opened form's
 * entity. The form metadata names the import plug-ins: "importPlugins", form plug-ins that take
 * the form's own import events (initImportData once over all source rows, then afterImportData for
 * each row after the host filled it into a new bill), and "hrImportPlugins", plug-ins of the HR
 * import framework (kd.hr.impt). The step runs the import the form has, or the one it names
 * ("via": "form" or "hr"). A bill that passes runs the checks of "importValidators" (classes with
 * validate(DynamicObject) answering a refusal or null) and is saved; "type" (import option
 * "importtype": new, override, overridenew) lets the form's import update the stored rows with the
 * rows' numbers (override only those). A bill saved under a code rule takes the rule's numbers
 * in place of the imports' placeholder in the fields the form's "codeRules" name. Each refusal is printed as
 * "import row N: message", each save as "import row N: saved <id>", then the count.
 */
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public final class Imports {

    /** The number the imports write where a code rule numbers the bill on save. */
    private static final String PLACEHOLDER = "LDHT-20020231-00001";

    private Imports() {
    }

    /** Runs the step's import on the opened view's form. */
    public static void run(FormView view, JSONObject step) {
        String formId = view.metadataId();
        boolean form = !Forms.strings(formId, "importPlugins").isEmpty();
        boolean hr = !Forms.strings(formId, "hrImportPlugins").isEmpty();
        String via = step.getString("via") != null ? step.getString("via") : form && hr ? null : hr ? "hr" : "form";
        if (via == null) {
            throw new IllegalArgumentException("forms/" + formId + ".json has two imports: name one with \"via\"");
        }
        // Each row is a copy, so the plug-ins may change it.
        List<JSONObject> rows = new ArrayList<>();
        step.getJSONArray("import").forEach(row -> rows.add(JSON.parseObject(JSON.toJSONString(row), Feature.OrderedField)));
        String type = step.getString("type") == null ? "new" : step.getString("type");
        int saved = "hr".equals(via) ? kd.hr.impt.core.HRImportRunner.run(view, rows, type) : formImport(view, rows, type);
        Host.log(view, "import: " + rows.size() + " rows, " + saved + " saved");
    }

    /** The form's own import on a new bill view of the form, with the form's import plug-ins. */
    private static int formImport(FormView parent, List<JSONObject> rows, String type) {
        String formId = parent.metadataId();
        FormShowParameter parameter = "bill".equals(Forms.form(formId).getString("type")) ? new BillShowParameter() : new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(OperationStatus.ADDNEW);
        FormView view = parameter instanceof BillShowParameter ? new BillView((BillShowParameter) parameter, parent) : new FormView(parameter, parent);
        for (String name : Forms.strings(formId, "importPlugins")) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) instance(name);
            plugin.setView(view);
            view.plugins().add(plugin);
        }
        FormDataModel model = (FormDataModel) view.getModel();
        String table = Forms.table(formId);
        model.createNewData(table);
        rows.forEach(row -> matchProps(Forms.entity(formId), row));
        List<Map<String, Object>> source = new ArrayList<>(rows);
        Map<String, Object> option = new LinkedHashMap<>();
        option.put("importtype", type);
        InitImportDataEventArgs init = new InitImportDataEventArgs(model, source, option);
        view.plugins().forEach(plugin -> plugin.initImportData(init));
        int saved = 0;
        for (int i = 0; i < rows.size(); i++) {
            int row = i + 1;
            List<String> refused = init.getCancelMessages().get(i);
            if (refused != null) {
                refused.forEach(message -> refuse(view, row, message));
                continue;
            }
            model.createNewData(table);
            if (!"new".equals(type) && !override(model, table, rows.get(i), "override".equals(type))) {
                refuse(view, row, "no " + table + " row with number " + rows.get(i).get("number") + " to override");
                continue;
            }
            fill(model.getDataEntity(), Forms.entity(formId), rows.get(i), Imports::findByImportProp);
            ImportDataEventArgs args = new ImportDataEventArgs(model, rows.get(i));
            view.plugins().forEach(plugin -> plugin.afterImportData(args));
            if (args.isCancel()) {
                args.getCancelMessages().forEach(message -> refuse(view, row, message));
            } else if (save(view, row, model.getDataEntity())) {
                saved++;
            }
        }
        return saved;
    }

    /** Each reference cell of a row (and of its entries) names the property it is matched by: its "importprop", else number. */
    private static void matchProps(String entity, JSONObject row) {
        row.forEach((key, value) -> {
            JSONObject meta = field(entity, key);
            if (value instanceof JSONObject && meta != null && meta.getString("entity") != null) {
                ((JSONObject) value).putIfAbsent("importprop", "number");
            } else if (value instanceof JSONArray && meta != null) {
                ((JSONArray) value).forEach(item -> matchProps(key, (JSONObject) item));
            }
        });
    }

    /**
     * An override import ("override", "overridenew") starts from the stored row with the row's
     * number; false when there is none and only stored rows may be overridden.
     */
    private static boolean override(FormDataModel model, String table, JSONObject row, boolean storedOnly) {
        List<DynamicObject> stored = Store.query(table, List.of(new QFilter("number", "=", row.get("number"))));
        if (!stored.isEmpty()) {
            model.load(table, stored.get(0).getPkValue());
        }
        return !stored.isEmpty() || !storedOnly;
    }

    private static void refuse(FormView view, int row, String message) {
        Host.log(view, "import row " + row + ": " + message);
    }

    /** Runs the form's import validators on the bill, then saves it; false when refused or failed. */
    public static boolean save(FormView view, int row, DynamicObject bill) {
        for (String name : Forms.strings(view.metadataId(), "importValidators")) {
            Object refusal;
            try {
                refusal = Class.forName(name).getMethod("validate", DynamicObject.class).invoke(instance(name), bill);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot run import validator " + name, e);
            }
            if (refusal != null && !refusal.toString().isEmpty()) {
                refuse(view, row, refusal.toString());
                return false;
            }
        }
        number(view.metadataId(), bill);
        OperationResult result = Operations.execute(view.metadataId(), "save", List.of(bill), OperateOption.create());
        refuse(view, row, result.isSuccess() ? "saved " + bill.getPkValue() : "save failed: " + result.getMessage());
        return result.isSuccess();
    }

    /**
     * A bill saved under a code rule takes the rule's number in each field the form's
     * "codeRules" names (field, or entry.field, to the rule's entity) that holds the placeholder.
     */
    private static void number(String formId, DynamicObject bill) {
        Forms.merged(formId, "codeRules").forEach((path, rule) -> {
            if (!CodeRuleServiceHelper.isExist(rule.toString(), bill, null)) {
                return;
            }
            String[] parts = path.split("\\.");
            List<DynamicObject> entries = parts.length == 1 ? List.of(bill) : bill.getDynamicObjectCollection(parts[0]);
            List<DynamicObject> rows = entries == null ? List.of() : entries;
            String field = parts[parts.length - 1];
            for (DynamicObject row : rows) {
                if (PLACEHOLDER.equals(row.getString(field))) {
                    row.set(field, CodeRuleServiceHelper.getNumber(rule.toString(), bill, null));
                }
            }
        });
    }

    public static Object instance(String name) {
        try {
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + name, e);
        }
    }

    /**
     * A reference cell of the form's import: by "importprop" ("id", else the property named, else
     * the number); null when no row matches.
     */
    private static DynamicObject findByImportProp(String entity, JSONObject cell) {
        String prop = cell.getString("importprop") == null ? "number" : cell.getString("importprop");
        Object value = cell.get(prop);
        if (value == null) {
            return null;
        }
        List<DynamicObject> found = Store.query(entity, List.of(new QFilter(prop, "=", value)));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The metadata of a field of an entity (or entry), or null. */
    public static JSONObject field(String entity, String field) {
        return Forms.fields(Forms.table(entity)).get(field);
    }

    /**
     * Fills a bill (or entry row) from a row: reference cells through the resolver (cells of fields
     * the entity lacks are the import's own columns and are left out), entries as rows, a multiple
     * reference as rows holding "fbasedataid", dates, decimals and check boxes by their field.
     */
    public static void fill(DynamicObject target, String entity, JSONObject row, BiFunction<String, JSONObject, DynamicObject> resolver) {
        for (Map.Entry<String, Object> cell : row.entrySet()) {
            JSONObject meta = field(entity, cell.getKey());
            String type = meta == null ? null : meta.getString("type");
            Object value = cell.getValue();
            if (value instanceof JSONObject) {
                DynamicObject ref = meta == null || meta.getString("entity") == null ? null : resolver.apply(meta.getString("entity"), (JSONObject) value);
                if (ref != null) {
                    target.set(cell.getKey(), ref);
                }
            } else if (value instanceof JSONArray && meta != null) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (Object item : (JSONArray) value) {
                    DynamicObject entryRow = new DynamicObject(new DynamicObjectType(cell.getKey()));
                    if ("MulBasedataEdit".equals(type)) {
                        entryRow.set("fbasedataid", resolver.apply(meta.getString("entity"), (JSONObject) item));
                    } else {
                        entryRow.set("seq", (long) rows.size() + 1);
                        fill(entryRow, cell.getKey(), (JSONObject) item, resolver);
                    }
                    rows.add(entryRow);
                }
                target.set(cell.getKey(), rows);
            } else if (!(value instanceof JSONArray)) {
                target.set(cell.getKey(), typed(type, value));
            }
        }
    }

    /** A cell value as its field type holds it. */
    public static Object typed(String type, Object value) {
        if (value == null) {
            return null;
        }
        switch (type == null ? "" : type) {
            case "DateEdit":
                return Store.toDate(value);
            case "DecimalEdit":
                return new BigDecimal(value.toString());
            case "CheckBox":
                return Boolean.valueOf(value.toString());
            default:
                return value;
        }
    }
}
