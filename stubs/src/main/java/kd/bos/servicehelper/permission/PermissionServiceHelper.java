/*
 * Stand-in for the host platform: permissions. A user holds every permission item but those the
 * scenario denies ("<entity>/<item>"), and may use every app but those denied as "<appId>/app". A user holds it in every organisation unless the store has
 * bos_userorgperm rows for the user, which then list the organisations.
 */
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItem) {
        return userId == Host.userId() && Host.permitted(entityNum, permItem);
    }

    /** Whether the user may use the app: unless the scenario denies "<appId>/app". */
    public static Boolean checkUserBizApp(long userId, String appId) {
        return userId == Host.userId() && Host.permitted(appId, "app");
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItem) {
        if (!checkPermission(userId, appId, entityNum, permItem)) {
            return new HasPermOrgResult(false, List.of());
        }
        List<Long> orgs = Store.query("bos_userorgperm", List.of(new QFilter("user", "=", userId))).stream()
            .map(row -> row.getLong("org")).collect(Collectors.toList());
        return new HasPermOrgResult(orgs.isEmpty(), orgs);
    }
}
