/*
 * Contract template helpers: the variable-mapping rows of a template form turned into keyword
 * mappings.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;

/**
 * 合同模板工具
 */
public final class TemplateUtils {

    private TemplateUtils() {
    }

    /**
     * 变量映射分录行转为关键字映射：变量标识、变量值（公共变量id，未选为null）、多语言
     */
    public static List<KeyWordMappingEntryParam> entryEntity2KeyWordMappingEntryParams(DynamicObjectCollection entryEntity) {
        // Builds one param per row, in row order, so the result has the same size as the entry.
        List<KeyWordMappingEntryParam> params = new ArrayList<>(entryEntity.size());
        for (DynamicObject row : entryEntity) {
            // When no common variable is chosen, the param carries a null variable id; the row is
            // still kept with its flag and language.
            DynamicObject commonVar = row.getDynamicObject("varvalue");
            params.add(new KeyWordMappingEntryParam(row.getString("varflag"),
                commonVar == null ? null : commonVar.getLong("id"), row.getString("mulang")));
        }
        return params;
    }
}
