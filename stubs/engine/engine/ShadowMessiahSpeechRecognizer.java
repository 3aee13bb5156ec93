package engine;

import com.netease.messiah.MessiahSpeechRecognizer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of MessiahSpeechRecognizer: records what Java hands it. */
@Implements(MessiahSpeechRecognizer.class)
public class ShadowMessiahSpeechRecognizer {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("MessiahSpeechRecognizer.NativeRegisterClass");
    }
}
