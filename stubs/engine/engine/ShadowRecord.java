package engine;

import com.netease.messiah.Record;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of Record: records what Java hands it. */
@Implements(Record.class)
public class ShadowRecord {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("Record.NativeRegisterClass");
    }
}
