package com.netease.mpay.ps.codescanner.net;

import java.util.HashMap;

public class FetchUrl {

    public static class FetchUrlResponse {
        public int code;
        public byte[] content;
        public HashMap<String, String> headers;
    }

    /**
     * code: 1 parameter encoding, 2 illegal state, 3 server read (any other I/O failure), 4 request
     * method, 9 null data, 10 a certificate that cannot be verified, 11 a certificate date error.
     */
    public static class FetchUrlException extends Exception {
        public int code;

        public FetchUrlException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
