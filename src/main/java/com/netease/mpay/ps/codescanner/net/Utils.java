/*
 * Package-private helpers for the network code: they encode name/value pairs as a form-style query
 * string and drain an InputStream into a byte array.
 */
package com.netease.mpay.ps.codescanner.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Utils {

    /**
     * UTF-8 is supported on every Java platform, so the null fallback is not expected to be
     * reached.
     */
    static String encodeQs(ArrayList<NameValuePair> params){
        try {
            return encodeQs(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {}
        return null;
    }

    static String encodeQs(ArrayList<NameValuePair> params, String paramsEncoding) throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        for (int i = 0; i < params.size(); i ++) {
            NameValuePair param = params.get(i);
            final String value = param.getValue();
            // Pairs with a null value are skipped, and "&" goes only between emitted pairs; for
            // example [(a,"1"),(b,null),(c,"x y")] gives "a=1&c=x+y".
            if (value != null){
                if (encodedParams.length() > 0){
                    encodedParams.append("&");
                }
                encodedParams.append(URLEncoder.encode(param.getName(), paramsEncoding));
                encodedParams.append("=");
                encodedParams.append(URLEncoder.encode(param.getValue(), paramsEncoding));
            }
        }
        return encodedParams.toString();
    }

    static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024 * 16;
        byte[] buffer = new byte[bufferSize];
        // Reads up to 16 KB per call until read returns -1; an empty stream yields an empty array.
        while (true){
            int readCount = inputStream.read(buffer, 0, buffer.length);
            if (readCount == -1){
                break;
            }
            byteBuffer.write(buffer, 0, readCount);
        }
        byteBuffer.flush();
        return byteBuffer.toByteArray();
    }

}
