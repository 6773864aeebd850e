/*
 * Fills a mobile person card from custom parameters passed by the page that opens it. Each label
 * is keyed by the same name as its parameter, and a missing value shows as "-". The superior list
 * is normalized through fastjson. Up to three superiors with names are shown in numbered panels,
 * each with an optional avatar, and a placeholder label is shown when none of them has a name.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 自定义任职信息卡片中的插件
 */
public final class HLCMPersonInfoCardPlugin extends AbstractMobFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView formView = getView();
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        // Every value shown comes from these custom parameters; nothing is read from a data model.
        Map<String, Object> params = formShowParameter.getCustomParams();
        //主管和主要负责人
        params.put("superior", params.get("superior"));
        params.put("orgleader", params.get("orgleader"));
        //处理其他字段
        setAvatar(formView, "avatar", Objects.toString(params.get("avatar"), null));
        setLabel("name", params.get("name"));
        setLabel("employeeno", params.get("employeeno"));
        setLabel("company", params.get("company"));
        // Position falls back to job only when position is null.
        setLabel("position", Objects.nonNull(params.get("position"))?params.get("position"):params.get("job"));
        setLabel("department", params.get("department"));
        setLabel("baselocation", params.get("baselocation"));
        setLabel("nation", params.get("nation"));
        setSupAndCharge(params);
        setLabel("laborreltype", params.get("laborreltype"));
        setLabel("laborrelstatus", params.get("laborrelstatus"));
        setLabel("postype", params.get("postype"));
    }

    /**
     * When the image control is missing or the URL is empty, nothing changes and the image control
     * keeps whatever it already shows.
     */
    private void setAvatar(IFormView formView, String key, String url) {
        Image image = formView.getControl(key);
        if (image != null && !ObjectUtils.isEmpty(url)) {
            image.setUrl(url);
        }
    }

    /**
     * A null value shows "-", and any other value shows its string form.
     */
    private void setLabel(String labelName, Object value) {
        Label control = this.getControl(labelName);
        if(value != null){
            control.setText(value + "");
        }else{
            control.setText("-");
        }
    }

    /**
     * 处理上级领导和负责人
     */
    private void setSupAndCharge(Map<String, Object> params){
        //处理主管
        Object superiorInfo = params.get("superior");
        // The superior value is written out as JSON and parsed back as a list of JSONObject, so
        // any list or JSON array form is read the same way.
        List<JSONObject> jsonObjects = JSONArray.parseArray(JSONArray.toJSONString(superiorInfo), JSONObject.class);
        IFormView formView = getView();
        // Reset first: all three superior panels are hidden and the placeholder label is shown, so
        // an empty or missing list, or one with no named superior, leaves only the placeholder.
        formView.setVisible(Boolean.FALSE, "supvaluepanelap1", "supvaluepanelap2", "supvaluepanelap3");
        formView.setVisible(Boolean.TRUE, "suplabelap");
        if (!HRObjectUtils.isEmpty(jsonObjects) && jsonObjects.size() > 0){
            //---过滤掉空的负责人信息
            List<JSONObject> namedSuperiors = jsonObjects.stream()
                    .filter(jst -> !HRObjectUtils.isEmpty(jst.getString("name")))
                    .collect(Collectors.toList());
            formView.setVisible(namedSuperiors.isEmpty(), "suplabelap");
            for (int i = 0; i < namedSuperiors.size(); i++) {
                // Only the first three remaining entries are shown, in panels 1 to 3. Example:
                // five superiors, one of them without a name, leave four; panels 1 to 3 show the
                // first three and the fourth is skipped.
                if (i <= 2){
                    int j = i + 1;
                    formView.setVisible(Boolean.TRUE, "supvaluepanelap" + j);
                    JSONObject superior = namedSuperiors.get(i);
                    String superiorHeadSculpture = superior.getString("headsculpture");
                    // The avatar is only set when headsculpture is present, after it is converted
                    // to a full image URL.
                    if (!HRObjectUtils.isEmpty(superiorHeadSculpture)){
                        setAvatar(formView, "superiorimg" + j, HRImageUrlUtil.getImageFullUrl(superiorHeadSculpture));
                    }
                    setLabel("superiorname" + j, superior.getString("name"));
                }
            }
        }
    }
}
