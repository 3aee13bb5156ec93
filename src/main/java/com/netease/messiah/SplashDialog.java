/*
 * Shows a full-screen splash dialog over an activity that cannot be cancelled, and lets patcher
 * code write hint, progress and repair text onto it. showSplash picks a bitmap (a patched file on
 * disk, else a resource), scales it to the real display size and hands it to init, which builds
 * the dialog through Builder.create and shows it. All state is static: one dialog at a time, the
 * text views it exposes, and the arguments and texts needed to rebuild it. onConfigurationChanged
 * rebuilds the dialog from that saved state when the screen size no longer matches the scaled
 * bitmap. removeSplash dismisses it and clears the text views, after which the showPatcher calls
 * do nothing.
 */
package com.netease.messiah;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.game.MessiahNativeActivity;

import java.io.File;

public class SplashDialog extends Dialog {
    /**
     * Holds the bitmap and builds a dialog around it; setImage must come before create, and the
     * non-logo layout needs a non-null bitmap because its height positions the text views.
     */
    public static class Builder {
        private Context context;
        private Bitmap image;

        public Builder(Context context) {
            this.context = context;
        }

        public Bitmap getImage() {
            return image;
        }

        /**
         * flag picks an opaque black full-screen theme when true and a translucent one when false;
         * useLogoView picks between the logo layout, which only shows the image, and the splash
         * layout, which also places the three patcher text views and stores them in the static
         * fields.
         */
        @SuppressLint("InlinedApi")
        public SplashDialog create(Activity activity, boolean flag, boolean useLogoView) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SplashDialog dialog;
            if (flag) {
                dialog = new SplashDialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            } else {
                dialog = new SplashDialog(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            }
            Window window = dialog.getWindow();
            View decorView = window.getDecorView();
            // Hides both system bars and lays the content out beneath them; the sticky immersive
            // flag makes bars that the user swipes in hide again on their own.
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(visibility);
            // Cutout mode exists only from API 28, on every edge only from API 30. It lets the
            // dialog draw under a notch, so the real display size used below matches the drawn area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                        : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }

            if (useLogoView) {
                View v = inflater.inflate(R.layout.splashlogo, null);
                dialog.addContentView(v, new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT));

                ImageView image = ((ImageView) v.findViewById(R.id.img_splash));
                image.setImageBitmap(getImage());
                // Only this branch stores the image view, so startAnimation and the logo scale
                // helpers act on a logo splash.
                mSplashImage = image;
                return dialog;
            } else {
                View v = inflater.inflate(R.layout.splashdialog, null);
                dialog.addContentView(v, new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT));

                ImageView image = ((ImageView) v.findViewById(R.id.img_splash));
                image.setImageBitmap(getImage());
                // The image is centred and cropped; with the cover sizing from showSplash, its top
                // edge sits offHeight above the screen.
                image.setScaleType(ScaleType.CENTER_CROP);

                // this.image is the Builder's bitmap, since the local ImageView named image
                // shadows the field here.
                int imageHeight = this.image.getHeight();
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point outSize = new Point();
                display.getRealSize(outSize);
                int screenHeight = outSize.y;
                int realHeight = screenHeight;
                // part of the image cropped off above the screen
                int offHeight = (imageHeight - realHeight) / 2;

                TextView patchTip = (TextView) v.findViewById(R.id.patchtip);
                RelativeLayout.LayoutParams patchtipParams = new RelativeLayout.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                // The tip sits at a fixed fraction of the image height, shifted up by the cropped
                // part so it stays on the same spot of the picture; e.g. imageHeight 2400 on a
                // 2000-pixel screen gives offHeight 200 and a top margin of 1888 - 200 = 1688.
                patchtipParams.setMargins(0, (int) (0.787 * imageHeight) - offHeight, 0, 0);
                patchtipParams.alignWithParent = true;
                patchtipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                patchTip.setLayoutParams(patchtipParams);
                // ARGB colour with full alpha.
                patchTip.setTextColor(0xFFA79973);

                mPatchtip = patchTip;

                TextView patchProgress = (TextView) v.findViewById(R.id.patchprogress);
                RelativeLayout.LayoutParams patchprogressParams = new RelativeLayout.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                // Same placement at 0.829 of the height, just below the tip; with the numbers
                // above, the top margin is 1989 - 200 = 1789.
                patchprogressParams.setMargins(0, (int) (0.829 * imageHeight) - offHeight, 0, 0);
                patchprogressParams.alignWithParent = true;
                patchprogressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                patchProgress.setLayoutParams(patchprogressParams);
                patchProgress.setTextColor(0xFF6F614D);

                mPatchprogress = patchProgress;

