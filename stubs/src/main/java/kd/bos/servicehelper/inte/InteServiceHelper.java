/*
 * Stand-in for the host platform: the internationalisation service. The enabled languages are the
 * inte_lang rows (number, name) marked enable.
 */
package kd.bos.servicehelper.inte;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.Store;
import kd.bos.inte.api.EnabledLang;
import kd.bos.orm.query.QFilter;

public final class InteServiceHelper {

    private InteServiceHelper() {
    }

    public static List<EnabledLang> getEnabledLang() {
        return Store.query("inte_lang", List.of(new QFilter("enable", "=", true))).stream()
            .map(row -> new EnabledLang(row.getString("number"), row.getString("name"))).collect(Collectors.toList());
    }
}
