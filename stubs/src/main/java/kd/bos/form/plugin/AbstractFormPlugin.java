/*
 * Stand-in for the host platform: the base of form plug-ins. The host calls these events in its
 * order; each does nothing until a plug-in overrides it.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener, ItemClickListener {

    private IFormView view;

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            getControl(key).addClickListener(this);
        }
    }

    /** Listens to the items of toolbars; the view hands every item click to every plug-in. */
    public void addItemClickListeners(String... keys) {
    }

    public void initialize() {
    }

    /** The host looks a control up for a client request; a plug-in may answer another. */
    public void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
    }

    public void registerListener(EventObject e) {
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterLoadData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
    }

    public void afterAddRow(kd.bos.entity.datamodel.events.AfterAddRowEventArgs e) {
    }

    public void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent evt) {
    }

    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
    }

    public kd.bos.form.IPageCache getPageCache() {
        return view.getPageCache();
    }

    public void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
    }

    public void clientCallBack(kd.bos.form.events.ClientCallBackEvent evt) {
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    /** The start of the form's import, once over all source rows. */
    public void initImportData(kd.bos.entity.datamodel.events.InitImportDataEventArgs e) {
    }

    /** One source row after the host filled it into the model. */
    public void afterImportData(kd.bos.entity.datamodel.events.ImportDataEventArgs e) {
    }
}
