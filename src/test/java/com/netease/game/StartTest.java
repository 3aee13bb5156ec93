/*
 * Two Robolectric tests of start-up. The first launches the activity with the launcher intent and
 * checks three things: the process survives, the activity registers with the engine during setup,
 * and Channel is initialized after seven seconds of looper time. The second marks the application
 * debuggable and checks that creating the activity kills the process.
 */
package com.netease.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Process;

import com.netease.messiah.Channel;

import engine.Engine;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherIntentStartsTheGameThroughTheSplashChain() {
        // Cleared first so the contains checks see only the calls made by this launch.
        Engine.calls.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MessiahNativeActivity.class.getName());
        Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Registration is checked before any looper time passes, so it must happen during setup
        // itself rather than in a delayed task.
        assertTrue(Engine.calls.contains("MessiahNativeActivity.NativeRegisterActivity"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(Channel.getInstance().isInitialized());
        assertTrue(Engine.calls.contains("Channel.NativeOnInitialized"));
    }

    @Test
    public void aDebuggableBuildEndsItsProcess() {
        // The flag is set on the shared ApplicationInfo before create(), and the test expects
        // create() alone to end the process.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Launch.game().create();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
