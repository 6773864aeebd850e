/*
 * Stand-in for the host platform: calls a service of another HR module by app, service and
 * method name. The modules are not here: each service this program calls answers from the store
 * (those of the employee's mobile signing in EmployeeServices).
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        String name = appId + "." + serviceName + "." + methodName;
        switch (name) {
            case "hrcs.IHRCSBizDataPermissionService.getDataRule":
                return cast(dataRule((Long) params[0], (String) params[1], (String) params[2]));
            case "hrcs.IHRCSRuleEngineService.callRuleEngine":
                return cast(ruleEngine((String) params[1], (String) params[2], (Map<String, Object>) params[3]));
            case "hrpi.IHRPIPersonService.getPersonInfoByAssignment":
                return cast(personInfo((Long) params[0]));
            case "hrpi.IHRPIPersonService.getLatestAssignment":
                return cast(latestAssignment((Long) params[0], (Long) params[1]));
            case "hrcs.IHRCSActivityService.terminateActivityIns":
                terminateActivityIns((Long) params[0]);
                return null;
            case "hbpm.IHisVersionService.getCurrentVersion":
                return cast(currentVersion((String) params[0], (Long) params[1]));
            case "hpfs.IDevConfigService.getConfigValue":
                return cast(configValue((String) params[0]));
            case "hrcs.IHRCSKeywordMappingService.selectKeywordMapping":
                return cast(keywordMappings((String) params[0], (Long) params[1]));
            case "hrcs.IHRCSKeywordMappingService.deleteKeyMapping":
                Store.query("hrcs_keywordmapping", List.of(new QFilter("entity", "=", params[0]), new QFilter("bizid", "=", params[1])))
                    .forEach(row -> Store.delete("hrcs_keywordmapping", row.getPkValue()));
                return null;
            case "hrcs.IHRCSKeywordMappingService.saveKeywordMapping":
                saveKeywordMappings((String) params[0], (Long) params[1], (Long) params[2],
                    (List<KeyWordMappingEntryParam>) params[3]);
                return null;
            case "hrcs.IHRCSKeywordMappingService.getVariable":
                return cast(variables((String) params[0]));
            case "hrcs.IHRCSKeywordMappingService.matchingVariable":
                return cast(matchingVariables((Long) params[0], (List<String>) params[1]));
            default:
                return cast(EmployeeServices.invoke(name, params));
        }
    }

    /**
     * The rule engine: the hrcs_policy rows of the scene (and of the organisation, when a row names
     * one), highest priority (lowest number) first. Each answers with its rules whose condition
     * (entity, property, cp, value) holds on the input, and its defaults. Results are given as
     * entity name to an object (a row of that entity) or to ids (rows read from the store).
     */
    private static Map<String, Object> ruleEngine(String scene, String orgNumber, Map<String, Object> input) {
        List<DynamicObject> policies = Store.query("hrcs_policy", List.of(new QFilter("scene", "=", scene)));
        policies.removeIf(policy -> policy.getString("org") != null && !policy.getString("org").equals(orgNumber));
        Store.sort(policies, "priority asc");
        List<Object> policyResults = new ArrayList<>();
        for (DynamicObject policy : policies) {
            List<Object> ruleResults = new ArrayList<>();
            for (DynamicObject rule : policy.getDynamicObjectCollection("rules")) {
                Object subject = input.get(rule.getString("entity"));
                boolean holds = rule.get("property") == null || subject instanceof DynamicObject
                    && new QFilter(rule.getString("property"), rule.getString("cp"), rule.get("value")).test((DynamicObject) subject);
                if (holds) {
                    ruleResults.add(Map.of("matchResults", results(rule.getDynamicObject("results"))));
                }
            }
            Map<String, Object> policyResult = new HashMap<>();
            policyResult.put("ruleResults", ruleResults);
            policyResult.put("defaultResults", results(policy.getDynamicObject("defaults")));
            policyResults.add(policyResult);
        }
        Host.log(null, "rule engine scene " + scene + ": " + policies.size() + " policies");
        Map<String, Object> answer = new HashMap<>();
        answer.put("responseCode", "200");
        answer.put("policyResults", policyResults);
        return answer;
    }

    private static Map<String, Object> results(DynamicObject given) {
        Map<String, Object> results = new HashMap<>();
        for (Map.Entry<String, Object> entry : given == null ? Set.<Map.Entry<String, Object>>of() : given.values().entrySet()) {
            String entity = entry.getKey();
            if (entry.getValue() instanceof List) {
                results.put(entity, ((List<?>) entry.getValue()).stream().map(id -> Store.get(entity, id)).filter(Objects::nonNull)
                    .toArray(DynamicObject[]::new));
            } else if (entry.getValue() instanceof DynamicObject) {
                DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
                ((DynamicObject) entry.getValue()).values().forEach(row::set);
                results.put(entity, row);
            }
        }
        return results;
    }

    /**
     * The personnel file of an assignment (hrpi_assignment and its hrpi_employee) as the sign
     * applications read it: texts, dates, and ids of the referenced rows.
     */
    private static Map<String, Object> personInfo(Long assignmentId) {
        Map<String, Object> info = new HashMap<>();
        DynamicObject assignment = Store.get("hrpi_assignment", assignmentId);
        if (assignment == null) {
            return info;
        }
        DynamicObject employee = assignment.getDynamicObject("employee");
        if (employee != null) {
            info.put("empname", employee.getString("name"));
            info.put("empnumber", employee.getString("empnumber"));
            info.put("empphone", employee.getString("phone"));
            info.put("location_id", id(employee, "location"));
            info.put("nationality_id", id(employee, "nationality"));
            info.put("cardtype", id(employee, "cardtype"));
            info.put("cardnumber", employee.getString("cardnumber"));
            info.put("householdregister", employee.getString("householdregister"));
            info.put("residentialaddress", employee.getString("residentialaddress"));
        }
        info.put("postype", id(assignment, "postype"));
        info.put("entrydate", assignment.getDate("entrydate"));
        Object probation = assignment.get("probationperiod");
        info.put("probationperiod", probation == null ? null : assignment.getInt("probationperiod"));
        info.put("probationstartdate", assignment.getDate("probationstartdate"));
        info.put("probationenddate", assignment.getDate("probationenddate"));
        info.put("probationperiodunit", assignment.getString("probationunit"));
        info.put("signedcompany", id(assignment, "company"));
        info.put("department", id(assignment, "adminorg"));
        info.put("position", id(assignment, "position"));
        info.put("job", id(assignment, "job"));
        info.put("orgrelseq", assignment.get("orgrelseq"));
        info.put("org_id", id(assignment, "org"));
        info.put("affiliateadminorg_id", id(assignment, "affiliateadminorg"));
        info.put("empgroup_id", id(assignment, "empgroup"));
        return info;
    }

    private static Long id(DynamicObject row, String ref) {
        return row.get(ref) == null ? null : row.getLong(ref);
    }

    /** The employee's latest assignment of a position type: [assignment id, organisation id], or null. */
    private static Long[] latestAssignment(Long employeeId, Long posTypeId) {
        List<DynamicObject> rows = Store.query("hrpi_assignment", List.of(new QFilter("employee", "=", employeeId),
            new QFilter("postype", "=", posTypeId)));
        Store.sort(rows, "startdate desc");
        return rows.isEmpty() ? null : new Long[] {(Long) rows.get(0).getPkValue(), id(rows.get(0), "org")};
    }

    /**
     * The activity service ends an activity instance: its hrcs_activityins row takes the task
     * status terminated ("2").
     */
    private static void terminateActivityIns(Long activityInsId) {
        Host.log(null, "activity service: terminate instance " + activityInsId);
        DynamicObject instance = Store.get("hrcs_activityins", activityInsId);
        if (instance != null) {
            instance.set("taskstatus", "2");
            Store.save(instance);
        }
    }

    /** The current version of a history entity's row: the row with that boid marked iscurrentversion. */
    private static Long currentVersion(String entity, Long boid) {
        List<DynamicObject> rows = Store.query(entity, List.of(new QFilter("boid", "=", boid), new QFilter("iscurrentversion", "=", "1")));
        return rows.isEmpty() ? null : (Long) rows.get(0).getPkValue();
    }

    /** A development setting of the personnel file service: the value of the hpfs_devconfig row of that number, or null. */
    private static String configValue(String number) {
        List<DynamicObject> rows = Store.query("hpfs_devconfig", List.of(new QFilter("number", "=", number)));
        return rows.isEmpty() ? null : rows.get(0).getString("value");
    }

    /** Keeps the keyword mappings of a version of an entity's row in place of those it had. */
    private static void saveKeywordMappings(String entity, Long bizId, Long vid, List<KeyWordMappingEntryParam> given) {
        Store.query("hrcs_keywordmapping", List.of(new QFilter("entity", "=", entity), new QFilter("bizid", "=", bizId),
            new QFilter("vid", "=", vid))).forEach(row -> Store.delete("hrcs_keywordmapping", row.getPkValue()));
        for (KeyWordMappingEntryParam mapping : given) {
            DynamicObject row = new DynamicObject(new DynamicObjectType("hrcs_keywordmapping"));
            row.set("entity", entity);
            row.set("bizid", bizId);
            row.set("vid", vid);
            row.set("wordfield", mapping.getWordField());
            row.set("commonvar", mapping.getCommonVarId());
            row.set("lang", mapping.getLang());
            Store.save(row);
        }
    }

    /**
     * The keyword mappings of a version of an entity's row: the hrcs_keywordmapping rows (entity,
     * bizid, vid, wordfield, commonvar, lang) of that vid, as maps (bizId, wordField, commonVarId, lang).
     */
    private static List<Map<String, Object>> keywordMappings(String entity, Long vid) {
        List<Map<String, Object>> mappings = new ArrayList<>();
        for (DynamicObject row : Store.query("hrcs_keywordmapping", List.of(new QFilter("entity", "=", entity), new QFilter("vid", "=", vid)))) {
            Map<String, Object> mapping = new HashMap<>();
            mapping.put("bizId", row.getLong("bizid"));
            mapping.put("wordField", row.getString("wordfield"));
            mapping.put("commonVarId", row.get("commonvar") == null ? null : row.getLong("commonvar"));
            mapping.put("lang", row.getString("lang"));
            mappings.add(mapping);
        }
        return mappings;
    }

    private static final java.util.regex.Pattern VARIABLE = java.util.regex.Pattern.compile("\\$\\{[^${}\\s，。：；、]+}");

    private static final java.util.regex.Pattern MALFORMED =
        java.util.regex.Pattern.compile("\\$?\\{[^${}\\s，。：；、]*}?|\\$[^${}\\s，。：；、]*}|[^${}\\s，。：；、]+}");

    /**
     * The variables of a Word template (a temp file or a stored one): each well-formed ${name},
     * and each malformed one (a brace or dollar sign left over, as in ${name or {name}); the check
     * passes when there is no malformed word.
     */
    private static kd.hr.hbp.common.model.econtract.CheckVariableResp variables(String url) {
        StringBuffer text;
        try {
            text = kd.hr.hbp.common.econtract.HRWordUtils.getStringFormWord(
                kd.hr.hbp.common.econtract.HRWordUtils.getXWPFDocumentFromUrl(url, url.contains("tempfile/download.do")));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("keyword mapping service: cannot read " + url, e);
        }
        java.util.Set<String> success = new java.util.LinkedHashSet<>();
        java.util.Set<String> errors = new java.util.LinkedHashSet<>();
        java.util.regex.Matcher good = VARIABLE.matcher(text == null ? "" : text);
        while (good.find()) {
            success.add(good.group());
        }
        java.util.regex.Matcher bad = MALFORMED.matcher(good.replaceAll(" "));
        while (bad.find()) {
            errors.add(bad.group());
        }
        Host.log(null, "keyword mapping service: variables " + success + " malformed " + errors);
        return new kd.hr.hbp.common.model.econtract.CheckVariableResp(errors.isEmpty(), new ArrayList<>(errors), new ArrayList<>(success));
    }

    /**
     * Each variable matched to the common variable of the scene with its name (hrcs_commonvariable
     * rows: name, varmappingscene), or to none; the value in the current language.
     */
    private static List<KeyWordMappingEntryParam> matchingVariables(Long sceneId, List<String> words) {
        List<KeyWordMappingEntryParam> mappings = new ArrayList<>();
        for (String word : words) {
            String variable = word.substring(2, word.length() - 1);
            List<DynamicObject> found = Store.query("hrcs_commonvariable", List.of(new QFilter("varmappingscene", "=", sceneId),
                new QFilter("name", "=", variable)));
            mappings.add(new KeyWordMappingEntryParam(word,
                found.isEmpty() ? null : found.get(0).getLong("id"), kd.bos.lang.Lang.get().name()));
        }
        return mappings;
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
