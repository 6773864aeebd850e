/*
 * Stand-in for the host platform: the start. Runs one scenario: seeds the store, opens a form or
 * list as the host does (a parent first, with the steps the user takes on it), runs the steps,
 * and returns what the host was asked to show or store, one line each, then the rows the steps
 * changed. An error a plug-in raises is shown to the user,
 * and the next step runs; one raised while the form opens ends the run.
 */
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Runner {

    private static final Set<String> SCENARIO_KEYS = Set.of("data", "files", "user", "deny", "open", "steps");

    private static final Set<String> OPEN_KEYS = Set.of("form", "list", "status", "pk", "params", "parent", "filter", "target", "steps");

    private Runner() {
    }

    public static void main(String[] args) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        run(JSON.parseObject(text, Feature.OrderedField)).forEach(System.out::println);
    }

    /** Seeds the store and opens the scenario's form; null when a plug-in cancelled the open. */
    public static FormView start(JSONObject scenario) {
        known(scenario, SCENARIO_KEYS);
        JSONArray deny = scenario.getJSONArray("deny");
        Host.reset(scenario.getLongValue("user") == 0L ? 1L : scenario.getLongValue("user"),
            deny == null ? List.of() : deny.toJavaList(String.class));
        if (scenario.containsKey("data")) {
            Store.seed(scenario.getJSONObject("data"));
        }
        if (scenario.containsKey("files")) {
            seedFiles(scenario.getJSONObject("files"));
        }
        return open(scenario.getJSONObject("open"));
    }

    /** The files the attachment file service holds at the start: stored path to a file read from disk. */
    private static void seedFiles(JSONObject files) {
        for (String path : files.keySet()) {
            try {
                kd.bos.fileservice.extension.FileServiceExtFactory.getAttachFileServiceExt().upload(path,
                    Files.readAllBytes(Paths.get(files.getString(path))));
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read " + files.getString(path), e);
            }
        }
    }

    public static List<String> run(JSONObject scenario) {
        FormView view = start(scenario);
        if (view != null) {
            steps(view, scenario.getJSONArray("steps"));
        }
        List<String> lines = new ArrayList<>(Host.journal());
        lines.addAll(Store.changes());
        return lines;
    }

    /** Runs the steps on a view; an error a step raises is shown and the next step runs. */
    private static void steps(FormView view, JSONArray steps) {
        for (int i = 0; steps != null && i < steps.size(); i++) {
            try {
                step(view, steps.getJSONObject(i));
            } catch (kd.bos.exception.KDException e) {
                Host.log(view, "error: " + e.getMessage());
            } catch (RuntimeException e) {
                Host.log(view, "error: " + e);
            }
        }
    }

    private static void known(JSONObject json, Set<String> keys) {
        for (String key : json.keySet()) {
            if (!keys.contains(key)) {
                throw new IllegalArgumentException("unknown key: " + key);
            }
        }
    }

    private static FormView open(JSONObject open) {
        known(open, OPEN_KEYS);
        FormView parent = null;
        if (open.containsKey("parent")) {
            parent = open(open.getJSONObject("parent"));
            if (parent == null) {
                return null;
            }
            steps(parent, open.getJSONObject("parent").getJSONArray("steps"));
        }
        String formId = open.getString("form");
        Object pk = open.get("pk");
        FormShowParameter parameter;
        if (open.getBooleanValue("list")) {
            parameter = new ListShowParameter();
            ((ListShowParameter) parameter).setBillFormId(formId);
        } else {
            JSONObject form = Forms.form(formId);
            String type = form == null ? null : form.getString("type");
            parameter = "base".equals(type) ? new BaseShowParameter()
                : "bill".equals(type) ? new BillShowParameter() : "mobilebill".equals(type) ? new kd.bos.bill.MobileBillShowParameter()
                : "mobile".equals(type) ? new kd.bos.form.MobileFormShowParameter() : new FormShowParameter();
            parameter.setFormId(formId);
            if (parameter instanceof BillShowParameter) {
                ((BillShowParameter) parameter).setPkId(pk);
            }
        }
        parameter.setStatus(open.containsKey("status") ? OperationStatus.valueOf(open.getString("status"))
            : pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        JSONObject params = open.getJSONObject("params");
        if (params != null) {
            params.forEach((key, value) -> parameter.setCustomParam(key, longs(value)));
        }
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        if (open.containsKey("target")) {
            parameter.getOpenStyle().setShowType(kd.bos.form.ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey(open.getString("target"));
        }
        FormView view = parameter instanceof ListShowParameter
            ? new ListView((ListShowParameter) parameter, parent, open.getJSONArray("filter"))
            : parameter instanceof BillShowParameter ? new kd.bos.mvc.bill.BillView((BillShowParameter) parameter, parent)
            : new FormView(parameter, parent);
        try {
            return view.open() ? view : null;
        } catch (kd.bos.exception.KDException e) {
            Host.log(view, "error: " + e.getMessage());
            return null;
        }
    }

    /** Whole numbers of custom parameters (also in arrays) are longs, as the host's ids are. */
    private static Object longs(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = new JSONArray();
            ((JSONArray) value).forEach(item -> array.add(longs(item)));
            return array;
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    private static void step(FormView view, JSONObject step) {
        if (step.containsKey("row") && (step.containsKey("click") || step.containsKey("op"))) {
            ((kd.bos.mvc.form.FormDataModel) view.getModel()).setEntryCurrentRowIndex(step.containsKey("entry") ? step.getString("entry") : "entryentity", step.getIntValue("row"));
        }
        if (step.containsKey("click")) {
            Control control = view.getControl(step.getString("click"));
            if (control == null) {
                throw new IllegalArgumentException("no control: " + step.getString("click"));
            }
            control.click();
        } else if (step.containsKey("item")) {
            view.itemClick(step.getString("item"), step.getString("key"));
        } else if (step.containsKey("op")) {
            view.invokeOperation(step.getString("op"));
        } else if (step.containsKey("confirm")) {
            view.confirmed(step.getString("confirm"), kd.bos.form.MessageBoxResult.valueOf(step.getString("result")));
        } else if (step.containsKey("closed")) {
            Object data = step.get("data");
            if (data instanceof JSONObject && ((JSONObject) data).containsKey("operationResult")) {
                JSONObject given = ((JSONObject) data).getJSONObject("operationResult");
                kd.bos.entity.operate.result.OperationResult result = new kd.bos.entity.operate.result.OperationResult();
                result.setSuccess(given.getBooleanValue("success"));
                result.setMessage(given.getString("message"));
                data = result;
            }
            view.closed(step.getString("closed"), data);
        } else if (step.containsKey("addrow")) {
            view.getModel().createNewEntryRow(step.getString("addrow"));
        } else if (step.containsKey("select")) {
            ((ListView) view).select(step.getJSONArray("select"));
        } else if (step.containsKey("f7") && view instanceof ListView) {
            ((ListView) view).filterF7(step.getString("f7"));
        } else if (step.containsKey("f7")) {
            if (step.containsKey("row")) {
                ((kd.bos.mvc.form.FormDataModel) view.getModel()).setEntryCurrentRowIndex("entryentity", step.getIntValue("row"));
            }
            ((BasedataEdit) view.getControl(step.getString("f7"))).f7();
        } else if (step.containsKey("link")) {
            ((ListView) view).hyperLinkClick(step.getString("link"), step.get("pk"));
        } else if (step.containsKey("remove")) {
            kd.bos.form.control.AttachmentPanel panel = view.getControl(step.getString("remove"));
            panel.remove(panel.getAttachmentData().stream().filter(file -> step.getString("name").equals(file.get("name"))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no attachment " + step.getString("name") + " on " + step.getString("remove"))));
        } else if (step.containsKey("upload")) {
            view.upload(step.getString("upload"), (List) step.getJSONArray("files"));
        } else if (step.containsKey("set")) {
            view.getModel().setValue(step.getString("set"), step.get("value"), step.containsKey("row") ? step.getIntValue("row") : -1);
        } else if (step.containsKey("query")) {
            view.permissionQuery(step.getString("query"));
        } else if (step.containsKey("close")) {
            view.userClose();
        } else if (step.containsKey("tab")) {
            ((kd.bos.form.container.Tab) view.getControl(step.getString("tab"))).select(step.getString("key"));
        } else if (step.containsKey("import")) {
            Imports.run(view, step);
        } else if (step.containsKey("callback")) {
            JSONObject param = step.getJSONObject("param");
            if (param != null) {
                param.replaceAll((key, value) -> value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")
                    ? Store.toDate(value) : value);
            }
            view.clientCallBack(step.getString("callback"), param);
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }
}
