/*
 * Gives each test a fresh game launch and a filtered view of what the game sent the engine. game()
 * empties the shared Engine.calls record first, then builds MessiahNativeActivity from a
 * MAIN/LAUNCHER intent. calls(prefix) picks that test's entries from the record.
 */
package com.netease.game;

import android.content.Intent;

import engine.Engine;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as Android's launcher does, with the engine's record cleared, and reads that record. */
public class Launch {
    public static ActivityController<MessiahNativeActivity> game() {
        // Engine.calls is static and outlives a test, so it is cleared before each launch.
        Engine.calls.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MessiahNativeActivity.class.getName());
        // The activity is only built here; the caller decides when to run setup() or other
        // lifecycle steps.
        return Robolectric.buildActivity(MessiahNativeActivity.class, launcher);
    }

    public static List<String> calls(String prefix) {
        // Entries keep the order in which they were recorded.
        return Engine.calls.stream().filter(c -> c.startsWith(prefix)).collect(Collectors.toList());
    }
}
