/*
 * Gates confirm-template operations on a list. The list's operate key is first mapped per entity.
 * One selected row then follows a pre-check and yes/no path, while several rows are pre-validated
 * together through the operation service. If every row passes, submit runs at once and other keys
 * get a multi yes/no box. If some rows fail, the passing ids are cached as JSON and a confirmation
 * page lists totals and per-row errors; its close callback runs the batch on the cached ids only.
 * batchInvokeOperation turns an operation result into an id-to-error map, and
 * showConfirmResultPage shows that map.
 */
package kd.hr.hlcm.formplugin.common;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmEnum;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.common.enums.SignBillOperakeyMapEnum;

public final class MulSelectConfirmCommonListPlugin extends HRDataBaseList {

    private static final Log LOGGER = LogFactory.getLog(MulSelectConfirmCommonListPlugin.class);

    /**
     * Page-cache key for the JSON list of ids that passed multi-select pre validation.
     * beforeDoOperation writes it and closedCallBack reads it back.
     */
    private static final String ABLE_OPERATE_PK_VALUES = "ableOperatePkValues";

    /**
     * 按钮校验
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        String formId = source.getEntityId();
        // The raw key is looked up as entity id, "_", then key. From here on only the mapped key
        // is used, for the template, the "pre" operation and every callback id.
        operateKey = SignBillOperakeyMapEnum.getOperateKey(formId + "_" + operateKey);
        // 根据标识获取对应的抽象类处理
        MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(operateKey);
        if (template == null) {
            return;
        }
        IFormView formView = this.getView();
        // The view is treated as a list view from here on, and the bill form id for operations
        // comes from it.
        IListView listView = (IListView)formView;
        // 获取所有已经选中的行（如果是共享方案，此处只会返回选中的一行数据）
        Object[] pkValues = this.getSelectedRows().getPrimaryKeyValues();
        // 单选
        if (pkValues.length == 1) {
            // 提交并生效交给签、审、作体系处理，不用再弹确认弹窗
            if (HRStringUtils.equals(operateKey, "submit")) return;
            // 先取消操作，以免失败
            args.setCancel(true);
            // 先校验
            String errorInfo = template.invokeOperation(listView, "pre" + operateKey, pkValues);
            // With one row selected, the submit key has already returned without cancelling, so
            // the platform runs it directly. Other keys are cancelled and pre-checked through the
            // template, and only an empty result opens the yes/no box.
            if (HRStringUtils.isEmpty(errorInfo)) {
                template.singleOkCancelBox(listView, pkValues[0], new ConfirmCallBackListener(operateKey, this));
            } else {
                // A failed single pre-check shows its text and stops; no confirm box or result
                // page follows.
                listView.showErrorNotification(errorInfo);
            }
        } else {
            // 多选
            //如果超过一条数据，直接调用操作按钮，检测合法性
            //进行必录项检测，含子单据体
            args.setCancel(true);
            //校验提示 key:id value:校验信息
            Map<Object, String> preErrorInfoMap = new HashMap<>(pkValues.length);
            // The multi-row path always cancels the click. The list's app id is passed under
            // "currbizappid" so the operation's permission checks know the current application.
            String appId = formView.getFormShowParameter().getAppId();
            LOGGER.info("invoke operation appId|{}", appId);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", appId);
            // The "pre"-prefixed operation runs on every selected id in one server call against
            // the list's bill form.
            OperationResult preOpResult = OperationServiceHelper.executeOperate("pre" + operateKey, listView.getBillFormId(),
                    pkValues, operateOption);
            List<Object> preValidateSuccessPkValues = new ArrayList<>(pkValues.length);
            // When every id passes, submit runs immediately and shows the result page without a
            // confirm box. Other keys get the template's multi yes/no box, which confirmCallBack
            // handles under the mapped key; in that case nothing is written to the page cache.
            if (preOpResult.isSuccess()) {
                // 校验通过，如果是“提交”，则直接调多个提交逻辑，并弹窗
                if (HRStringUtils.equals(operateKey, "submit")) {
                    Map<Object, String> errorInfoMap = batchInvokeOperation(listView, operateKey, pkValues);
                    // 弹确认结果页
                    showConfirmResultPage(formView, errorInfoMap, template, pkValues);
                    // showConfirmResultPage has already refreshed the view; this refresh follows
                    // it before returning.
                    formView.invokeOperation("refresh");
                    return;
                }
                template.multiOkCancelBox(getView(), new ConfirmCallBackListener(operateKey, this));
                return;
            }
            // From here on at least one id failed. Only the ids the pre operation reports as
            // successful are kept for the later batch.
            preValidateSuccessPkValues.addAll(preOpResult.getSuccessPkIds());
            // 如果存在存在不合格数据，则单选和多选先处理成需要弹出确认结果的页面
            // 校验提示 key:id value:校验信息
            preErrorInfoMap.putAll(preOpResult.getAllErrorOrValidateInfo().stream().collect(Collectors.toMap(
                    IOperateInfo::getPkValue, IOperateInfo::getMessage, (v1, v2) -> v1 + ' ' + v2)));
            // 去掉全角冒号之前的前缀，只保留校验信息本身
            Set<String> errorSet =
                    preErrorInfoMap.values().stream().map(value -> value.substring(value.indexOf('：') + 1)).collect(Collectors.toSet());
            //所有数据校验失败且校验信息相同时，直接提示，同时返回
            if (preErrorInfoMap.size() == pkValues.length && errorSet.size() == 1) {
                // Reached when every selected id failed and only one distinct message is left.
                // Before that count, several messages for one id are joined with a space and text
                // up to the first full-width colon is dropped. For example, three ids all failing
                // with "X：reason" show only "reason". A message with no full-width colon is kept
                // whole, because indexOf returns -1 and the substring starts at 0.
                listView.showErrorNotification(errorSet.iterator().next());
                return;
            }
            IPageCache pageCache = getPageCache();
            // Only the passing ids are cached, replacing any list from an earlier click, so
            // confirming on the next page acts on those alone.
            pageCatchAbleOperatePkValues(pageCache, preValidateSuccessPkValues);
            // Count example: 5 selected with 2 failing give sumlabel 5, incongruentlabel 2 and
            // coincidentlabel 3. The failing count is the number of distinct failing ids after
            // merging, and the passing count is the difference.
            Map<String, Object> params = new HashMap<>(8);
            //总数
            params.put("sumlabel", pkValues.length);
            //不合格数
            params.put("incongruentlabel", preErrorInfoMap.size());
            //合格数
            params.put("coincidentlabel", pkValues.length - preErrorInfoMap.size());
            //文件名称
            params.put("filename", template.getFileName());
            //获取表头
            params.put("headDataList", template.getMulSelectConfirmExcelHead(formId));
            //获取数据
            params.put("exportDataList", template.getMulSelectConfirmExportData(pkValues, preErrorInfoMap, formId));
            // 当前操作id
            params.put("donothing_confirm", operateKey);
            //该操作是否默认显示批注框
            params.put("isShowCommentFlag", template.isShowComment());
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hlcm_mulselectconfirm");
            showParameter.setCaption(template.getName());
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParams(params);
            // The close callback's action id is the mapped operate key, which lets closedCallBack
            // find the same template when the page closes.
            showParameter.setCloseCallBack(new CloseCallBack(this, operateKey));
            listView.showForm(showParameter);
        }
    }

    /**
     * @param event
     * @implNote 处理 多选的弹窗结果回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String callBackId = event.getActionId();
        // 获取处理类
        MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(callBackId);
        // The confirmation page returns a map. The batch runs only when a template matches the
        // action id, the map is present and its isConfirm value is true.
        Map<String, Object> result =  (Map<String, Object>)event.getReturnData();
        // 不存在直接中断
        if (template != null && result != null && (boolean)result.get("isConfirm")) {
            IFormView formView = this.getView();
            // The ids come from the page cache, not from the current selection, so only those that
            // passed pre validation are operated on.
            Object[] pkValues = parsePkValues(getPageCache().get(ABLE_OPERATE_PK_VALUES)).toArray();
            //调用批量操作
            Map<Object, String> errorInfoMap = batchInvokeOperation(formView, callBackId, pkValues);
            // 提示成功和失败条数
            showConfirmResultPage(formView, errorInfoMap, template, pkValues);
            //刷新列表数据
            formView.invokeOperation("refresh");
        }
    }

    /**
     * @param event
     * @implNote 处理 单选的弹窗结果回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // 获取处理类
        MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(callBackId);
        // 不存在直接中断
        if (template != null) {
            if (event.getResult() == MessageBoxResult.Yes) {
                // 根据标志调用对应操作的方法
                // 获取所有已经选中的行（如果是共享方案，此处只会返回选中的一行数据）
                Object[] pkValues = this.getSelectedRows().getPrimaryKeyValues();
                // Selected rows are read again when the box is answered. One row is run through
                // the template and reported by notification; several run as one batch and are
                // reported on the result page.
                IFormView formView = this.getView();
                // 单选
                if (pkValues.length == 1) {
                    String errorInfo = template.invokeOperation(formView, callBackId, pkValues);
                    if (HRStringUtils.isEmpty(errorInfo)) {
                        formView.showSuccessNotification(template.getSingleOkSuccessMessage());
                        //刷新列表数据
                        formView.invokeOperation("refresh");
                    } else {
                        formView.showErrorNotification(errorInfo);
                    }
                } else {
                    // 多选
                    //调用批量操作
                    Map<Object, String> errorInfoMap = batchInvokeOperation(formView, callBackId, pkValues);
                    // 弹确认结果页
                    showConfirmResultPage(formView, errorInfoMap, template, pkValues);
                    //刷新列表数据
                    formView.invokeOperation("refresh");
                }
            }
        }
    }

    /**
     * @implNote  弹出确认结果页面
     * @param formView 操作控制器
     * @param errorInfoMap 失败id和失败信息
     * @param template 操作处理类
     * @param pkValues 所有选中的id
     */
    private void showConfirmResultPage(IFormView formView, Map<Object, String> errorInfoMap, MulSelectConfirmTemplate template, Object[] pkValues) {
        //获取当前列表表单号
        String formId = ((IListView)formView).getBillFormId();
        // Example: 4 ids with 1 entry in the error map give successperson "3" and failperson "1".
        // Both counts are strings and take each error-map key as one of the given ids.
        Map<String, Object> params = new HashMap<>(9);
        //判断是否显示全部成功全部失败按钮
        params.put("hasoperation", Boolean.FALSE);
        //提示成功几人
        params.put("successperson", String.valueOf(pkValues.length - errorInfoMap.size()));
        //成功提示语
        params.put("successoperation", getSuccessOperation());
        //提示失败几人
        params.put("failperson", String.valueOf(errorInfoMap.size()));
        //失败提示语
        params.put("failoperation", getFailOperation());
        //文件名称
        params.put("excelname", template.getFileName());
        //获取表头
        params.put("headdatalist", template.getConfirmResultExcelHead(formId));
        //获取数据
        params.put("exportdatalist", template.getConfirmResultExportData(pkValues, errorInfoMap, formId));
        //该操作是否需要默认显示批注框
        params.put("isShowCommentFlag", template.isShowComment());
        // The result page opens modally with the template's name as caption. Its flag keeps the
        // all-success and all-fail buttons hidden, and its head and rows come from the template
        // for the list's bill form.
        FormShowParameter formShow = new FormShowParameter();
        formShow.getOpenStyle().setShowType(ShowType.Modal);
        formShow.setFormId("hlcm_result");
        formShow.setCustomParams(params);
        formShow.setCaption(template.getName());
        formView.showForm(formShow);
        //重新刷新列表。
        formView.invokeOperation("refresh");
        formView.sendFormAction(formView);
        if (!(formView instanceof IListView)) {
            //如果是表单的话：关闭自己，但是会存在很短暂的弹窗效果
            formView.close();
        }
    }

