/*
 * Robolectric test that follows the splash sequence of a launcher start: a logo SplashDialog
 * appears first, and after a delay an engine splash replaces it. A configuration change rebuilds
 * the current dialog, refits its bitmap to the new screen and keeps the patcher text already set
 * on it. When a patch directory holds splash_android.jpg, that file is used as the engine splash
 * image instead of the resource. The back key leaves the splash showing, and only
 * Platform.removeEngineSplash() closes it.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.game.MessiahNativeActivity;

import engine.Engine;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The splash the game start shows, the patcher text on it and its removal by the engine. */
@RunWith(RobolectricTestRunner.class)
public class SplashDialogTest {
    /**
     * Reads the bitmap shown in the splash image view; this assumes the drawable is a
     * BitmapDrawable.
     */
    private static Bitmap bitmap(Dialog dialog) {
        ImageView image = dialog.findViewById(R.id.img_splash);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheLogoThenTheEngineSplashUntilTheEngineRemovesIt() throws Exception {
        Engine.calls.clear();
        // A MAIN/LAUNCHER intent makes the activity go through its first-launch path.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MessiahNativeActivity.class.getName());
        ActivityController<MessiahNativeActivity> controller =
                Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup();
        // Running the main looper lets the posted splash dialog show before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // first launch: the logo fitted inside the 320x470 screen, centred on black, fading in
        Dialog logo = ShadowDialog.getLatestDialog();
        assertTrue(logo instanceof SplashDialog && logo.isShowing());
        ImageView logoImage = logo.findViewById(R.id.img_splash);
        assertEquals(ImageView.ScaleType.FIT_CENTER, logoImage.getScaleType());
        assertNotNull(logoImage.getBackground());
        assertNotNull(logoImage.getAnimation());
        // The logo fills the 320 px width and is 180 high, a 16:9 ratio.
        assertEquals(320, bitmap(logo).getWidth());
        assertEquals(180, bitmap(logo).getHeight());
        // turned to landscape and back: rebuilt still fitted inside the screen
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // In landscape the screen width becomes 470, and the rebuilt logo fills it.
        assertEquals(470, bitmap(ShadowDialog.getLatestDialog()).getWidth());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();

        // a patch brought its own engine splash, taller than the screen
        File override = new File(MessiahNativeActivity.getAppFileDirectory(), "LocalData/Patch/splash_android.jpg");
        override.getParentFile().mkdirs();
        // The 10x40 image is scaled by 32 to fill the 320 px width, which gives 1280 px of height,
        // taller than the 470 px screen.
        ImageIO.write(new BufferedImage(10, 40, BufferedImage.TYPE_INT_RGB), "png", override);
        try {
            // Seven seconds take the logo stage to its end so the engine splash replaces it. The
            // file is deleted either way, so the later rebuild falls back to the resource.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        } finally {
            override.delete();
        }
        Dialog engine = ShadowDialog.getLatestDialog();
        assertTrue(engine.isShowing());
        assertFalse(logo.isShowing());
        assertEquals(320, bitmap(engine).getWidth());
        assertEquals(1280, bitmap(engine).getHeight());

        // The hint text and its extension are joined, giving "Downloading (1/3)", and the progress
        // and repair texts go to their own views.
        SplashDialog.showPatcherHint("Downloading", "10%");
        SplashDialog.showPatcherHintExt(" (1/3)");
        SplashDialog.showPatcherRepair("Repair");

        // turned to landscape: rebuilt with the text, from the resource now that the file is gone
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        Dialog rebuilt = ShadowDialog.getLatestDialog();
        assertNotSame(engine, rebuilt);
        assertFalse(engine.isShowing());
        assertTrue(rebuilt.isShowing());
        // The landscape resource image comes out wider than it is tall.
        assertTrue(bitmap(rebuilt).getWidth() > bitmap(rebuilt).getHeight());
        assertEquals("Downloading (1/3)", text(rebuilt, R.id.patchtip));
        assertEquals("10%", text(rebuilt, R.id.patchprogress));
        assertEquals("Repair", text(rebuilt, R.id.patchrepair));

        rebuilt.onBackPressed();
        assertTrue(rebuilt.isShowing());
        Platform.getInstance().removeEngineSplash();
        assertFalse(rebuilt.isShowing());
    }
}
