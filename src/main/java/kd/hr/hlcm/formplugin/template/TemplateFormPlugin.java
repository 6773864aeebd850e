/*
 * Backs the contract template form: it checks attachment names, parses uploaded Word templates
 * into variable-mapping rows, validates signing keywords before save, and copies attachments to
 * the change page. Upload events flow from upload to afterUpload and afterRemove. afterUpload asks
 * the keyword mapping service to check and match the template's variables, then reuses the values
 * cached by propertyChanged. The page cache is the shared state between events: upload and remove
 * flags, the mapping JSON and the downloaded sample's temp URL. Save-time checks branch on whether
 * the page is adding a new template or editing one on the change page, and the outcome is written
 * to the "copy" field.
 */
package kd.hr.hlcm.formplugin.template;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.econtract.HRWordUtils;
import kd.hr.hbp.common.model.econtract.CheckVariableResp;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.ContractTplService;
import kd.hr.hlcm.business.domian.utils.SignListPermissionUtils;
import kd.hr.hlcm.business.domian.utils.TemplateUtils;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSKeywordMappingService;
import kd.hr.hlcm.common.constants.CommonVariable;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * 合同模板 表单插件
 *
 */
public final class TemplateFormPlugin extends AbstractFormPlugin implements UploadListener, BeforeF7SelectListener {

    /**
     * 写日志
     */
    private static final Log LOGGER = LogFactory.getLog(TemplateFormPlugin.class);
    // 模板变更历史分录
    private static final String KEY_ENTRYENTITY = "entryentity";
    // 下载文档模板
    private static final String DOWNLOAD_TEMP = "downloadtemp";
    // 附件面板控件
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";
    // 变更
    private static final String CHANGE = "change";
    // 查看
    private static final String VIEW_DETAIL = "viewdetail";
    // 修改合同模板时保存按钮
    private static final String EDIT_SAVE = "editsave";
    // 页面缓存key，标记已上传附件
    public static final String TEMP_UPLOAD = "tempUpload";
    // 页面缓存key，标记已删除附件
    public static final String TEMP_REMOVE = "tempRemove";
    /**
     * Callback id for the error-word message box that afterUpload shows; confirmCallBack matches
     * it and removes every attachment when the box closes with Cancel.
     */
    private static final String CALL_BACK_ERR_WORD = "callback_errorWords";

    /**
     * Page cache key for a JSON list of KeyWordMappingEntryParam. propertyChanged writes it on
     * every mapping cell edit, and afterUpload reads it so that variables still in a newly
     * uploaded file keep their earlier values.
     */
    private String CACHE_VAR_MAP_ENTRY_ENTITY_JSON = "varmap_entryentity_json";

