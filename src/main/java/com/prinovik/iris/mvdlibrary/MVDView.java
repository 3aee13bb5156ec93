package com.prinovik.iris.mvdlibrary;

/**
 * Holds the engine class name and the name of the game's view for the native side, which reads
 * them from these static fields. One instance lives from load() until reset().
 */
public class MVDView {
    public static String mUnityPlayerClassName = "com.unity3d.player.UnityPlayer";
    public static String mGameViewName = "SurfaceView";
    private static MVDView instance = null;

    private MVDView() {
    }

    public static synchronized MVDView getInstance(String engineClassName) {
        mUnityPlayerClassName = engineClassName;
        if (instance == null) {
            instance = new MVDView();
        }
        return instance;
    }

    public void reset() {
        instance = null;
    }
}
