package kd.hr.hlcm.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.host.Runner;

/**
 * Runs the scenarios in src/test/resources/scenarios through the start's runner.
 */
public final class Scenarios {

    private Scenarios() {
    }

    public static JSONObject load(String name) {
        try (InputStream in = Scenarios.class.getResourceAsStream("/scenarios/" + name + ".json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs a scenario with the top-level keys of the given JSON put in place of its own; the
     * entities under "data+" get the rows given there.
     */
    public static List<String> variant(String name, String json) {
        JSONObject scenario = load(name);
        JSONObject changes = JSON.parseObject(json, Feature.OrderedField);
        for (String key : changes.keySet()) {
            if ("data+".equals(key)) {
                JSONObject rows = changes.getJSONObject(key);
                rows.keySet().forEach(entity -> scenario.getJSONObject("data").put(entity, rows.get(entity)));
            } else {
                scenario.put(key, changes.get(key));
            }
        }
        return Runner.run(scenario);
    }

    /**
     * Runs the scenario "imports" on the list of a form with one import step; ' stands for " in
     * the step and in the other top-level keys given (more, each followed by a comma).
     */
    public static List<String> imports(String form, String step, String more) {
        return variant("imports", ("{'open': {'form': '" + form + "', 'list': true}, " + more + "'steps': [" + step + "]}").replace('\'', '"'));
    }

    public static List<String> run(String name) {
        return Runner.run(load(name));
    }

    public static List<String> run(JSONObject scenario) {
        return Runner.run(scenario);
    }

    /** Asserts that the printed lines hold each expected line. */
    public static void assertPrinted(List<String> lines, String... expected) {
        for (String line : expected) {
            assertTrue(lines.contains(line), () -> "missing: " + line + "\nin: " + String.join("\n", lines));
        }
    }
}
