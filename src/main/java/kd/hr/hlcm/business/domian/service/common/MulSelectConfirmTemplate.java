/*
 * A confirm template of a sign operation: runs the operation (or its "pre" check) on a page or on
 * rows of a list's form, asks the single or multi yes/no question, and gives the texts, the sheet head and
 * the rows (employee, number, result) of the confirm and result pages.
 */
package kd.hr.hlcm.business.domian.service.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 多选确认模板
 */
public class MulSelectConfirmTemplate {

    /**
     * Source text of the operation name; getName resolves it through resKey on each call, so every
     * message built from it follows the current language.
     */
    private final String name;

    private final String resKey;

    private final boolean showComment;

    /**
     * showComment is only stored here and handed back unchanged by isShowComment.
     */
    public MulSelectConfirmTemplate(String name, String resKey, boolean showComment) {
        this.name = name;
        this.resKey = resKey;
        this.showComment = showComment;
    }

    /**
     * 操作名称（当前语言）
     */
    public String getName() {
        return ResManager.loadKDString(name, resKey, "hr-hlcm-business", new Object[0]);
    }

    /**
     * 是否默认显示批注框
     */
    public boolean isShowComment() {
        return showComment;
    }

    public String getSingleOkSuccessMessage() {
        // The operation name fills %s, so a name of "签署" gives "签署成功。"; getConfirmResultExportData
        // also uses this text as the result of each row without an error.
        return ResManager.loadKDString("%s成功。", "MulSelectConfirmTemplate_0", "hr-hlcm-business", new Object[] {getName()});
    }

    /**
     * 导出明细的文件名
     */
    public String getFileName() {
        return ResManager.loadKDString("%s明细", "MulSelectConfirmTemplate_1", "hr-hlcm-business", new Object[] {getName()});
    }

    /**
     * 执行操作：列表在其单据表单上按数据 id 执行（带当前应用），表单页面由页面执行（再次经过操作前的校验）；
     * 成功返回空串，失败返回各条错误信息
     */
    public String invokeOperation(IFormView view, String operateKey, Object[] pkValues) {
        OperationResult result;
        // A list runs the operation by id on its bill form for every selected pk value, while a
        // form page runs it on its own current data, so pkValues is not read in that branch.
        if (view instanceof IListView) {
            OperateOption option = OperateOption.create();
            // Carries the list page's app id to the operation as the option variable currbizappid.
            option.setVariableValue("currbizappid", view.getFormShowParameter().getAppId());
            result = OperationServiceHelper.executeOperate(operateKey, ((IListView) view).getBillFormId(), pkValues, option);
        } else {
            result = view.invokeOperation(operateKey);
        }
        if (result.isSuccess()) {
            return "";
        }
        // On failure the messages of every error or validation info are joined with single spaces,
        // so infos "A" and "B" give "A B"; with no infos the result's own message is returned.
        List<IOperateInfo> infos = result.getAllErrorOrValidateInfo();
        return infos.isEmpty() ? result.getMessage()
            : infos.stream().map(IOperateInfo::getMessage).collect(Collectors.joining(" "));
    }

    public void singleOkCancelBox(IFormView view, Object pkValue, ConfirmCallBackListener listener) {
        // showConfirm returns at once, and the user's OK or Cancel reaches the caller only through
        // the listener.
        view.showConfirm(ResManager.loadKDString("确定要%s吗？", "MulSelectConfirmTemplate_2", "hr-hlcm-business",
            new Object[] {getName()}), MessageBoxOptions.OKCancel, listener);
    }

    public void multiOkCancelBox(IFormView view, ConfirmCallBackListener listener) {
        // Same box as singleOkCancelBox, with wording for a multi-row selection.
        view.showConfirm(ResManager.loadKDString("确定要对所选数据%s吗？", "MulSelectConfirmTemplate_3", "hr-hlcm-business",
            new Object[] {getName()}), MessageBoxOptions.OKCancel, listener);
    }

