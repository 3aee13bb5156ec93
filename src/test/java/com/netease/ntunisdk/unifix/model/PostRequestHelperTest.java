/*
 * Tests how the helper builds and sends its report, using a local HTTP server that records every
 * POST body. The path picks the reply: "/ok" answers code 200 and any other path answers 500.
 * Setup fixes the package's version code at 143 and resets the stored version_code prop, so each
 * report is compared against a known version. Tests create or delete the files the helper reads
 * and writes in the UniFixUtils.getDir directory (the reported marker, unifixOther.info and
 * unifixApplication.info) to steer each branch.
 */
package com.netease.ntunisdk.unifix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostRequestHelperTest {
    private final PostRequestHelper helper = PostRequestHelper.getInstance();
    /**
     * Thread-safe, because the server's handler thread and sendPostRequest's background work add
     * to it while the test thread reads it.
     */
    private final List<String> posts = new CopyOnWriteArrayList<>();
    private Application app;
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shadow package info lets the installed version code be set to 143.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 143;
        ShareFunc.setPropInt("version_code", 0);
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] reply = (exchange.getRequestURI().getPath().equals("/ok") ? "{\"code\":200}" : "{\"code\":500}").getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private File dirFile(String name) {
        return new File(UniFixUtils.getDir(app), name);
    }

    /**
     * Optionally points unifixApplication.info at an APK so the channel lookup has a file to read.
     * It then parses the JSON built for the given status, with version 143 and filter code -2.
     */
    private JSONObject report(int status, String apk) throws Exception {
        if (apk != null) {
            write(dirFile("unifixApplication.info"), new JSONObject().put("base_apk_path", apk).toString().getBytes());
        }
        return new JSONObject(helper.getRequestJson(app, "", status, 143, -2));
    }

    private static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Test
    public void aReportIsSentOnceAndRecordedOnlyAfterA200() throws Exception {
        // Starts without the marker, so the first report is not skipped.
        dirFile("reported").delete();
        helper.doSendPostRequest(app, url + "/fail", 0, 143, true);
        assertEquals(1, posts.size());
        // A 500 reply leaves no marker behind, so the next call posts again.
        assertFalse(dirFile("reported").exists());

        helper.doSendPostRequest(app, url + "/ok", 0, 143, true);
        assertEquals(2, posts.size());
        JSONObject body = new JSONObject(posts.get(1));
        assertEquals(0, body.getInt("unifix_status"));
        assertEquals(143, body.getInt("unifix_version_code"));
        // Version 143 is turned into the level "1.4.3", one digit per part.
        assertEquals("1.4.3", body.getString("unifix_level"));
        assertEquals(-1, body.getInt("updateFilterCode"));
        assertTrue(dirFile("reported").exists());

        // The marker now exists, so this call posts nothing and the count stays at 2.
        helper.doSendPostRequest(app, url + "/ok", 0, 143, true);
        assertEquals(2, posts.size());

        // Both of these calls post even though the marker exists, and they do so off the test
        // thread, so the loop polls for up to 5 seconds (100 x 50 ms).
        helper.sendPostRequest(app, url + "/ok", 0, 143);
        helper.sendPostRequest(app, url + "/ok", 0, 143);
        for (int i = 0; i < 100 && posts.size() < 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, posts.size());
    }

    @Test
    public void statusOutsideTheKnownSetIsReadFromUnifixOtherInfo() throws Exception {
        // A status of 5 is reported as given, and a filter code of -2 leaves updateFilterCode out.
        JSONObject json = report(5, null);
        assertEquals(5, json.getInt("unifix_status"));
        assertEquals(0, json.getInt("is_unifix"));
        assertEquals(143, json.getInt("version_code"));
        assertFalse(json.has("updateFilterCode"));

        dirFile("unifixOther.info").delete();
        // Status 9 falls outside the accepted set. With no unifixOther.info the report says 3; a
        // recorded 4 is used, while a recorded 1 still gives 3.
        assertEquals(3, report(9, null).getInt("unifix_status"));
        write(dirFile("unifixOther.info"), "{\"record_unifix_status\":4}".getBytes());
        assertEquals(4, report(9, null).getInt("unifix_status"));
        write(dirFile("unifixOther.info"), "{\"record_unifix_status\":1}".getBytes());
        assertEquals(3, report(9, null).getInt("unifix_status"));
        dirFile("unifixOther.info").delete();
    }

    @Test
    public void presentVersionCodeIsThePatchedApksOnceHotFixed() {
        // With is_unifix 1 the patched APK's code is returned; the next call, whose JSON says 300,
        // still gives 200.
        assertEquals(200, helper.getPresentVersionCode("{\"is_unifix\":1,\"new_apk_version_code\":200}", app));
        assertEquals(200, helper.getPresentVersionCode("{\"is_unifix\":1,\"new_apk_version_code\":300}", app));
        // An empty string falls back to the package's version code of 143.
        assertEquals(143, helper.getPresentVersionCode("", app));
    }

    @Test
    public void theChannelIsReadFromTheZipCommentOrTheSigningBlock() throws Exception {
        File apk = File.createTempFile("base", ".apk");
        write(apk, zip(null));
        assertEquals(0, report(0, apk.getPath()).getInt("is_cps_apk"));

        // The zip comment carries the channel, and the helper stores it under cps_channel.
        write(apk, zip("ch_v1"));
        assertEquals(1, report(0, apk.getPath()).getInt("is_cps_apk"));
        assertEquals("ch_v1", ShareFunc.getPropStr("cps_channel", ""));

        // With no comment, the channel is read from the signing block instead.
        write(apk, withSigningBlock(zip(null), "ch_v2"));
        assertEquals(1, report(0, apk.getPath()).getInt("is_cps_apk"));
        assertEquals("ch_v2", ShareFunc.getPropStr("cps_channel", ""));
        dirFile("unifixApplication.info").delete();
    }

    private static byte[] zip(String comment) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(1);
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        return bytes.toByteArray();
    }

    /** Puts an APK Signing Block holding one channel pair before the central directory. */
    private static byte[] withSigningBlock(byte[] zip, String channel) {
        ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // The end record is 22 bytes only when there is no archive comment, so the zip passed in
        // must have none.
        int eocd = zip.length - 22;
        // Offset 16 of the end record holds where the central directory starts.
        int cd = in.getInt(eocd + 16);
        byte[] value = channel.getBytes();
        // The size counts the pair (an 8-byte length, a 4-byte ID and the value), the trailing
        // 8-byte size and the 16-byte magic, but not the leading size field. For "ch_v2":
        // 8+4+5+8+16 = 41, so the block takes 49 bytes.
        int size = 8 + 4 + value.length + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate(8 + size).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).putLong(4 + value.length).putInt(0x43505331).put(value).putLong(size).put("APK Sig Block 42".getBytes());
        ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The block goes between the last entry and the central directory.
        out.put(zip, 0, cd).put(block.array()).put(zip, cd, zip.length - cd);
        // The end record's directory offset moves by the block's length so readers still find the
        // directory, with the block directly before it.
        out.putInt(eocd + block.capacity() + 16, cd + block.capacity());
        return out.array();
    }
}
