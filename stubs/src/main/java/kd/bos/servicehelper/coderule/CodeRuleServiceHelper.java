/*
 * Stand-in for the host platform: numbering by code rules. An entity has a code rule when a
 * bos_coderule row names it; it numbers from its own sequence, as entity number, a dash and six
 * digits, and an entity without one gets no number. Numbers may be edited unless the rule's
 * bos_coderule row (entity, modifiable) says no.
 */
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class CodeRuleServiceHelper {

    private static final Map<String, Integer> SEQUENCES = new HashMap<>();

    private CodeRuleServiceHelper() {
    }

    public static synchronized String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        if (!isExist(entityNumber, dataEntity, orgId)) {
            return null;
        }
        int next = SEQUENCES.merge(entityNumber, 1, Integer::sum);
        return String.format("%s-%06d", entityNumber.toUpperCase(java.util.Locale.ROOT), next);
    }

    /** Whether a number of the entity's code rule may be edited: yes, unless a bos_coderule row says no. */
    public static boolean isModifiable(String entityNumber, String orgId) {
        java.util.List<DynamicObject> rules = kd.bos.host.Store.query("bos_coderule",
            java.util.List.of(new kd.bos.orm.query.QFilter("entity", "=", entityNumber)));
        return rules.isEmpty() || rules.get(0).getBoolean("modifiable");
    }

    /** Whether the entity has a code rule: a bos_coderule row names it. */
    public static boolean isExist(String entityNumber, DynamicObject dataEntity, String orgId) {
        return !kd.bos.host.Store.query("bos_coderule",
            java.util.List.of(new kd.bos.orm.query.QFilter("entity", "=", entityNumber))).isEmpty();
    }

    public static synchronized void reset() {
        SEQUENCES.clear();
    }
}
