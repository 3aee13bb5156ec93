/*
 * Performs one blocking HTTP request over HttpURLConnection and packs the status code, body and
 * headers into a FetchUrlResponse. fetchUrlRaw gets a configured connection from openConnection,
 * then sets the method and headers, writes any body and reads the reply. When getInputStream
 * throws, as it does for error statuses, the error stream is read instead. Failures become a
 * FetchUrlException with a numeric code, and SSL failures go to the inherited handleSSLException.
 */
package com.netease.mpay.ps.codescanner.net;

import com.netease.mpay.ps.codescanner.utils.Logging;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

public class FetchUrlImpHurlStack extends FetchUrlStack {

    @Override
    protected FetchUrl.FetchUrlResponse fetchUrlRaw(int method, String url, HashMap<String, String> headerParams, byte[] data, int connectTimeoutMillis, int readTimeoutMillis) throws FetchUrl.FetchUrlException {
        try {
            // The body is decoded with the platform default charset only for logging; a null body
            // logs as null.
            Logging.log("fetchUrlRaw: " + url + "\n=> data: " + (data == null ? null : new String(data)));

            HttpURLConnection conn = openConnection(url, connectTimeoutMillis, readTimeoutMillis);
            // 0 = GET, 1 = POST
            if (method == 0) {
                conn.setRequestMethod("GET");
            } else if (1 == method) {
                conn.setRequestMethod("POST");
            }
            if (headerParams != null && headerParams.size() > 0) {
                for (String key : headerParams.keySet()) {
                    // addRequestProperty appends rather than replaces, so a caller's
                    // Accept-Charset adds a second value beside the one set in openConnection.
                    conn.addRequestProperty(key, headerParams.get(key));
                }
            }
            if (data != null) {
                // setDoOutput must come before getOutputStream; any non-null body is sent, even an
                // empty one.
                conn.setDoOutput(true);
                DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                outStream.write(data);
                outStream.close();
            }

            FetchUrl.FetchUrlResponse response = new FetchUrl.FetchUrlResponse();
            response.code = conn.getResponseCode();
            // getResponseCode returns -1 when the reply is not valid HTTP; throwing IOException
            // routes it to the code 3 mapping below.
            if (response.code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            InputStream inputStream;
            try {
                inputStream = conn.getInputStream();
            } catch (IOException ioe) {
                // getErrorStream may return null when there is no error body, which leaves content
                // null.
                inputStream = conn.getErrorStream();
            }
            if (inputStream != null) {
                response.content = Utils.inputStreamToByteArray(inputStream);
            }

            response.headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                // getHeaderField returns one value per name, so repeated headers collapse to a
                // single entry.
                response.headers.put(entry.getKey(), conn.getHeaderField(entry.getKey()));
            }
            Logging.log("fetchUrlRaw: " + url + "\n===> " + response.code + " " + (response.content == null ? "" : new String(response.content)));

            return response;
        } catch (SSLException e) {
            throw handleSSLException(e);
        } catch (UnsupportedEncodingException e) {
            throw new FetchUrl.FetchUrlException(1, e.getMessage());
        } catch (ProtocolException e) {
            throw new FetchUrl.FetchUrlException(4, e.getMessage());
        } catch (IllegalAccessError e) {
            throw new FetchUrl.FetchUrlException(3, e.getMessage());
        } catch (NullPointerException e) {
            throw new FetchUrl.FetchUrlException(9, e.getMessage());
        } catch (IOException e) {
            throw new FetchUrl.FetchUrlException(3, e.getMessage());
        } catch (IllegalStateException e) {
            throw new FetchUrl.FetchUrlException(2, e.getMessage());
        }
    }

    /**
     * URL parsing errors surface as MalformedURLException, an IOException, and so map to code 3.
     * The connection is only opened, not connected, so the method, headers and body set by the
     * caller still apply.
     */
    private HttpURLConnection openConnection(String url, int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        URL parsedUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) parsedUrl.openConnection();

        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setConnectTimeout(connectTimeoutMillis);
        conn.setReadTimeout(readTimeoutMillis);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        return conn;
    }

}
