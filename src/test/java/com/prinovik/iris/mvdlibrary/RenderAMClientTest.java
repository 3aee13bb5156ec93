/*
 * Tests the client's FRC, super-resolution and state reporting, using the service and start helper
 * from PxlwSDKLibTest. The service records each command it receives in received, and told() turns
 * super-resolution commands into short summaries. State reports travel to the engine on the
 * client's event thread, so tests first make sure that thread is running, then poll Engine.calls
 * for the events they expect.
 */
package com.prinovik.iris.mvdlibrary;

import static com.prinovik.iris.mvdlibrary.PxlwSDKLibTest.chip;
import static com.prinovik.iris.mvdlibrary.PxlwSDKLibTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.renderacc.RenderAcceleratingManager;
import android.util.Base64;

import engine.Engine;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class RenderAMClientTest {
    @Before
    public void setUp() {
        PxlwSDKLib.unload();
        Engine.calls.clear();
    }

    /**
     * One sr_config entry with the package as owner and fixed values 1 to 4.
     */
    static String entry(String name, int hsize, int vsize) {
        return "{\"name\":\"" + name + "\",\"owner\":\"com.netease.game\",\"hsize\":" + hsize + ",\"vsize\":" + vsize
                + ",\"value1\":1,\"value2\":2,\"value3\":3,\"value4\":4}";
    }

    /** What the service was told, each SR command shortened to "name cmd type hsize x vsize". */
    static List<String> told(RenderAcceleratingManager service) throws Exception {
        List<String> told = new ArrayList<>();
        for (String call : service.received) {
            // Commands without JSON, such as turnOnSuperResolution, are kept as they are.
            int jsonStart = call.indexOf('{');
            if (jsonStart < 0) {
                told.add(call);
                continue;
            }
            // Only the first sr_config entry of each command is summarised.
            JSONObject config = new JSONObject(call.substring(jsonStart, call.lastIndexOf('}') + 1)).getJSONArray("sr_config").getJSONObject(0);
            told.add(config.getString("name") + " " + config.getInt("cmd") + " " + config.getInt("type") + " "
                    + config.getInt("hsize") + "x" + config.getInt("vsize") + (call.endsWith("+buffer") ? " +buffer" : ""));
        }
        return told;
    }

    /**
     * Polls for up to 5 seconds (500 x 10 ms), and the assertion fails naming the call if it never
     * arrives.
     */
    static void await(String call) throws InterruptedException {
        for (int i = 0; i < 500 && !Engine.calls.contains(call); i++) {
            Thread.sleep(10);
        }
        assertTrue(call, Engine.calls.contains(call));
    }

    /** Reports that arrive before the client's event thread runs are dropped: wait for it. */
    static void awaitEventThread(RenderAcceleratingManager service) throws InterruptedException {
        // Reports the probe state 999 again every 20 ms until the engine has seen it, then clears
        // the calls so the probe is not counted.
        do {
            service.reportState(999);
        } while (!Engine.calls.contains("RenderAMClient.eventHandler 999") && sleep());
        Engine.calls.clear();
    }

    @Test
    public void frcTurnsOnAndOffAndTheChipsStateReachesTheEngine() throws Exception {
        RenderAcceleratingManager service = chip();
        start(service);
        awaitEventThread(service);
        RenderAMClient.turnOnFrcStatic(1, 60);
        // FRC on makes the chip report, which reaches the engine as event 3; FRC off gives event
        // 2.
        await("RenderAMClient.eventHandler 3");
        RenderAMClient.turnOffFrcStatic();
        await("RenderAMClient.eventHandler 2");
        assertEquals(List.of("turnOnGameFrc 1 60", "turnOffGameFrc"), service.received);
    }

    @Test
    public void superResolutionSendsTheModelDataAndFollowsFrc() throws Exception {
        ShadowSystemProperties.override("sys.pxlw.iris.support", "8");
        RenderAcceleratingManager service = chip();
        start(service);
        // The pt entry is the size of the 320x470 screen, so its longer side loses 4.
        String model = Base64.encodeToString(new byte[4000], Base64.NO_WRAP);
        assertTrue(RenderAMClient.setSRData("{\"sr_config\":[" + entry("pt-hesr-on", 320, 470) + ","
                + entry("frc-hesr-on", 160, 235) + "],\"model_data\":\"" + model + "\"}"));
        service.received.clear();
        assertEquals(0, RenderAMClient.turnOnSR());
        assertEquals(4000, service.buffer.getSize());
        RenderAMClient.turnOnFrcStatic(1, 60);
        assertEquals(0, RenderAMClient.turnOffSR());
        // SR on with FRC off sends the pt entry with the buffer, then turns on SR and FRC 255 0.
        // FRC 1 60 while SR is on switches to the frc entry. SR off sends frc-sr-off and brings
        // back plain FRC 1 60.
        assertEquals(List.of("pt-hesr-on 192 17 320x466 +buffer", "turnOnSuperResolution", "turnOnGameFrc 255 0",
                "pt-sr-off 192 0 0x0", "turnOffSuperResolution", "turnOffGameFrc",
                "frc-hesr-on 196 18 160x235 +buffer", "turnOnSuperResolution", "turnOnGameFrc 1 60",
                "frc-sr-off 196 2 0x0", "turnOffSuperResolution", "turnOffGameFrc", "turnOnGameFrc 1 60"), told(service));
    }

    @Test
    public void superResolutionTakesTheModelFileAndNeedsBothConfigs() throws Exception {
        ShadowSystemProperties.override("sys.pxlw.iris.support", "8");
        RenderAcceleratingManager service = chip();
        start(service);
        // A relative path: Robolectric names the shared memory's file after it.
        File model = new File("sr-model.bin");
        Files.write(model.toPath(), new byte[16]);
        try {
            // Both entries plus a model file; the helper only sees the file through the relative
            // path.
            assertTrue(RenderAMClient.setSRData("{\"sr_config\":[" + entry("pt-sr-on", 100, 100) + ","
                    + entry("frc-sr-on", 100, 100) + "],\"model_file\":\"sr-model.bin\"}"));
        } finally {
            model.delete();
        }
        service.received.clear();
        assertEquals(0, RenderAMClient.turnOnSR());
        // The sr_config type differs with the entry name: 1 for pt-sr-on, against 17 for
        // pt-hesr-on above.
        assertEquals(List.of("pt-sr-on 192 1 100x100 +buffer", "turnOnSuperResolution", "turnOnGameFrc 255 0"), told(service));
        // The buffer takes the model file's size of 16 bytes.
        assertEquals(16, service.buffer.getSize());

        assertFalse(RenderAMClient.setSRData("{\"sr_config\":[" + entry("pt-sr-on", 100, 100) + "]}"));
        // After the config lacking the frc entry is refused, turning SR on fails with -1.
        assertEquals(-1, RenderAMClient.turnOnSR());
        PxlwSDKLib.unload();
        // Once the SDK is unloaded, even a config with both entries is refused.
        assertFalse(RenderAMClient.setSRData("{\"sr_config\":[" + entry("pt-sr-on", 100, 100) + ","
                + entry("frc-sr-on", 100, 100) + "]}"));
    }

    @Test
    public void stateReportsReachTheEngineAsTheClientMapsThem() throws Exception {
        RenderAcceleratingManager service = chip();
        start(service);
        awaitEventThread(service);
        // Twelve reports in a fixed order; all come from the test thread, so the client sees them
        // in this order.
        for (int state : new int[] {3, 0, 1, 10, 0x10188, 0x10188, 11, 0x10188, 0x2000C, 0x20000, 110, 1000}) {
            service.reportState(state);
        }
        await("RenderAMClient.eventHandler 1000");
        List<String> events = new ArrayList<>(Engine.calls);
        // A late probe from awaitEventThread may still arrive after the clear, so it is dropped if
        // present.
        events.remove("RenderAMClient.eventHandler 999");
        List<String> expected = new ArrayList<>();
        // The twelve reports yield ten events: 0 and 1 both arrive as 2, 1010 appears only once
        // though 0x10188 is reported three times, and the last two pass through unchanged.
        for (int code : new int[] {3, 2, 2, 10, 1010, 11, 131076, 131080, 110, 1000}) {
            expected.add("RenderAMClient.eventHandler " + code);
        }
        assertEquals(expected, events);
    }

    /**
     * Always returns true, so it can sit after the check in awaitEventThread's loop condition and
     * pause between probes.
     */
    static boolean sleep() throws InterruptedException {
        Thread.sleep(20);
        return true;
    }
}
