package com.netease.messiah;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Locale;

/**
 * Watches the media store while listening. Each new image whose path names a screenshot is reported
 * once through the listener; images that were there when listening started are not.
 */
public class ScreenShotListenManager {
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap"};
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private final Context m_context;
    private OnScreenShotListener m_listener;
    /** The newest image's _ID seen since listening started: only a row with a larger one is new. */
    private long m_lastId;
    private final ContentObserver m_observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            String path = newImagePath();
            if (path != null && isScreenShot(path) && m_listener != null) {
                m_listener.onShot(path);
            }
        }
    };

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private ScreenShotListenManager(Context context) {
        m_context = context.getApplicationContext();
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        m_listener = listener;
    }

    public void startListen() {
        newImagePath();
        m_context.getContentResolver().registerContentObserver(IMAGES, true, m_observer);
    }

    public void stopListen() {
        m_context.getContentResolver().unregisterContentObserver(m_observer);
    }

    private static boolean isScreenShot(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The newest image's path when its _ID is larger than any seen (it is then kept); null when it
     * is not, when there is none, or when the media store cannot be read (no permission).
     */
    private String newImagePath() {
        try (Cursor cursor = m_context.getContentResolver().query(IMAGES,
                new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA}, null, null,
                MediaStore.Images.ImageColumns._ID + " DESC")) {
            if (cursor == null || !cursor.moveToFirst() || cursor.getLong(0) <= m_lastId) {
                return null;
            }
            m_lastId = cursor.getLong(0);
            return cursor.getString(1);
        } catch (Exception e) {
            Log.d("ScreenShotListenManager", "cannot read the media store: " + e);
            return null;
        }
    }
}
