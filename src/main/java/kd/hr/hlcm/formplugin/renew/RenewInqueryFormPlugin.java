/*
 * Edit plugin for a contract renewal inquiry bill. After data loads, initForm draws the bill head
 * card into billheadpanelap and maps the business status onto inqueryresult. The plugin then walks
 * the node entry, filling each visited row's avatar and, where a role has several rows, leaving
 * only one of them visible. It then clears the dirty flag that these programmatic writes leave
 * behind.
 */
package kd.hr.hlcm.formplugin.renew;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.common.entity.SignHeadInfoEntity;
import kd.hr.hlcm.common.enums.RenewInqueryStatusEnum;
import kd.hr.hlcm.common.enums.RenewInqueryTaskStatusEnum;

/**
 * @description: 续签意愿问询申请单表单插件
 */
public final class RenewInqueryFormPlugin extends HRDataBaseEdit {

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        initForm();
        DynamicObjectCollection nodeEntry = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // Rows are grouped by role. The index jump below treats a role's rows as sitting next to
        // each other, starting at the row where the group is first met.
        Map<String, List<DynamicObject>> roleMap = nodeEntry.stream().collect(Collectors.groupingBy(
                dy -> dy.getString("userrole")
        ));
        // 根据当前人员任务完成状态决定节点是否可见
        for (int i = 0; i < nodeEntry.size(); i++) {
            getModel().setValue("headsculpture",
                    HRImageUrlUtil.getImageFullUrl(nodeEntry.get(i).getString("user.picturefield")), i);
            String roleName = nodeEntry.get(i).getString("userrole");
            List<DynamicObject> roleRows = roleMap.get(roleName);
            // Only roles with more than one row are narrowed down. A single-row role keeps its
            // isshow as loaded.
            if (roleRows.size() > 1) {
                // Picks the first row in the group whose taskstatus is not the INQUERY code. If
                // every row is still in INQUERY, nothing changes for this group.
                DynamicObject shownRow = roleRows.stream().filter(dy ->
                        !RenewInqueryTaskStatusEnum.INQUERY.getCode().equals(dy.getString("taskstatus")))
                        .findFirst().orElse(null);
                if (shownRow != null) {
                    // seq is 1-based, so subtracting 1 gives the entry index. Example: a group at
                    // indexes 2, 3 and 4 whose first non-INQUERY row has seq 4 gives 3. The loop
                    // then sets isshow true at index 3 and false at indexes 2 and 4.
                    int shownIndex = shownRow.getInt("seq") -1;
                    // 根据异常节点的顺序选取显示的节点
                    for (int j = 0; j < roleRows.size(); j++) {
                        getModel().setValue("isshow", i + j == shownIndex, i + j);
                    }
                    // The jump below passes over the row left visible, so its avatar is filled here.
                    getModel().setValue("headsculpture", HRImageUrlUtil.getImageFullUrl(shownRow.getString("user.picturefield")), shownIndex);
                    // 跳过当前节点所在同级节点
                    i = i + roleRows.size() - 1;
                }
            }
        }
        // Clears the changed flag so that the values written above are not treated as unsaved
        // edits when the form closes; the user's own edits still are.
        getModel().setDataChanged(false);
    }

    /**
     * 初始化表单，状态亮灯
     */
    private void initForm() {
        // 设置表单信息
        setPersonPanelInfo();
        String businessStatus = this.getModel().getDataEntity().getString("businessstatus");
        // AGREE maps to "1" and DISAGREE maps to "0". Any other status leaves inqueryresult as
        // loaded.
        if (RenewInqueryStatusEnum.AGREE.getCode().equals(businessStatus)) {
            getModel().setValue("inqueryresult", "1");
        } else if (RenewInqueryStatusEnum.DISAGREE.getCode().equals(businessStatus)) {
            getModel().setValue("inqueryresult", "0");
        }
    }


    /**
     * 设置信息面板参数
     */
    public void setPersonPanelInfo() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        SignHeadInfoEntity info = new SignHeadInfoEntity();
        String name = ResManager.loadKDString("劳动合同续签问询申请单", "RenewInqueryFormPlugin_0", "hr-hlcm-formplugin");
        info.setBillname(name);
        info.setBillno(dataEntity.getString("billno"));
        // createtime is formatted using the createtime field of hlcm_renewinquery.
        String formatCreateDate = HRInteDateTimeUtil.formatDate("hlcm_renewinquery", "createtime",
                dataEntity.getDate("createtime"));
        info.setCreatetime(formatCreateDate);
        // The creator shown is the bill's creator.
        info.setCreator(dataEntity.getString("creator.name"));
        showNewParameter(this.getView(), info);
    }


    /**
     * 显示头部卡片插件
     */
    public void showNewParameter(IFormView view, SignHeadInfoEntity info) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The head form is embedded into the billheadpanelap container. It receives the head info
        // as "data" and the bill's raw businessstatus as a custom parameter.
        formShowParameter.getOpenStyle().setTargetKey("billheadpanelap");
        formShowParameter.setFormId("hlcm_inqueryheadinfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        Map<String, Object> customParams = new HashMap<>(1);
        customParams.put("data", info);
        String businessStatus = this.getModel().getDataEntity().getString("businessstatus");
        customParams.put("businessstatus", businessStatus);
        formShowParameter.setCustomParams(customParams);
        view.showForm(formShowParameter);
    }

}
