package android.os.renderacc;

/** Stand-in for the state listener of the display chip's render service (a device's ROM framework). */
public interface RenderAcceleratingStateListener {
    void onStateReport(int state);
}
