/*
 * Stand-in for the host platform: the view of an open form, as its plug-ins see it.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    IDataModel getModel();

    String getPageId();

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> type);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    IPageCache getPageCache();

    String getEntityId();

    void setStatus(kd.bos.bill.OperationStatus status);

    IFormView getViewNoPlugin(String pageId);

    void setFormTitle(kd.bos.dataentity.entity.LocaleString title);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void updateView(String key);

    void updateView(String key, int rowIndex);

    void openUrl(String url);

    void updateView();

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options);

    /** A message box; its closing goes to the listener. */
    void showMessage(String message, MessageTypes type, ConfirmCallBackListener listener);

    /** The client downloads the file at the url. */
    void download(String url);

    void cacheFormShowParameter();

    OperationResult invokeOperation(String operateKey);

    void updateControlMetadata(String key, java.util.Map<String, Object> config);

    void returnDataToParent(Object data);

    void sendFormAction(IFormView view);

    /** The client previews a file described by the map (name, urls, type). */
    void previewAttachment(java.util.Map<String, Object> attachment);

    void close();
}