    /**
     * 注册监听器
     *
     * @param e Listener
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Routes upload, afterUpload and afterRemove here through the panel, toolbar clicks on
        // advcontoolbarap1 to itemClick, and F7 opening on varvalue to beforeF7Select.
        AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENTPANELAP);
        attachmentPanel.addUploadListener(this);
        addItemClickListeners("advcontoolbarap1");
        BasedataEdit varValueEdit = this.getView().getControl("varvalue");
        varValueEdit.addBeforeF7SelectListener(this);
    }

    /**
     * 变量值F7按变量映射场景过滤
     *
     * @param evt 选择事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        if (HRStringUtils.equals("varvalue", propertyName)) {
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            // Limits the selectable variable values to records whose varmappingscene equals
            // CommonVariable.VAR_MAPPING_SCENE_ID, so values from other mapping scenes cannot be
            // picked.
            QFilter varMappingSceneFilter = new QFilter("varmappingscene", "=", CommonVariable.VAR_MAPPING_SCENE_ID);
            showParameter.getListFilterParameter().setFilter(varMappingSceneFilter);
        }
    }

    /**
     * 初始化数据前
     *
     * @param e Listener
     */
    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        // 编辑合同模版时默认签署人语言为当前登录人语言
        this.getModel().setValue("deflang", Lang.get().name());
        // 处理状态 当前是查看状态时改为编辑状态
        if (this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            // A form opened for viewing is switched to EDIT here, before binding, so afterBindData
            // and later status checks see EDIT and render the entry rows.
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        }
        getView().getFormShowParameter().setCustomParam("isPersonalizeData", true);
        // Stores the changed status and custom parameter back with the view so that later reads of
        // the show parameter return them.
        this.getView().cacheFormShowParameter();
        // 如果现在没有附件，则隐藏变量映射
        this.getView().setVisible(TemplatePluginHelper.existAttachment(this.getView()), "varmap_entryentity");
    }

    /**
     * 数据加载后处理
     *
     * @param evt Listener
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        long pkId = this.getModel().getDataEntity().getLong("id");
        // Preset templates lose the submit, delete and change buttons, though they can still be
        // viewed and saved.
        if(ContractTplService.checkTplIsPreData(pkId)){
            this.getView().setVisible(Boolean.FALSE, "bar_submit");
            this.getView().setVisible(Boolean.FALSE, "bar_delete");
            this.getView().setVisible(Boolean.FALSE, CHANGE);
        }
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        // Both a new template and the change page get a fresh id from the hlcm_contracttemplatehis
        // id sequence as futurevid, one id each time the page binds.
        if (view.getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW) || isTempChangePage()) {// 新增或变更页时
            // 生成futurevid
            long newVid = DBServiceHelper.genLongIds("hlcm_contracttemplatehis", 1)[0];
            // setDataChanged(false) follows because setting futurevid and adjusting the view would
            // otherwise mark the freshly opened form as modified.
            model.setValue("futurevid", newVid);
        }
        TemplatePluginHelper.setEcontemplateView(view, model);
        // 状态更新为false
        model.setDataChanged(false);
        // 编辑状态时渲染分录
        if (this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            // Only EDIT status renders the entry rows; because beforeBindData already turned VIEW
            // into EDIT, this covers viewed templates too, while ADDNEW pages skip it.
            TemplatePluginHelper.renderEntryEntity(this.getView(),false);
        }
    }

    /**
     * 当模型中一个属性值被修改时的事件
     *
     * @param args Listener
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // Changing the signing way re-applies the same electronic-template view settings that
        // afterBindData applied on load.
        if ("signway".equals(propertyName)) {
            TemplatePluginHelper.setEcontemplateView(this.getView(), this.getModel());
        }

        // Any edit to the flag, value or multilingual column re-serialises every mapping row. For
        // example, changing varvalue on one of five rows rewrites the cached JSON for all five.
        if (Lists.newArrayList("varflag","varvalue","mulang").contains(propertyName)){
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("varmap_entryentity");

            //变量映射修改后保存到缓存中
            List<KeyWordMappingEntryParam> keyWordMappingEntryParams = TemplateUtils.entryEntity2KeyWordMappingEntryParams(entryEntity);
            getView().getPageCache().put(CACHE_VAR_MAP_ENTRY_ENTITY_JSON,JSON.toJSONString(keyWordMappingEntryParams));

        }
    }

    /**
     * 操作前触发的事件
     *
     * @param args Listener
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only save, submit and editsave are checked here; every other operation passes through
        // untouched.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("save".equals(operateKey) || "submit".equals(operateKey)
                || EDIT_SAVE.equals(operateKey)) {

            OperationStatus status = this.getView().getFormShowParameter().getStatus();

            // The attachment-name check runs first and cancels with a tip, so the status-specific
            // checks are skipped when the name is rejected.
            Optional<String> checkOptional = checkAttachmentName();
            if (checkOptional.isPresent()){
                args.setCancel(true);
                getView().showTipNotification(checkOptional.get());
                return;
            }

            // New templates go to beforeSaveValidate and the change page to
            // beforeEditSaveValidate. Editing an existing template on the main form only logs the
            // status and lets the operation proceed.
            if (status.equals(OperationStatus.ADDNEW)) {
                // 新增保存前校验
                this.beforeSaveValidate(args);
            } else if (this.isTempChangePage()) {
                // 变更保存前校验
                this.beforeEditSaveValidate(args);
            } else {
                LOGGER.warn("OperationStatus|{}", status);
            }

        }

    }

    /**
     * Looks only at the first attachment's name. An empty panel or a missing name passes. For
     * example, "contract#1.docx" yields the localized message, while "contract.docx" yields an
     * empty Optional.
     */
    private Optional<String> checkAttachmentName(){
        AttachmentPanel attachmentPanel = getControl(ATTACHMENTPANELAP);
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        if (CollectionUtils.isEmpty(attachmentData)) {
            return Optional.empty();
        }

        Object fileNameObj = attachmentData.get(0).get("name");
        if (null == fileNameObj) {
            return Optional.empty();
        }
        String fileName = fileNameObj.toString();
        if (!(fileName.contains("&") || fileName.contains("#"))) {
            return Optional.empty();
        }
        return Optional.of(ResManager.loadKDString("附件名不允许包含特殊字符“#、&”。", "TemplateFormPlugin_11", "hr-hlcm-formplugin"));

    }

    /**
     * 执行完操作后触发的事件
     *
     * @param args Listener
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Follow-up actions run only when the operation result exists and succeeded; failed or
        // result-less operations do nothing here.
        if (operationResult != null && operationResult.isSuccess()) {
            String operateKey = args.getOperateKey();
            switch (operateKey) {
                // 合同模板变更
                case CHANGE:
                    clickChange();
                    break;
                // 查看模板变更历史详情
                case VIEW_DETAIL:
                    showForm();
                    break;
                // 提交
                case "submit":
                    // After a successful submit the entry rows are rendered again with the same
                    // arguments as on load.
                    TemplatePluginHelper.renderEntryEntity(this.getView(),false);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 点击工具栏事件处理
     *
     * @param evt Listener
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (DOWNLOAD_TEMP.equals(itemKey)) {
            // 下载文档模板
            this.downloadTemplate();
        }
    }

    /**
     * 打开变更页，并将模板附件复制到变更页
     *
     */
    private void clickChange() {

        // Opens the change form for the same primary key in a new main tab, then rewrites its
        // attachment rows. The form is shown before the copy below runs.
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("hlcm_contracttemplatech");
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setPkId(pkValue);
        this.getView().showForm(formShowParameter);

        String pkId = this.getModel().getDataEntity().getString("id");
        HRBaseServiceHelper attachmentService = new HRBaseServiceHelper("bos_attachment");
        // Attachment rows are tied to the template by finterid; fbilltype tells the template's own
        // files from those of its change page.
        QFilter idFilter = new QFilter("finterid", "=", pkId);
        QFilter templateTypeFilter = new QFilter("fbilltype", "=", "hlcm_contracttemplate");
        QFilter changePageTypeFilter = new QFilter("fbilltype", "=", "hlcm_contracttemplatech");

        // 删除变更页所有附件
        attachmentService.deleteByFilter(new QFilter[]{idFilter, changePageTypeFilter});

        // 复制模板附件
        DynamicObject[] queryAtt = attachmentService.loadDynamicObjectArray(new QFilter[]{idFilter, templateTypeFilter});
        // Each template attachment becomes a change-page row. Its bill type is switched, and its
        // FNUMBER is built from the new row's finterid, so id 1001 gives
        // "rc-upload-templatech-1001".
        ArrayList<DynamicObject> attachments = new ArrayList<>();
        for (DynamicObject att : queryAtt) {
            DynamicObject dynamicObject = attachmentService.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(att, dynamicObject);
            dynamicObject.set("fbilltype", "hlcm_contracttemplatech");
            String number = String.join("-", "rc-upload", "templatech", dynamicObject.getString("finterid"));
            dynamicObject.set("FNUMBER", number);
            attachments.add(dynamicObject);
        }
        // The save is skipped when the template has no attachments, which leaves the change page
        // with none, since its old rows were deleted above.
        if (attachments.size() > 0) {
            attachmentService.save(attachments.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 点击查看按钮后处理
     *
     */
    private void showForm() {
        IDataModel model = this.getModel();
        // The history record to open is the hisid of the currently selected row in the
        // change-history entry, shown read-only in a modal window.
        int index = model.getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        DynamicObject entryRowEntity = model.getEntryRowEntity(KEY_ENTRYENTITY, index);
        Object id = entryRowEntity.get("hisid");

        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hlcm_contracttemplatehis");
        formShowParameter.setStatus(OperationStatus.VIEW);
        String caption = ResManager.loadKDString("合同模板详情", "TemplateFormPlugin_0", "hr-hlcm-formplugin");
        formShowParameter.setCaption(caption);
        formShowParameter.setPkId(id);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 删除附件后触发
     *
     * @param evt
     */
    public void afterRemove(UploadEvent evt) {
        // Records the removal in the page cache. The mapping rows describe the removed file's
        // variables, so they are cleared and hidden until the next upload rebuilds them.
        PageCache cache = (PageCache) this.getView().getService(IPageCache.class);
        cache.put(TEMP_REMOVE, "1");
        // 删除附件时，删除变量映射数据，隐藏变量映射分录
        this.getModel().deleteEntryData("varmap_entryentity");
        this.getView().setVisible(Boolean.FALSE , "varmap_entryentity");
    }

    /**
     * 上传附件前触发
     *
     * @param evt
     */
    public void upload(UploadEvent evt) {
        PageCache cache = (PageCache) (this.getView()).getService(IPageCache.class);
        // Only the first uploaded file's name is checked for '&' or '#'; a match cancels the
        // upload with the same message that checkAttachmentName uses at save time.
        Map<String, Object> map = (Map<String, Object>) evt.getUrls()[0];
        String name = (String) map.get("name");
        if (name.contains("&") || name.contains("#")) {
            String msg = ResManager.loadKDString("附件名不允许包含特殊字符“#、&”。", "TemplateFormPlugin_11", "hr-hlcm-formplugin");
            evt.setCancel(true);
            evt.setCancelMsg(msg);
        } else {
            // The TEMP_UPLOAD flag is what beforeEditSaveValidate reads to tell a re-uploaded
            // file from an existing one, so a cancelled upload does not set it.
            cache.put(TEMP_UPLOAD, "1");
        }
    }

    /**
     * 上传附件后触发 校验模板变量格式
     *
     * @param evt
     */
    public void afterUpload(UploadEvent evt) {
        // The uploaded file's URL is sent to the keyword mapping service, whose response carries a
        // pass/fail result, the malformed words and the well-formed variable words.
        Map<String, Object> map = (Map<String, Object>) evt.getUrls()[0];
        String url = (String) map.get("url");

        CheckVariableResp checkVariableResp = IHRCSKeywordMappingService.getInstance()
                .getVariable(url);
        // On failure the upload is cancelled and a message lists the bad words one per line; what
        // happens to the attachment then depends on how the box is closed, in confirmCallBack.
        if (!checkVariableResp.getCheckResult()) {// 校验结果失败，提醒失败词
            List<String> errorWords = checkVariableResp.getErrorWords();
            evt.setCancel(true);
            String preMsgModel =
                    ResManager.loadKDString("变量值的格式如：${员工姓名}。", "TemplateFormPlugin_12", "hr-hlcm-formplugin");
            String preMsgTip = ResManager.loadKDString("检测到以下字段模板变量格式错误，请修改后重新上传。",
                    "TemplateFormPlugin_13", "hr-hlcm-formplugin");
            String errorWordList = String.join("\r\n", errorWords);

            // Message layout: the format example, a blank line, the instruction, then the error
            // words, each separated by CRLF.
            String msg = preMsgModel + "\r\n\r\n" + preMsgTip + "\r\n" + errorWordList;
            this.getView().showMessage(msg, MessageTypes.Default,
                    new ConfirmCallBackListener(CALL_BACK_ERR_WORD, this));
            return;
        }

        // step 1:成功的词组，去匹配数据库中的数据
        List<String> successWords = checkVariableResp.getSuccessWords();

        //step 2:先把成功词之前缓存的变量值挑选出来，沿用上次的值。
        String cacheValue = this.getView().getPageCache().get(CACHE_VAR_MAP_ENTRY_ENTITY_JSON);
        // Merge of cached and freshly matched mappings. If the success words are [A, B, C] and the
        // cache holds A and D, then D is dropped, A keeps its cached values, and only [B, C] go to
        // matchingVariable. The result is A followed by the matches for B and C.
        List<KeyWordMappingEntryParam> keyWordMappingParams = Lists.newArrayListWithCapacity(successWords.size());
        if (HRStringUtils.isNotEmpty(cacheValue)) {
            List<KeyWordMappingEntryParam> cacheKeyWordMappingParams = JSON.parseArray(cacheValue,KeyWordMappingEntryParam.class);
            //step 2.1:挑选出成功词，并返回传参
            //过滤掉不在成功词中的词汇，
            cacheKeyWordMappingParams.removeIf(keyWordMappingEntryParam -> !successWords.contains(keyWordMappingEntryParam.getWordField()));
            keyWordMappingParams.addAll(cacheKeyWordMappingParams);

            //step 2.2 去掉已有缓存的词，剩余的再走一遍匹配关键字的流程
            List<String> cacheWordFields = cacheKeyWordMappingParams.stream().map(KeyWordMappingEntryParam::getWordField).collect(Collectors.toList());
            // Removes the cached words from successWords so matchingVariable is asked only about
            // variables that have no earlier value.
            successWords.removeIf(cacheWordFields::contains);

        }

        //step 3:剩余的成功词组，去匹配数据库中的数据。
        List<KeyWordMappingEntryParam> matchKeyWordMappingParams = IHRCSKeywordMappingService.getInstance().matchingVariable(successWords);
        keyWordMappingParams.addAll(matchKeyWordMappingParams);

        // 根据传入的关键字信息创建变量映射数据
        TemplatePluginHelper.createEntryEntity(this.getView(), keyWordMappingParams);
    }

    /**
     * 弹窗回调事件
     *
     * @param messageBoxClosedEvent listener参数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Cancel result on the error-word box removes the uploaded attachments from the
        // panel; any other result leaves them in place.
        if (HRStringUtils.equals(messageBoxClosedEvent.getCallBackId(), CALL_BACK_ERR_WORD)
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel) {
            AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENTPANELAP);
            List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
            attachmentData.forEach(attachmentPanel::remove);
        }
    }

    /**
     * 合同页变更页
     *
     * @return true 是 false 否
     */
    private boolean isTempChangePage() {
        // The change page is recognised by its entity id hlcm_contracttemplatech, not by form
        // status.
        return HRStringUtils.equals(this.getView().getEntityId(), "hlcm_contracttemplatech");
    }

    /**
     * 新增状态保存前校验
     *
     * @param args listener参数
     */
    private void beforeSaveValidate(BeforeDoOperationEventArgs args) {
        IFormView view = getView();
        // Only signing ways containing "1" need an attachment and the signing keywords when a
        // template is added; empty or other values save without these checks.
        String signWays = this.getModel().getDataEntity().getString("signway");
        if (HRStringUtils.isNotEmpty(signWays)) {
            if (signWays.contains("1")) {
                if (AttachmentNullValidate()) {// 附件为空
                    LOGGER.info("==beforeSaveValidate Attachment is null==");
                    showAttNullNotify(view);
                    args.setCancel(true);
                    return;
                }
                if (keyWordValidate()) {
                    LOGGER.info("==beforeSaveValidate keyWordValidate warn ==");
                    args.setCancel(true);
                }
            }
        }
    }

    /**
     * 修改合同模板保存前校验
     *
     * @param args listener参数
     */
    private void beforeEditSaveValidate(BeforeDoOperationEventArgs args) {
        IFormView view = getView();

        // On the change page, change permission is checked again at save time; if it was revoked
        // the save is cancelled and the user is asked to reopen the page.
        boolean hasChangePermission = SignListPermissionUtils.checkChangePermission("hlcm_contracttemplate");
        if (!hasChangePermission){
            LOGGER.info("==checkChangePermission warn==");
            args.setCancel(true);
            view.showConfirm(ResManager.loadKDString("对不起，您的“合同模板”变更权限已发生变更，无法继续操作，请重新打开页面。", "TemplateFormPlugin_8", "hr-hlcm-formplugin"), MessageBoxOptions.None);

            return;
        }

        PageCache cache = (PageCache)this.getView().getService(IPageCache.class);
        String upload = cache.get(TEMP_UPLOAD);
        //判断是否重新上传过附件
        boolean tempUploadBoolean = HRStringUtils.equals("1", upload);

        DynamicObject dataEntity = this.getModel().getDataEntity();
        String signWays = dataEntity.getString("signway");
        // "copy" ends up true when an attachment exists and none was uploaded on this page. For
        // example, signway "1" with no new upload gives true, and signway "2" with an attachment
        // and no new upload also gives true. An empty signway, or any new upload, gives false.
        boolean isCopy = false;
        if (HRStringUtils.isNotEmpty(signWays)) {
            if (signWays.contains("1")) {
                if (AttachmentNullValidate()) {
                    LOGGER.info("==Esignway attachment is null==");
                    showAttNullNotify(view);
                    args.setCancel(true);
                    return;
                }
                if (keyWordValidate()) {
                    LOGGER.info("==Esignway keyWordValidate warn==");
                    args.setCancel(true);
                    return;
                }
                if (!tempUploadBoolean) {
                    isCopy = true;
                }
            } else if (signWays.contains("2") && !AttachmentNullValidate()
                    && !tempUploadBoolean) {

                isCopy = true;
            }
        }
        // The flag is written even when it stays false, so a value from an earlier save on the
        // same page is overwritten.
        this.getModel().setValue("copy", isCopy);
    }

    /**
     * 判断合同模板附件是否为空
     *
     * @return true or false
     */
    private boolean AttachmentNullValidate() {
        List<Map<String, Object>> attachmentData = getAttachmentData();
        // An empty attachment list counts as missing; beforeSaveValidate and
        // beforeEditSaveValidate both cancel the save on it for signing way "1".
        return attachmentData.size() < 1;
    }

    /**
     * 获取附件面板上传附件集合
     *
     * @return 附件数据
     */
    private List<Map<String, Object>> getAttachmentData() {
        AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENTPANELAP);
        return attachmentPanel.getAttachmentData();
    }

    /**
     * 显示提示信息
     *
     * @param view view
     */
    private void showAttNullNotify(IFormView view) {

        String msg = ResManager.loadKDString("当前合同模板将应用于电子签署，请先上传合同模板附件。", "TemplateFormPlugin_7", "hr-hlcm-formplugin");
        // Shown as an error notification, and the save is cancelled by the caller right after.
        view.showErrorNotification(msg);
    }

    /**
     * 下载模板
     */
    private void downloadTemplate() {
        // The sample docx is placed in the temporary file cache once per page; later clicks reuse
        // the URL stored under "tempurl". If the bundled resource is missing, nothing is
        // downloaded.
        IPageCache pageCache = this.getView().getPageCache();
        String tempurl = pageCache.get("tempurl");
        if (HRStringUtils.isNotEmpty(tempurl)) {
            getView().download(tempurl);
        } else {
            try (InputStream resourceAsStream = this.getClass().getResourceAsStream("/resources/standardtemplate.docx")) {
                String fileName =
                        ResManager.loadKDString("电子劳动合同模板范本.docx", "TemplateFormPlugin_6", "hr-hlcm-formplugin");

                if (null != resourceAsStream) {
                    TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                    String url = tempFileCache.saveAsUrl(fileName, resourceAsStream, 10000);
                    pageCache.put("tempurl", url);
                    getView().download(url);
                }
            } catch (Exception e) {
                // Failures while reading or caching the sample are logged and rethrown as a
                // system-error KDException.
                LOGGER.error(e.getMessage(), e);
                throw new KDException(e, BosErrorCode.systemError);
            }

        }

    }

    /**
     * 模板签署关键字校验
     *
     * @return true or false
     */
    private boolean keyWordValidate() {
        // Returning true means the check failed. An empty panel fails at once. A URL without
        // "tempfile/download.do" marks a file saved earlier, whose URL is then looked up among the
        // stored hlcm_contracttemplate attachments of this record.
        List<Map<String, Object>> attachmentData = getAttachmentData();
        if (attachmentData.isEmpty()) {
            return true;
        }
        String url = (String) attachmentData.get(0).get("url");
        boolean isTempFIle = url.contains("tempfile/download.do");
        if (!isTempFIle) {
            List<Map<String, Object>> list = AttachmentServiceHelper.getAttachments("hlcm_contracttemplate",
                    this.getModel().getDataEntity().getPkValue(), ATTACHMENTPANELAP);
            url = (String) list.get(0).get("url");
        }
        XWPFDocument document;
        try {
            // An unreadable file shows a notification and then throws, so the operation stops with
            // an error rather than a quiet cancel.
            document = HRWordUtils.getXWPFDocumentFromUrl(url, isTempFIle);
        } catch (IOException e) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("解析附件失败，请稍后再试或者联系系统管理员。", "TemplateFormPlugin_2", "hr-hlcm-formplugin"));
            LOGGER.error(e);
            throw new KDException(e, BosErrorCode.systemError);
        }

        StringBuffer strFormWord = HRWordUtils.getStringFormWord(document);
        // A document with no extractable text also fails the check, but it returns true instead of
        // throwing.
        if (strFormWord == null) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("解析附件失败，请稍后再试或者联系系统管理员。", "TemplateFormPlugin_2", "hr-hlcm-formplugin"));
            return true;
        }
        String wordData = strFormWord.toString();
        DynamicObject econtemplate =
                this.getModel().getDataEntity().getDynamicObject("econtemplate");
        // signtype selects the keywords that must appear in the text: "1" needs keyword, "2" needs
        // keyworddouble, "3" needs both. For example, with "3" and only keyword present, the
        // message names both keywords. With no econtemplate or another signtype, the check passes.
        if (econtemplate != null) {
            String signType = econtemplate.getString("signtype");
            String keyWordDouble = econtemplate.getString("keyworddouble");
            String keyword = econtemplate.getString("keyword");

            switch (signType) {
                case "1":
                    if (!wordData.contains(keyword)) {
                        this.getView().showErrorNotification(String.format(Locale.ROOT,
                                ResManager.loadKDString("检测到附件合同模板中未包含电子签署配置中的签署关键字：%s，请修改后重新上传。",
                                        "TemplateFormPlugin_9", "hr-hlcm-formplugin"),
                                keyword));
                        return true;
                    }

                    break;
                case "2":
                    if (!wordData.contains(keyWordDouble)) {
                        this.getView().showErrorNotification(String.format(Locale.ROOT,
                                ResManager.loadKDString("检测到附件合同模板中未包含电子签署配置中的签署关键字：%s，请修改后重新上传。",
                                        "TemplateFormPlugin_9", "hr-hlcm-formplugin"),
                                keyWordDouble));
                        return true;
                    }

                    break;
                case "3":
                    if (!wordData.contains(keyword) || !wordData.contains(keyWordDouble)) {
                        this.getView().showErrorNotification(String.format(Locale.ROOT,
                                ResManager.loadKDString("检测到附件合同模板中未包含电子签署配置中的签署关键字：%1$s、%2$s，请修改后重新上传。",
                                        "TemplateFormPlugin_10", "hr-hlcm-formplugin"),
                                keyword, keyWordDouble));
                        return true;
                    }

                    break;
                default:
                    break;
            }
        }
        // Reached when every required keyword was found or nothing was required, so the caller
        // lets the save continue.
        return false;
    }
}
