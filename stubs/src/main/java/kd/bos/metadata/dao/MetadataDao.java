/*
 * Stand-in for the host platform: the metadata store, read from forms/<formId>.json. A form's
 * metadata id is "form:" and its number; an entity's is "entity:" and its number.
 */
package kd.bos.metadata.dao;

import kd.bos.host.Forms;
import kd.bos.metadata.form.FormMetadata;

public final class MetadataDao {

    private static final String FORM = "form:";

    private static final String ENTITY = "entity:";

    private MetadataDao() {
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return Forms.form(number) == null ? null : (category == MetaCategory.Form ? FORM : ENTITY) + number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        if (category != MetaCategory.Form || !id.startsWith(FORM) || Forms.form(id.substring(FORM.length())) == null) {
            return null;
        }
        return new FormMetadata(ENTITY + Forms.entity(id.substring(FORM.length())));
    }

    public static String getNumberById(String id) {
        return id.startsWith(ENTITY) ? id.substring(ENTITY.length()) : id.startsWith(FORM) ? id.substring(FORM.length()) : null;
    }
}
