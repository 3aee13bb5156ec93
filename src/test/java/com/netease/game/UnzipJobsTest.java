/*
 * Robolectric tests of MessiahNativeActivity's static helpers, which copy game data from the app
 * assets, package files and OBB zips into the app file directory. Other tests cover reading the
 * Play asset pack lists and choosing that directory by free space and a stamp file. Before each
 * test the appFileDirectoryGuard static is reset by reflection and a fresh activity is set up, so
 * the directory is chosen again as a new process would choose it. The zip, read and set helpers
 * build the fixtures and reset statics. Copy outcomes are checked through the
 * Platform.OnFileUnzipped calls collected by Launch.calls.
 */
package com.netease.game;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 1 and 2: unpacking the game's data, and where the game keeps its files. */
@RunWith(RobolectricTestRunner.class)
public class UnzipJobsTest {
    /**
     * The set-up activity, whose files and cache directories hold the stamps and fixtures.
     */
    private MessiahNativeActivity activity;

    @Before
    public void start() throws Exception {
        set("appFileDirectoryGuard", false);
        activity = Launch.game().setup().get();
    }

    /** Sets a once-per-process static as a new process would find it. */
    static void set(String field, Object value) throws Exception {
        // getDeclaredField reaches private statics. A null receiver on set writes the static
        // value, and a misspelt name throws NoSuchFieldException, which fails the test.
        Field f = MessiahNativeActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    static String read(File file) throws IOException {
        // Reads the whole file as UTF-8, so expected strings must match exactly, including any
        // trailing newline.
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }

    /** Writes a zip of name/content pairs, stored (uncompressed) or deflated. */
    static void zip(File file, boolean stored, String... entries) throws IOException {
        // The OBB directory under external storage does not exist until the first zip is written,
        // so the parents are created here.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // entries alternates names and contents, so the loop steps by two; an odd count throws
            // ArrayIndexOutOfBoundsException at entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                byte[] data = entries[i + 1].getBytes(UTF_8);
                ZipEntry entry = new ZipEntry(entries[i]);
                // ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry, or
                // it throws ZipException. Stored bytes stay uncompressed, which is what lets the
                // mpk offset check read them straight from the file.
                if (stored) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(data.length);
                    entry.setCrc(crc.getValue());
                }
                out.putNextEntry(entry);
                out.write(data);
                out.closeEntry();
            }
        }
    }

    @Test
    public void unzipAssetsCopiesTheListedPrefixesAndStampsTheBuild() throws Exception {
        File copied = new File(MessiahNativeActivity.getAppFileDirectory(), "Engine/Config/Built.version");
        // With unzipAssetOnce false the copy runs unconditionally.
        MessiahNativeActivity.unzipAssets();
        assertEquals("1.0.0\n", read(copied));

        set("unzipAssetOnce", true);
        try {
            // With unzipAssetOnce on, this call writes the build version, 1.0.0 without a newline,
            // to messiah_unzip_tag.
            MessiahNativeActivity.unzipAssets();
            assertEquals("1.0.0", read(new File(activity.getFilesDir(), "messiah_unzip_tag")));
            // Deleting the copy makes a second copy visible: if the next call copied again, the
            // file would reappear.
            copied.delete();
            MessiahNativeActivity.unzipAssets(); // the stamp holds this build: nothing to do
            assertFalse(copied.exists());
        } finally {
            set("unzipAssetOnce", false);
        }
    }

    @Test
    public void itemsAndPackageFilesAreCopiedAndAMissingOneReported() throws Exception {
        String dir = MessiahNativeActivity.getAppFileDirectory();
        // unzipItem copies a whole asset subtree and adds no report, since only the two
        // package-file calls appear below. unzipPackageFile copies one file into LocalData/Patch
        // and reports true or false, even for an absent file.
        MessiahNativeActivity.unzipItem("Engine");
        MessiahNativeActivity.unzipPackageFile("patch.txt");
        MessiahNativeActivity.unzipPackageFile("missing.txt");
        assertEquals("1.0.0\n", read(new File(dir, "Engine/Config/Built.version")));
        assertEquals("patch\n", read(new File(dir, "LocalData/Patch/patch.txt")));
        assertEquals(Arrays.asList("Platform.OnFileUnzipped patch.txt true", "Platform.OnFileUnzipped missing.txt false"),
                Launch.calls("Platform.OnFileUnzipped"));
    }

    @Test
    public void obbFilesAreCopiedAndTheMainOnesMpkTableRead() throws Exception {
        // External storage must be mounted for the OBB directory to be found. The two OBB names
        // carry version 1, one for main and one for patch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.netease.game");
        File main = new File(obbDir, "main.1.com.netease.game.obb");
        // The main OBB is stored and holds an empty Resources.mpkinfo plus a.bin. The patch OBB is
        // deflated and has no mpkinfo, so only the main OBB counts as an mpk below.
        zip(main, true, "Resources.mpkinfo", "", "TotalPackage/a.bin", "main data");
        zip(new File(obbDir, "patch.1.com.netease.game.obb"), false, "TotalPackage/b.bin", "patch data");
        String dir = MessiahNativeActivity.getAppFileDirectory();

        // The boolean picks the patch OBB when true and the main OBB when false. c.bin is in
        // neither, so its report is false.
        MessiahNativeActivity.unzipObbFile("a.bin", false);
        MessiahNativeActivity.unzipObbFile("b.bin", true);
        MessiahNativeActivity.unzipObbFile("c.bin", false);
        MessiahNativeActivity.finishUnzip();
        assertEquals("main data", read(new File(dir, "LocalData/Patch/a.bin")));
        assertEquals("patch data", read(new File(dir, "LocalData/Patch/b.bin")));
        assertEquals(Arrays.asList("Platform.OnFileUnzipped a.bin true", "Platform.OnFileUnzipped b.bin true",
                "Platform.OnFileUnzipped c.bin false"), Launch.calls("Platform.OnFileUnzipped"));

        assertTrue(MessiahNativeActivity.obbMpkExists(false));
        assertFalse(MessiahNativeActivity.obbMpkExists(true)); // no Resources.mpkinfo
        assertEquals(main.getPath(), MessiahNativeActivity.obbMpkGetFilePath(false));
        assertEquals("", MessiahNativeActivity.obbMpkGetFilePath(true));
        // Size and offset locate a.bin's bytes inside the main OBB file. Reading them raw yields
        // the text only because the entry was written stored.
        byte[] data = new byte[(int) MessiahNativeActivity.obbMpkGetFileSize("TotalPackage/a.bin", false)];
        try (RandomAccessFile file = new RandomAccessFile(main, "r")) {
            file.seek(MessiahNativeActivity.obbMpkGetFileOffset("TotalPackage/a.bin", false));
            file.readFully(data);
        }
        assertEquals("main data", new String(data, UTF_8));
        // -1 is returned both for a name absent from the mpk table and for an OBB that is not an
        // mpk.
        assertEquals(-1, MessiahNativeActivity.obbMpkGetFileOffset("TotalPackage/c.bin", false));
        assertEquals(-1, MessiahNativeActivity.obbMpkGetFileOffset("TotalPackage/b.bin", true)); // not an mpk
        assertEquals(-1, MessiahNativeActivity.obbMpkGetFileSize("TotalPackage/b.bin", true));
    }

    @Test
    public void playAssetPackListsAreReadAndAMalformedOneLeavesThemEmpty() throws Exception {
        set("playAssetInfoInit", false);
        // After playAssetInfoInit is reset, the next query parses playAssets.lst from the app
        // assets. The expected lists are: install-time base, fast-follow maps, and two on-demand
        // packs ending with voice_jp. Index 2 is past the end, so the name comes back empty.
        assertEquals(1, MessiahNativeActivity.getPlayAssetInstallTimePackCount());
        assertEquals("base", MessiahNativeActivity.getPlayAssetInstallTimePackName(0));
        assertEquals("maps", MessiahNativeActivity.getPlayAssetFastFollowPackName(0));
        assertEquals(2, MessiahNativeActivity.getPlayAssetOnDemandPackCount());
        assertEquals("voice_jp", MessiahNativeActivity.getPlayAssetOnDemandPackName(1));
        assertEquals("", MessiahNativeActivity.getPlayAssetOnDemandPackName(2));

        File pack = new File(activity.getCacheDir(), "pack.apk");
        // The pack's playAssets.lst is truncated JSON. Added as an asset path, it is read in place
        // of the app's copy, and the expected counts of 0 show that a parse failure leaves both
        // lists empty.
        zip(pack, false, "assets/playAssets.lst", "{\"install_time\": [\"base\"");
        AssetManager assets = activity.getAssets();
        // Saved so the finally block can put the original assets back; the true argument to
        // setApkAssets also invalidates the asset caches.
        ApkAssets[] before = assets.getApkAssets();
        assets.addAssetPath(pack.getPath()); // an asset pack over the app's own playAssets.lst
        try {
            set("playAssetInfoInit", false);
            assertEquals(0, MessiahNativeActivity.getPlayAssetInstallTimePackCount());
            assertEquals(0, MessiahNativeActivity.getPlayAssetOnDemandPackCount());
        } finally {
            assets.setApkAssets(before, true);
            set("playAssetInfoInit", false);
        }
    }

    @Test
    public void theFileDirectoryIsChosenByFreeSpaceAndKeptByItsStamp() throws Exception {
        File external = activity.getExternalFilesDir(null), stamp = new File(activity.getFilesDir(), "messiah_app_file_directory");
        // registerStats takes a block count, free blocks and available blocks. With Robolectric's
        // 4096-byte blocks, 1 << 20 blocks is 4 GiB, which getAvailableSize reports as 4 << 20
        // KiB. With that much room, external storage is chosen and its path written to the stamp.
        ShadowStatFs.registerStats(external, 1 << 20, 1 << 20, 1 << 20); // 4 GiB free
        assertEquals(external.getPath(), MessiahNativeActivity.getAppFileDirectory());
        assertEquals(external.getPath(), read(stamp));
        assertEquals(4 << 20, MessiahNativeActivity.getAvailableSize()); // KiB
        // The APK files directory stays the internal files directory whichever storage was picked.
        assertEquals(activity.getFilesDir().getPath(), MessiahNativeActivity.getApkFilesDir());

        File stamped = new File(activity.getFilesDir(), "game");
        stamped.mkdirs();
        // Writing another existing directory into the stamp and resetting the guard shows that the
        // stamped path wins over the free-space choice.
        Files.write(stamp.toPath(), stamped.getPath().getBytes(UTF_8));
        set("appFileDirectoryGuard", false);
        assertEquals(stamped.getPath(), MessiahNativeActivity.getAppFileDirectory());

        // a removable card that is out: internal storage, stamped
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        set("appFileDirectoryGuard", false);
        // With external storage removable and not mounted, the internal files directory wins over
        // the stamped one and is written back to the stamp.
        assertEquals(activity.getFilesDir().getPath(), MessiahNativeActivity.getAppFileDirectory());
        assertEquals(activity.getFilesDir().getPath(), read(stamp));
    }
}
