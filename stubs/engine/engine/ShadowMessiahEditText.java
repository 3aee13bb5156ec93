package engine;

import com.netease.messiah.MessiahEditText;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of MessiahEditText: records what Java hands it. */
@Implements(MessiahEditText.class)
public class ShadowMessiahEditText {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("MessiahEditText.NativeRegisterClass");
    }

    /**
     * Text changes only land in Engine.calls; nothing answers back to the edit box.
     */
    @Implementation
    protected static void OnTextChanged(String text) {
        Engine.calls.add("MessiahEditText.OnTextChanged " + text);
    }

    @Implementation
    protected static void OnInputFinish(String text, boolean forceCloseBox) {
        Engine.calls.add("MessiahEditText.OnInputFinish " + text + " " + forceCloseBox);
    }

    @Implementation
    protected static void OnHeightChanged(float height, boolean forceCloseBox) {
        Engine.calls.add("MessiahEditText.OnHeightChanged " + height + " " + forceCloseBox);
    }
}
