/*
 * Launches MessiahNativeActivity from a launcher intent under Robolectric and advances the main
 * looper seven seconds so the timed splash chain can play. It then prints the dialog on screen,
 * the splash drawable's resource name, whether Channel reports itself initialized, and every entry
 * recorded in Engine.calls. Nothing is asserted, so the output is for a person to read.
 */
package com.netease.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.netease.messiah.Channel;
import com.netease.messiah.SplashDialog;

import engine.Engine;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game as Android's launcher does, lets the splash chain play and prints what the player
 * sees and what the engine was told. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MessiahNativeActivity.class.getName());
        MessiahNativeActivity activity = Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup().get();
        // ChannelTest reaches engine_splash after two 2.5-second steps, so seven seconds of looper
        // time lets the chain finish with a margin before anything is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // mSplashRes is a static int read by reflection with a null receiver, and
        // getResourceEntryName turns that resource id into a name such as logo_splash1.
        Field splash = SplashDialog.class.getDeclaredField("mSplashRes");
        splash.setAccessible(true);
        System.out.println("Dialog on screen: " + (dialog != null && dialog.isShowing() ? dialog.getClass().getName() : "none"));
        System.out.println("Splash drawable: " + activity.getResources().getResourceEntryName(splash.getInt(null)));
        System.out.println("Channel.getInstance().isInitialized(): " + Channel.getInstance().isInitialized());
        System.out.println("Engine calls:");
        for (String call : Engine.calls) {
            System.out.println("  " + call);
        }
    }
}
