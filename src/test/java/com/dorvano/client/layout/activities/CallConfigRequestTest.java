/*
 * Checks that a call configuration parsed by SocketDataConverter.parseCallConfig comes out
 * unchanged in the videoParm object that PayloadTask.writeFields puts into a request. Each test
 * parses JSON into a StreamQualityPreset, builds a PayloadTask from an AR flag, a username, that
 * preset and task code 5, and writes into an empty JSONObject. It then reads the written fields
 * back.
 */
package com.dorvano.client.layout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvano.data.StreamQualityPreset;
import com.dorvano.network.socket.SocketDataConverter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The expert's assistance start (EXPERT_ASSISTANCE_START, PayloadTask 5) sends back the call
 * configuration that the server gave (videoParm, read by SocketDataConverter.parseCallConfig):
 * the bandwidth answer, the bit rates and the quality level travel unchanged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class CallConfigRequestTest {

    @Test
    public void assistanceStartSendsTheReceivedCallConfiguration() throws Exception {
        // A full configuration: the nested answer section for two modes, the bit rates, the size,
        // the level and a boolean flag, so that each kind of field is checked.
        JSONObject received = new JSONObject("{\"answer\":{\"pcscreen\":{\"max\":900,\"min\":150},"
                + "\"videoEnabled\":{\"max\":700,\"min\":100}},\"audioBitRate\":32,\"googCpuOveruseDetection\":true,"
                + "\"height\":480,\"level\":\"medium\",\"max\":1200,\"min\":200,\"startBitRate\":400,"
                + "\"videoBitRate\":800,\"width\":640}");
        StreamQualityPreset preset = SocketDataConverter.parseCallConfig(received);

        JSONObject request = new JSONObject();
        // The first constructor argument is what comes out as the request's arcoresupported value:
        // false here and true in the second test, so both values are checked.
        new PayloadTask(false, "expert@example.com", preset, 5).writeFields("7", request);

        assertEquals("expert@example.com", request.getString("username"));
        assertFalse(request.getBoolean("arcoresupported"));
        JSONObject sent = request.getJSONObject("videoParm");
        // Each integer field is compared with the parsed source, and the key is the assertion
        // message, so a failure names the field that changed.
        for (String key : new String[] {"audioBitRate", "height", "max", "min", "startBitRate", "videoBitRate", "width"}) {
            assertEquals(key, received.getInt(key), sent.getInt(key));
        }
        assertEquals("medium", sent.getString("level"));
        assertTrue(sent.getBoolean("googCpuOveruseDetection"));
        JSONObject answer = sent.getJSONObject("answer");
        assertEquals(900, answer.getJSONObject("pcscreen").getInt("max"));
        assertEquals(150, answer.getJSONObject("pcscreen").getInt("min"));
        assertEquals(700, answer.getJSONObject("videoEnabled").getInt("max"));
        assertEquals(100, answer.getJSONObject("videoEnabled").getInt("min"));
    }

    @Test
    public void aConfigurationWithoutAnAnswerSendsNone() throws Exception {
        // Only max and min are given, so the preset has no answer section and no level.
        StreamQualityPreset preset = SocketDataConverter.parseCallConfig(new JSONObject("{\"max\":1000,\"min\":300}"));

        JSONObject request = new JSONObject();
        new PayloadTask(true, "expert@example.com", preset, 5).writeFields("8", request);

        JSONObject sent = request.getJSONObject("videoParm");
        // A missing section is left out of videoParm entirely, not written as an empty object or
        // null.
        assertFalse(sent.has("answer"));
        assertFalse(sent.has("level"));
        assertEquals(1000, sent.getInt("max"));
        assertTrue(request.getBoolean("arcoresupported"));
    }
}
