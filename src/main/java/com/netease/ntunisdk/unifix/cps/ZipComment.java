package com.netease.ntunisdk.unifix.cps;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The ZIP comment of an APK, and the channel it carries (v1): the comment's text is the channel.
 */
public class ZipComment {
    /** The comment, or null when the file has none. */
    public static String read(File apk) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            // The record is 22 bytes and ends with the comment's 2-byte length and the comment.
            for (long pos = raf.length() - 22; pos >= Math.max(0, raf.length() - 22 - 0xffff); pos--) {
                raf.seek(pos);
                if (LittleEndian.read(raf, 4) == 0x06054b50L) {
                    raf.seek(pos + 20);
                    int length = (int) LittleEndian.read(raf, 2);
                    if (length == 0 || pos + 22 + length != raf.length()) {
                        return null;
                    }
                    byte[] comment = new byte[length];
                    raf.readFully(comment);
                    return new String(comment, "UTF-8");
                }
            }
            throw new IOException("not a zip file: " + apk);
        } finally {
            raf.close();
        }
    }

    public static String channel(File apk, String comment) {
        return comment;
    }
}
