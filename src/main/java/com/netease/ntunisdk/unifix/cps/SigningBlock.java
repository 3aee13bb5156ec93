package com.netease.ntunisdk.unifix.cps;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The ID-value pairs of an APK Signing Block (v2). The channel is the UTF-8 value of the pair whose
 * ID is CHANNEL_ID, an ID this SDK chose for it.
 */
public class SigningBlock {
    public static final int CHANNEL_ID = 0x43505331;

    private final RandomAccessFile raf;
    private final long start;

    public SigningBlock(RandomAccessFile raf, int blockStart) {
        this.raf = raf;
        this.start = blockStart;
    }

    /** The channel, or null when the block has no channel pair. */
    public String readChannel() throws IOException {
        raf.seek(start);
        // The size counts the pairs, the trailing 8-byte size and the 16-byte magic.
        long end = start + 8 + LittleEndian.readLong(raf) - 24;
        for (long pos = start + 8; pos + 12 <= end; ) {
            raf.seek(pos);
            long length = LittleEndian.readLong(raf);
            int id = (int) LittleEndian.read(raf, 4);
            if (id == CHANNEL_ID) {
                byte[] value = new byte[(int) length - 4];
                raf.readFully(value);
                return new String(value, "UTF-8");
            }
            pos += 8 + length;
        }
        return null;
    }
}
