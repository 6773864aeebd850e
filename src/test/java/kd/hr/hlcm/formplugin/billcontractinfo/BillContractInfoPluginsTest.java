/*
 * Sends parentpagechanged callbacks into the contract-info sub-pages and checks when they copy the
 * parent's effective date into startdate. The onboarding page reacts only to b_effectivedate from
 * hom_onbrdinfo. The change pages react to that field from any parent, but only when the value is
 * a date. On the mobile change page, turning on issignother fills the entry row when exactly one
 * row exists.
 */
package kd.hr.hlcm.formplugin.billcontractinfo;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class BillContractInfoPluginsTest {

    /**
     * Template for one callback step. Its three %s are the entity id, the field key and the raw
     * JSON new value, so a string value must carry its own quotes: passing 5 yields a number.
     */
    private static final String CHANGED = "{\"callback\": \"parentpagechanged\", \"param\": {\"entityId\": \"%s\", \"fieldKey\": \"%s\","
        + " \"newValue\": %s}}";

    private static List<String> page(String form, String... steps) {
        // Joins the step objects with commas into the steps array of the sign_form scenario.
        return variant("sign_form", "{\"open\": {\"form\": \"" + form + "\"}, \"steps\": [" + String.join(", ", steps) + "]}");
    }

    private static List<String> startDates(List<String> lines) {
        // Keeps only the startdate assignments, so each test can check the exact list of values.
        return lines.stream().filter(line -> line.contains("value startdate")).toList();
    }

    @Test
    void onboardingPageTakesTheEffectiveDateOfTheOnboardingBillOnly() {
        // Of the three callbacks, only the first matches both the entity and the field, so exactly
        // one startdate line is expected.
        List<String> lines = page("hlcm_billcontractinfo", CHANGED.formatted("hom_onbrdinfo", "b_effectivedate", "\"2024-06-01\""),
            CHANGED.formatted("hom_other", "b_effectivedate", "\"2024-07-01\""),
            CHANGED.formatted("hom_onbrdinfo", "b_other", "\"2024-08-01\""));
        assertPrinted(lines, "[hlcm_billcontractinfo] value businesstype=1",
            "[hlcm_billcontractinfo] value contractnumber=HLCM_CONTRACT-000001");
        assertEquals(List.of("[hlcm_billcontractinfo] value startdate=2024-06-01"), startDates(lines));
    }

    @Test
    void changePagesTakeAnyParentsEffectiveDateButOnlyADate() {
        // The second callback passes the number 5, so it sets no startdate and the list keeps the
        // single date from the first callback.
        List<String> lines = page("hlcm_billcontractinfochg", CHANGED.formatted("hom_other", "b_effectivedate", "\"2024-07-01\""),
            CHANGED.formatted("hom_other", "b_effectivedate", "5"));
        assertPrinted(lines, "[hlcm_billcontractinfochg] value contractnumber=HLCM_CONTRACT-000001");
        assertEquals(List.of("[hlcm_billcontractinfochg] value startdate=2024-07-01"), startDates(lines));
        // The mobile change page also copies the date from a parent entity named x.
        assertEquals(1, startDates(page("hlcm_billcontractinfochg_m", CHANGED.formatted("x", "b_effectivedate", "\"2024-07-01\""))).size());
    }

    @Test
    void mobileEntryFillsTheOnlyNewRowWhenOtherAgreementsAreSigned() {
        // With one added row, issignother true copies the start date into entrystartdate[0] and
        // gives the row a contract number from the other-agreements code rule.
        List<String> lines = page("hlcm_billcontractinfochg_m", CHANGED.formatted("x", "b_effectivedate", "\"2024-07-01\""),
            "{\"addrow\": \"entryentity\"}", "{\"set\": \"issignother\", \"value\": true}");
        assertPrinted(lines, "[hlcm_billcontractinfochg_m] value entrystartdate[0]=2024-07-01",
            "[hlcm_billcontractinfochg_m] value entrycontractnumber[0]=HLCM_OTHERAGREEMENTS-000001");
        // With two rows nothing is filled, so the final printed line is just the issignother
        // value.
        lines = page("hlcm_billcontractinfochg_m", "{\"addrow\": \"entryentity\"}", "{\"addrow\": \"entryentity\"}",
            "{\"set\": \"issignother\", \"value\": true}");
        assertEquals("[hlcm_billcontractinfochg_m] value issignother=true", lines.get(lines.size() - 1));
    }
}
