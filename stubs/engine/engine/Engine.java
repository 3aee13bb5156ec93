package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's native engine (libc_shared, libGame, libnative-mvd-render), which cannot
 * be had here. The Shadow* classes beside this one take the engine's native methods; each records
 * the call with its arguments in {@link #calls}, in the order the Java side made them.
 */
public class Engine {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static String str(Object array) {
        if (array instanceof byte[]) {
            return new String((byte[]) array);
        }
        if (array instanceof int[]) {
            return Arrays.toString((int[]) array);
        }
        return Arrays.deepToString((Object[]) array);
    }
}