                TextView patchRepairTip = (TextView) v.findViewById(R.id.patchrepair);

                RelativeLayout.LayoutParams patchrepairtipParams = new RelativeLayout.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                // The repair text is anchored bottom-left, 80 pixels in from the left and 42 up
                // from the bottom, independent of the image size.
                patchrepairtipParams.setMargins(80, 0, 0, 42);
                patchrepairtipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                patchrepairtipParams.alignWithParent = true;
                patchRepairTip.setLayoutParams(patchrepairtipParams);
                patchRepairTip.setTextColor(0xFF6F614D);

                mPatchrepair = patchRepairTip;
                return dialog;
            }
        }

        public void setImage(Bitmap bitmap) {
            image = bitmap;
        }
    }

    /**
     * The dialog currently shown, or null when none is; onConfigurationChanged uses it to decide
     * whether there is anything to rebuild.
     */
    private static SplashDialog instance;
    /**
     * Arguments of the last showSplash call, kept so the splash can be rebuilt with the same
     * choices.
     */
    private static boolean mIsLogo;
    private static boolean mCenterCrop;

    /**
     * Last texts written by the showPatcher methods, replayed onto a rebuilt dialog; removeSplash
     * does not clear them.
     */
    private static String mProgress;
    private static String mHint = "";
    private static String mHintExt = "";

    private static String mRepairTip;

    /**
     * Set only by the non-logo layout and cleared by removeSplash; while they are null, the
     * showPatcher methods return without effect.
     */
    private static TextView mPatchprogress;
    private static TextView mPatchtip;
    private static TextView mPatchrepair;

    private static ImageView mSplashImage;

    /**
     * Resource id of the fallback image from the last showSplash call, reused on rebuild.
     */
    private static int mSplashRes;

    /**
     * Size of the scaled bitmap, compared with the real display size to detect a change.
     */
    private static int mImageHeight;
    private static int mImageWidth;

    public SplashDialog(Context context) {
        super(context);
    }

    public SplashDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Together with setCanceledOnTouchOutside(false) in init, this leaves removeSplash as the way
     * this class closes the splash.
     */
    @Override
    public void onBackPressed() {
        // disable default back action
    }

    /**
     * Rebuilds the splash for the new display size; the check uses the scaled bitmap size, so it
     * returns early only when that bitmap exactly matches the screen in both dimensions.
     */
    @SuppressLint("InlinedApi")
    public static void onConfigurationChanged(Activity runningActivity) {

        if (null == instance) {
            return;
        }

        Display display = runningActivity.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();

        display.getRealSize(outSize);

        int screenWidth = outSize.x;
        int screenHeight = outSize.y;

        if (screenWidth == mImageWidth && screenHeight == mImageHeight) {
            return;
        }

        // remove
        removeSplash();

        // create
        showSplash(runningActivity, mSplashRes, mIsLogo, mCenterCrop);

        // Replays the saved texts onto the fresh views of the new dialog; the hint is shown only
        // when a progress string was saved.
        String progress = mProgress;
        if (progress != null) {
            String tip = mHint;
            if (tip != null) {
                showPatcherHint(tip, progress);
            }
        }
        String repairTip = mRepairTip;

        if (repairTip != null) {
            showPatcherRepair(repairTip);
        }
    }

    /**
     * Looks in the patch folder first, then in the app file directory itself, and returns the
     * first path that exists, or null when neither exists or the directory is unknown.
     */
    public static String getPatchSplashFilePath() {

        String folder = MessiahNativeActivity.getAppFileDirectory();

        if (folder != null) {
            String path = folder + "/LocalData/Patch/splash_android.jpg";
            File file = new File(path);
            android.util.Log.d("SplashDialog", "check splash file: " + path);

            if (file.exists()) {
                return path;
            }

            path = folder + "/splash_android.jpg";

            file = new File(path);
            android.util.Log.d("SplashDialog", "check splash file: " + path);

            if (file.exists()) {
                return path;
            }
        }
        return null;
    }

    public static void showSplash(Activity runningActivity, int res, boolean logo) {
        showSplash(runningActivity, res, logo, false);
    }

    /**
     * Logo splashes always decode the resource; others prefer a patched file and fall back to the
     * resource when there is none or decodeFile returns null for it.
     */
    public static void showSplash(Activity runningActivity, int res, boolean logo, boolean centerCrop) {

        Bitmap image = null;

        if (!logo) {
            String usePath = getPatchSplashFilePath();

            if (usePath != null) {
                android.util.Log.d("SplashDialog", "use file " + usePath);
                image = BitmapFactory.decodeFile(usePath);
            }
        }

        // use defalut
        if (image == null) {
            image = BitmapFactory.decodeResource(runningActivity.getResources(), res);
        }

        // Any exception in this block is swallowed, leaving the bitmap at its decoded size.
        try {
            Display display = runningActivity.getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getRealSize(outSize);
            double screenWidth = outSize.x;
            double screenHeight = outSize.y;

            int newWidth = (int) screenWidth;
            int newHeight = (int) screenHeight;

            // With centerCrop the size fits inside the screen, matching one dimension and
            // shrinking the other; otherwise it covers the screen, matching one and growing the
            // other. E.g. a 1080x1920 image (ratio 0.5625) on a 1080x2400 screen (0.45) becomes
            // 1350x2400 by default and 1080x1920 with centerCrop.
            if (centerCrop) {
                double watioImage = image.getWidth() / (double) image.getHeight();
                double watioScreen = screenWidth / screenHeight;

                // /按照比例放大
                if (watioScreen > watioImage) {
                    newWidth = (int) (screenHeight * watioImage);
                } else {
                    newHeight = (int) (image.getHeight() / (double) image.getWidth() * screenWidth);
                }
            } else {
                double watioImage = image.getWidth() / (double) image.getHeight();
                double watioScreen = screenWidth / screenHeight;

                // /按照比例放小
                if (watioScreen < watioImage) {
                    newWidth = (int) (screenHeight * watioImage);
                } else {
                    newHeight = (int) (image.getHeight() / (double) image.getWidth() * screenWidth);
                }
            }
            image = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
        } catch (Exception ignored) {
        }

        // Recorded after scaling, so onConfigurationChanged compares the display with the bitmap
        // actually shown.
        mImageHeight = image.getHeight();
        mImageWidth = image.getWidth();

        mSplashRes = res;
        mIsLogo = logo;
        mCenterCrop = centerCrop;

        init(runningActivity, image, logo);
    }

    /**
     * Always builds with flag false, the translucent theme, and keeps the screen on while the
     * splash is up. instance is overwritten without dismissing a previous dialog;
     * onConfigurationChanged calls removeSplash before showSplash so the old one is dismissed
     * first.
     */
    public static void init(final Activity activity, final Bitmap image, final boolean withLogo) {
        Builder builder = new Builder(activity);
        builder.setImage(image);
        instance = builder.create(activity, false, withLogo);
        instance.setCanceledOnTouchOutside(false);

        Window window = instance.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        instance.show();
    }

    /**
     * The saved texts and arguments are kept; only onConfigurationChanged replays them.
     */
    public static void removeSplash() {
        SplashDialog dialog = instance;

        if (null != dialog) {
            dialog.dismiss();
            instance = null;
            mPatchprogress = null;
            mPatchtip = null;
            mPatchrepair = null;
        }
    }

    /**
     * Texts arriving while the views are null are dropped, not saved, so they are never replayed.
     * A null hint still updates the progress but leaves the tip unchanged.
     */
    public static void showPatcherHint(String hint, String progress) {
        if (null == mPatchprogress || null == mPatchtip) {
            return;
        }

        mHint = hint;
        mProgress = progress;

        mPatchprogress.setText(progress);

        if (null != mHint) {
            mPatchtip.setText(mHint + mHintExt);
        }
    }

    /**
     * The suffix is appended after the hint and kept across hint updates, so a new hint still
     * carries the last suffix until this is called again.
     */
    public static void showPatcherHintExt(String ext) {
        if (null == mPatchprogress || null == mPatchtip) {
            return;
        }

        mHintExt = ext;
        if (null != mHint) {
            mPatchtip.setText(mHint + mHintExt);
        }
    }

    /**
     * Saved only when the view exists, as in showPatcherHint.
     */
    public static void showPatcherRepair(String hint) {
        if (null == mPatchrepair) {
            return;
        }
        mPatchrepair.setText(hint);
        mRepairTip = hint;
    }

    /**
     * Acts on the image view stored by the logo layout; resid is an animation resource loaded
     * through AnimationUtils.
     */
    public static void startAnimation(Activity activity, int resid) {
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(activity, resid);
        mSplashImage.startAnimation(hyperspaceJumpAnimation);
    }

    public static void setLogoScaleTypeAndBackground(ScaleType scaleType, Drawable drawable) {
        mSplashImage.setScaleType(scaleType);
        mSplashImage.setBackground(drawable);
    }

    /**
     * Fits the whole image inside the view and fills the rest with the drawable resource named
     * black.
     */
    public static void autoSetLogoCenterWithBlack(Activity activity) {
        Drawable drawable = activity.getResources().getDrawable(
                R.drawable.black);
        setLogoScaleTypeAndBackground(ScaleType.FIT_CENTER, drawable);
    }

}