    /**
     * Reads back the JSON written by pageCatchAbleOperatePkValues as a list. An IO failure is
     * logged and rethrown as a system-error KDException.
     */
    private List<Object> parsePkValues(String json) {
        List<Object> objects = new ArrayList<>();
        try {
            objects = HRJSONUtils.cast(json, List.class);
        } catch (IOException e) {
            LOGGER.error(e);
            throw new KDException(e, BosErrorCode.systemError, new Object[0]);
        }
        return objects;
    }

    /**
     * Serializes the passing ids to JSON under ABLE_OPERATE_PK_VALUES. An IO failure is logged and
     * rethrown as a system-error KDException.
     */
    private void pageCatchAbleOperatePkValues(IPageCache pageCache, List<Object> successPkIds) {
        try {
            pageCache.put(ABLE_OPERATE_PK_VALUES, HRJSONUtils.toString(successPkIds));
        } catch (IOException e) {
            LOGGER.error(e);
            throw new KDException(e, BosErrorCode.systemError, new Object[0]);
        }
    }

    /**
     * @implNote 批量调用操作
     *
     * @param formView 操作控制器
     * @param operationKey 操作key
     * @param pkValues 数据id数组
     *
     * @return id 和 处理信息key集合
     */
    public Map<Object, String> batchInvokeOperation(IFormView formView, String operationKey, Object[] pkValues) {
        // 操作失败信息
        Map<Object, String> errorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
        // The view must be a list view, because the bill form id and the app id are both read from
        // it before the operation runs on all ids at once.
        try {
            String billFormId = ((IListView)formView).getBillFormId();
            String appId = formView.getFormShowParameter().getAppId();
            LOGGER.info("invoke operation billFormId:{},operationKey:{},pkValues:{},appId|{}", billFormId, operationKey,
                    pkValues, appId);
            OperateOption operateOption = OperateOption.create();
            // 前端权限所需要，设置当前应用的id
            operateOption.setVariableValue("currbizappid", appId);
            OperationResult operationResult = OperationServiceHelper.executeOperate(operationKey, billFormId, pkValues,
                    operateOption);
            // An empty map is returned when the result is null or successful, so callers count
            // every id as succeeded.
            if (operationResult != null && !operationResult.isSuccess()) {
                List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                //工作流需要指定参与人时的错误信息。
                String wfAssignPersonsMsg = ResManager.loadKDString("在需要指定下一步参与人的情况下不允许多选。",
                        "WfAssignPersonsFacade_0", "bos-wf-facade");
                if (!CollectionUtils.isEmpty(allErrorOrValidateInfo)) {
                    List<Object> notNullPkValue =
                            allErrorOrValidateInfo.stream().map(IOperateInfo::getPkValue).filter(Objects::nonNull).collect(
                                    Collectors.toList());
                    // When no error info carries a primary key, only the workflow message about
                    // choosing the next participants is handled. If any info has exactly that
                    // text, every selected id gets it; otherwise the map stays empty.
                    if (notNullPkValue.isEmpty()) {
                        Map<Object, String> wfAssignPersonsErrorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
                        allErrorOrValidateInfo.stream().map(IOperateInfo::getMessage)
                                .filter(msg -> HRStringUtils.equals(msg, wfAssignPersonsMsg)).findFirst()
                                .ifPresent(msg -> wfAssignPersonsErrorMap.putAll(
                                        Arrays.stream(pkValues).collect(Collectors.toMap(id -> id, id -> msg))));
                        errorMap.putAll(wfAssignPersonsErrorMap);
                    } else {
                        // 正常流程的错误
                        Map<Object, List<IOperateInfo>> operationInfoMap = allErrorOrValidateInfo.stream()
                                .filter(info -> info.getPkValue() != null).collect(Collectors.groupingBy(IOperateInfo::getPkValue));
                        // Infos that carry a primary key are grouped by it, and each failing id keeps
                        // only the last message in its group.
                        errorMap = operationInfoMap.keySet().stream().collect(Collectors.toMap(key -> key, key -> {
                            List<IOperateInfo> operateInfos = operationInfoMap.get(key);
                            //默认获取后面的异常
                            return operateInfos.get(operateInfos.size() - 1).getMessage();
                        }, (v1, v2) -> v1 + ' ' + v2));
                        //未提示的错误，弹窗显示：数据有误
                        String unKnowErrorMsg = ResManager.loadKDString("数据有误", "AbstractMulSelectConfirmTemplate_2", "hr-hlcm-business");
                        Set<Object> failIds = errorMap.keySet();
                        List<Object> successPkIds = operationResult.getSuccessPkIds();
                        Map<Object, String> unKnowErrorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
                        // Example: ids 1, 2 and 3 with an error for 1 and a success list of [2]
                        // leave 3 neither failed nor succeeded, so 3 gets the generic data-error
                        // text.
                        Arrays.stream(pkValues).filter(pkValue -> !failIds.contains(pkValue)).filter(
                                pkValue -> !successPkIds.contains(pkValue)).forEach(failId -> unKnowErrorMap.put(failId, unKnowErrorMsg));
                        errorMap.putAll(unKnowErrorMap);
                    }
                } else {
                    // When the result failed with no error info at all, every id gets the result's
                    // own message. The exception is a single id whose result needs workflow
                    // participants, which gets the workflow message instead.
                    errorMap = Arrays.stream(pkValues).collect(Collectors.toMap(id -> id,
                            id -> pkValues.length == 1 && operationResult.isNeedWfAssignPersons() ? wfAssignPersonsMsg
                                    : operationResult.getMessage()));
                }
            }
            return errorMap;
        } catch (Exception e) {
            LOGGER.error("invoke operation error", e);
            // Any exception, including one from the cast or the service call, is logged and
            // rethrown as a system-error KDException, so no partial map is returned.
            throw new KDException(e, BosErrorCode.systemError, new Object[0]);
        }
    }

    /**
     * @implNote 获取成功后的提示语
     *
     * @return 成功提示语
     */
    public String getSuccessOperation() {
        // The text comes from the hr-hlcm-business resources and is shown on the result page as
        // the success label.
        return ResManager.loadKDString("操作成功", "AbstractMulSelectConfirmTemplate_0", "hr-hlcm-business");
    }

    /**
     * @implNote 获取失败后的提示语
     *
     * @return 失败提示语
     */
    public String getFailOperation() {
        // The text comes from the same resources and is shown on the result page as the failure
        // label.
        return ResManager.loadKDString("操作失败", "AbstractMulSelectConfirmTemplate_1", "hr-hlcm-business");
    }


}
