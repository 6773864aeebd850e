/*
 * Shows a signing result page, filling four labels with success and failure text passed in by the
 * opener, and shows or hides a comment tag according to a flag. Clicking "viewdetails" builds an
 * Excel file from the row data and column headers that were also passed as custom parameters. The
 * file's URL is then pushed to the client as a download action.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 签署结果页插件
 */
public final class ResultPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOGGER = LogFactory.getLog(ResultPlugin.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // All four texts arrive as String custom parameters and are shown exactly as given; the
        // opener is expected to have formatted them.
        String successPerson = (String) formShowParameter.getCustomParam("successperson");
        String successOperation = (String) formShowParameter.getCustomParam("successoperation");
        String failPerson = (String) formShowParameter.getCustomParam("failperson");
        String failOperation = (String) formShowParameter.getCustomParam("failoperation");
        Label successPersonLabel = (Label) getView().getControl("successperson");
        successPersonLabel.setText(successPerson);
        Label successOperationLabel = (Label) getView().getControl("successoperation");
        successOperationLabel.setText(successOperation);
        Label failPersonLabel = (Label) getView().getControl("failperson");
        failPersonLabel.setText(failPerson);
        Label failOperationLabel = (Label) getView().getControl("failoperation");
        failOperationLabel.setText(failOperation);

        Boolean isShowCommentFlag = (Boolean) formShowParameter.getCustomParam("isShowCommentFlag");
        // The "isShowCommentFlag" parameter alone decides whether the comment tag is visible.
        getView().setVisible(isShowCommentFlag, "commenttag");
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Without this registration the "viewdetails" control never reaches click, and no export
        // can happen.
        addClickListeners("viewdetails");
    }

    public void click(EventObject evt) {
        Object source = evt.getSource();
        if (source instanceof Control) {
            Control control = (Control) source;
            // Any other clicked control is ignored.
            if (control.getKey().equals("viewdetails")) {
                exportExcel();
            }
        }
    }

    /**
     * 导出明细数据并下载
     */
    private void exportExcel() {
        String excelName = (String) getView().getFormShowParameter().getCustomParam("excelname");
        // The rows come in already built as maps, which are presumably keyed by the head objects'
        // field names.
        List<Map<String, Object>> exportDataList = (List<Map<String, Object>>) getView().getFormShowParameter().getCustomParam("exportdatalist");
        List<HRExportHeadObject> headDataList = new ArrayList<>();
        String exportExcelUrl;
        try {
            // The header list comes back as its string form and is parsed into HRExportHeadObject
            // items; an IOException from parsing or building the file is logged and rethrown as a
            // KDException with a system error code.
            headDataList = (List) HRJSONUtils.cast(getView().getFormShowParameter().getCustomParam("headdatalist").toString(), List.class, HRExportHeadObject.class);
            exportExcelUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList,
                    headDataList);
        } catch (IOException e) {
            LOGGER.error(e);
            throw new KDException(e, BosErrorCode.systemError);
        }
        // When no URL comes back, nothing is sent to the client and the user sees no download.
        if (!HRStringUtils.isEmpty(exportExcelUrl)) {
            IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
            // The client "download" action fetches the generated file from the URL.
            clientViewProxy.addAction("download", exportExcelUrl);
        }
    }
}
