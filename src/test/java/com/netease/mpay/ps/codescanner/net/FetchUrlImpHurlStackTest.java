/*
 * Runs FetchUrlImpHurlStack against a local com.sun HttpServer on a free loopback port: the
 * handler records each request's method, X-T header and body in seen and answers by path, so the
 * tests can check what was sent as well as what comes back. Failures are checked by the code on
 * the thrown FetchUrlException.
 */
package com.netease.mpay.ps.codescanner.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FetchUrlImpHurlStackTest {
    private HttpServer server;
    private String base;
    private String seen;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the one it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the latest request is kept; a GET's empty body leaves a trailing space, as in
            // "GET v ".
            seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-T") + " "
                    + new String(exchange.getRequestBody().readAllBytes());
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/empty404") ? new byte[0] : ("re:" + path).getBytes();
            exchange.getResponseHeaders().add("X-R", "r");
            // Paths starting with /ok get 200, all others 404; a length of -1 tells HttpServer to
            // send no body, which /empty404 uses.
            exchange.sendResponseHeaders(path.startsWith("/ok") ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private FetchUrl.FetchUrlResponse fetch(int method, String url, byte[] data) throws FetchUrl.FetchUrlException {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-T", "v");
        // Method 0 is GET and 1 is POST, per the server's record; both timeouts are 2000 ms.
        return new FetchUrlImpHurlStack().fetchUrlRaw(method, url, headers, data, 2000, 2000);
    }

    private int failureCode(String url) {
        // Returns the exception's code; a call that succeeds fails the test.
        try {
            fetch(0, url, null);
        } catch (FetchUrl.FetchUrlException e) {
            return e.code;
        }
        fail("no failure for " + url);
        return 0;
    }

    @Test
    public void getAndPostGiveCodeBodyAndHeaders() throws Exception {
        FetchUrl.FetchUrlResponse response = fetch(0, base + "/ok", null);
        assertEquals(200, response.code);
        assertArrayEquals("re:/ok".getBytes(), response.content);
        // HttpServer sends header names with only the first letter upper-cased, so X-R arrives as
        // X-r and the map is keyed as received.
        assertEquals("r", response.headers.get("X-r"));
        assertEquals("GET v ", seen);

        assertEquals(200, fetch(1, base + "/ok", "a=1".getBytes()).code);
        assertEquals("POST v a=1", seen);
    }

    @Test
    public void errorStatusesComeBackAsResponsesWithOrWithoutBody() throws Exception {
        FetchUrl.FetchUrlResponse response = fetch(0, base + "/missing", null);
        // A 404 comes back as a response, not an exception.
        assertEquals(404, response.code);
        assertArrayEquals("re:/missing".getBytes(), response.content);

        response = fetch(0, base + "/empty404", null);
        assertEquals(404, response.code);
        // With no body the content is null rather than an empty array.
        assertNull(response.content);
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        // A malformed URL and a refused connection, after the server stops, both give code 3.
        assertEquals(3, failureCode("notaurl"));
        int port = server.getAddress().getPort();
        server.stop(0);
        assertEquals(3, failureCode("http://127.0.0.1:" + port + "/ok"));
    }

    @Test
    public void anUnverifiedCertificateGivesItsCode() throws Exception {
        File store = File.createTempFile("server", ".p12");
        // The temp file is deleted so keytool creates the keystore itself; an empty file is not a
        // readable PKCS12 store.
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "s",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> exchange.close());
        https.start();
        try {
            assertEquals(10, failureCode("https://127.0.0.1:" + https.getAddress().getPort() + "/ok"));
        } finally {
            https.stop(0);
        }
    }

    @Test
    public void encodeQsSkipsNullValuesAndEscapes() {
        ArrayList<NameValuePair> pairs = new ArrayList<>(Arrays.asList(new NameValuePair("a", "1"),
                new NameValuePair("b", null), new NameValuePair("c", "x y&")));
        // The pair with a null value is dropped, a space becomes + and & becomes %26; no pairs
        // give an empty string.
        assertEquals("a=1&c=x+y%26", Utils.encodeQs(pairs));
        assertEquals("", Utils.encodeQs(new ArrayList<NameValuePair>()));
    }
}