    /**
     * 校验结果页明细的表头（JSON）
     */
    public String getMulSelectConfirmExcelHead(String formId) {
        // Only the title of the third column differs between this head and the head of the result
        // page.
        return head(ResManager.loadKDString("校验结果", "MulSelectConfirmTemplate_4", "hr-hlcm-business", new Object[0]));
    }

    /**
     * 校验结果页明细：每条数据的员工、工号和校验信息
     */
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> errorInfoMap,
        String formId) {
        // Rows with no entry in errorInfoMap get the passed-check text.
        return rows(pkValues, errorInfoMap, formId,
            ResManager.loadKDString("校验通过", "MulSelectConfirmTemplate_5", "hr-hlcm-business", new Object[0]));
    }

    /**
     * 操作结果页明细的表头（JSON）
     */
    public String getConfirmResultExcelHead(String formId) {
        return head(ResManager.loadKDString("处理结果", "MulSelectConfirmTemplate_6", "hr-hlcm-business", new Object[0]));
    }

    /**
     * 操作结果页明细：每条数据的员工、工号和处理结果
     */
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorInfoMap,
        String formId) {
        return rows(pkValues, errorInfoMap, formId, getSingleOkSuccessMessage());
    }

    private static String head(String resultTitle) {
        // Columns are built in the fixed order name, number, result, and their fieldKey values
        // match the keys that rows puts in each row map; a LinkedHashMap keeps fieldKey before
        // title in each JSON object.
        List<Map<String, String>> heads = new ArrayList<>();
        heads.add(column("empname", ResManager.loadKDString("姓名", "MulSelectConfirmTemplate_7", "hr-hlcm-business", new Object[0])));
        heads.add(column("empnumber", ResManager.loadKDString("工号", "MulSelectConfirmTemplate_8", "hr-hlcm-business", new Object[0])));
        heads.add(column("result", resultTitle));
        return JSON.toJSONString(heads);
    }

    private static Map<String, String> column(String fieldKey, String title) {
        Map<String, String> column = new LinkedHashMap<>();
        column.put("fieldKey", fieldKey);
        column.put("title", title);
        return column;
    }

    /**
     * 签署活动的员工取其签署单据的员工；id 按文本对应（页面缓存读回的 id 可能换了数字类型），同一行的多条错误合并显示
     */
    private static List<Map<String, Object>> rows(Object[] pkValues, Map<Object, String> errorInfoMap, String formId,
        String passed) {
        // One query fetches all pk values, and the map is keyed by the pk's string form so that,
        // for example, Long 5 and Integer 5 both match "5".
        Map<String, DynamicObject> found = Arrays.stream(CommonRepository.query(formId, "id,empname,empnumber",
            new QFilter[] {new QFilter("id", "in", Arrays.asList(pkValues))}))
            .collect(Collectors.toMap(row -> String.valueOf(row.getPkValue()), row -> row));
        // When two error keys share a string form, such as Long 5 with "x" and String "5" with
        // "y", their messages merge in iteration order into "x y" instead of the collector
        // failing.
        Map<String, String> errors = errorInfoMap.entrySet().stream()
            .collect(Collectors.toMap(entry -> String.valueOf(entry.getKey()), Map.Entry::getValue, (first, second) -> first + " " + second));
        List<Map<String, Object>> rows = new ArrayList<>();
        // One output row per pk value in input order, duplicates included; an id the query did not
        // find gives blank name and number but still a result.
        for (Object pkValue : pkValues) {
            DynamicObject row = found.get(String.valueOf(pkValue));
            // The prefix is chosen per row, so a mix of rows with and without a signapply
            // reference is read correctly.
            String prefix = row != null && row.get("signapply") != null ? "signapply." : "";
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("empname", row == null ? "" : row.getString(prefix + "empname"));
            data.put("empnumber", row == null ? "" : row.getString(prefix + "empnumber"));
            data.put("result", errors.getOrDefault(String.valueOf(pkValue), passed));
            rows.add(data);
        }
        return rows;
    }
}
