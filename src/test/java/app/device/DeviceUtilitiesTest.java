/*
 * Checks IsoDateConverter, JsonUtils and ColorUtils on fixed inputs, one test per converter group.
 * Each test covers the round trip and the null or default answers for missing or unparsable
 * values.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The conversions that every server reply goes through: ISO 8601 dates, JSON fields and hex colours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class DeviceUtilitiesTest {

    @Test
    public void serverDatesParseToTheirInstantAndFormatBackInUtc() {
        // 1714558830123 ms is 2024-05-01 10:20:30.123 UTC; the Z suffix sets the zone.
        Date withMillis = IsoDateConverter.parseIso8601("2024-05-01T10:20:30.123Z");
        assertEquals(1714558830123L, withMillis.getTime());
        // The flag chooses whether milliseconds are written; without them the .123 is dropped.
        assertEquals("2024-05-01T10:20:30.123Z", IsoDateConverter.formatUtc(withMillis, true));
        assertEquals("2024-05-01T10:20:30Z", IsoDateConverter.formatUtc(withMillis, false));

        // An explicit offset is honoured whatever the device's time zone.
        assertEquals(1714558830000L, IsoDateConverter.parseIso8601("2024-05-01T12:20:30+0200").getTime());
        // Unparsable text gives null, and formatting a null date gives null too.
        assertNull(IsoDateConverter.parseIso8601("yesterday"));
        assertNull(IsoDateConverter.formatUtc(null, true));
    }

    @Test
    public void jsonReadersTreatJsonNullAsMissingAndBadTextAsNothing() throws Exception {
        // gone is a JSON null, count is a fractional number, and list mixes an object with a plain
        // number.
        JSONObject json = new JSONObject("{\"name\":\"Eve\",\"gone\":null,\"count\":2.9,\"list\":[{\"a\":1},2]}");

        assertEquals("Eve", JsonUtils.getStringOrDefault(json, "name", "x"));
        // A JSON null falls back to the default.
        assertEquals("x", JsonUtils.getStringOrDefault(json, "gone", "x"));
        // 2.9 comes back as 2, with the fraction dropped rather than rounded.
        assertEquals(Integer.valueOf(2), JsonUtils.getIntOrNull("count", json));
        // optIntOrDefault gives 0 for a key that is absent.
        assertEquals(Integer.valueOf(0), JsonUtils.optIntOrDefault("missing", json));

        JSONArray list = JsonUtils.getArrayOrNull("list", json);
        assertEquals(1, JsonUtils.getObjectAtOrNull(list, 0).getInt("a"));
        // Index 1 holds a number rather than an object, and index 5 is past the end; both give
        // null.
        assertNull(JsonUtils.getObjectAtOrNull(list, 1));
        assertNull(JsonUtils.getObjectAtOrNull(list, 5));

        // Malformed text gives null from both parsers.
        assertNull(JsonUtils.parseObject("{not json"));
        assertNull(JsonUtils.parseArray("[1,"));
    }

    @Test
    public void hexColoursAcceptAMissingHashAndDropAlpha() {
        // Six hex digits come back with full alpha, 0xFF, with or without the hash.
        assertEquals(Integer.valueOf(0xFF336699), ColorUtils.parseHex("336699"));
        assertEquals(Integer.valueOf(0xFF336699), ColorUtils.parseHex("#336699"));
        // toHex drops the alpha byte and writes six digits after a hash.
        assertEquals("#336699", ColorUtils.toHex(0xFF336699));
        assertNull(ColorUtils.toHex(null));
    }
}
