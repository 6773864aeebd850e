/*
 * Stand-in for the host platform: the one form view. It attaches the plug-ins and controls that
 * forms/<formId>.json names, fires the plug-in events in the host's order and records in the
 * journal every request a plug-in makes of it that a person would see. The answer to a confirm
 * box and the closing of a shown form go to the plug-in that asked for them. A list shown inside
 * the page opens as a list view with its list plug-ins. A save or submit keeps the files
 * uploaded to its attachment panels as attachments of the saved bill; a successful modify puts
 * a form shown in view in edit.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IPageCache;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.cache.PageCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Forms;
import kd.bos.host.Host;
import kd.bos.host.Operations;

/**
 * open runs preOpen, which builds each listed plug-in by reflection and fires initialize,
 * registerListener and preOpenForm, and stops on a cancel; then loadData, loading the row keyed by
 * the show parameter's pk or the current row, else creating one; then bind, which marks the model
 * loaded last. getControl makes each control once per key from its metadata type, a plain Control
 * for unknown types, and gives null without metadata. invokeOperation returns a failed result when
 * beforeDoOperation cancels; otherwise it executes on operands(), then, as the operation requires,
 * reloads, switches to edit or saves attachments before afterDoOperation.
 */
public class FormView implements IFormView {

    private static final Map<String, Supplier<Control>> TYPES = Map.ofEntries(Map.entry("Label", Label::new),
        Map.entry("Image", Image::new), Map.entry("Vector", Vector::new), Map.entry("Container", Container::new),
        Map.entry("ComboEdit", kd.bos.form.field.ComboEdit::new),
        Map.entry("BasedataEdit", BasedataEdit::new), Map.entry("AttachmentPanel", AttachmentPanel::new),
        Map.entry("EntryGrid", EntryGrid::new), Map.entry("TextEdit", TextEdit::new), Map.entry("DateEdit", DateEdit::new),
        Map.entry("MulBasedataEdit", kd.bos.form.field.MulBasedataEdit::new), Map.entry("Button", kd.bos.form.control.Button::new),
        Map.entry("Tab", kd.bos.form.container.Tab::new), Map.entry("Html", kd.bos.form.control.Html::new),
        Map.entry("CardEntry", kd.bos.form.cardentry.CardEntry::new));

    private final FormShowParameter parameter;

    private final IFormView parent;

    private final FormDataModel model = createModel();

    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Control> controls = new HashMap<>();

    private final String pageId = Host.newPageId();

    private final PageCache pageCache = new PageCache();

    /** The plug-in each callback of a shown form or confirm box goes to, by its id. */
    private final Map<String, Object> callBacks = new HashMap<>();

    public FormView(FormShowParameter parameter, IFormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        Host.register(pageId, this);
    }

    /** The data model of the view; a bill view's is a bill model. */
    protected FormDataModel createModel() {
        return new FormDataModel(this);
    }

    public List<AbstractFormPlugin> plugins() {
        return plugins;
    }

    /** The form whose metadata this view follows. */
    public String metadataId() {
        return parameter.getFormId();
    }

    protected List<String> pluginClasses() {
        return Forms.strings(metadataId(), "plugins");
    }

    /** Opens the form: false when a plug-in cancelled the open. */
    public boolean open() {
        if (!preOpen()) {
            return false;
        }
        Host.log(this, "open " + parameter.describe());
        loadData();
        bind();
        return true;
    }

