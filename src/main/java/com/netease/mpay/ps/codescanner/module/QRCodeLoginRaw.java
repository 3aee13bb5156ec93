/*
 * Holds public uuid and scene strings, both set together by the constructor.
 */
package com.netease.mpay.ps.codescanner.module;

public class QRCodeLoginRaw extends QRCodeRaw {
    public String scene;
    public String uuid;

    public QRCodeLoginRaw(String uuid, String scene) {
        this.uuid = uuid;
        this.scene = scene;
    }

}
