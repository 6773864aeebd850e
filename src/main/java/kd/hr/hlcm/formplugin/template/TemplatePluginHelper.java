/*
 * Provides static helpers shared by the template form plugins. One helper shows and requires, or
 * hides and clears, the econtemplate field according to the signway value. Another fetches keyword
 * mappings, rebuilds the language combo from the enabled languages and fills varmap_entryentity.
 * That grid is visible only when the attachmentpanelap panel holds at least one attachment.
 */
package kd.hr.hlcm.formplugin.template;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.inte.api.EnabledLang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSKeywordMappingService;

/**
 * 合同模板插件 帮助类
 */
public class TemplatePluginHelper {

    private static final Log LOGGER = LogFactory.getLog(TemplatePluginHelper.class);

    /**
     * 合同模板字段的显示与必填设置
     */
    public static void setEcontemplateView(IFormView view, IDataModel model) {
        BasedataEdit econtemplate = (BasedataEdit)view.getControl("econtemplate");
        // The check uses a substring match. For example, ",1,2," contains "1" and shows the field,
        // while an empty or null value hides it.
        String signWays = model.getDataEntity().getString("signway");
        //签署方式包含"1"时显示并必填合同模板，否则隐藏并清空
        if(!HRStringUtils.isEmpty(signWays) && signWays.contains("1")){
            econtemplate.setMustInput(true);
            view.setVisible(Boolean.TRUE,"econtemplate");
        }else{
            econtemplate.setMustInput(false);
            view.setVisible(Boolean.FALSE,"econtemplate");
            // The field is cleared only when it holds a value, which avoids a needless value
            // change on the model.
            if (model.getValue("econtemplate") != null) {
                model.setValue("econtemplate", null);
            }
        }
    }

    /**
     * 返回查询到的关键字映射信息
     */
    @Deprecated
    public static Object getKeyMap(Long futureVid) {
        Object keyMap = null;
        // Any failure is logged with fixed text and rethrown wrapped as a system error, so the
        // caller gets either the service result or an exception.
        try {
            // 查找关键字映射表中的数据
            keyMap = HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSKeywordMappingService", "selectKeywordMapping",
                new Object[] {"hlcm_contracttemplate", futureVid});
        } catch (Exception exception) {
            LOGGER.error("IHRCSKeywordMappingService_selectKeywordMapping_error");
            throw new KDException(exception, BosErrorCode.systemError);
        }
        return keyMap;
    }

    /**
     * 渲染entry表格 关键字映射
     */
    static void renderEntryEntity(IFormView view, boolean isHis) {
        List<KeyWordMappingEntryParam> keyWordMappingEntryParams;
        DynamicObject dataEntity = view.getModel().getDataEntity();
        long id = dataEntity.getLong("id");
        long vid = dataEntity.getLong("vid");
        // The id and vid arguments are passed in opposite order for history, as (vid, id), and for
        // the current record, as (id, vid).
        if (isHis) {
            keyWordMappingEntryParams = IHRCSKeywordMappingService.getInstance().getKeyWordMapping(vid, id);
        }else {
            keyWordMappingEntryParams = IHRCSKeywordMappingService.getInstance().getKeyWordMapping(id, vid);
        }
        createEntryEntity(view, keyWordMappingEntryParams);
    }


    /**
     * 构建关键字映射entry表
     */
    static void createEntryEntity(IFormView view, List<KeyWordMappingEntryParam> keyWordMappingEntryParams) {
        // Visibility depends only on the attachment, not on the mappings, so an empty mapping list
        // still leaves the grid shown when an attachment exists.
        view.setVisible(existAttachment(view), "varmap_entryentity");
        // Existing rows are cleared first so repeated renders do not pile up rows. A null or empty
        // list leaves the grid empty.
        view.getModel().deleteEntryData("varmap_entryentity");
        if(CollectionUtils.isEmpty(keyWordMappingEntryParams)){
            return;
        }

        // The combo is rebuilt on every render, showing each enabled language name and storing its
        // number. The mulang values set below should be among these numbers.
        List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();
        ComboEdit muLangComboEdit =
            (ComboEdit)view.getControl("mulang");
        List<ComboItem> items = Lists.newArrayListWithExpectedSize(enabledLangs.size());
        enabledLangs.forEach((enabledLang) -> items.add(new ComboItem(
            new LocaleString(enabledLang.getName()),
            enabledLang.getNumber())));
        muLangComboEdit.setComboItems(items);

        IDataModel model = view.getModel();
        // The returned row indexes follow the list order, so rows[index] pairs each mapping with
        // its new row.
        int[] rows = model
            .batchCreateNewEntryRow("varmap_entryentity",
                keyWordMappingEntryParams.size());
        for(int index = 0 ;index < keyWordMappingEntryParams.size(); index++){
            KeyWordMappingEntryParam keyWordMappingEntryParam = keyWordMappingEntryParams.get(index);
            int row = rows[index];
            model.setValue("varflag", keyWordMappingEntryParam.getWordField(), row);
            Long commonVarId = keyWordMappingEntryParam.getCommonVarId();
            model.setValue("varvalue", commonVarId, row);
            String lang = keyWordMappingEntryParam.getLang();
            model.setValue("mulang", lang, row);
        }

    }

    /**
     * 已废弃，始终返回false
     */
    @Deprecated
    public static boolean checkPcontemplate(IFormView view) {
        return false;
    }

    /**
     * 获取文件附件列表
     */
    public static List<Map<String, Object>> getAttachmentData(IFormView view, String field) {
        // The cast assumes the control under the given key is an AttachmentPanel. Any other
        // control type throws ClassCastException.
        AttachmentPanel attachmentPanel = (AttachmentPanel)view.getControl(field);
        return attachmentPanel.getAttachmentData();
    }

    /**
     * 判断正文附件是否存在
     */
    static boolean existAttachment(IFormView view) {
        List<Map<String, Object>> attachmentData =
            getAttachmentData(view, "attachmentpanelap");
        // A null or empty attachment list both count as no attachment.
        return !CollectionUtils.isEmpty(attachmentData);
    }

}
