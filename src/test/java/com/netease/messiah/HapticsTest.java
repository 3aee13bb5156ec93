/*
 * Tests the Haptics bridge over RichTapUtils. Effects and files play, synced plays ask the engine
 * about their media, and the player reports its states and seeks. Both tests first run
 * Launch.game().setup(). They then read RichTapUtils' playing field, which holds the last effect
 * or file started, and the engine calls filtered by prefix through Launch.calls.
 */
package com.netease.messiah;

import static org.junit.Assert.*;


import com.apprichtap.haptic.RichTapUtils;
import com.netease.game.Launch;

import engine.Engine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the engine's haptics, through RichTap. */
@RunWith(RobolectricTestRunner.class)
public class HapticsTest {
    private Haptics haptics;

    @Before
    public void start() {
        Launch.game().setup();
        haptics = Haptics.getInstance();
    }

    @Test
    public void effectsPlayAndSyncedOnesAskTheEngineWhereTheirMediaIs() {
        RichTapUtils tap = RichTapUtils.getInstance();
        // The calls are chained with &&, so evaluation stops at the first false one and the calls
        // after it never run.
        assertTrue(haptics.isSupportedRichTap() && haptics.initInstance() && haptics.switchHaptic(true)
                && haptics.isHapticSwitched() && haptics.setGain(200) && haptics.playHaptic("{\"Pattern\":1}", 0));
        assertEquals("{\"Pattern\":1}", tap.playing);
        assertTrue(haptics.playHaptic("{}", 0, 3) && haptics.playHaptic("{}", 0, 255, 24000, 1) && haptics.playHapticFile("/fx.he", 0, 2)
                && haptics.playHapticFile("/fx.he", 0, 255, 24000, 1) && haptics.playHapticFile("/data/fx.he", 0));
        // Only a file path is recorded as playing here; after the string and file plays, the last
        // one, "/data/fx.he", is what shows.
        assertEquals("/data/fx.he", tap.playing);
        assertTrue(haptics.playExtPrebaked(255, 4) && haptics.sendLoopParameter(100, 24000, 2) && haptics.sendLoopParameter(100, 24000));
        // Synced plays return ids in sequence, so the second is one above the first. Each asks the
        // engine for its duration and then its current position.
        int first = haptics.playHapticWithSync("{}", 0, 1);
        int second = haptics.playHapticFileWithSync("/fx.he", 0, 1);
        assertEquals(first + 1, second);
        assertEquals(Arrays.asList("Haptics.NativeOnGetDuration " + first, "Haptics.NativeOnGetCurrentPosition " + first,
                "Haptics.NativeOnGetDuration " + second, "Haptics.NativeOnGetCurrentPosition " + second), Launch.calls("Haptics.NativeOnGet"));
        assertTrue(haptics.stop());
        assertNull(tap.playing);
    }

    @Test
    public void thePlayerReportsItsStatesAndSeeksToTheEngine() {
        assertTrue(haptics.initPlayer());
        // A second initPlayer while a player already exists returns false.
        assertFalse(haptics.initPlayer());
        assertTrue(haptics.setDataSourceForPlayer("fx.he", 255, 24000, true) && haptics.startPlayer());
        assertTrue(haptics.isPlayingPlayer());
        assertTrue(haptics.setSpeed(2f) && haptics.seekToPlayer(500) && haptics.pausePlayer()
                && haptics.setDataSourceFileForPlayer("/fx.he", 255, 24000, false) && haptics.preparePlayer() && haptics.stopPlayer());
        assertFalse(haptics.isPlayingPlayer());
        // After stopPlayer the duration reads 0.
        assertEquals(0, haptics.getDurationPlayer());
        String state = "Haptics.NativeOnPlayerStateChanged ";
        // The first source's state codes run 0 to 3, then the seek is reported with its position
        // 500, then 4. The second data source restarts at 0, 1, 2, and the stop ends on 5.
        assertEquals(Arrays.asList(state + 0, state + 1, state + 2, state + 3, "Haptics.NativeOnPlayerSeekCompleted 500", state + 4,
                state + 0, state + 1, state + 2, state + 5), Launch.calls("Haptics.NativeOnPlayer"));
        assertTrue(haptics.releasePlayer() && haptics.initPlayer());
        haptics.StopHaptics(); // releases the player too
        // Once StopHaptics has run, startPlayer fails until initPlayer is called again.
        assertFalse(haptics.startPlayer());
    }
}
