package com.netease.androidcrashhandler.other;

/**
 * Stand-in for the maker's crash-reporting SDK's report file: a name, its text and the folder it
 * goes to ("" for the kit's upload folder).
 */
public class NTAssociatedFile {
    public final String name;
    public final String content;
    public final String dir;

    public NTAssociatedFile(String name, String content, String dir) {
        this.name = name;
        this.content = content;
        this.dir = dir;
    }
}
