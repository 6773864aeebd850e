/*
 * Stand-in for the host platform: runs an operation on objects by its kind (its key, unless the
 * form metadata's "operations" names it). save, submit, unsubmit and audit store them, delete removes
 * them, any other kind succeeds and changes nothing. submit, unsubmit and audit first move the
 * billstatus of a bill that has one: to B (submitted), A (staged) and C (passed). An operation whose
 * permission item the scenario denies fails. A row outside a data rule the user has on the
 * operation (hrcs_datarule rows whose permitem is the operation key) fails its check, one error
 * per rule, and is left out. The plug-ins the form metadata's "opPlugins" names for the key hear
 * the rows that passed, with the operation's option, before they are stored or deleted.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QFilter;

public final class Operations {

    private Operations() {
    }

    public static OperationResult execute(String formId, String operateKey, List<DynamicObject> objects, OperateOption option) {
        OperationResult result = new OperationResult();
        if (!Host.permitted(formId, operateKey)) {
            result.setSuccess(false);
            result.setMessage("no permission: " + formId + "/" + operateKey);
            return result;
        }
        List<DynamicObject> rules = Store.query("hrcs_datarule", List.of(new QFilter("user", "=", Host.userId()),
            new QFilter("entity", "=", formId), new QFilter("permitem", "=", operateKey)));
        ValidateResult checked = new ValidateResult();
        List<DynamicObject> passed = new ArrayList<>();
        for (DynamicObject object : objects) {
            List<QFilter> failed = rules.stream().map(rule -> new QFilter(rule.getString("property"), rule.getString("cp"), rule.get("value")))
                .filter(rule -> !rule.test(object)).collect(Collectors.toList());
            failed.forEach(rule -> checked.addErrorInfo(new OperateErrorInfo(object.getPkValue(),
                "no data permission: " + formId + "/" + operateKey + " (" + rule + ")")));
            if (failed.isEmpty()) {
                passed.add(object);
            }
        }
        String kind = Forms.operationKind(formId, operateKey);
        boolean stores = List.of("save", "submit", "unsubmit", "audit").contains(kind);
        String billStatus = Forms.fields(Forms.table(formId)).containsKey("billstatus") ? Map.of("submit", "B", "unsubmit", "A", "audit", "C").get(kind) : null;
        if (billStatus != null) {
            passed.forEach(object -> object.set("billstatus", billStatus));
        }
        passed.stream().filter(object -> stores && object.getLong("id") == 0L).forEach(object -> object.set("id", Store.newId()));
        JSONArray plugins = Forms.merged(formId, "opPlugins").getJSONArray(operateKey);
        for (String name : plugins == null ? List.<String>of() : plugins.toJavaList(String.class)) {
            AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Imports.instance(name);
            plugin.setOption(option);
            plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operateKey, passed.toArray(new DynamicObject[0])));
        }
        for (DynamicObject object : passed) {
            if (stores) {
                Store.save(object);
            } else if ("delete".equals(kind)) {
                Store.delete(object.getDynamicObjectType().getName(), object.getPkValue());
            }
            result.getSuccessPkIds().add(object.getPkValue());
        }
        if (!checked.getAllErrorInfo().isEmpty()) {
            result.getValidateResult().addValidateError(checked);
            result.setSuccess(false);
            result.setMessage(checked.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("; ")));
        }
        return result;
    }
}
