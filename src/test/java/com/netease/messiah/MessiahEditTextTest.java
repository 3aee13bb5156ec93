/*
 * Tests MessiahEditText's input views, shown in a dialog over MessiahNativeActivity. The bar tests
 * pass a zero rectangle and get the edit_text field with a clear button; the box tests pass a
 * rectangle such as (20, 200, 200, 20) and get a MessiahEditBox inside the layout. Each test
 * launches the activity, opens a view with showInputView and idles the main looper. It then checks
 * the widgets and the engine calls recorded in Engine.calls as "Class.Method args" strings.
 * callsAfter slices that list from a saved size, so a test can check the exact order of what one
 * action produced.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.text.InputType;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.netease.game.MessiahNativeActivity;

import engine.Engine;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessiahEditTextTest {
    private Activity activity;
    private MessiahEditText et;

    @Before
    public void start() {
        // Engine.calls is static, so it is cleared; otherwise contains() could match calls made in
        // an earlier test.
        Engine.calls.clear();
        // The activity is started the way a launcher would start it, before getInstance is asked
        // for the edit-text bridge.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MessiahNativeActivity.class.getName());
        activity = Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup().get();
        et = MessiahEditText.getInstance();
    }

    private static void idle() {
        // Runs the work queued on the main looper. The tests idle after showing a view and after
        // finishing it, before they look at the dialog or at the closing calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's calls since the given one, in order. */
    private static List<String> callsAfter(int from) {
        // subList is a view over the shared list and is only valid until the next call is
        // recorded, so compare it at once.
        return Engine.calls.subList(from, Engine.calls.size());
    }

    private EditText bar(int type, int maxLength, String text) {
        // Flags 4 give a single-line view, and the zero rectangle selects the bar.
        assertTrue(et.showInputView(text, "Say", type, 0, maxLength, 4, 0, 0, 0, 0, 0, 0));
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.edit_text);
    }

    @Test
    public void barReportsTypingClearAndFinish() {
        // maxLength 6 caps the text: appending "!!" to "hello" keeps only "hello!".
        EditText edit = bar(0, 6, "hello");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        edit.append("!!");
        assertEquals("hello!", edit.getText().toString());
        assertTrue(Engine.calls.contains("MessiahEditText.OnTextChanged hello!"));
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_txt).performClick();
        // Clearing reports the empty text, which is why nothing follows the space.
        assertTrue(Engine.calls.contains("MessiahEditText.OnTextChanged "));
        edit.append("ok");
        int from = Engine.calls.size();
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // The done key reports the text with false, then height 0 with true, and the bar closes.
        // Closing from the engine reports the same two calls in the opposite order.
        assertEquals(List.of("MessiahEditText.OnInputFinish ok false", "MessiahEditText.OnHeightChanged 0.0 true"),
                callsAfter(from));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void barFilterRejectsOtherCharactersAndEndsWithItsSession() {
        // TYPE_NUMBER installs a filter that drops "a" and keeps "7".
        EditText edit = bar(MessiahEditText.TYPE_NUMBER, 0, "");
        edit.append("a");
        edit.append("7");
        assertEquals("7", edit.getText().toString());
        et.closeInputView();
        // Reopening with type 0 accepts "a", so the numeric filter does not outlive its session.
        edit = bar(0, 0, "");
        edit.append("a");
        assertEquals("a", edit.getText().toString());
    }

    @Test
    public void boxSitsWhereGivenFiltersAndFinishesByActionKey() {
        // A box at x 20 and y 200, 200 wide and 20 high, with max length 8 and colour 0xFF000080.
        assertTrue(et.showInputView("12", "", MessiahEditText.TYPE_NUMBER, 0, 8, 4, 20, 200, 200, 20, 0, 0xFF000080));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup layout = dialog.findViewById(R.id.layout);
        MessiahEditBox box = (MessiahEditBox) layout.getChildAt(0);
        int[] at = new int[2];
        box.getLocationInWindow(at);
        assertEquals(20, at[0]);
        // The box comes out 40 high with its top at 190. Its middle, 210, therefore matches the
        // given rectangle's middle, 200 + 20 / 2.
        assertEquals(190, at[1]);
        assertEquals(200, box.getWidth());
        assertEquals(40, box.getHeight());
        // The colour argument is read as RGBA and becomes ARGB: 0xFF000080 gives alpha 0x80 over
        // red 0xFF.
        assertEquals(0x80FF0000, box.getCurrentTextColor());
        box.append("a");
        assertEquals("12", box.getText().toString());
        // A second showInputView while the box is open returns false, and the open box stays.
        assertFalse(et.showInputView("", "", 0, 0, 0, 4, 20, 200, 200, 20, 0, 0));
        int from = Engine.calls.size();
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(List.of("MessiahEditText.OnInputFinish 12 false", "MessiahEditText.OnHeightChanged 0.0 true"),
                callsAfter(from));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSingleLineBoxAfterAMultiLineOneIsSingleLine() {
        assertTrue(et.showInputView("", "", 0, 0, 0, 0, 20, 200, 200, 20, 0, 0));
        idle();
        assertTrue(et.closeInputView());
        idle();
        assertTrue(et.showInputView("", "", 0, 0, 0, 4, 20, 200, 200, 20, 0, 0));
        idle();
        ViewGroup layout = ShadowDialog.getLatestDialog().findViewById(R.id.layout);
        // The first box, opened with flags 0, was multi-line; the second, with flags 4, must have
        // the multi-line flag cleared.
        assertEquals(0, ((EditText) layout.getChildAt(0)).getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    @Test
    public void boxReportsTouchOutsideAndClosesByEngineOrTouch() {
        // Flags 0x84 add touch reporting to the single-line flag 4. An outside touch is sent
        // through OnTextChanged as "onTouchOutside,x,y", and the box stays open.
        assertTrue(et.showInputView("hi", "", 0, 0, 0, 0x84, 20, 200, 200, 20, 0, 0xFFFFFFFF));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 6f, 0));
        assertTrue(Engine.calls.contains("MessiahEditText.OnTextChanged onTouchOutside,5,6"));
        assertTrue(dialog.isShowing());
        int from = Engine.calls.size();
        assertTrue(et.closeInputView());
        idle();
        // Closing from the engine reports the height first with false, then the finish with true,
        // which is the reverse of finishing by the action key.
        assertEquals(List.of("MessiahEditText.OnHeightChanged 0.0 false", "MessiahEditText.OnInputFinish hi true"),
                callsAfter(from));
        assertFalse(dialog.isShowing());

        assertTrue(et.showInputView("hi", "", 0, 0, 0, 4, 20, 200, 200, 20, 0, 0xFFFFFFFF));
        idle();
        dialog = ShadowDialog.getLatestDialog();
        from = Engine.calls.size();
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 6f, 0));
        idle();
        // With flags 4 alone, an outside touch closes the box and reports only the height change,
        // with no finish.
        assertEquals(List.of("MessiahEditText.OnHeightChanged 0.0 true"), callsAfter(from));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void keyboardOpeningAndClosingReachTheEngine() {
        bar(0, 0, "");
        View barRoot = ShadowDialog.getLatestDialog().findViewById(R.id.linearlayout);
        View decor = activity.getWindow().getDecorView();
        // Robolectric's visible frame is the display: a keyboard of 300 leaves 170 of 470 visible
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Shrinking the display 300 below the decor's height reads as a keyboard 300 high. The
        // engine gets that height plus the bar's own height, with false while the keyboard is
        // open.
        display.setHeight(decor.getHeight() - 300);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(Engine.calls.contains("MessiahEditText.OnHeightChanged " + (300f + barRoot.getHeight()) + " false"));
        // The keyboard is reported as spanning the decor's full width, from 0 to its right edge.
        assertEquals(0, et.getKeyboardLeft());
        assertEquals(decor.getWidth(), et.getKeyboardRight());
        // Restoring the display height reads as the keyboard closing, which reports 0 with true
        // and dismisses the bar.
        display.setHeight(decor.getHeight());
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        assertTrue(Engine.calls.contains("MessiahEditText.OnHeightChanged 0.0 true"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void engineSetsTextInputTypeAndOrientationMargin() {
        EditText edit = bar(0, 0, "hello");
        // Text set by the engine is also reported back through OnTextChanged.
        assertTrue(et.setInputViewText("abc"));
        assertEquals("abc", edit.getText().toString());
        assertTrue(Engine.calls.contains("MessiahEditText.OnTextChanged abc"));
        assertTrue(et.setInputTypeUser(InputType.TYPE_CLASS_NUMBER));
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());

        // a notched screen: the bar moves clear of the notch in orientation 4 only
        View decor = activity.getWindow().getDecorView();
        // A cutout with a left inset of 70, bounded by a rectangle 70 wide and 100 high.
        DisplayCutout notch = new DisplayCutout(Insets.of(70, 0, 0, 0), new Rect(0, 0, 70, 100), null, null, null);
        // Set by reflection on the decor view's root as its last window insets.
        ReflectionHelpers.setField(ReflectionHelpers.getField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mViewRootImpl"),
                "mLastWindowInsets", new WindowInsets.Builder().setDisplayCutout(notch).build());
        View barRoot = ShadowDialog.getLatestDialog().findViewById(R.id.linearlayout);
        MessiahEditText.SetScreenOrientationLocal(4);
        // Orientation 4 gives the bar a left margin of 70, the cutout's left inset; orientation 3
        // gives 0.
        assertEquals(70, ((ViewGroup.MarginLayoutParams) barRoot.getLayoutParams()).leftMargin);
        MessiahEditText.SetScreenOrientationLocal(3);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) barRoot.getLayoutParams()).leftMargin);
        // SetScreenOrientationLocal also passes the orientation on to the engine.
        assertTrue(Engine.calls.contains("Platform.SetScreenOrientation 4"));
    }
}
