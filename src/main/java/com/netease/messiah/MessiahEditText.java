/*
 * Connects native game code to Android soft-keyboard text entry through two kinds of session. The
 * first is a reusable dialog docked at the bottom that holds the inflated input bar. The second is
 * a translucent full-screen dialog that floats an edit box at caller-given coordinates. A global
 * layout listener on the activity's root view measures the keyboard height, reports it through
 * OnHeightChanged, and tears down whichever session is open once the keyboard height falls to
 * zero. Typed text, finished input and outside touches all reach native code through the static
 * callbacks, and a non-null mEditTextDialog marks a floating session. Expected order: construct,
 * then initialize(), then any showInputView/closeInputView pairs.
 */
package com.netease.messiah;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

public class MessiahEditText{

    /**
     * Native callbacks, resolved from the libraries loaded in the static block below; every
     * Java-side event in this class ends up in one of these three reporting methods.
     */
    public static native void NativeRegisterClass();
    public static native void OnTextChanged(String text) ;
    public static native void OnInputFinish(String text, boolean forceCloseBox) ;
    public static native void OnHeightChanged(float height, boolean forceCloseBox) ;
    /**
     * Static and set by the constructor, so the static helpers and every inner runnable share the
     * most recently constructed activity.
     */
    private static Activity m_activity = null;
    /**
     * Assigned only by initialize(), not by the constructor, so getInstance() returns null until
     * that call.
     */
    public static MessiahEditText instance = null;
    /**
     * Orientation key passed to Platform when computing the docked bar's left margin; starts at
     * ROTATION_270 until SetScreenOrientationLocal changes it.
     */
    private static int screenOrientation = Surface.ROTATION_270;
    /**
     * Stores the orientation, forwards it to Platform, then re-lays out the docked bar if an
     * instance is registered; with no instance only the stored value changes.
     */
    public static void SetScreenOrientationLocal(int orientation){
        screenOrientation = orientation;
        Platform.SetScreenOrientation(orientation);
        MessiahEditText met = MessiahEditText.getInstance();
        if(met != null){
            met.RefreshInputView();
        }
    }
    /**
     * Recomputes mView's left margin for the current orientation. It returns early if mView is
     * null and skips the update if Platform has no instance. The cast assumes mView has already
     * been given margin-capable params as dialog content.
     */
    public void RefreshInputView(){
        if(mView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mView.getLayoutParams();
        Platform platform = Platform.getInstance();
        if(platform != null){
            lp.leftMargin = platform.getInputViewLeftMargin(screenOrientation);
            mView.setLayoutParams(lp);
        }
    }
    /**
     * Logs and returns null rather than throwing when initialize() has not run yet, so static
     * callers must check the result.
     */
    public static MessiahEditText getInstance(){
        if(instance == null){
            Log.e("MessiahEditText", "instance is null");
            return null;
        }
        return instance;
    }
    /**
     * Publishes this object as the shared instance before registering with native code, so native
     * calls made during registration can already reach getInstance().
     */
    public void initialize(){
        instance = this;
        MessiahEditText.NativeRegisterClass();
    }


        static {
            // Loaded in this order when the class is first initialized, which is before any native
            // method above can be called.
            System.loadLibrary("c_shared");
            System.loadLibrary("Game");
        }
        /**
         * Dereferences the activity's decor view through peekDecorView, so the activity window
         * must already have created its decor before construction.
         */
        public MessiahEditText(Activity activity) {
            m_activity = activity;
            this.initInputView();
            this.initEditBox();
        }
        /**
         * Regex read lazily by the input filters; each session reassigns it, so a filter always
         * checks the latest session's pattern.
         */
        private String filter_parten = "";
        private AppCompatDialog mInputViewDialog = null;
        private View mView;

        private EditText editText;
        private Button clearBtn;
        private RelativeLayout linearLayout;
        private View.OnClickListener clearBtnListener = null;
        /**
         * Last keyboard height the layout listener acted on. Resetting it to 0 on finish or close
         * lets the next keyboard opening be reported even if it has the same height.
         */
        private static int mInputViewHeight = 0;
        /**
         * Base input type; 1 is the plain text class. Each session in showInputView adds or
         * removes the multi-line flag.
         */
        private int m_vk_type = 1;
        /**
         * Input type override from setInputTypeUser; 0 means no override, and it is cleared
         * whenever a session finishes or closes.
         */
        private int m_vk_type_user = 0;
        /**
         * When true, touches outside a session are sent to native code as the text
         * "onTouchOutside,x,y" through OnTextChanged instead of closing the floating box.
         */
        private boolean mBubbleClickEvent = false;
        /**
         * Floating-session state; mEditTextDialog and mEditText are created together in
         * createEditBox and nulled together in closeEditBox.
         */
        private MessiahEditBox mEditText = null;
        private Dialog mEditTextDialog = null;
        private View mEditTextView = null;
        private ViewGroup mEditTextViewGroup = null;
        /**
         * Extra offset subtracted from the floating box's top margin when the layout listener
         * repositions it above the keyboard.
         */
        private int mEditTextDH = 0;
        /**
         * Requested y of the floating box. When it equals the root height, the listener pins the
         * box to the bottom of the visible frame instead.
         */
        private int mEditTextTop = 0;
        private int mKeyboardLeft = 0;
        private int mKeyboardRight = 0;
        private int mEditTExtLeft = 0;
        /**
         * True only for display mode 3; it enables the listener's repositioning of the floating
         * box.
         */
        private boolean mEditTextType = false;
        /**
         * Raised while the listener re-adds the floating views, so that any zero-height layout
         * pass this causes does not close the session.
         */
        private boolean mIgnoreHeightChange = false;
        private boolean mIsSingleLine = true;
        /**
         * Geometry shared between createEditBox, which builds it, and the layout listener, which
         * rewrites its top margin.
         */
        private LayoutParams mLayoutParams = null;


        /**
         * Inflates the docked bar, wires its editor, watcher and clear button, and creates its
         * dialog; it also installs the single keyboard-height listener that serves both session
         * kinds.
         */
        private void initInputView(){
            mView = LayoutInflater.from(m_activity).inflate(R.layout.inputview, null);
            final View activityRootView = m_activity.getWindow().peekDecorView().getRootView();
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            activityRootView.getWindowVisibleDisplayFrame(r);
                            Log.d("initInputView1", String.format("Rect: t-%d b-%d w-%d", r.top, r.bottom, r.height()));

                            // Keyboard height is root height minus visible height; for example, a
                            // 1080 root with a 680 visible frame gives heightDiff 400, and with no
                            // keyboard it is normally 0.
                            int h = activityRootView.getRootView().getHeight();
                            int heightDiff = h - r.height();
                            // Keeps the visible frame's horizontal extent for
                            // getKeyboardLeft/Right on every non-negative pass, even when the
                            // height has not changed.
                            if(heightDiff >= 0){
                                mKeyboardLeft = r.left;
                                mKeyboardRight = r.right;
                            }
                            // Acts only on a changed, non-negative height, so repeated layout
                            // passes with the keyboard steady send nothing to native code.
                            if ((heightDiff != mInputViewHeight) && heightDiff >= 0){
                                if(mIgnoreHeightChange && 0 == heightDiff){
                                    return ;
                                }
                                // Height 0 is treated as the keyboard hiding. Native code gets
                                // forceCloseBox true, the docked dialog is cancelled, and any
                                // floating session is closed, with no OnInputFinish sent.
                                if(0 == heightDiff){
                                    MessiahEditText.OnHeightChanged(heightDiff, true);
                                    if(mInputViewDialog != null){
                                        mInputViewDialog.cancel();
                                    }
                                    if(mEditTextDialog != null){
                                        closeEditBox();
                                    }
                                }else{
                                    // For the docked dialog, the bar's own height is added only
                                    // when it sits on screen (y 0). For example, a 400 keyboard
                                    // with a 120 bar reports 520, while an off-screen bar reports
                                    // just 400.
                                    int offset = 0;
                                    if(mEditText == null){
                                        WindowManager.LayoutParams lp = mInputViewDialog.getWindow().getAttributes();
                                        if(lp.y == 0){
                                            offset = mView.getHeight();
                                        }
                                    }else{
                                        // Detaches the box and its root, then re-adds the box with
                                        // width and height but no margins; the margins are carried
                                        // by mLayoutParams on the root instead. Views must be
                                        // detached first because a view can have only one parent.
                                        if(mEditTextType){
                                            mIgnoreHeightChange = true;
                                            ViewGroup editTextViewGroup = (ViewGroup) mEditText.getParent();
                                            if (editTextViewGroup != null)
                                                editTextViewGroup.removeView(mEditText);
                                            editTextViewGroup = (ViewGroup) mEditTextView.getParent();
                                            if (editTextViewGroup != null)
                                                editTextViewGroup.removeView(mEditTextView);

                                            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            lp.width = mLayoutParams.width;
                                            lp.height = mLayoutParams.height;
                                            mEditTextViewGroup.addView(mEditText, lp);
                                            // Example: with mEditTextTop equal to h (1080), a 680
                                            // visible frame and box height 80, the top becomes
                                            // 600, minus mEditTextDH.
                                            mLayoutParams.topMargin = mEditTextTop == h ? r.height() - mLayoutParams.height : mEditTextTop;
                                            mLayoutParams.topMargin -= mEditTextDH;
                                            mEditTextDialog.setContentView(mEditTextView, mLayoutParams);
                                            // Re-adding the box drops its focus, so focus is
                                            // requested again to keep the keyboard attached.
                                            mEditText.requestFocus();
                                            mIgnoreHeightChange = false;
                                            Log.d("initInputView2", String.format("mEditTextView left: %d, %d", mEditTextView.getLeft(), mEditTextView.getTop()));
                                        }
                                    }

                                    MessiahEditText.OnHeightChanged(offset + heightDiff, false);
                                }
                                // Recorded after the callbacks so the next pass compares against
                                // the height just reported.
                                mInputViewHeight = heightDiff;
                            }
                        }
                    });

            linearLayout = (RelativeLayout)mView.findViewById(R.id.linearlayout);
            editText = (EditText)mView.findViewById(R.id.edit_text);
            // For a single-line bar, any of these IME actions finishes input. A multi-line bar
            // returns false so the IME handles the key. This list also accepts
            // IME_ACTION_UNSPECIFIED, which the floating box's list does not.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    Log.d("initInputView", String.format("actionId: %d", actionId));
                    if(mIsSingleLine && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_UNSPECIFIED))
                    {
                        inputFinish();
                        return true;
                    }else
                    {
                        return false;
                    }
                }
            });
            // Sends the whole text after each edit, including edits made by setText in
            // showInputView and setInputViewText.
            editText.addTextChangedListener(new TextWatcher(){

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    String text = editText.getText().toString();
                    MessiahEditText.OnTextChanged(text);
                }

            });
            clearBtn = (Button)mView.findViewById(R.id.clear_txt);

            // Clearing goes through setText, so the watcher above also reports the empty string to
            // native code.
            clearBtnListener = new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    editText.setText("");
                }
            };
            clearBtn.setOnClickListener(clearBtnListener);
            // Created once and reused by every docked session; showInputView only changes its
            // window attributes and editor settings.
            mInputViewDialog = new CustomInputDialog(m_activity, R.style.MessiahCompatAlertDialogStyle);
            mInputViewDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            mInputViewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Each time the dialog shows, the soft keyboard is asked for both directly and through
            // a forced toggle on the bar's window.
            mInputViewDialog.setOnShowListener(new AppCompatDialog.OnShowListener(){
                public void onShow(DialogInterface dialog) {
                    InputMethodManager inputMSearch = (InputMethodManager)m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMSearch.showSoftInput(editText, 0);
                    inputMSearch.toggleSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            });
            mInputViewDialog.setContentView(mView);
            // Touching outside cancels the dialog; no OnInputFinish is sent from this path.
            mInputViewDialog.setCanceledOnTouchOutside(true);
        }

        /**
         * Inflates the floating layout once; mEditTextViewGroup is the container each new
         * MessiahEditBox is added to.
         */
        private void  initEditBox(){
           mEditTextView = LayoutInflater.from(m_activity).inflate(R.layout.inputview2, null);
            mEditTextViewGroup = (ViewGroup) mEditTextView.findViewById(R.id.layout);
        }

        /**
         * Reports the final text and a forced zero height, resets the height and the override,
         * then closes whichever session is active. A non-null mEditText selects the floating
         * session.
         */
        private void inputFinish(){
            if(mEditText != null){
                String text = mEditText.getText().toString();
                MessiahEditText.OnInputFinish(text, false);
                MessiahEditText.OnHeightChanged(0, true);
                mInputViewHeight = 0;
                m_vk_type_user = 0;
                closeEditBox();
            }else {
                String text = editText.getText().toString();
                MessiahEditText.OnInputFinish(text, false);
                MessiahEditText.OnHeightChanged(0, true);
                mInputViewHeight = 0;
                m_vk_type_user = 0;
                mInputViewDialog.cancel();
            }
        }
        /**
         * Docked dialog that, in bubble mode, also reports touches landing outside its window.
         */
        public class CustomInputDialog extends AppCompatDialog{
            public CustomInputDialog(Context context, int theme){
                super(context, theme);
            }

            private void onTouchOutside(MotionEvent event) {
                Log.d("CustomInputDialog", "onTouchOutside   " + (int)event.getRawX() + "  " + (int)event.getRawY());
                int p1 = (int)event.getRawX();
                int p2 = (int)event.getRawY();
                MessiahEditText.OnTextChanged(String.format("onTouchOutside,%d,%d", p1, p2));
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if(mBubbleClickEvent){
                    if (isOutOfBounds(getContext(), event)) {
                        onTouchOutside(event);
                    }
                }
                // Always defers to the base handler afterwards, so cancel-on-outside-touch still
                // applies in bubble mode.
                return super.onTouchEvent(event);
            }

            /**
             * Treats a touch as outside only beyond the window-touch slop; with slop 24 and width
             * 1080, x = -30 is outside while x = 1100 is still inside.
             */
            private boolean isOutOfBounds(Context context, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
                final View decorView = getWindow().getDecorView();
                return (x < -slop) || (y < -slop)
                        || (x > (decorView.getWidth() + slop))
                        || (y > (decorView.getHeight() + slop));
            }
        }
        /**
         * Runs on the UI thread. It hides the keyboard and detaches the box and its root so they
         * can be re-parented next time, then cancels and clears the floating state. A second
         * queued call finds the dialog null and does nothing.
         */
        public void closeEditBox(){
            MessiahEditText.this.m_activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if (mEditTextDialog != null) {
                        InputMethodManager imm = (InputMethodManager)m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

                        ViewGroup v = (ViewGroup) mEditText.getParent();
                        if (v != null)
                            v.removeView(mEditText);

                        v = (ViewGroup) mEditTextView.getParent();
                        if (v != null)
                            v.removeView(mEditTextView);

                        mEditTextDialog.cancel();
                        mEditTextDialog = null;
                        mEditText = null;
                    }
                }

            });
        }
        /**
         * Records the geometry on the calling thread, then builds and shows a new floating dialog
         * and edit box on the UI thread; closeEditBox must have cleared the previous box first.
         */
        public void createEditBox(final String text, final String hint, final int x, final int y, final int width, final int height, final int color, int returnType, final int maxLength,final int inputType, final int f_m_vk_type, final int dh, final boolean showEditText)
        {
            mEditTextDH = dh;
            mEditTextType = showEditText;
            mEditTextTop = y;
            mEditTExtLeft = x;
            Log.d("createEditBox", String.format("%d - %d %d - %d",x,y,width,height));

            MessiahEditText.this.m_activity.runOnUiThread(new Runnable(){
                @SuppressLint("NewApi")
                @Override
                public void run(){
                    // Consumes every touch on the full-screen dialog. In bubble mode it only
                    // reports coordinates; otherwise it closes the box after sending a forced zero
                    // height, without OnInputFinish.
                    mEditTextDialog = new Dialog(MessiahEditText.m_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
                        @Override
                        public boolean onTouchEvent(MotionEvent event) {
                            if (mBubbleClickEvent) {
                                Log.d("mEditTextDialog", "onTouchOutside   " + (int) event.getRawX() + "  " + (int) event.getRawY());
                                //这里还要判断点击的是否在mEditText内部。
                                int p1 = (int) event.getRawX();
                                int p2 = (int) event.getRawY();
                                MessiahEditText.OnTextChanged(String.format("onTouchOutside,%d,%d", p1, p2));
                            } else {
                                MessiahEditText.OnHeightChanged(0, true);
                                mInputViewHeight = 0;
                                closeEditBox();
                            }
                            return true;
                        }
                    };
                    mEditTextDialog.setCanceledOnTouchOutside(false);
                    Window window = mEditTextDialog.getWindow();

                    // Built with the application context rather than the activity.
                    mEditText = new MessiahEditBox(MessiahEditText.m_activity.getApplicationContext());
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.setBackgroundColor(0);
                    mEditText.setSingleLine(mIsSingleLine);

                    // returnType 1 maps to send, 2 to none, 3 to go, and any other value to done;
                    // every branch also keeps the IME out of fullscreen and extract mode.
                    if(returnType == 1)
                    {
                        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEND|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                    }else if(returnType == 2)
                    {
                        mEditText.setImeOptions(EditorInfo.IME_ACTION_NONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                    }else if(returnType == 3)
                    {
                        mEditText.setImeOptions(EditorInfo.IME_ACTION_GO|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                    }else
                    {
                        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                    }

                    if(m_vk_type_user == 0){
                        mEditText.setInputType(f_m_vk_type);
                    }else{
                        mEditText.setInputType(m_vk_type_user);
                    }
                    // A non-empty pattern installs only the pattern filter, so maxLength is
                    // applied only when inputType selects no pattern.
                    filter_parten = getMatchPatern(inputType);

                    if(filter_parten.length() != 0){
                        mEditText.setFilters(new InputFilter[]{new InputFilter(){
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                // Empty source, as in deletions, passes. Otherwise the whole
                                // inserted chunk is kept or dropped: with "[0-9].*", typing "5" is
                                // kept, "a" is dropped, and a pasted "5a" is kept.
                                if(source.equals("")){
                                    return source;
                                }
                                else if (source.toString().matches(filter_parten)){
                                    return source;
                                }
                                else{
                                    return "";
                                }
                            }
                        }});
                    }else if(maxLength > 0){
                        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                    }

                    mEditText.setPadding(0,10,0,10);
                    // Font size in pixels equals height, while the box is twice that tall and
                    // raised by half (see the margins below). For example, y 500 and height 40
                    // give top 480 and height 80.
                    mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);

                    // color is packed as RGBA: 0xFF0000FF splits into a 0xFF, r 0xFF, g 0 and b 0,
                    // which is opaque red.
                    int a = (color) & 0xFF;
                    int r = (color >> 24) & 0xFF;
                    int g = (color >> 16) & 0xFF;
                    int b = (color >> 8) & 0xFF;
                    mEditText.setTextColor(Color.argb(a,r,g,b));

                    mEditText.addTextChangedListener(new TextWatcher(){
                        @Override
                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                            String text = mEditText.getText().toString();
                            MessiahEditText.OnTextChanged(text);
                        }
                    });

                    mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                        {
                            Log.d("initInputView", String.format("actionId: %d", actionId));
                            if(mIsSingleLine && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_GO))
                            {
                                inputFinish();
                                return true;
                            }else
                            {
                                return false;
                            }
                        }
                    });
                    mEditText.setHint(hint);
                    mEditText.setText(text);
                    // The caret is moved to the end now and again on the box's next queued pass;
                    // the null check there covers a box closed in between.
                    if(mEditText.getText() != null && mEditText.getText().toString().length() > 0){
                        mEditText.setSelection(mEditText.getText().toString().length());
                    }
                    mEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mEditText != null && mEditText.getText() != null && mEditText.getText().toString().length() > 0){
                                mEditText.setSelection(mEditText.getText().toString().length());
                            }
                        }
                    });

                    // The same params place the box in its container and size the dialog content,
                    // and the layout listener later reuses them.
                    mLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mLayoutParams.leftMargin = x;
                    mLayoutParams.topMargin = y - height/2;
                    mLayoutParams.width = width;
                    mLayoutParams.height = height * 2;
                    mLayoutParams.gravity = Gravity.LEFT|Gravity.TOP;
                    mEditTextViewGroup.addView(mEditText, mLayoutParams);

                    // Removes the root from any earlier dialog so setContentView can attach it
                    // here.
                    ViewGroup v = (ViewGroup) mEditTextView.getParent();
                    if (v != null)
                        v.removeView(mEditTextView);
                    mEditTextDialog.setContentView(mEditTextView, mLayoutParams);
                    mEditTextDialog.setOnShowListener(new AppCompatDialog.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            InputMethodManager inputMSearch = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMSearch.showSoftInput(mEditText, 0);
                            inputMSearch.toggleSoftInputFromWindow(mEditTextView.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    });

                    //获得焦点并弹出键盘
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    mEditText.requestFocus();
                    mEditTextDialog.show();
                }
            });
        }
        /**
         * Decodes flags and then opens a floating box when both w and h are positive, otherwise
         * the docked bar. It refuses only while a floating session exists. For example, flags 0x8C
         * means bubble mode, no suggestions, single line and display mode 0.
         */
        public boolean showInputView(final String text, final String hint, int type, final int returnType, final int maxLength, int flags, int x, int y, final int w, final int h, final int dh, final int color)
        {
            if(mEditTextDialog != null){
                Log.e("showInputView", "Cannot show input view more than once.");
                return false;
            }

            // bit 2: single line
            if((flags & 4) != 0){
                mIsSingleLine = true;
            }else{
                mIsSingleLine = false;
            }

            // low two bits: edit text display mode
            int vk_type_config = flags & 3;
            // Display mode 0 shows the docked bar on screen; any other value places it at y
            // -10000, and mode 3 also enables floating-box repositioning.
            final boolean f_show_edit_text = vk_type_config == 0;

            if(!mIsSingleLine){
                // The multi-line flag is ORed into the shared base type; a single-line session
                // clears it again.
                m_vk_type = m_vk_type |EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;;
            }else{
                m_vk_type = m_vk_type & ~EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
            }

            // bit 3: no suggestions
            final int f_m_vk_type = (flags & 8) != 0 ? m_vk_type | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS : m_vk_type;

            // bit 7: report touches outside the input view
            if((flags & 0x80) != 0){
                mBubbleClickEvent = true;
            }else{
                mBubbleClickEvent = false;
            }

            if( w>0 && h>0){
                // In this call, type selects the filter pattern; it is passed on as
                // createEditBox's inputType.
                createEditBox(text, hint, x, y, w, h, color, returnType, maxLength, type, f_m_vk_type, dh, vk_type_config == 3);
            }else{
                MessiahEditText.this.m_activity.runOnUiThread(new Runnable(){
                    public void run(){
                        // Attributes are set after show() here, and RefreshInputView then
                        // reapplies the orientation margin.
                        Window window = mInputViewDialog.getWindow();
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        mInputViewDialog.show();
                        //调整dialog背景大小
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.gravity = Gravity.BOTTOM;
                        layoutParams.x = 0;
                        // A negative y keeps the bar off screen while its hidden editor still
                        // receives typing; the layout listener checks this y to decide whether to
                        // add the bar's height.
                        layoutParams.y = f_show_edit_text ? 0 : -10000;
                        layoutParams.dimAmount = 0;
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        window.setAttributes(layoutParams);

                        RefreshInputView();

                        if(returnType == 1)
                        {
                            editText.setImeOptions(EditorInfo.IME_ACTION_SEND|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                        }else if(returnType == 2)
                        {
                            editText.setImeOptions(EditorInfo.IME_ACTION_NONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                        }else if(returnType == 3)
                        {
                            editText.setImeOptions(EditorInfo.IME_ACTION_GO|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                        }else
                        {
                            editText.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                        }

                        editText.setHint(hint);
                        editText.setText(text);
                        if(editText.getText() != null && editText.getText().toString().length() > 0){
                            editText.setSelection(editText.getText().toString().length());
                        }
                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                if(editText != null && editText.getText() != null && editText.getText().toString().length() > 0){
                                    editText.setSelection(editText.getText().toString().length());
                                }
                            }
                        });
                        // An override from setInputTypeUser takes precedence over the computed
                        // type until the session ends.
                        if(m_vk_type_user == 0){
                            editText.setInputType(f_m_vk_type);
                        }else{
                            editText.setInputType(m_vk_type_user);
                        }

                        editText.requestFocus();
                        // Unlike the floating path, the final branch clears filters explicitly,
                        // because this editor is reused across sessions.
                        filter_parten = getMatchPatern(type);
                        if(filter_parten.length() != 0){
                            editText.setFilters(new InputFilter[]{new InputFilter(){
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    if(source.equals("")){
                                        return source;
                                    }
                                    else if (source.toString().matches(filter_parten)){
                                        return source;
                                    }
                                    else{
                                        return "";
                                    }
                                }
                            }});
                        }else if(maxLength > 0){
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                        }else{
                            editText.setFilters(new InputFilter[0]);
                        }

                        editText.setSingleLine(mIsSingleLine);
                    }
                });
            }
            return true;
        }
        /**
         * Stores the override and applies it to whichever session is active. Passing 0 falls back
         * to m_vk_type, which lacks this session's no-suggestions flag; the method always returns
         * true.
         */
        public boolean setInputTypeUser(final int vk){
            m_vk_type_user = vk;
            m_activity.runOnUiThread(new Runnable(){
                public void run(){
                    if(mEditTextDialog != null){
                        if(m_vk_type_user == 0){
                            mEditText.setInputType(m_vk_type);
                        }else{
                            mEditText.setInputType(m_vk_type_user);
                        }
                    }else{
                        if(m_vk_type_user == 0){
                            editText.setInputType(m_vk_type);
                        }else{
                            editText.setInputType(m_vk_type_user);
                        }
                    }
                }
            });
            return true;
        }
        /**
         * Replaces the text on the UI thread and keeps the selection clamped to the new length;
         * for example, a selection of 3..7 with new text of length 5 becomes 3..5. The watchers
         * then echo the text back through OnTextChanged.
         */
        public boolean setInputViewText(final String f_text){
            m_activity.runOnUiThread(new Runnable(){
                public void run(){
                    if(mEditTextDialog != null){
                        int startSelect=mEditText.getSelectionStart();
                        int endSelect = mEditText.getSelectionEnd();
                        int l = f_text.length();
                        mEditText.setText(f_text);
                        mEditText.setSelection(Math.min(startSelect, l), Math.min(endSelect, l));
                    }else{
                        int startSelect=editText.getSelectionStart();
                        int endSelect = editText.getSelectionEnd();
                        int l = f_text.length();
                        editText.setText(f_text);
                        editText.setSelection(Math.min(startSelect, l), Math.min(endSelect, l));
                    }
                }
            });
            return true;
        }
        /**
         * Values 1 to 4 select a pattern that checks the first inserted character; any other value
         * yields "", meaning no pattern filter.
         */
        private String getMatchPatern (int param){
            String match_patern = "";
            switch (param){
                case TYPE_NUMBER:
                    match_patern = "[0-9].*";
                    break;
                case TYPE_ALPHABET:
                    match_patern = "[a-zA-Z].*";
                    break;
                case TYPE_ALPHANUMERIC:
                    match_patern = "[0-9a-zA-Z].*";
                    break;
                case TYPE_EMAILADDRESS:
                    match_patern = "[a-zA-Z0-9._\\-@].*";
                    break;
            }
            return match_patern;
        }
        /**
         * Closes at the caller's request with forceCloseBox true. The floating branch reports the
         * text before its asynchronous close, while the docked branch cancels first and then
         * reports.
         */
        public boolean closeInputView()
        {
            if(mEditTextDialog != null){
                MessiahEditText.OnHeightChanged(0, false);
                mInputViewHeight = 0;
                m_vk_type_user = 0;
                String text = null;
                if(mEditText != null){
                    text = mEditText.getText().toString();
                    MessiahEditText.OnInputFinish(text, true);
                }
                closeEditBox();
            }else{
                MessiahEditText.OnHeightChanged(0, false);
                mInputViewHeight = 0;
                m_vk_type_user = 0;
                String text = editText.getText().toString();
                mInputViewDialog.cancel();
                MessiahEditText.OnInputFinish(text, true);
            }
            return true;
        }
        /**
         * Edges of the visible frame from the last layout pass with a non-negative height
         * difference; both are 0 before any pass.
         */
        public int getKeyboardLeft(){
            return mKeyboardLeft;
        }
        public int getKeyboardRight(){
            return mKeyboardRight;
        }
        /**
         * Selectors passed as type/inputType to getMatchPatern.
         */
        static final int TYPE_NUMBER = 1;
        static final int TYPE_ALPHABET = 2;
        static final int TYPE_ALPHANUMERIC = 3;
        static final int TYPE_EMAILADDRESS = 4;

}
