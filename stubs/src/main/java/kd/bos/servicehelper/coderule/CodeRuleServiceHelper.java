/*
 * Stand-in for the host platform: numbering by code rules. Each entity numbers from its own
 * sequence, as entity number, a dash and six digits.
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
        int next = SEQUENCES.merge(entityNumber, 1, Integer::sum);
        return String.format("%s-%06d", entityNumber.toUpperCase(java.util.Locale.ROOT), next);
    }

    public static synchronized void reset() {
        SEQUENCES.clear();
    }
}
