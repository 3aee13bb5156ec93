/*
 * Tests that crash reporting reaches the kit only when the engine's settings, held in ShadowDump's
 * fields, are non-empty. Each test runs Launch.game().setup(), which configures the kit from those
 * settings. It then drives Dump and reads the kit's params, url, branch, hunting flag and upload
 * files. fresh and unconfigure reset the kit's params, Dump.isInitialized and the ShadowDump
 * fields around every test, so one test's configuration cannot leak into the next.
 */
package com.netease.messiah;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;


import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.game.Launch;

import engine.Engine;
import engine.ShadowDump;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: crash reports, configured by the engine's settings or not at all. */
@RunWith(RobolectricTestRunner.class)
public class DumpTest {
    /**
     * sharedKit returns a singleton, so its params outlive a test unless fresh clears them.
     */
    private final NTCrashHunterKit kit = NTCrashHunterKit.sharedKit();

    @Before
    public void fresh() {
        kit.params.clear();
        Dump.isInitialized = false; // as in a new process
    }

    @After
    public void unconfigure() {
        // Empty strings are the "no settings" case that withEmptySettingsNothingIsReported depends
        // on when it runs after the configured test.
        ShadowDump.projectId = ShadowDump.appKey = ShadowDump.engineVersion = ShadowDump.uploadUrl = "";
        Dump.isInitialized = false;
    }

    private String posted(String path) throws Exception {
        // Reads a posted report back as UTF-8 from the kit's upload directory. The path is
        // relative to it: a script error posted under the name "main" is read from
        // "SCRIPT_ERROR/main.script".
        return new String(Files.readAllBytes(new File(kit.getUploadFileDir(), path).toPath()), UTF_8);
    }

    @Test
    public void crashReportsReachTheKitWhenTheEngineConfiguresThem() throws Exception {
        ShadowDump.projectId = "g1";
        ShadowDump.appKey = "key";
        ShadowDump.engineVersion = "2.0";
        ShadowDump.uploadUrl = "https://127.0.0.1/upload";
        Launch.game().setup();
        assertEquals("g1", kit.params.get("project"));
        // Before setResVersion is called, the kit holds the placeholder "N/A".
        assertEquals("N/A", kit.params.get("res_version"));
        assertEquals("https://127.0.0.1/upload", kit.url);
        assertEquals("libGame.so", kit.soParams.get("callback_so_path"));
        assertTrue(kit.hunting);

        Dump dump = Dump.getInstance();
        dump.setEntityParam("userName", "bob");
        dump.setEntityParam("level", "7");
        dump.setBranch("release");
        dump.postScriptError("main", "Traceback 1");
        dump.postScriptErrorWithIdentifier("ui", "Traceback 2");
        dump.postOther("net", "lag");
        dump.postOtherWithIdentifier("gpu", "hot");
        dump.setResVersion("r5");
        assertEquals("bob", kit.params.get("username"));
        assertEquals("7", kit.params.get("level"));
        assertEquals("release", kit.branch);
        assertEquals("r5", kit.params.get("res_version"));
        // Each post writes its body to a file named by its identifier, under a folder per
        // category: script errors get ".script", the others ".other".
        assertEquals("Traceback 1", posted("SCRIPT_ERROR/main.script"));
        assertEquals("Traceback 2", posted("SCRIPT_ERROR/ui.script"));
        assertEquals("lag", posted("OTHER/net.other"));
        assertEquals("hot", posted("OTHER/gpu.other"));
        assertFalse(dump.getDeviceInfo().isEmpty());
        assertNotNull(dump.getDeviceInfoDict());
    }

    @Test
    public void withEmptySettingsNothingIsReported() {
        Launch.game().setup();
        Dump dump = Dump.getInstance();
        dump.setEntityParam("uid", "42");
        dump.setResVersion("r5");
        // With no settings the setters are dropped rather than stored, yet the native class is
        // still registered, as the last assertion shows.
        assertTrue(kit.params.isEmpty());
        assertEquals("", dump.getDeviceInfo());
        assertNull(dump.getDeviceInfoDict());
        assertTrue(Engine.calls.contains("Dump.NativeRegisterClass"));
    }
}
