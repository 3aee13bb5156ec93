/*
 * Tests that Font renders one code point into a bitmap and reports it to the engine. The report is
 * the last recorded native call, formatted "Font.nativeInitBitmapDC width height byteCount".
 * ShadowEmptyFont makes all text measure zero wide, which forces the degenerate bitmap.
 */
package com.netease.messiah;

import static org.junit.Assert.*;

import android.text.Layout;
import android.text.TextPaint;

import com.netease.game.Launch;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Job 9: the engine's glyphs. */
@RunWith(RobolectricTestRunner.class)
public class FontTest {
    /** Text measured in a font whose glyphs take no room. */
    @Implements(Layout.class)
    public static class ShadowEmptyFont {
        /**
         * Replaces Layout's width measurement, so every text measures 0 pixels.
         */
        @Implementation
        protected static float getDesiredWidth(CharSequence source, TextPaint paint) {
            return 0;
        }
    }

    @Before
    public void start() {
        Launch.game().setup();
    }

    @Test
    public void aGlyphIsHandedToTheEngineAsPixels() {
        Font.getInstance().CreateTextBitmap(0x1F600, 24);
        String[] call = Engine.calls.get(Engine.calls.size() - 1).split(" ");
        assertEquals("Font.nativeInitBitmapDC", call[0]);
        int width = Integer.parseInt(call[1]), height = Integer.parseInt(call[2]);
        assertTrue(width > 0 && height > 0);
        // Four bytes per pixel: a 30 by 28 glyph would report 30 * 28 * 4 = 3360.
        assertEquals(width * height * 4, Integer.parseInt(call[3]));
    }

    @Test
    @Config(shadows = ShadowEmptyFont.class)
    public void anEmptyGlyphHandsZeroByZero() {
        Font.getInstance().CreateTextBitmap(' ', 24);
        // A zero-size glyph still reports a byte count of 1, not 0.
        assertEquals("Font.nativeInitBitmapDC 0 0 1", Engine.calls.get(Engine.calls.size() - 1));
    }
}
