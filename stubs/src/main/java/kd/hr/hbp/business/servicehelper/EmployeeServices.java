/*
 * Stand-in for the host platform: the services of other HR modules that the employee's mobile
 * signing calls, answered from the store. The common services' privacy statements
 * (hrcs_privacystatement rows: name, content, enable; an agreement is a hrcs_privacysign row:
 * user, privacy), their e-sign service (authenticated signers are hrcs_esignauth rows by
 * cardnumber; electronic contracts hrcs_econtract rows: contractno, docurl, cardnumber, empsigned;
 * a hand-sign address only for the contract's own card number or an authenticated signer;
 * contract documents generated from Word templates through poi), and the personnel module's
 * card of an employee. Addresses come from the host's address.
 */
package kd.hr.hbp.business.servicehelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.econtract.HRWordUtils;
import kd.hr.hbp.common.model.econtract.SignRespParam;

final class EmployeeServices {

    private EmployeeServices() {
    }

    /** Answers a call of one of these services, or says it has none by that name. */
    @SuppressWarnings("unchecked")
    static Object invoke(String name, Object[] params) {
        switch (name) {
            case "hrcs.IPrivacyStatementService.getPrivacySigningList":
                return privacySigningList((Long) params[0]);
            case "hrcs.IPrivacyStatementService.signPrivacy":
                return signPrivacy((Long) params[0], (Long) params[1]);
            case "hrcs.IHRCSEsignService.authStatus":
                return authenticated(params[0]);
            case "hrcs.IHRCSEsignService.signStatus":
                DynamicObject signed = econtract((String) params[0]);
                return signed != null && signed.getBoolean("empsigned");
            case "hrcs.IHRCSEsignService.getHandSignUrl":
                SignRespParam response = new SignRespParam();
                DynamicObject toSign = econtract((String) params[0]);
                if (toSign != null && params[1] != null && (params[1].equals(toSign.getString("cardnumber")) || authenticated(params[1]))) {
                    response.setHandSignUrl(Host.url() + "/esign/sign?contractno=" + params[0]);
                }
                return response;
            case "hrcs.IHRCSEsignService.createContract":
                return createContract((Map<String, Object>) params[0]);
            case "hrcs.IHRCSEsignService.getBatchSignUrl":
                Host.log(null, "e-sign service: batch sign " + params[0]);
                return Host.url() + "/esign/batchsign?contractno=" + URLEncoder.encode(String.join(",", (List<String>) params[0]),
                    StandardCharsets.UTF_8);
            case "hrcs.IHRCSEsignService.replaceKeyword":
                return replaceKeyword((String) params[0], (Map<String, String>) params[1], (String) params[2]);
            case "hrpi.IHRPIPersonService.getCardFields":
                return cardFields((Long) params[0]);
            default:
                throw new IllegalArgumentException("no such service here: " + name);
        }
    }

    private static Map<String, Object> answer(boolean success, Object data, String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", success);
        answer.put("data", data);
        answer.put("message", message);
        return answer;
    }

