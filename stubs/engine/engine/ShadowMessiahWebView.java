package engine;

import com.netease.messiah.MessiahWebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of MessiahWebView: records what Java hands it. */
@Implements(MessiahWebView.class)
public class ShadowMessiahWebView {
    /** The engine's answer to shouldStartLoading: true lets the URL load. A test may set false. */
    public static boolean allowLoading = true;

    @Implementation
    protected static boolean shouldStartLoading(int tag, String url) {
        Engine.calls.add("MessiahWebView.shouldStartLoading " + tag + " " + url);
        return allowLoading;
    }

    @Implementation
    protected static void onJsCallback(int tag, String url) {
        Engine.calls.add("MessiahWebView.onJsCallback " + tag + " " + url);
    }

    @Implementation
    protected static void didFinishLoading(int tag, String url) {
        Engine.calls.add("MessiahWebView.didFinishLoading " + tag + " " + url);
    }

    @Implementation
    protected static void didFailLoading(int tag, String url) {
        Engine.calls.add("MessiahWebView.didFailLoading " + tag + " " + url);
    }

    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("MessiahWebView.NativeRegisterClass");
    }

    @Implementation
    protected static void onTouch(int type, float x, float y) {
        Engine.calls.add("MessiahWebView.onTouch " + type + " " + x + " " + y);
    }
}
