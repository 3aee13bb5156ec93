/*
 * Robolectric tests of Social sharing against a fake SdkMgr, whose calls list records what reached
 * the SDK and whose platforms list marks which share platforms are available. Each share either
 * becomes an ntShare call with a map built from the JSON or ends at once with a failure code. The
 * outcome reaches the engine as "Social.NativeOnShareEnd" with two numbers and a message, once
 * ChannelTest.idle() has run. Before each test start() launches the activity and takes both
 * singletons.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.netease.ntunisdk.base.SdkMgr;

import engine.Engine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private Social social;
    private SdkMgr sdk;

    @Before
    public void start() {
        ChannelTest.launch();
        social = Social.getInstance();
        sdk = SdkMgr.getInst();
    }

    @Test
    public void aShareReachesTheSdkAndItsAnswerTheEngine() {
        // Adding "Weixin" makes that platform count as available to the SDK.
        sdk.platforms.add("Weixin");
        social.share(Social.SOCIAL_WEIXIN, "{\"title\":\"T\",\"message\":\"M\",\"link\":\"https://example.com\"}");
        ChannelTest.idle();
        // The JSON keys are mapped onto the SDK share map: message fills both desc and text, and
        // Weixin becomes shareChannel 101.
        assertTrue(sdk.calls.contains("ntShare {desc=M, link=https://example.com, shareChannel=101, text=M, title=T}"));
        assertEquals(Arrays.asList("Social.NativeOnShareEnd 0 0 "), Engine.calls);
    }

    @Test
    public void anUnsupportedOrUninstalledPlatformEndsTheShareWith999() {
        // LINE is rejected outright with 999. Facebook fails with 999 until a package named
        // com.facebook.katana is installed, and the same share then succeeds with 0.
        social.share(Social.SOCIAL_LINE, "{}");
        social.share(Social.SOCIAL_FACEBOOK, "{\"imgurl\":\"https://example.com/a.png\"}");
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        social.share(Social.SOCIAL_FACEBOOK, "{\"imgurl\":\"https://example.com/a.png\"}");
        ChannelTest.idle();
        assertEquals(Arrays.asList("Social.NativeOnShareEnd 8 999 Do not support such share platform",
                "Social.NativeOnShareEnd 4 999 share platform not installed", "Social.NativeOnShareEnd 0 0 "), Engine.calls);
        assertTrue(sdk.calls.contains("ntShare {desc=, image=https://example.com/a.png, shareChannel=108, showShareDialog=true, "
                + "text=, title=, type=TYPE_LINK}"));
    }

    @Test
    public void theMiniProgramJumpAndTheTokenFetchReachTheSdk() {
        sdk.platforms.add("Weixin");
        // A share marked as a miniprogram becomes shareChannel 301 and carries only the program
        // fields.
        social.share(Social.SOCIAL_WEIXIN, "{\"miniprogram\":\"true\",\"userName\":\"gh_1\",\"miniProgramType\":\"0\",\"path\":\"p\"}");
        social.fetchToken(Social.SOCIAL_FACEBOOK);
        social.fetchToken(Social.SOCIAL_WEIXIN); // only Facebook streams
        ChannelTest.idle();
        // Only the last two SDK calls are compared, which shows the Weixin token fetch added
        // nothing.
        assertEquals(Arrays.asList("ntShare {miniProgramType=0, path=p, shareChannel=301, userName=gh_1}",
                "ntShare {shareChannel=108, type=TYPE_GET_RTMP}"), sdk.calls.subList(sdk.calls.size() - 2, sdk.calls.size()));
    }

    @Test
    public void sharePlatformsAreLookedUp() {
        assertFalse(social.hasSharePlatformInstalled(Social.SOCIAL_QQ));
        sdk.platforms.add("QQ");
        assertTrue(social.hasSharePlatformInstalled(Social.SOCIAL_QQ));
        // getSharePlatform maps QQ to 106 here, while WhatsApp with false gives 0.
        assertEquals(106, social.getSharePlatform(Social.SOCIAL_QQ, true));
        assertEquals(0, social.getSharePlatform(Social.SOCIAL_WHATSAPP, false));
        assertEquals(R.drawable.engine_splash, Social.getDrawableId(RuntimeEnvironment.getApplication(), "engine_splash"));
        // An unknown drawable name gives resource id 0.
        assertEquals(0, Social.getDrawableId(RuntimeEnvironment.getApplication(), "none"));
    }
}
