package com.netease.mpay.ps.codescanner.module;

/** The base of a scanned QR code's payload. */
public class QRCodeRaw {
}
