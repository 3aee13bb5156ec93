/*
 * Full-screen activity that plays one video, from the app's assets or a file path, and then closes
 * itself. Intent extras choose the source, a scale mode, a touch-to-skip mode and an audio track
 * index. The new surface starts the chain: surfaceCreated builds the MediaPlayer and Play prepares
 * it asynchronously; onVideoSizeChanged records the video size and sizes the surface, and
 * onPrepared picks tracks and starts playback when that size is already non-zero. Completion,
 * back, a skip touch, an open error or the activity stopping all end in stopVideo, which releases
 * the player, reports the end through Platform.OnVideoPlayEnd and finishes the activity.
 */
package com.netease.messiah;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.media.TimedText;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class VideoPlayer extends Activity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {
    /**
     * Filled from the launching intent in onCreate; mVideoControlMode 1 stops on any touch, 99
     * shows a skip button on touch, and other values add no touch handling.
     */
    private String mVideoPath;
    private int mVideoScaleMode;
    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Created in surfaceCreated and set to null by stopVideo after release.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Read back from the player in setFitToFillAspectRatio; zero until the first size callback.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoControlMode;
    private TextView mSubTitle = null;
    private Button mSkipButton = null;
    private boolean mInAsset = false;
    private int mSoundIdx = 0;
    /**
     * Makes stopVideo run once: finish() later leads to onStop, which calls stopVideo again.
     */
    private boolean mStopped = false;

    /**
     * Acts only for apps targeting API 27 or later on API 26 and 27 devices. Through reflection it
     * sets the orientation in the activity's private ActivityInfo to unspecified; onCreate calls
     * it before super.onCreate so that call sees the cleared value. A failed lookup is logged and
     * ignored.
     */
    public  void fixOrientation(Activity activity) {
        if(getApplicationContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O_MR1) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // fix orientation problem on Android 8.0+ if targetSdkVersion greater than 26.
            try {
                Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
                activityInfoField.setAccessible(true);
                ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(activity);
                activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                activityInfoField.setAccessible(false);
                Log.d("MediaPlayer", "fix orientation problem in Android 8 when targetSdkVersion > 26");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In the same device and target range as fixOrientation, orientation requests are dropped, so
     * the cleared orientation is not set again.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if(getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // fix orientation problem on Android 8.0+ if targetSdkVersion greater than 26.
            //ignore requestedOrientation in Android 8.0+
            Log.d("MediaPlayer", "ignore setRequestedOrientation in Android 8 when targetSdkVersion > 26");
            return;
        }

        super.setRequestedOrientation(requestedOrientation);
    }


    private static final int OTHER_UI_OPTION = View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    /**
     * Hides the status and navigation bars and lays the content out beneath them. Without the
     * sticky flag the system clears these flags when the user brings the bars back, so
     * onWindowFocusChanged sets them again.
     */
    private static final int KITKAT_UI_OPTION = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fixOrientation(this);
        Log.d("MediaPlayer", "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Layout and views are looked up by name at run time through getIdentifier, not through R
        // constants.
        setContentView(getResources().getIdentifier("videoview", "layout", getPackageName()));

        // Missing extras fall back to 0 or false: scale mode 0 stretches, control mode 0 adds no
        // touch handling, and soundIdx 0 selects the first audio track.
        Intent intent = getIntent();
        mVideoPath = intent.getStringExtra("videoPath");
        mVideoScaleMode = intent.getIntExtra("videoScaleMode", 0);
        mVideoControlMode = intent.getIntExtra("videoControlMode", 0);
        mInAsset = intent.getBooleanExtra("inAsset", false);
        mSoundIdx = intent.getIntExtra("soundIdx", 0);
        mSurfaceView = (SurfaceView) findViewById(
                getResources().getIdentifier("surfaceView1", "id", getPackageName()));
        mSurfaceView.setVisibility(View.VISIBLE);
        mSurfaceView.setFocusable(true);
        mSurfaceView.requestFocus();
        mSurfaceView.setClickable(true);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSkipButton = (Button) findViewById(
                getResources().getIdentifier("button1", "id", getPackageName()));
        mSkipButton.setVisibility(View.GONE);
        mSubTitle = (TextView) findViewById(getResources().getIdentifier("textView", "id", getPackageName()));
        mSubTitle.setVisibility(View.GONE);

        // The touch listeners return true, consuming every touch on the surface.
        if (mVideoControlMode == 1) {
            mSurfaceView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                        stopVideo();
                    }
                    return true;
                }
            });
        } else if (mVideoControlMode == 99) {
            // In mode 99 a touch only reveals the skip button; pressing the button stops the
            // video.
            mSurfaceView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                        mSkipButton.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
            mSkipButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    stopVideo();
                }
            });
        }

        mSurfaceView.setSystemUiVisibility(KITKAT_UI_OPTION);

        // Lets the window draw under a display cutout as far as the API level allows: short edges
        // from API 28, every edge from API 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            mSurfaceView.setSystemUiVisibility(KITKAT_UI_OPTION);
        }
    }

    /**
     * Leaving the activity ends playback rather than pausing it; the player is released and the
     * end is reported even when the video did not finish.
     */
    public void onStop() {
        super.onStop();
        stopVideo();
    }

    public void onResume() {
        super.onResume();
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        Log.d("MediaPlayer", "surface changed");
    }

    /**
     * The player needs a surface to draw on, so it is created here, not in onCreate, with this
     * activity as its prepared, completion and size listener. Timed-text events make the subtitle
     * view visible and show their text.
     */
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log.d("MediaPlayer", "surface created start!");
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

                @Override
                public void onTimedText(MediaPlayer mp, TimedText text) {
                    if (text != null) {
                        Log.d("MediaPlayer", "text = " + text.getText());
                        mSubTitle.setVisibility(View.VISIBLE);
                        mSubTitle.setText(text.getText());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MediaPlayer", "surface create error");
        }
        Log.d("MediaPlayer", "surface created end!");
        Play(mVideoPath);
    }

    /**
     * Nothing is released here; the player is released in stopVideo.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d("MediaPlayer", "surface destroyed");
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        setFitToFillAspectRatio(mp, width, height);
    }

    @Override
    public void onBackPressed() {
        stopVideo();
    }

    /**
     * The first call stops and releases the player, hides the surface, reports the end and
     * finishes with no transition animation; later calls return at once.
     */
    public void stopVideo() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        if (mMediaPlayer != null) {
            try {
                // stop() is refused before the player is prepared, e.g. while preparing or after
                // the video failed to open; release still ends it.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mSurfaceView.setVisibility(View.GONE);
        Log.d("MediaPlayer", "play video stop");
        Platform.OnVideoPlayEnd(mVideoPath);
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * Plays only when onVideoSizeChanged has already recorded a non-zero size; otherwise the
     * prepared player is left without starting.
     */
    @Override
    public void onPrepared(MediaPlayer m) {
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            Log.d("MediaPlayer", "video is invaild ,"
                    + " width : " + mVideoWidth
                    + " height : " + mVideoHeight);
            return;
        }

        Log.d("MediaPlayer", "video width : " + mVideoWidth
                + " height : " + mVideoHeight);
        // selectTrack takes positions in this array, and the code takes position 0 to be the video
        // track, followed by the audio tracks and then the subtitle tracks in matching order. For
        // [video, audio, audio, text, text] and soundIdx 1 it selects 2 and 4. Subtitles are
        // selected only when there is one per audio track.
        MediaPlayer.TrackInfo[] info = m.getTrackInfo();
        int audioCount = 0;
        int subtitleCount = 0;
        for (int i = 0; i < info.length; i++) {
            if (info[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                Log.d("MediaPlayer", info[i].getLanguage());
                audioCount++;
            } else if (info[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                Log.d("MediaPlayer", info[i].getLanguage());
                subtitleCount++;
            }
        }
        // A failed selection is logged, and playback still starts with the default tracks.
        if (audioCount > 0) {
            try {
                //select audio track
                m.selectTrack(mSoundIdx + 1);
                if (subtitleCount == audioCount) {
                    // select subtitle track
                    m.selectTrack(mSoundIdx + 1 + audioCount);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.d("MediaPlayer", "IllegalStateException");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("MediaPlayer", "selectTrack error");
            }
        }
        m.start();
        mMediaPlayer.setDisplay(mSurfaceHolder);
    }


    public void onCompletion(MediaPlayer mp) {
        stopVideo();
    }

    /**
     * reset returns the player to its initial state before a source is set. An asset is opened as
     * a descriptor range inside the package, which needs the asset stored uncompressed. The
     * descriptor is closed right after prepareAsync, as setDataSource does not need it open once
     * it returns. An IOException while opening ends the activity through stopVideo. surfaceCreated
     * ignores the boolean result.
     */
    private boolean Play(String filePath) {
        // Show the Video View
        mSurfaceView.setVisibility(View.VISIBLE);
        mMediaPlayer.reset();
        if (mInAsset) {
            try {
                AssetFileDescriptor afd;
                afd = getAssets().openFd(filePath);
                mMediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getLength());
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.prepareAsync();
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("MediaPlayer", "play video in asset error");
                stopVideo();
            }
        } else {
            try {
                FileInputStream fis = new FileInputStream(new File(filePath));
                FileDescriptor fd = fis.getFD();
                mMediaPlayer.setDataSource(fd);
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.prepareAsync();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("MediaPlayer", "play video error");
                stopVideo();
            }
        }
        return true;
    }

    /**
     * Uses the size read back from the player, not the callback arguments, and a zero size ends
     * playback. Mode 1 in landscape fits the video inside the screen, keeping its aspect ratio;
     * every other case stretches the surface to the full real screen. E.g. a 1920x1080 video
     * (1.78) on a 2400x1080 screen (2.22) gets a 1920x1080 surface, leaving 480 pixels of width
     * unused.
     */
    @SuppressLint("InlinedApi")
    private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight) {
        if (mp != null) {

            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();

            if (mVideoWidth == 0 || mVideoHeight == 0) {
                stopVideo();
                return;
            }

            Display display = getWindowManager().getDefaultDisplay();

            Point outSize = new Point();
            display.getRealSize(outSize);
            Integer screenWidth = outSize.x;
            Integer screenHeight = outSize.y;

            ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();

            //flag showMode=1,fill screen whith max scale.
            float videoProportion = (float)mVideoWidth / (float)mVideoHeight;
            float screenProportion = screenWidth / (float) screenHeight;
            if (mVideoScaleMode == 1 && screenWidth > screenHeight) {
                if (screenProportion > videoProportion) {
                    lp.height = screenHeight;
                    lp.width = (int)(mVideoWidth * ( (float)screenHeight/mVideoHeight));
                } else {
                    lp.width = screenWidth;
                    lp.height = (int)(mVideoHeight * ( (float)screenWidth / mVideoWidth));
                }
            } else {
                lp.width =  screenWidth;
                lp.height = screenHeight;
            }

            Log.d("MediaPlayer", "screen width : " + screenWidth + " height : " + screenHeight);
            Log.d("MediaPlayer", "video play width : " + lp.width + " height : " + lp.height);
            mSurfaceView.setLayoutParams(lp);
        }
    }
}
