/*
 * Sizes the dialog for uploading the stamped paper contract: it grows by one line for each other
 * agreement of the bill whose attachment the dialog lists.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StyleCss;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 上传盖章合同弹窗工具
 */
public final class SignUploadUtil {

    /** 无其他协议时的高度 */
    private static final int BASE_HEIGHT = 360;

    /** 每份其他协议增加的高度 */
    private static final int ROW_HEIGHT = 48;

    private SignUploadUtil() {
    }

    /**
     * 按弹窗列出的其他协议份数设置高度：劳动合同、用工协议的单据签署其他协议（或附属协议）时，
     * 分录中“其他协议”类别的合同（只签附属协议时按单据的合同类型）各占一行
     */
    public static void setHeight(FormShowParameter formShowParameter, DynamicObject signBill) {
        // Lines are counted only for the CON and YG protocol types, and only when the bill signs
        // other agreements or signs a protocol; otherwise the height stays at 360.
        int rows = 0;
        String protocolType = signBill.getString("protocoltype");
        boolean signOther = signBill.getBoolean("issignother");
        boolean listsEntries = (ProtocolTypeEnum.CON.getCombKey().equals(protocolType)
            || ProtocolTypeEnum.YG.getCombKey().equals(protocolType)) && (signOther || signBill.getBoolean("issignprotocol"));
        if (listsEntries) {
            for (DynamicObject entry : signBill.getDynamicObjectCollection("entryentity")) {
                // With issignother, each entry's own contract type group decides. Otherwise every
                // entry uses the bill's contract type group, so either all entries count or none
                // do.
                Object groupId = signOther ? entry.get("entrycontracttype.group.id") : signBill.get("contracttype.group.id");
                rows += Objects.equals(ContractTypeCatEnum.OTHER.getPkId(), groupId) ? 1 : 0;
            }
        }
        StyleCss css = new StyleCss();
        // Example: two counted entries give 360 + 48 × 2 = 456.
        css.setHeight(String.valueOf(BASE_HEIGHT + ROW_HEIGHT * rows));
        formShowParameter.getOpenStyle().setInlineStyleCss(css);
    }
}
