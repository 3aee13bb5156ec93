package com.netease.ntunisdk.unifix.cps;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The ZIP end-of-central-directory record, which with its comment takes the last len bytes of the
 * file.
 */
public class ZipEndRecord {
    /** Offset of the central directory. */
    public long centralDirOffset;

    public ZipEndRecord(RandomAccessFile raf, int len) throws IOException {
        raf.seek(raf.length() - len);
        if (LittleEndian.read(raf, 4) != 0x06054b50L) {
            throw new IOException("no end of central directory record");
        }
        raf.seek(raf.length() - len + 16);
        centralDirOffset = LittleEndian.read(raf, 4);
    }
}
