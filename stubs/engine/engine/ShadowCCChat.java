package engine;

import com.netease.messiah.CCChat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of CCChat: records what Java hands it. */
@Implements(CCChat.class)
public class ShadowCCChat {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("CCChat.NativeRegisterClass");
    }
}
