package android.os.renderacc;

import android.os.SharedMemory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Stand-in for the display chip's render service ("render_accelerating", in the ROM framework of
 * phones with the chip). The chip's facts are set as a device would have them; the service keeps
 * what it is told, in order, and reports the chip's state to the registered listeners.
 */
public class RenderAcceleratingManager {
    public int deviceCapability;
    public int gameFrcSupport;
    public int deviceWorkMode;
    public int superResolutionSupport;
    /** Answers of getDeviceCommand, by key. */
    public final Map<String, String> deviceValues = new HashMap<>();
    /** What the service was told, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public SharedMemory buffer;
    public boolean frcOn;
    public final Map<RenderAcceleratingStateListener, Executor> listeners = Collections.synchronizedMap(new HashMap<>());

    public void addStateListener(Executor executor, RenderAcceleratingStateListener listener) {
        listeners.put(listener, executor);
    }

    public void removeStateListener(RenderAcceleratingStateListener listener) {
        listeners.remove(listener);
    }

    /** The chip reports a state: each listener hears it on its own executor. */
    public void reportState(int state) {
        synchronized (listeners) {
            for (Map.Entry<RenderAcceleratingStateListener, Executor> e : listeners.entrySet()) {
                RenderAcceleratingStateListener listener = e.getKey();
                e.getValue().execute(() -> listener.onStateReport(state));
            }
        }
    }

    public int getDeviceCapability() {
        return deviceCapability;
    }

    public int isSupportGameFrc() {
        return gameFrcSupport;
    }

    public int getDeviceWorkMode() {
        return deviceWorkMode;
    }

    public int isSupportSuperResolution() {
        return superResolutionSupport;
    }

    public String getDeviceCommand(String key) {
        return deviceValues.get(key);
    }

    public void setDeviceCommand(String json) {
        received.add("setDeviceCommand " + json);
    }

    public int setDeviceBuffer(String json, SharedMemory buf) {
        received.add("setDeviceBuffer " + json + (buf != null ? " +buffer" : ""));
        buffer = buf;
        return 0;
    }

    /** Mode 255 keeps the current state. */
    public int turnOnGameFrc(int frcMode, int gameFps) {
        received.add("turnOnGameFrc " + frcMode + " " + gameFps);
        if (frcMode != 255) {
            frcOn = true;
        }
        reportState(frcOn ? 3 : 2);
        return 0;
    }

    public int turnOffGameFrc() {
        received.add("turnOffGameFrc");
        frcOn = false;
        reportState(2);
        return 0;
    }

    public int turnOnSuperResolution() {
        received.add("turnOnSuperResolution");
        return 0;
    }

    public int turnOffSuperResolution() {
        received.add("turnOffSuperResolution");
        return 0;
    }
}
