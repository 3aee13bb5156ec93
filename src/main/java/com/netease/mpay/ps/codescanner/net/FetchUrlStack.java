/*
 * Base for the HTTP stacks of the code scanner: a subclass performs the request in fetchUrlRaw. It
 * turns SSL failures into FetchUrlException codes with the shared handleSSLException.
 */
package com.netease.mpay.ps.codescanner.net;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.HashMap;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class FetchUrlStack {

    protected abstract FetchUrl.FetchUrlResponse fetchUrlRaw(int method, String url, HashMap<String, String> headerParams, byte[] data, int connectTimeoutMillis, int readTimeoutMillis) throws FetchUrl.FetchUrlException;

    /**
     * A certificate out of its dates gives 11, one that cannot be verified gives 10, any other SSL
     * failure is a server read error (3).
     */
    protected FetchUrl.FetchUrlException handleSSLException(SSLException e) {
        // A peer-unverified exception counts as a certificate failure even when it has no causes.
        boolean certificate = e instanceof SSLPeerUnverifiedException;
        // Walks e and every cause; a date error anywhere returns 11 at once, so it wins over a
        // verification error found earlier.
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof CertificateExpiredException || cause instanceof CertificateNotYetValidException) {
                return new FetchUrl.FetchUrlException(11, e.getMessage());
            }
            certificate |= cause instanceof CertificateException;
        }
        // For example, an SSLHandshakeException caused by a CertificateException gives 10; one
        // with no certificate cause gives 3.
        return new FetchUrl.FetchUrlException(certificate ? 10 : 3, e.getMessage());
    }
}
