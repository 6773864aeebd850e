/*
 * Stand-in for the host platform: calls a service of another HR module by app, service and
 * method name. The modules are not here: each service this program calls answers from the store.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static <T> T invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        String name = appId + "." + serviceName + "." + methodName;
        switch (name) {
            case "hrcs.IHRCSBizDataPermissionService.getDataRule":
                return cast(dataRule((Long) params[0], (String) params[1], (String) params[2]));
            default:
                throw new IllegalArgumentException("no such service here: " + name);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object value) {
        return (T) value;
    }

    /**
     * The data rule of a user on an entity and permission item: the hrcs_datarule rows for them,
     * each a condition (property, cp, value), joined with and; null when there are none.
     */
    private static QFilter dataRule(Long userId, String entity, String permItem) {
        List<DynamicObject> rules = Store.query("hrcs_datarule", List.of(new QFilter("user", "=", userId),
            new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem)));
        QFilter result = null;
        for (DynamicObject rule : rules) {
            Object value = rule.get("value");
            QFilter filter = new QFilter(rule.getString("property"), rule.getString("cp"), value);
            result = result == null ? filter : result.and(filter);
        }
        return result;
    }
}
