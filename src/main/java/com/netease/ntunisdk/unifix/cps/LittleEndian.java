package com.netease.ntunisdk.unifix.cps;

import java.io.IOException;
import java.io.RandomAccessFile;

public class LittleEndian {
    /** Reads a little-endian number of the given byte count at the file's position. */
    static long read(RandomAccessFile raf, int bytes) throws IOException {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (long) raf.readUnsignedByte() << (8 * i);
        }
        return value;
    }

    /** Reads an 8-byte little-endian size at the file's position. */
    public static long readLong(RandomAccessFile raf) throws IOException {
        return read(raf, 8);
    }
}
