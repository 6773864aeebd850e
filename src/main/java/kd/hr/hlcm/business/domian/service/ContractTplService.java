/*
 * Contract template services: the contract types of other agreements, the preview and download of
 * a template's attachment for a bill or of the file an entry row shows, and whether a template is
 * preset.
 */
package kd.hr.hlcm.business.domian.service;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.utils.ProxyUtils;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.formplugin.utils.ContractCommonHelper;

/**
 * 合同模板服务
 */
public final class ContractTplService {

    private ContractTplService() {
    }

    /**
     * 其他协议类别下的合同类型id
     */
    public static Set<Long> getOtherContractTypeIds() {
        // Contract types whose group is the OTHER category of ContractTypeCatEnum.
        DynamicObject[] types = CommonRepository.query("hbss_contracttypes", "id",
            new QFilter[] {new QFilter("group.id", "=", ContractTypeCatEnum.OTHER.getPkId())});
        // Collected into a set, so duplicate ids collapse; no matching type gives an empty set.
        return Arrays.stream(types).map(type -> type.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 合同模板是否为系统预置数据
     */
    public static boolean checkTplIsPreData(Long pkId) {
        DynamicObject template = CommonRepository.queryOne("hlcm_contracttemplate", "issyspreset",
            new QFilter[] {new QFilter("id", "=", pkId)});
        // A template that is not found counts as not preset.
        return template != null && template.getBoolean("issyspreset");
    }

    /**
     * 下载当前分录行合同模板的附件
     */
    public static void contractdownload(IFormView view, IDataModel model) {
        // Uses the current row of entryentity. The result is an empty string rather than null when
        // there is nothing, so isEmpty is enough.
        String url = getPreviewOrDownloadUrl(true, model.getEntryCurrentRowIndex("entryentity"), true, view, model);
        if (url.isEmpty()) {
            view.showTipNotification(noAttachment());
            return;
        }
        IClientViewProxy proxy = model.getService(IClientViewProxy.class);
        // The client is sent a download action for the real address built from the stored file
        // reference.
        proxy.addAction("download", ProxyUtils.attachmentDownloadRealUrl(url));
    }

    /**
     * 预览当前分录行合同模板的附件
     */
    public static void contractpreview(IFormView view, IDataModel model) {
        // The same file lookup as download. Only the download flag differs, and the address built
        // below differs.
        String url = getPreviewOrDownloadUrl(true, model.getEntryCurrentRowIndex("entryentity"), false, view, model);
        if (url.isEmpty()) {
            view.showTipNotification(noAttachment());
            return;
        }
        // Preview opens the address in the view instead of sending a download action.
        view.openUrl(ProxyUtils.attachmentPreviewRealUrl(url));
    }

    /**
     * 合同模板附件的存储地址，无模板或无附件时返回空串。分录行取其显示的文件：预签署文件优先，否则取模板附件
     * （查看状态取模板版本 texthis 的附件）；预览与下载取同一文件，由调用方生成各自的地址
     *
     * @param isEntry true取分录行的合同模板，false取单据头的合同模板
     * @param rowIndex 分录行号
     * @param download 下载或预览
     */
    public static String getPreviewOrDownloadUrl(boolean isEntry, int rowIndex, boolean download, IFormView view,
        IDataModel model) {
        if (isEntry) {
            DynamicObject row = model.getEntryRowEntity("entryentity", rowIndex);
            // A missing row, or a row without a contract template, yields an empty string, even if
            // the row holds a pre-sign document.
            if (row == null || row.getDynamicObject("contracttemplate") == null) {
                return "";
            }
            String preSignDocUrl = row.getString("presigndocurl");
            // A pre-sign document address on the row wins over the template attachment that
            // ContractCommonHelper finds.
            return HRStringUtils.isNotEmpty(preSignDocUrl) ? preSignDocUrl
                : fileOf(ContractCommonHelper.getInstance().getAttachment(row, view));
        }
        // The header path reads contractemplate from the bill. It then looks up the template's
        // attachment in bos_attachment by bill type and the template's primary key as a string.
        DynamicObject template = model.getDataEntity().getDynamicObject("contractemplate");
        if (template == null) {
            return "";
        }
        // When the template has several attachments, the first row the query returns is used.
        return fileOf(CommonRepository.queryOne("bos_attachment", "ffileid,furl,fattachmentname", new QFilter[] {
            new QFilter("fbilltype", "=", "hlcm_contracttemplate"), new QFilter("finterid", "=", String.valueOf(template.getPkValue()))}));
    }

    /**
     * 附件的文件：ffileid，否则 furl；无附件时为空串
     */
    private static String fileOf(DynamicObject attachment) {
        // ffileid is preferred; furl is used only when ffileid is empty.
        String url = attachment == null ? null
            : HRStringUtils.isNotEmpty(attachment.getString("ffileid")) ? attachment.getString("ffileid") : attachment.getString("furl");
        // Never null, so callers can test the result with isEmpty.
        return HRStringUtils.isEmpty(url) ? "" : url;
    }

    private static String noAttachment() {
        return ResManager.loadKDString("合同模板没有附件。", "ContractTplService_0", "hr-hlcm-business", new Object[0]);
    }
}
