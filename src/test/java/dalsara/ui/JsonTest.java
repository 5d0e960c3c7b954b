package dalsara.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonTest {

    @Test
    void quoteEscapesWhatParseReadsBack() {
        String tricky = "Mert \"M\" Öz\\ \t\n\r\u0001 ĞÜŞİÖÇ ığüşöç /";
        assertEquals(tricky, Json.parse(Json.quote(tricky)));
        assertEquals("\"Ayşe\\tÖz\\u0001\"", Json.quote("Ayşe\tÖz\u0001"));
    }

    @Test
    void parseReadsEveryKindOfValueInFileOrder() {
        Map<String, Object> m = Json.obj(Json.parse(
            " {\"7-B\" : [\"\\u00c7a\\/\\b\\f\", 5, -2.5e1, true, false, null, [], {}],\n \"6-A\":\"x\", \"1\":0.5}"));
        assertEquals(Arrays.asList("7-B", "6-A", "1"), new ArrayList<>(m.keySet()));
        assertEquals(Arrays.asList("Ça/\b\f", 5L, -25.0, true, false, null, Collections.emptyList(),
            Collections.emptyMap()), m.get("7-B"));
        assertEquals(0.5, m.get("1"));
    }

    @Test
    void brokenTextAndNonObjectsThrow() {
        for (String broken : new String[] {"", "{", "{\"a\":1,}", "[1 2]", "{\"a\" 1}", "{a:1}", "01", "1.",
            "\"abc", "\"\\x\"", "\"\\u12g4\"", "\"a\tb\"", "nul", "{}{}"}) {
            assertThrows(IllegalArgumentException.class, () -> Json.parse(broken), broken);
        }
        assertThrows(IllegalArgumentException.class, () -> Json.obj(Json.parse("[\"6-A\"]")));
        assertThrows(IllegalArgumentException.class, () -> Json.obj(null));
    }
}
