package com.netease.androidcrashhandler;

import android.content.Context;

import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's crash-reporting SDK (its collector and upload server cannot be had
 * here). It keeps the parameters, addresses and branch it is given, and writes each posted file
 * to its upload folder, under the file's category: nothing is sent anywhere.
 */
public class NTCrashHunterKit {
    private static NTCrashHunterKit kit;

    public final Map<String, String> params = new HashMap<String, String>();
    public final Map<String, String> soParams = new HashMap<String, String>();
    public String url;
    public String host;
    public String branch;
    public boolean hunting;
    private File uploadDir;

    public static synchronized NTCrashHunterKit sharedKit() {
        if (kit == null) {
            kit = new NTCrashHunterKit();
        }
        return kit;
    }

    public void init(Context context) {
        uploadDir = new File(context.getFilesDir(), "crashhunter");
        uploadDir.mkdirs();
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setSoParam(String key, String value) {
        soParams.put(key, value);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    /** "" until init has chosen the folder. */
    public String getUploadFileDir() {
        return uploadDir == null ? "" : uploadDir.getPath();
    }

    public void startHuntingCrash() {
        hunting = true;
    }

    public NTAssociatedFile initWithFile(String name, String content, String dir) {
        return new NTAssociatedFile(name, content, dir);
    }

    /** Returns false when the file could not be written (or init has not run). */
    public boolean postFile(NTAssociatedFile file, NTAssociatedFile extraFile, String category) {
        if (uploadDir == null) {
            return false;
        }
        File dir = new File(file.dir.equals("") ? uploadDir : new File(file.dir), category);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, file.name))) {
            out.write(file.content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