    /**
     * The enabled privacy statement and whether the user agreed to it, as JSON text (id, name,
     * content, isAgree "1" or "0"); null when none is enabled; a refusal for an unknown user.
     */
    private static Map<String, Object> privacySigningList(Long userId) {
        if (Store.get("bos_user", userId) == null) {
            return answer(false, null, "privacy service: no user " + userId);
        }
        List<DynamicObject> statements = Store.query("hrcs_privacystatement", List.of(new QFilter("enable", "=", "1")));
        if (statements.isEmpty()) {
            return null;
        }
        DynamicObject statement = statements.get(0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", statement.getPkValue());
        data.put("name", statement.getString("name"));
        data.put("content", statement.getString("content"));
        data.put("isAgree", Store.query("hrcs_privacysign", List.of(new QFilter("user", "=", userId),
            new QFilter("privacy", "=", statement.getPkValue()))).isEmpty() ? "0" : "1");
        return answer(true, JSON.toJSONString(data), null);
    }

    /** Records the user's agreement to a statement; a refusal for an unknown user or when there is no such statement. */
    private static Map<String, Object> signPrivacy(Long userId, Long privacyId) {
        if (Store.get("bos_user", userId) == null) {
            return answer(false, null, "privacy service: no user " + userId);
        }
        if (privacyId == null || Store.get("hrcs_privacystatement", privacyId) == null) {
            return answer(false, null, "privacy service: no statement " + privacyId);
        }
        DynamicObject sign = new DynamicObject(new DynamicObjectType("hrcs_privacysign"));
        sign.set("user", userId);
        sign.set("privacy", privacyId);
        Store.save(sign);
        return answer(true, null, null);
    }

    /** Whether a card number is an authenticated signer. */
    private static boolean authenticated(Object cardNumber) {
        return !Store.query("hrcs_esignauth", List.of(new QFilter("cardnumber", "=", cardNumber))).isEmpty();
    }

    private static DynamicObject econtract(String contractNo) {
        List<DynamicObject> rows = Store.query("hrcs_econtract", List.of(new QFilter("contractno", "=", contractNo)));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A new electronic contract of a document for a signer: a hrcs_econtract row, numbered EC and its id. */
    private static String createContract(Map<String, Object> param) {
        DynamicObject contract = new DynamicObject(new DynamicObjectType("hrcs_econtract"));
        contract.set("id", Store.newId());
        contract.set("contractno", "EC" + contract.getPkValue());
        contract.set("docurl", param.get("docurl"));
        contract.set("cardnumber", param.get("cardnumber"));
        contract.set("empsigned", Boolean.FALSE);
        Store.save(contract);
        Host.log(null, "e-sign service: contract " + contract.getString("contractno") + " of " + param.get("docurl"));
        return contract.getString("contractno");
    }

    /**
     * The Word template at a stored path with each keyword (as ${name}) of the values replaced in
     * its paragraphs and table cells, kept by the file service under the target path.
     */
    private static String replaceKeyword(String templateUrl, Map<String, String> values, String target) {
        try (XWPFDocument document = HRWordUtils.getXWPFDocumentFromUrl(templateUrl, false);
            ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            List<XWPFParagraph> paragraphs = new ArrayList<>(document.getParagraphs());
            for (XWPFTable table : document.getTables()) {
                for (XWPFTableRow row : table.getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        paragraphs.addAll(cell.getParagraphs());
                    }
                }
            }
            paragraphs.forEach(paragraph -> replace(paragraph, values));
            document.write(out);
            FileServiceExtFactory.getAttachFileServiceExt().upload(target, out.toByteArray());
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError, "e-contract service: cannot read template " + templateUrl);
        }
        Host.log(null, "e-contract service: " + target + " from " + templateUrl + " with " + values);
        return target;
    }

    /** Replaces the keywords of a paragraph; its text then stands in its first run. */
    private static void replace(XWPFParagraph paragraph, Map<String, String> values) {
        String text = paragraph.getText();
        String replaced = text;
        for (Map.Entry<String, String> value : values.entrySet()) {
            replaced = replaced.replace(value.getKey(), value.getValue());
        }
        if (replaced.equals(text) || paragraph.getRuns().isEmpty()) {
            return;
        }
        for (int i = paragraph.getRuns().size() - 1; i > 0; i--) {
            paragraph.removeRun(i);
        }
        paragraph.getRuns().get(0).setText(replaced, 0);
    }

    /**
     * The card of the employee of an assignment (hrpi_assignment and its hrpi_employee): name,
     * number, photo, and the names of company, department, position, job, position type,
     * location, nationality, gender, labour relation status and type; the superior (the
     * assignment's superior employee) as superiorinfo. Empty when there is no such assignment.
     */
    private static Map<String, Object> cardFields(Long assignmentId) {
        Map<String, Object> card = new HashMap<>();
        DynamicObject assignment = Store.get("hrpi_assignment", assignmentId);
        if (assignment == null) {
            return card;
        }
        DynamicObject employee = assignment.getDynamicObject("employee");
        for (String field : new String[] {"company", "adminorg", "position", "job", "postype"}) {
            card.put(field, assignment.getString(field + ".name"));
        }
        if (employee != null) {
            card.put("name", employee.getString("name"));
            card.put("empnumber", employee.getString("empnumber"));
            card.put("headsculpture", employee.getString("headsculpture"));
            for (String field : new String[] {"location", "nationality", "gender", "laborrelstatus", "laborreltype"}) {
                card.put(field, employee.getString(field + ".name"));
            }
            card.put("gender_id", employee.get("gender") == null ? null : employee.getLong("gender"));
        }
        DynamicObject superior = assignment.getDynamicObject("superior");
        if (superior != null) {
            Map<String, Object> info = new HashMap<>();
            info.put("name", superior.getString("name"));
            info.put("headsculpture", superior.getString("headsculpture"));
            card.put("superiorinfo", List.of(info));
        }
        return card;
    }
}
