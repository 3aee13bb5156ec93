/*
 * Renders one Unicode code point as white, anti-aliased text into an ARGB_8888 bitmap and hands
 * its pixels to native code. initialize() publishes the instance and registers with native; native
 * code then calls CreateTextBitmap. That method measures the text with StaticLayout, draws it,
 * copies the pixels into a byte array and passes width, height and bytes to nativeInitBitmapDC. A
 * glyph that measures zero in either direction is reported as 0 by 0 instead.
 */
package com.netease.messiah;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Font {
    /**
     * Static, so each constructor call overwrites it; rendering does not use it.
     */
    private static Activity m_activity;
    public static Font instance = null;

    static public Font getInstance()
    {
        Log.d("Messiah Font", "getInstance");

        if (instance == null)
        {
            Log.d("Messiah Font", "instance is null");
        }
        return instance;
    }

    public Font(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public void CreateTextBitmap(int unicode, int fontSize){
        
        char characters[];
        // Code points above 0xFFFF become a surrogate pair, so the String may hold two chars; an
        // invalid code point makes toChars throw.
        characters = Character.toChars(unicode);
        String text = new String(characters);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);

        // Rounded up so the glyph is not clipped; a desired width of 12.3 gives 13.
        int textWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(text, textPaint));

        StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // The top of the line after the last one equals the total layout height.
        int textHeight = staticLayout.getLineTop(staticLayout.getLineCount());

        if(textWidth > 0 && textHeight > 0){
            Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setARGB(255, 255, 255,255);
            staticLayout.draw(canvas);

            // ARGB_8888 uses four bytes per pixel, so a 13 by 17 bitmap needs 884 bytes.
            int bmp_size = bitmap.getWidth() * bitmap.getHeight() * 4;
            byte[] buf = new byte[bmp_size];
            ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
            byteBuffer.order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(byteBuffer);

            nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), buf);
        } else {
            // Width and height of 0 tell native code there is nothing to draw; the one-byte array
            // avoids passing an empty buffer.
            byte[] buf = new byte[1];
            nativeInitBitmapDC(0, 0, buf);
        }
    }

    public static native void nativeInitBitmapDC(int width, int height, byte[] buf);

    public static native void NativeRegisterClass();

    static {
        System.loadLibrary("c_shared");
        System.loadLibrary("Game");
    }
}