    /** Attaches the plug-ins and fires the events up to preOpenForm: false when a plug-in cancelled the open. */
    protected boolean preOpen() {
        if (Forms.form(metadataId()) == null) {
            throw new IllegalArgumentException("no form metadata: forms/" + metadataId() + ".json");
        }
        for (String name : pluginClasses()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot attach plug-in " + name, e);
            }
        }
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(plugin -> plugin.registerListener(new EventObject(this)));
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        plugins.forEach(plugin -> plugin.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            Host.log(this, "open cancelled" + (preOpen.getCancelMessage() == null ? "" : ": " + preOpen.getCancelMessage()));
            return false;
        }
        return true;
    }

    private void bind() {
        plugins.forEach(plugin -> plugin.beforeBindData(new EventObject(this)));
        plugins.forEach(plugin -> plugin.afterBindData(new EventObject(this)));
        packageGrids(null, -1);
        model.loaded();
    }

    /** A call back from the client. */
    public void clientCallBack(String name, Map<String, Object> param) {
        ClientCallBackEvent event = new ClientCallBackEvent(this, name, param);
        plugins.forEach(plugin -> plugin.clientCallBack(event));
    }

    /** The user closes the form: unless a plug-in cancels, it closes, asking first when data changed. */
    public void userClose() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        plugins.forEach(plugin -> plugin.beforeClosed(event));
        if (event.isCancel()) {
            Host.log(this, "close cancelled");
        } else if (model.getDataChanged()) {
            Host.log(this, "confirm: unsaved changes, close anyway?");
        } else {
            close();
        }
    }

    /** Sends entry grids (all, or the one named) to the client. */
    private void packageGrids(String only, int row) {
        if (model.getDataEntity() == null) {
            return;
        }
        for (String formId = metadataId(); formId != null; formId = Forms.form(formId).getString("base")) {
            packageGrids(formId, only, row);
        }
    }

    private void packageGrids(String formId, String only, int row) {
        JSONObject fields = Forms.form(formId).getJSONObject("fields");
        for (String key : fields == null ? java.util.Set.<String>of() : fields.keySet()) {
            if ((only == null || only.equals(key)) && getControl(key) instanceof EntryGrid) {
                ((EntryGrid) getControl(key)).packageRows(row);
            }
        }
    }

    protected void loadData() {
        String entity = Forms.table(metadataId());
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pk == null && model.getDataEntity() != null) {
            pk = model.getDataEntity().getPkValue();
        }
        if (pk != null) {
            model.load(entity, pk);
            showStoredAttachments(pk);
            plugins.forEach(plugin -> plugin.afterLoadData(new EventObject(this)));
        } else {
            model.createNewData(entity);
            plugins.forEach(plugin -> plugin.afterCreateNewData(new EventObject(this)));
        }
    }

    /** The attachment panels of a loaded row show its stored attachments (of this form, the row and the panel). */
    private void showStoredAttachments(Object pk) {
        for (String formId = metadataId(); formId != null; formId = Forms.form(formId).getString("base")) {
            JSONObject controls = Forms.form(formId).getJSONObject("controls");
            for (String key : controls == null ? java.util.Set.<String>of() : controls.keySet()) {
                if ("AttachmentPanel".equals(Forms.control(formId, key).getString("type"))) {
                    AttachmentPanel panel = getControl(key);
                    kd.bos.servicehelper.AttachmentServiceHelper.getAttachments(metadataId(), pk, key).forEach(panel::add);
                }
            }
        }
    }

    /** On save or submit, the files uploaded to the panels become attachments of the saved bill and panel. */
    private void saveAttachments() {
        Object pk = model.getDataEntity().getPkValue();
        Map<String, Object> uploaded = new HashMap<>();
        controls.forEach((key, control) -> {
            if (control instanceof AttachmentPanel) {
                List<Object> stored = kd.bos.servicehelper.AttachmentServiceHelper.getAttachments(metadataId(), pk, key).stream()
                    .map(attachment -> attachment.get("url")).collect(java.util.stream.Collectors.toList());
                uploaded.put(key, ((AttachmentPanel) control).getAttachmentData().stream()
                    .filter(attachment -> !stored.contains(attachment.get("url"))).collect(java.util.stream.Collectors.toList()));
            }
        });
        kd.bos.servicehelper.AttachmentServiceHelper.saveTempAttachments(metadataId(), pk, null, uploaded);
    }

    /** The rows an operation of this view runs on. */
    protected List<DynamicObject> operands() {
        return List.of(model.getDataEntity());
    }

    protected ListSelectedRowCollection selection() {
        return new ListSelectedRowCollection();
    }

    /** Reloads the data and binds it again, as the refresh operation does. */
    protected void refreshData() {
        loadData();
        bind();
    }

    /** The answer to a confirm box this view showed: the plug-in that asked hears it (all, when none did here). */
    public void confirmed(String callBackId, MessageBoxResult result) {
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, callBackId, result);
        listeners(callBackId).forEach(plugin -> plugin.confirmCallBack(event));
    }

    /** A form this view showed has closed, returning the data given: its callback's plug-in hears it (all, when none). */
    public void closed(String actionId, Object returnData) {
        ClosedCallBackEvent event = new ClosedCallBackEvent(this, actionId, returnData);
        listeners(actionId).forEach(plugin -> plugin.closedCallBack(event));
    }

    private List<AbstractFormPlugin> listeners(String callBackId) {
        Object plugin = callBacks.get(callBackId);
        return plugin instanceof AbstractFormPlugin ? List.of((AbstractFormPlugin) plugin) : plugins;
    }

    /**
     * The host's upload of files to an attachment panel. A file read from a path ("file") goes to
     * the temp file cache under its temp url. The panel's listeners hear the upload (and may cancel
     * it with a message), then, once the files are held, its end.
     */
    public void upload(String panelKey, List<Map<String, Object>> files) {
        AttachmentPanel panel = getControl(panelKey);
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (Map<String, Object> file : files) {
            Map<String, Object> attachment = new java.util.LinkedHashMap<>(file);
            Object path = attachment.remove("file");
            if (path != null) {
                try (java.io.InputStream in = java.nio.file.Files.newInputStream(java.nio.file.Paths.get(path.toString()))) {
                    attachment.put("url", kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache()
                        .saveAsUrl(file.get("name").toString(), in, 10000));
                } catch (java.io.IOException e) {
                    throw new IllegalArgumentException("cannot read " + path, e);
                }
            }
            attachment.putIfAbsent("url", Host.url() + "/attachment/" + file.get("name"));
            attachments.add(attachment);
        }
        kd.bos.form.control.events.UploadEvent event = new kd.bos.form.control.events.UploadEvent(panel, attachments.toArray());
        panel.getUploadListeners().forEach(listener -> listener.upload(event));
        if (event.isCancel()) {
            Host.log(this, "upload " + panelKey + " cancelled: " + event.getCancelMsg());
            return;
        }
        for (Map<String, Object> attachment : attachments) {
            panel.add(attachment);
            Host.log(this, "upload " + panelKey + ": " + attachment.get("name"));
        }
        kd.bos.form.control.events.UploadEvent after = new kd.bos.form.control.events.UploadEvent(panel, attachments.toArray());
        panel.getUploadListeners().forEach(listener -> listener.afterUpload(after));
    }

    /** The host's click on a toolbar item: beforeItemClick, then itemClick unless cancelled. */
    public void itemClick(String toolbar, String itemKey) {
        Control bar = getControl(toolbar);
        BeforeItemClickEvent before = new BeforeItemClickEvent(bar, itemKey, itemKey);
        plugins.forEach(plugin -> plugin.beforeItemClick(before));
        if (!before.isCancel()) {
            ItemClickEvent click = new ItemClickEvent(bar, itemKey, itemKey);
            plugins.forEach(plugin -> plugin.itemClick(click));
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        JSONObject meta = Forms.control(metadataId(), key);
        if (meta == null) {
            return null;
        }
        return (T) controls.computeIfAbsent(key, name -> {
            Control control = TYPES.getOrDefault(meta.getString("type"), Control::new).get();
            control.setKey(name);
            control.setView(this);
            return control;
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return type == IClientViewProxy.class ? (T) new ClientViewProxy(this) : type == IPageCache.class ? (T) pageCache : null;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        Host.log(this, "visible " + visible + ": " + String.join(", ", Arrays.asList(keys)));
    }

    @Override
    public void showForm(FormShowParameter shown) {
        if (shown.getCloseCallBack() != null) {
            callBacks.put(shown.getCloseCallBack().getActionId(), shown.getCloseCallBack().getPlugin());
        }
        Host.log(this, "show " + shown.describe());
        if (shown instanceof kd.bos.list.ListShowParameter && shown.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer) {
            new kd.bos.mvc.list.ListView((kd.bos.list.ListShowParameter) shown, this, null).open();
        }
    }

    @Override
    public void showSuccessNotification(String message) {
        Host.log(this, "notify success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        Host.log(this, "notify error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        Host.log(this, "notify tip: " + message);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getEntityId() {
        return Forms.entity(metadataId());
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
        Host.log(this, "status " + status);
    }

    @Override
    public void setFormTitle(kd.bos.dataentity.entity.LocaleString title) {
        Host.log(this, "title " + title);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        Host.log(this, "enable " + enable + ": " + String.join(", ", keys));
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        Host.log(this, "enable " + enable + " row " + rowIndex + ": " + String.join(", ", keys));
    }

    @Override
    public void updateView(String key) {
        packageGrids(key, -1);
    }

    @Override
    public void updateView(String key, int rowIndex) {
        packageGrids(key, rowIndex);
    }

    @Override
    public void openUrl(String url) {
        Host.log(this, "open url: " + url);
    }

    @Override
    public void updateView() {
        packageGrids(null, -1);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        callBacks.put(listener.getCallBackId(), listener.getPlugin());
        Host.log(this, "confirm " + listener.getCallBackId() + " (" + options + "): " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        Host.log(this, "confirm (" + options + "): " + message);
    }

    @Override
    public void showMessage(String message, kd.bos.form.MessageTypes type, ConfirmCallBackListener listener) {
        callBacks.put(listener.getCallBackId(), listener.getPlugin());
        Host.log(this, "message " + listener.getCallBackId() + " (" + type + "): " + message);
    }

    @Override
    public void download(String url) {
        Host.log(this, "download " + url);
    }

    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Host.view(pageId);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selection());
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            Host.log(this, "operation " + operateKey + ": cancelled");
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            return cancelled;
        }
        OperationResult result = Operations.execute(metadataId(), operateKey, operands(), operate.getOption());
        Host.log(this, "operation " + operateKey + ": " + (result.isSuccess() ? "success" : "failed: " + result.getMessage())
            + (operate.getOption().getVariables().isEmpty() ? "" : " " + operate.getOption().getVariables()));
        if ("refresh".equals(operateKey) && result.isSuccess()) {
            refreshData();
        }
        String kind = Forms.operationKind(metadataId(), operateKey);
        if (result.isSuccess() && model.getDataEntity() != null && parameter.getStatus() == OperationStatus.VIEW
            && "modify".equals(kind)) {
            setStatus(OperationStatus.EDIT);
        }
        if (result.isSuccess() && model.getDataEntity() != null && List.of("save", "submit").contains(kind)) {
            saveAttachments();
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
        result.getValidateResult().getValidateErrors().forEach(errors -> errors.getAllErrorInfo()
            .forEach(error -> Host.log(this, "operation error " + error.getPkValue() + ": " + error.getMessage())));
        return result;
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        Host.log(this, "metadata " + key + ": " + JSON.toJSONString(config, (com.alibaba.fastjson.serializer.ValueFilter)
            (object, name, value) -> value instanceof kd.bos.dataentity.entity.LocaleString ? value.toString() : value));
    }

    @Override
    public void returnDataToParent(Object data) {
        Host.log(this, "return to parent: " + JSON.toJSONString(data));
    }

    @Override
    public void sendFormAction(IFormView view) {
        Host.log(this, "send actions to [" + view + "]");
    }

    @Override
    public void previewAttachment(Map<String, Object> attachment) {
        Host.log(this, "preview attachment: " + JSON.toJSONString(attachment));
    }

    /**
     * The client asks for the permissions of a control (as an attachment panel does before a file
     * is previewed or downloaded): the plug-ins hear the request for the control.
     */
    public void permissionQuery(String key) {
        kd.bos.context.OperationContext.set(new kd.bos.context.OperationContext("permissionQuery", key));
        try {
            kd.bos.form.events.OnGetControlArgs args = new kd.bos.form.events.OnGetControlArgs(this, key, getControl(key));
            plugins.forEach(plugin -> plugin.onGetControl(args));
        } finally {
            kd.bos.context.OperationContext.set(null);
        }
    }

    @Override
    public void close() {
        Host.log(this, "close");
    }

    @Override
    public String toString() {
        return metadataId();
    }
}
