/*
 * Robolectric tests of Channel as the bridge between the game activity, the SDK classes and the
 * engine. Each test calls Channel or fires an SDK listener directly, then drains the main looper.
 * It compares the strings collected in Engine.calls, SdkMgr.getInst().calls or AdvertMgr events
 * with an expected order. Every test starts from launch(), which opens the activity with the
 * launcher intent, runs the work due at once so the SDK's init answer arrives, and clears
 * Engine.calls, so each list holds only what the test caused. Splash timing is driven by advancing
 * the looper clock, while the downloader test polls real threads.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.environment.EnvManager;
import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnProtocolFinishListener;
import com.netease.ntunisdk.base.SDKPharos;
import com.netease.ntunisdk.base.SdkMgr;
import com.sun.net.httpserver.HttpServer;

import engine.Engine;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Kept so tests can drive lifecycle steps such as pause, resume and new intents on the same
     * activity.
     */
    private ActivityController<MessiahNativeActivity> controller;
    private MessiahNativeActivity activity;
    private Channel channel;

    /** Starts the game from the launcher intent; the SDK's init answer is delivered, the splashes wait. */
    @Before
    public void start() {
        controller = launch();
        activity = controller.get();
        // Fetched after the launch, as the start-up test also does after relaunching, so it is the
        // instance the launched activity set up.
        channel = Channel.getInstance();
    }

    static ActivityController<MessiahNativeActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MessiahNativeActivity.class.getName());
        ActivityController<MessiahNativeActivity> controller = Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup();
        // idle() runs only tasks due at the current clock time. Delayed splash steps stay pending
        // while the SDK init answer is delivered.
        idle();
        // Clearing after the idle keeps start-up calls such as NativeRegisterActivity out of each
        // test's expected list.
        Engine.calls.clear();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Advances the paused looper's clock and runs every task that falls due, which is how each
        // 2.5-second splash step is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String splash() throws Exception {
        // Reads the static splash resource id by reflection and returns its entry name, for
        // example logo_splash1.
        Field res = SplashDialog.class.getDeclaredField("mSplashRes");
        res.setAccessible(true);
        return activity.getResources().getResourceEntryName(res.getInt(null));
    }

    private File image(String name, int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank ARGB_8888 bitmap as PNG; the quality value does not matter for the
            // lossless PNG format.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void startUpPlaysTheLaunchSplashesThenTellsTheEngine() throws Exception {
        // The first launch shows logo_splash1, then logo_splash2 after 2.5 s. Channel is expected
        // to report initialized only once engine_splash shows at 5 s, with NativeOnInitialized as
        // the sole engine call.
        assertEquals("logo_splash1", splash());
        idleFor(2500);
        assertEquals("logo_splash2", splash());
        assertFalse(channel.isInitialized());
        idleFor(2500);
        assertEquals("engine_splash", splash());
        assertTrue(channel.isInitialized());
        assertEquals(Arrays.asList("Channel.NativeOnInitialized"), Engine.calls);
        // Once one launch is recorded, the relaunch below shows logo_splash_all and reaches
        // engine_splash after a single 2.5 s step.
        assertEquals(1, activity.getSharedPreferences("launchRecord", 0).getInt("launchTime", 0));
        // Values set during init are readable through getPropInt and getPropStr.
        assertEquals(0, channel.getPropInt("GAME_ENGINE", -1)); // the properties init gave the SDK
        assertEquals("35", channel.getPropStr("ANDROID_SDK_VERSION"));

        activity = launch().get();
        channel = Channel.getInstance();
        assertEquals("logo_splash_all", splash());
        idleFor(2500);
        assertEquals("engine_splash", splash());
        assertTrue(channel.isInitialized());
        assertEquals(Arrays.asList("Channel.NativeOnInitialized"), Engine.calls);
    }

    @Test
    public void failedInitShowsTheExitDialogWhoseButtonExits() {
        // A non-zero init code is expected to raise an exit dialog that cannot be cancelled. Its
        // positive button finishes the activity, calls the SDK's exit and sends Platform.Exit as
        // the only engine call.
        SdkMgr.getInst().listener(OnFinishInitListener.class).finishInit(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(SdkMgr.getInst().calls.contains("exit"));
        assertEquals(Arrays.asList("Platform.Exit"), Engine.calls);
    }

    @Test
    public void signInAndOutReachTheEngine() {
        // login completes through the looper, and the signed-in guest gets a UIN starting with
        // guest-.
        channel.login();
        idle();
        assertTrue(channel.hasLogin());
        assertTrue(channel.getPropStr("UIN").startsWith("guest-"));
        // switchAccount produces a logout followed by a fresh login and its done detail.
        // verifyMobile on a guest answers code 1 with its message.
        channel.switchAccount();
        channel.logout();
        channel.logout(); // no one signed in: the engine is told nothing
        channel.verifyMobile();
        idle();
        // Firing the protocol listener directly passes its code straight to
        // NativeOnProtocolFinish.
        SdkMgr.getInst().listener(OnProtocolFinishListener.class).onProtocolFinish(1);
        assertFalse(channel.hasLogin());
        assertEquals(Arrays.asList("Channel.NativeOnLogin", "Channel.NativeOnLoginDoneWithDetail 0",
                "Channel.NativeOnLogout", "Channel.NativeOnLogin", "Channel.NativeOnLoginDoneWithDetail 0",
                "Channel.NativeOnLogout", "Channel.NativeOnMobileVerify 1 no mobile bound to a guest account",
                "Channel.NativeOnProtocolFinish 1"), Engine.calls);
    }

    @Test
    public void aPurchaseClosesUnpaidUnlessTheTestMarkedItPaid() {
        channel.updateSdkPids("google", "g.p1");
        channel.regProduct("p1", "Gems", 6f, 1);
        channel.regProduct("p2", "Coins", 1f, 1); // the pids went with p1
        // An unpaid order closes with code 3, and an order marked paid closes with code 2. The
        // product query lists only registered ids, so p3 is dropped, and the price 6f appears as
        // 6.
        channel.pay("p1", "ord-1", "d", "etc", "CNY");
        SdkMgr.getInst().markPaid("ord-2");
        channel.pay("p1", "ord-2", "d", "etc", "CNY");
        channel.queryProductInfo("inapp", "p1 p2 p3");
        idle();
        assertEquals(Arrays.asList("Channel.NativeOnPaymentClosed ord-1 3", "Channel.NativeOnPaymentClosed ord-2 2",
                "Channel.NativeOnQuerySkuDetailCallback [{\"productId\":\"p1\",\"name\":\"Gems\",\"price\":6,\"payType\":1,"
                        + "\"sdkPids\":{\"google\":\"g.p1\"}},{\"productId\":\"p2\",\"name\":\"Coins\",\"price\":1,\"payType\":1}]"),
                Engine.calls);
    }

    @Test
    public void propertiesRoundTripAndWhatIsMissingIsEmpty() {
        // When a key is absent, getPropInt falls back to its default and getPropStr to an empty
        // string.
        channel.setPropStr("k", "v");
        channel.setPropInt("n", 5);
        assertEquals("v", channel.getPropStr("k"));
        assertEquals(5, channel.getPropInt("n", 0));
        assertEquals(7, channel.getPropInt("none", 7));
        assertEquals("", channel.getPropStr("none"));
        assertEquals(channel.getAdvertisingId(), channel.getPropStr("ANDROID_ADVERTISING_ID")); // from the ads SDK
        assertTrue(channel.hasFeature("FEATURE_HAS_QUERYSKUDETAILS"));
        assertEquals("netease", channel.getChannel());
        assertEquals("", channel.getSdkVersion("none"));
        // Device identifiers come back empty, and getProperty answers defaultValue for an unknown
        // system property.
        assertEquals("", channel.getIMEI());
        assertEquals("", channel.getIMSI());
        assertFalse(channel.isEmulator());
        assertEquals("defaultValue", channel.getProperty("ro.none"));
        assertEquals("", channel.getDnsNameserver());
    }

    @Test
    public void keyAndMotionEventsPublishTheDeviceNameAndVendor() {
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(3).setName("Pad").setVendorId(0x45e).build();
        // Both event features are enabled before dispatching. Each dispatch then stores the
        // device's name and vendor id under KEY_ or MOTION_ prefixed properties.
        SdkMgr.getInst().features.addAll(Arrays.asList("KEY_EVENT", "MOTION_EVENT"));
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        shadowOf(key).setDevice(pad);
        shadowOf(motion).setDevice(pad);
        assertTrue(channel.dispatchKeyEvent(key));
        assertTrue(channel.dispatchGenericMotionEvent(motion));
        for (String event : new String[] {"KEY", "MOTION"}) {
            assertEquals("Pad", channel.getPropStr(event + "_EVENT_DEVICE_NAME"));
            assertEquals(0x45e, channel.getPropInt(event + "_EVENT_DEVICE_VENDORID", 0));
        }
    }

    @Test
    public void friendQueriesAnswerAsJsonArrays() {
        // This query runs before any friend exists, so it answers an empty array.
        channel.queryFriendList();
        idle();
        SdkMgr.getInst().friends.add(new AccountInfo("a1", "Ann", true));
        SdkMgr.getInst().friends.add(new AccountInfo("b2", "Bob", false));
        channel.queryFriendList();
        // The in-game list keeps friends with inGame true, and invitees are those with false. The
        // account query answers the guest with an empty id. The achievement calls reach the SDK
        // rather than the engine, and the stored value shows up in the display call.
        channel.queryFriendListInGame();
        channel.queryAvailableInvitees();
        channel.queryMyAccount();
        channel.updateAchievement("ach", 50);
        channel.displayAchievement();
        idle();
        String ann = "{\"accountId\":\"a1\",\"nickname\":\"Ann\",\"inGame\":true}";
        String bob = "{\"accountId\":\"b2\",\"nickname\":\"Bob\",\"inGame\":false}";
        assertEquals(Arrays.asList("Channel.NativeOnQueryFriendListCallback []",
                "Channel.NativeOnQueryFriendListCallback [" + ann + "," + bob + "]",
                "Channel.NativeOnQueryFriendListInGameCallback [" + ann + "]",
                "Channel.NativeOnQueryAvailableInviteesCallback [" + bob + "]",
                "Channel.NativeOnQueryMyAccountCallback {\"accountId\":\"\",\"nickname\":\"Guest\",\"inGame\":true}"),
                Engine.calls);
        assertTrue(SdkMgr.getInst().calls.contains("ntDisplayAchievement {ach=50}"));
    }

    @Test
    public void sdkScreensOpenAndTheExitViewExits() {
        // These three calls pass straight to the SDK, and the exit view's dialog then exits the
        // same way as the failed-init dialog.
        channel.openWebView("https://example.com/notice");
        channel.setFloatBtnVisible(true);
        channel.openExitView();
        idle();
        assertTrue(SdkMgr.getInst().calls.containsAll(Arrays.asList("ntOpenWebView https://example.com/notice",
                "ntSetFloatBtnVisible true", "ntOpenExitView")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("Platform.Exit"), Engine.calls);

        // Opening the exit view again after exit is reported to the engine as a failure.
        channel.openExitView();
        idle();
        assertEquals(Arrays.asList("Platform.Exit", "Channel.NativeOnOpenExitViewFail"), Engine.calls);
    }

    @Test
    public void qrCodeRequestsAreAnswered() throws Exception {
        // The two create calls answer with PNG paths, which are decoded below. The two scan calls
        // each answer code 1 with an empty result, at positions 2 and 3 because the creates
        // answered first.
        channel.createQRCode("hello", 1, 2, "");
        channel.createQRCode("world", 1, 2, "");
        channel.scanQRCode("scan");
        channel.presentQRCodeScanner("scan", 3);
        idle();
        assertEquals(Arrays.asList("Channel.NativeOnScanQRCodeCallback {\"code\":1,\"result\":\"\"}",
                "Channel.NativeOnScanQRCodeCallback {\"code\":1,\"result\":\"\"}"), Engine.calls.subList(2, 4));
        String prefix = "Channel.NativeOnCreateQRCodeCallback ";
        assertEquals("hello", qrCodeText(Engine.calls.get(0).substring(prefix.length())));
        assertEquals("world", qrCodeText(Engine.calls.get(1).substring(prefix.length())));
    }

    private static String qrCodeText(String png) throws Exception {
        // Decodes the PNG with ZXing; the PURE_BARCODE hint is used because the image is expected
        // to contain just the code.
        BufferedImage image = ImageIO.read(new File(png));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    @Test
    public void extensionCallsReachTheSdkAndRepliesTheEngine() throws Exception {
        // extendFunc passes its JSON to the SDK unchanged. trackCustomEvent sends an ntExtendFunc
        // call whose JSON holds methodId ntTrackCustomEvent, the event name and the event fields
        // flattened in, with level 3 turned into the string 3.
        channel.extendFunc("{\"methodId\":\"x\"}");
        channel.trackCustomEvent("level_up", "{\"level\":3}");
        List<String> sdk = SdkMgr.getInst().calls;
        assertTrue(sdk.contains("ntExtendFunc {\"methodId\":\"x\"}"));
        JSONObject event = new JSONObject(sdk.get(sdk.size() - 1).substring("ntExtendFunc ".length()));
        assertEquals("ntTrackCustomEvent", event.getString("methodId"));
        assertEquals("level_up", event.getString("event"));
        assertEquals("3", event.getString("level"));
        // A call from the SDK's extend listener reaches the engine as NativeOnExtendFunc with the
        // same JSON.
        SdkMgr.getInst().listener(OnExtendFuncListener.class).onExtendFuncCall("{\"methodId\":\"x\"}");
        assertEquals(Arrays.asList("Channel.NativeOnExtendFunc {\"methodId\":\"x\"}"), Engine.calls);
    }

    @Test
    public void adEventsReachTheAdsSdk() {
        // The ads SDK's event list persists between calls, so it is cleared first. Pause and
        // resume each add an event carrying one empty-valued parameter.
        AdvertMgr.getInst().events.clear();
        channel.adTrackEvent("purchase", "{\"v\":1}");
        controller.pause().resume();
        assertEquals(Arrays.asList("purchase {v=1}", "ON_PAUSE {facebook=}", "ON_RESUME {facebook=}"),
                AdvertMgr.getInst().events);
        assertFalse(channel.getAdvertisingId().isEmpty());
    }

    @Test
    public void downloaderReportsProgressAndTheFileBytes() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress. /f answers two
        // bytes, and /none has no context, so the server answers it with a 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("hi".getBytes());
            exchange.close();
        });
        server.start();
        List<String> finished = new ArrayList<>();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            channel.initOrbit();
            channel.downloadExtendFunc("{\"url\":\"" + url + "/f\"}");
            channel.downloadExtendFunc("{\"url\":\"" + url + "/none\"}");
            // Downloads finish off the main thread, so the loop polls every 50 ms, up to 100 times
            // or about five seconds, until both finish calls appear.
            for (int i = 0; i < 100 && finished.size() < 2; i++) {
                Thread.sleep(50);
                finished.clear();
                // Locked while iterating because the download threads may append to Engine.calls
                // at the same time.
                synchronized (Engine.calls) {
                    for (String call : Engine.calls) {
                        if (call.startsWith("Channel.NativeOnDownloadFinish")) {
                            finished.add(call);
                        }
                    }
                }
            }
        } finally {
            server.stop(0);
        }
        assertTrue(Engine.calls.stream().anyMatch(call -> call.startsWith("Channel.NativeOnDownloadProgress")
                && call.contains("\"downloaded\":2,\"total\":2")));
        assertEquals(2, finished.size());
        for (String call : finished) {
            // The failed download, code -1, is expected to end with size 0, a NUL payload and
            // false. The good one ends with size 2, the text hi and false.
            assertTrue(call, call.contains("\"code\":-1") ? call.endsWith(" 0 \0 false") : call.endsWith(" 2 hi false"));
        }
    }

    @Test
    public void networkProbeResultsReachTheMatchingNatives() throws Exception {
        // A result with policy and qos reaches both the probe and qos natives, while one with
        // server reaches only harbor.
        SDKPharos.getInstance().getPharosListener().onResult(new JSONObject("{\"policy\":1,\"qos\":2}"));
        SDKPharos.getInstance().getPharosListener().onResult(new JSONObject("{\"server\":3}"));
        assertEquals(Arrays.asList("Channel.NativeOnPharosProbe {\"policy\":1,\"qos\":2}",
                "Channel.NativeOnPharosQos {\"policy\":1,\"qos\":2}", "Channel.NativeOnPharosHarbor {\"server\":3}"),
                Engine.calls);
    }

    @Test
    public void reviewVerdictsReachTheEngineByRequestCode() {
        // sensitiveWords is static, so it is cleared in finally to keep later tests unaffected.
        // The clean nickname answers code 0 under request code 7, and text containing bad answers
        // code 1, naming the word, under code 8.
        EnvManager.sensitiveWords.add("bad");
        try {
            channel.startEnvironment("game", "key", "cn");
            channel.reviewNickName("good name", 7);
            channel.reviewWords("so bad", "channel", "level", 8);
        } finally {
            EnvManager.sensitiveWords.clear();
        }
        assertEquals(Arrays.asList("Channel.NativeOnReviewResult 7 {\"code\":0}",
                "Channel.NativeOnReviewResult 8 {\"code\":1,\"word\":\"bad\"}"), Engine.calls);
    }

    @Test
    public void theActivityLifecycleReachesTheSdk() {
        SdkMgr.getInst().calls.clear();
        // containsAll checks that each step reached its matching SDK handler, not the order of the
        // calls.
        controller.pause().stop().restart().resume();
        controller.windowFocusChanged(true);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")).setClass(activity, MessiahNativeActivity.class));
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        controller.saveInstanceState(new Bundle());
        // Called directly, since the controller has no step for permission results.
        activity.onRequestPermissionsResult(5, new String[]{"p"}, new int[]{0});
        assertTrue(SdkMgr.getInst().calls.toString(), SdkMgr.getInst().calls.containsAll(Arrays.asList(
                "handleOnPause", "handleOnStop", "handleOnRestart", "handleOnStart", "handleOnResume",
                "handleOnWindowFocusChanged true", "handleOnNewIntent game://open", "handleOnConfigurationChanged",
                "handleOnSaveInstanceState", "handleOnRequestPermissionsResult 5 [p]")));
    }

    @Test
    public void imagesAreEncodedClippedAndSavedToTheAlbum() throws Exception {
        // media.rows collects the values of each MediaStore insert, in order, for the checks at
        // the end.
        TestMediaStore media = TestMediaStore.install();
        File png = image("shot.png", 100, 100);
        File encoded = new File(activity.getCacheDir(), "encoded.png");
        File video = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), "mp4".getBytes());
        channel.encodePNGImage(png.getPath(), encoded.getPath(), "r1");
        // Clipping to 0, 0, 50, 50 rewrites the PNG in place at 50 pixels wide.
        channel.clipScreenShotImage(png.getPath(), 0, 0, 50, 50);
        assertEquals(50, BitmapFactory.decodeFile(png.getPath()).getWidth());
        channel.saveImageToAlbum("n", png.getPath(), 0, 0, 20, 10); // no storage permissions yet
        // Without storage permissions, the save requests them with code 1024 and reports false
        // with code 1. After the grant, the same call saves and reports true with code 0.
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        channel.saveImageToAlbum("n", png.getPath(), 0, 0, 20, 10);
        channel.saveVideoToAlbum(video.getPath());
        assertEquals(Arrays.asList("Channel.NativeOnEncodePNGCallback r1",
                "Channel.NativeOnClipImageCallback " + png.getPath(), "Channel.NativeOnSaveImageToAlbumCallback false 1",
                "Channel.NativeOnSaveImageToAlbumCallback true 0"), Engine.calls);
        assertTrue(encoded.length() > 0);
        ContentValues photo = media.rows.get(0);
        // The saved photo has an image_ name, is no longer pending, and is cropped to 20 by 10, so
        // its height is 10.
        assertTrue(photo.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("image_"));
        assertEquals(0, (int) photo.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals(10, BitmapFactory.decodeFile(photo.getAsString(MediaStore.MediaColumns.DATA)).getHeight());
        ContentValues movie = media.rows.get(1);
        assertTrue(movie.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("video_"));
        assertEquals("mp4", new String(Files.readAllBytes(new File(movie.getAsString(MediaStore.MediaColumns.DATA)).toPath())));
    }

    @Test
    public void systemShareStartsAChooser() throws Exception {
        File png = image("share.png", 4, 4);
        channel.sysShare(png.getPath());
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("content://com.netease.game.provider/cache/share.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The title becomes the subject, and the content and link, joined by a space, become the
        // text.
        channel.sysShareLink("T", "C", "https://example.com");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("C https://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aNewShotOfTheScreenIsReportedOnceWhileResumed() {
        TestMediaStore media = TestMediaStore.install();
        // Each insert idles the looper so the content observer runs. Only this screenshot is
        // reported: the repeated notify, the non-screenshot photo and the insert after pause add
        // nothing.
        Uri shot = insertImage("Pictures/Screenshots", "Screenshot_1.png");
        activity.getContentResolver().notifyChange(shot, null); // the same image again
        insertImage("Pictures", "photo.jpg");
        controller.pause();
        insertImage("Pictures/Screenshots", "Screenshot_2.png");
        assertEquals(Arrays.asList(media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA)), screenshotsReported());
    }

    @Test
    public void aShotIsNotReportedAgainWhenItIsTheNewestOnceMore() {
        TestMediaStore.install();
        insertImage("Pictures/Screenshots", "Screenshot_1.png");
        // Deleting the newer photo makes Screenshot_1 the newest image again, and it must still be
        // reported only once.
        activity.getContentResolver().delete(insertImage("Pictures", "photo.jpg"), null, null);
        idle();
        assertEquals(1, screenshotsReported().size());
    }

    private static List<String> screenshotsReported() {
        // Collects the paths reported through NativeOnTakeScreenShotCallback, with the prefix
        // stripped.
        List<String> reported = new ArrayList<>();
        for (String call : Engine.calls) {
            if (call.startsWith("Channel.NativeOnTakeScreenShotCallback ")) {
                reported.add(call.substring("Channel.NativeOnTakeScreenShotCallback ".length()));
            }
        }
        return reported;
    }

    private Uri insertImage(String dir, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Idling after the insert lets the content observer see the change before the test
        // continues.
        idle();
        return uri;
    }
}
