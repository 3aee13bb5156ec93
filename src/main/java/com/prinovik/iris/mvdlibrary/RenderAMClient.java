/*
 * Wraps the platform render-accelerating system service in a process-wide singleton that a game
 * engine drives through instance and static calls. getInstance builds the client once, binding the
 * service, a single-thread executor for its state listener and a looper thread for events; reset
 * tears these down and clears the singleton. setSRData parses a JSON command into two static SR
 * templates and optional model bytes in shared memory. turnOnSR and turnOffSR then rebuild those
 * templates into device commands, pausing and restoring FRC around them. Service state reports
 * pass through the event thread, which absorbs some bit patterns itself and hands the rest to the
 * native eventHandler.
 */
package com.prinovik.iris.mvdlibrary;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SharedMemory;
import android.os.renderacc.RenderAcceleratingManager;
import android.os.renderacc.RenderAcceleratingStateListener;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenderAMClient {
    private static final String RENDER_ACCELERATING_SERVICE = "render_accelerating";

    private static final String TAG = "RenderAMClient";

    /**
     * Parsed from a system property in init. Values above 7 let setSRData load model bytes and
     * accept hesr entries. Being static, it keeps its value across reset.
     */
    private static int mChipFeature = 0;

    /**
     * Capability bitmask read from the service once in init. It stays 0 when the service is
     * absent, so checkDeviceCapability then returns false.
     */
    private static int mChipCapability = 0;

    /**
     * Shared by static and instance methods. It is created in init and set to null in reset;
     * turnOnSR and turnOffSR check it for null before use.
     */
    private static SRState mSRState;

    /**
     * Record of the last FRC request, written by turnOnFrc and turnOffFrc. The LPHESR helpers
     * clone it so they can restore FRC after toggling SR.
     */
    private static FRCState mFRCState;

    /**
     * Pass-through and FRC SR templates picked by setSRData. turnOnHESR edits a copy rebuilt from
     * their JSON text, so the stored objects stay as parsed.
     */
    private static JSONObject mPtSrConfig;
    private static JSONObject mFrcSrConfig;

    /**
     * Transport choice for sendSRCommand. The buffer call is used once check_setDeviceBuffer has
     * confirmed it; otherwise the plain command path is used.
     */
    private static boolean mIsSupport_setDeviceCommand = true;
    private static boolean mIsSupport_setDeviceBuffer = false;

    /**
     * Mode value that turnOnFrc still sends to the service but does not record in mFRCState or
     * mUserFrcState.
     */
    private final int FRC_MODE_KEEP_STATE = 255;

    private int mUserFrcState = 0;

    private RaStateListener mListener;
    private RenderAcceleratingManager mRaManager;
    private ExecutorService mExecutorService;//executor线程池
    private String mPackageName;
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built client.
     */
    private static volatile RenderAMClient instance = null;
    /**
     * Overwritten on every getInstance call, even when an existing instance is returned.
     */
    public static String mUnityPlayerClassName = "com.unity3d.player.UnityPlayer";

    private RenderAMClient() {
    }

    /**
     * Returns the shared client and creates it on first use. The engine class name is stored on
     * every call, before the instance check.
     */
    public static RenderAMClient getInstance(String engineClassName) {
        mUnityPlayerClassName = engineClassName;
        if (instance == null) {
            synchronized (RenderAMClient.class) {
                if (instance == null) {
                    RenderAMClient client = new RenderAMClient();
                    // Both init() and the native init run only once, inside the double-checked
                    // lock. The native call comes after init() so that the manager and the state
                    // objects already exist. A client whose init() throws is not kept, so the next
                    // call builds a new one.
                    getActivity();
                    client.init();
                    instance = client;
                    try {
                        RenderAMClient.initJNILib();
                    } catch (NoSuchMethodError e) { //调用jni方法发生异常
                        Log.i(TAG, e.getMessage());
                    } catch (Exception e) { //调用jni方法发生其他异常
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return instance;
    }

    protected static Activity getActivity() {
        return PxlwSDKLib.getActivity();
    }

    /**
     * True when either bit of the 0x28 mask is set in the capability read during init. Unlike
     * queryChipCapability, this value is not refreshed later.
     */
    public boolean checkDeviceCapability() {
        return (mChipCapability & 0x28) > 0;
    }

    /**
     * The event thread starts before the listener is registered, so eventThread is already set
     * when reports arrive. Until the thread has built its handler, forwardIrisEvent drops events.
     */
    private void init() {
        Activity app = getActivity();
        eventThread = new IrisEventThread();
        eventThread.start();
        mRaManager = (RenderAcceleratingManager) app.getSystemService(RENDER_ACCELERATING_SERVICE);//RENDER_ACCELERATING_SERVICE="render_accelerating"
        mExecutorService = Executors.newSingleThreadExecutor();
        if (mRaManager != null) {
            mListener = new RaStateListener();//实例化RenderAcceleratingStateListener接口
            // Listener callbacks run on the single-thread executor and then move to the event
            // thread through forwardIrisEvent.
            mRaManager.addStateListener(mExecutorService, mListener);//应该就是监听芯片等的状态
            mChipCapability = mRaManager.getDeviceCapability();
        }
        mPackageName = app.getPackageName();

        //这里获取一下芯片的版本号
        String irisVer = PxlwSDKLib.getSystemProperty("sys.pxlw.iris.support");
        // A missing property leaves mChipFeature at its earlier value. A non-numeric property
        // resets it to 0.
        if (irisVer != null) {
            try {
                mChipFeature = Integer.parseInt(irisVer);
                Log.d(TAG, "The device has an IRIS chip:" + mChipFeature);
            } catch (NumberFormatException e) {
                mChipFeature = 0;//默认芯片版本号是0
                Log.d(TAG, "The device has not an IRIS chip!");
            }
        }

        // Both state objects are replaced on each init, so a client built after reset does not
        // reuse the previous ones.
        mSRState = new SRState();
        mFRCState = new FRCState();
    }


    /**
     * Undoes init in roughly reverse order: native side, service listener and executor, model
     * shared memory, then the event looper. The singleton is cleared last so that getInstance can
     * build a new client. mFRCState and the static SR templates are left as they are.
     */
    public void reset() {
        RenderAMClient.uninitJNILib(); //调用jni
        //调用service
        if (mRaManager != null && mListener != null) {
            mRaManager.removeStateListener(mListener);
            mListener = null;
            mRaManager = null;
            mExecutorService.shutdown();
            mExecutorService = null;
        }

        if (mSRState != null) {
            if (mSRState.mModelSharedMemory != null) {
                // SharedMemory exists from API 27 (O_MR1). Below that level only the reference is
                // dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    mSRState.mModelSharedMemory.close();
                }
                mSRState.mModelSharedMemory = null;
            }
            mSRState = null;
        }

        // The event thread sets mLooper as it starts; a reset right after init waits for it.
        while (mLooper == null) {
            Thread.yield();
        }
        // Quitting the looper ends run() on the event thread, and any messages still queued are
        // discarded.
        mLooper.quit();
        eventThread = null;
        RenderAMClient.instance = null;
    }


    //提供给开发者用的接口
    public boolean isSupportGameFrc() {
        // Support is reported only when the low four bits of the service word equal 0xB. For
        // example, 0x0028000B gives true and 0x0028000A gives false.
        boolean ret = false;
        if (mRaManager != null) {
            int support = mRaManager.isSupportGameFrc();
            ret = ((support & 0xF) == 0xB);
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return ret;
    }

    /**
     * The FRC type sits in bits 16–23 of the same word; for example, 0x0029000B gives type 41.
     * Each known type maps to a set of allowed mode bits, and an unknown type allows only
     * FRC_X7_SINGLE_CH_IMV.
     */
    public boolean isSupportGameFrcMode(int mode) {
        boolean ret = false;
        if (mRaManager != null) {
            int support = mRaManager.isSupportGameFrc();
            int frc_type = (support >> 16) & 0xFF;
            Log.d(TAG, "IrisManger call isSupportGameFrcMode -> " + frc_type + ", mode:" + mode);
            int supportFlag = FRCMode.FRC_X7_SINGLE_CH_IMV;

            switch (frc_type) {
                case 40:
                    supportFlag = FRCMode.FRC_X7_SINGLE_CH_EMV | FRCMode.FRC_X7_SINGLE_CH_IMV;
                    break;
                case 41:
                    supportFlag = FRCMode.FRC_X7_SINGLE_CH_EMV | FRCMode.FRC_X7_DUAL_CH_IMV |
                            FRCMode.FRC_X7_SINGLE_CH_IMV;
                    break;
                case 42:
                    supportFlag = FRCMode.FRC_X7_DUAL_CH_IMV | FRCMode.FRC_X7_SINGLE_CH_IMV;
                    break;
                case 43:
                    supportFlag = FRCMode.FRC_X7_SINGLE_CH_EMV | FRCMode.FRC_X7_DUAL_CH_IMV |
                            FRCMode.FRC_X7_DUAL_CH_EMV3 | FRCMode.FRC_X7_SINGLE_CH_IMV;
                    break;
                default:
                    break;
            }

            // Every bit in mode must be allowed, so a combined mode passes only if all of its bits
            // are in supportFlag. Mode 0 always passes.
            if ((mode & supportFlag) == mode) {
                ret = true;
            }
            Log.d(TAG, "IrisManger call isSupportGameFrcMode, supportFlag: " + supportFlag
                    + "& mode:" + mode + " -> " + ret);
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return ret;
    }


    /**
     * Asks the service on each call, unlike mChipCapability, which is read once in init.
     */
    public int queryChipCapability() {
        int ret = 0;
        if (mRaManager != null) {
            ret = mRaManager.getDeviceCapability();
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return ret;
    }

    /**
     * The service is asked only when bit 24 of the isSupportGameFrc word is set; for example,
     * 0x0100000B qualifies. A null result, an absent service and a missing method all become an
     * empty string, so callers never receive null.
     */
    public String getDeviceCommand(String key) {
        String ret = null;
        if (mRaManager != null) {
            if ((mRaManager.isSupportGameFrc() >> 24 & 0x1) > 0) {
                try {
                    ret = mRaManager.getDeviceCommand(key);
                } catch (NoSuchMethodError e) {
                    Log.i(TAG, "IrisManger::getDeviceCommand NOT found");
                }
            }
        }
        if (ret == null) {
            ret = "";
        }
        Log.d(TAG, "getDeviceCommand(" + key + ") -> " + ret);
        return ret;

    }


    //关于sdk版本的
    public int getRaApiVersion() {
        // Because getDeviceCommand returns an empty string rather than null, an unanswered query
        // reaches parseInt(""). That throws NumberFormatException, which is caught, and the method
        // returns 0.
        int ret = 0;
        if (mRaManager != null) {
            try {
                String apiV = getDeviceCommand("tas-api-version");
                if (!(apiV == null)) {
                    ret = Integer.parseInt(apiV);
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, e.getMessage());
            } catch (NoSuchMethodError e) {
                Log.w(TAG, e.getMessage());
            }
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return ret;
    }

    /**
     * Returns -1 without a service. Otherwise the service's work-mode value is passed through
     * unchanged.
     */
    public int getIrisHwSt() {
        int ret = -1;
        if (mRaManager == null) {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        } else {
            ret = mRaManager.getDeviceWorkMode();
            Log.d(TAG, "call IrisManger to getDeviceType returned: " + ret);
        }
        return ret;
    }

    /**
     * The service's return value is only logged. Local FRC state is updated whatever the service
     * returns.
     */
    public void turnOnFrc(int frcMode, int gameRate) {
        Log.d(TAG, "IrisManger turnOnFrc: (" + frcMode + ", " + gameRate + ")");
        if (mRaManager != null) {
            int ret = mRaManager.turnOnGameFrc(frcMode, gameRate);
            Log.d(TAG, "IrisManger call turnOnGameFrc -> " + ret);

            //turnOnGameFrc（255, 0）不改变之前的frc状态
            if (frcMode != FRC_MODE_KEEP_STATE) {
                mUserFrcState = EventValue.IRIS_USER_STATE_FRC_ON;
                mFRCState.mFRCOn = true;
                mFRCState.frcMode = frcMode;
                mFRCState.gameFps = gameRate;
            }
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
    }

    /**
     * Local FRC state is cleared regardless of the service result, so mFRCState holds the last
     * request rather than confirmed device state.
     */
    public void turnOffFrc() {
        Log.d(TAG, "IrisManger turnOffFrc");
        if (mRaManager != null) {
            int ret = mRaManager.turnOffGameFrc();
            Log.d(TAG, "IrisManger call turnOffGameFrc -> " + ret);

            mUserFrcState = EventValue.IRIS_USER_STATE_FRC_OFF;
            mFRCState.mFRCOn = false;
            mFRCState.gameFps = 0;
            mFRCState.frcMode = 0;
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
    }

    /**
     * Builds a one-entry sr_config command from a copy of the FRC or pass-through template. It
     * sends the command with the model shared memory, then enables the service's super-resolution.
     * Name and cmd are always overwritten, while type is filled only when the template lacks one.
     * For example, FRC on in HESR mode gives name frc-hesr-on and type 18, and pass-through in
     * LPSR mode gives pt-sr-on and type 1. Returns the turnOnSuperResolution result, or -1 if the
     * service is absent or any step throws.
     */
    public int turnOnHESR(boolean bFrcOn) {
        int result = -1;
        if (mRaManager != null) {
            try {
                String srType = mSRState.mSRMode == SRState.Mode.HESR ? "hesr" : "sr";
                JSONObject srCfg = null;
                if (bFrcOn) {
                    // Rebuilding from toString keeps the stored template untouched by the puts
                    // below. A null template throws here and leads to the -1 result.
                    srCfg = new JSONObject(mFrcSrConfig.toString());
                    srCfg.put("name", "frc-" + srType + "-on");
                    srCfg.put("cmd", 196);
                } else {
                    srCfg = new JSONObject(mPtSrConfig.toString());
                    srCfg.put("name", "pt-" + srType + "-on");
                    srCfg.put("cmd", 192);
                }
                if (srCfg.isNull("type")) {
                    srCfg.put("type", bFrcOn ?
                            (mSRState.mSRMode == SRState.Mode.HESR ? 18 : 2) :
                            (mSRState.mSRMode == SRState.Mode.HESR ? 17 : 1));
                }

                JSONObject commandObj = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(srCfg);
                commandObj.put("sr_config", jsonArray);

                // mSROn is set before sending. sendSRCommand swallows its own errors, so a failed
                // send does not clear the flag.
                mSRState.mSROn = true;
                sendSRCommand(commandObj.toString(), mSRState.mModelSharedMemory);
                // 开启setproc adaper
                result = turnOnSuperResolution();
            } catch (NoSuchMethodError e) {
                Log.e(TAG, "turnOnFrcSR error:" + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "turnOnFrcSR error:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * The off command is always built from the FRC template, with every size and value field
     * zeroed. Only name, type and cmd differ between the FRC and pass-through cases, and no model
     * buffer is sent.
     */
    public void turnOffHESR(boolean bFrcOn) {
        if (mRaManager != null) {
            try {
                JSONObject srCfg = new JSONObject(mFrcSrConfig.toString());// 开启的时候有走的该字符串，
                if (bFrcOn) {
                    srCfg.put("name", "frc-sr-off");
                    srCfg.put("type", 2);
                    srCfg.put("cmd", 196);
                } else {
                    srCfg.put("name", "pt-sr-off");
                    srCfg.put("type", 0);
                    srCfg.put("cmd", 192);
                }
                srCfg.put("hsize", 0);
                srCfg.put("vsize", 0);
                srCfg.put("value1", 0);
                srCfg.put("value2", 0);
                srCfg.put("value3", 0);
                srCfg.put("value4", 0);

                JSONObject commandObj = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(srCfg);
                commandObj.put("sr_config", jsonArray);

                mSRState.mSROn = false;
                sendSRCommand(commandObj.toString(), null);
                // 关闭setproc adaper
                turnOffSuperResolution();
            } catch (NoSuchMethodError e) {
                Log.e(TAG, "turnOffHESR error:" + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "turnOffHESR error:" + e.getMessage());
            }
        }
    }

    /**
     * True only when the service answers exactly 1. Without a service, the -1 default yields
     * false.
     */
    public boolean isSupportSuperResolution() {
        Log.d(TAG, "IrisManger isSupportSuperResolution");
        int support = -1;
        if (mRaManager != null) {
            support = mRaManager.isSupportSuperResolution();
            Log.d(TAG, "IrisManger call isSupportSuperResolution -> " + support);
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return support == 1;
    }

    public int turnOnSuperResolution() {
        Log.d(TAG, "IrisManger turnOnSuperResolution");
        int result = -1;
        if (mRaManager != null) {
            result = mRaManager.turnOnSuperResolution();
            Log.d(TAG, "IrisManger call turnOnSuperResolution -> " + result);
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return result;
    }

    public int turnOffSuperResolution() {
        Log.d(TAG, "IrisManger turnOffSuperResolution");
        int result = -1;
        if (mRaManager != null) {
            result = mRaManager.turnOffSuperResolution();
            Log.d(TAG, "IrisManger call turnOffSuperResolution -> " + result);
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return result;
    }

    /**
     * An empty command is rejected with ERROR_PARAM before the service is consulted. A null cmd
     * throws NullPointerException from length().
     */
    public void setDeviceCommand(final String cmd) {
        if (cmd.length() == 0) {
            eventHandler(EventValue.ERROR_PARAM);
            return;
        }

        if (mRaManager != null) {
            try {
                mRaManager.setDeviceCommand(cmd);
                Log.d(TAG, "IrisManger call setDeviceCommand(" + cmd + ")");
            } catch (NoSuchMethodError e) {
                Log.i(TAG, "IrisManger::setDeviceCommand NOT found");
                eventHandler(EventValue.ERROR_NO_INIT);
            }
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
    }

    /**
     * Uses the buffer call when check_setDeviceBuffer has succeeded; otherwise it uses the plain
     * command, and buf is not sent. Every error is logged and swallowed, so callers get no failure
     * signal.
     */
    public void sendSRCommand(final String cmd, final SharedMemory buf) {
        try {
            if (mRaManager != null) {
                if (mIsSupport_setDeviceBuffer) {
                    Log.d(TAG, "sendSRCommand(" + cmd + "," + buf + ")");
                    Log.d(TAG, "setDeviceBuffer ->" + mRaManager.setDeviceBuffer(cmd, buf));
                } else if (mIsSupport_setDeviceCommand) {
                    setDeviceCommand(cmd);
                }
            }
        } catch (NoSuchMethodError e) {
            Log.d(TAG, "sendSRCommand error:" + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "sendSRCommand error:" + e.getMessage());
        }
    }

    //RaStateListener是RenderAcceleratingManager的listener的实现,这个是RenderAcceleratingStateListener接口实现的
    private class RaStateListener implements RenderAcceleratingStateListener {
        /**
         * Collapses states below 10 into two codes: 3 stays 3, and any other small value, such as
         * 0 or 7, becomes 2. States of 10 and above pass through unchanged.
         */
        @Override
        public void onStateReport(int state) {
            Log.d(TAG, "onStateReport:" + state);
            if (state < 10) {
                if (state == 3) {
                    forwardIrisEvent(3);
                } else {
                    forwardIrisEvent(2);
                }
            } else {
                forwardIrisEvent(state);
            }
        }
    }


    //这部分主要是接收所有关于iris的event事件，然后再转发
    public class IrisEventThread extends Thread {
        /**
         * Runs a looper whose handler receives forwarded events. EventState is read and written
         * only on this thread.
         */
        public static final String TAG = "RenderAMClient";
        public Handler mIrisEventHandler = null;
        private EventState eventState = null;

        // 处理sd layer事件，已处理则返回true
        private boolean handleSdLayerEvent(Message msg) {
            // Returns true for events with bit 0x10000 or 0x20000 set; those are not passed on to
            // eventHandler. Bit 0x20000 is examined only when 0x10000 is clear. Events 10 and 11
            // are recorded but return false, so they are still forwarded. For example, after event
            // 10, event 0x10188 raises IRIS_FRC_EXITED and sets the flag to 1. A second 0x10188
            // does nothing until event 11 resets the flag to 0.
            int event = msg.arg1;
            boolean ret = false;
            //0x10000 = 65536, 0x20000 = 131072; 0x10004 = 65540, 0x20004 = 131076,
            //0x10008 = 65544, 0x20008 = 131080; 0x10188 = 65928
            if ((event & 0x10000) == 0x10000) {
                long now = System.currentTimeMillis();
                if (eventState.irisCtrlEvent == 10
                        && (event & 0x10188) == 65928
                        && eventState.mutilWindowEvent == 0) {
                    eventHandler(EventValue.IRIS_FRC_EXITED);
                    eventState.mutilWindowEvent = 1;
                }
                eventState.sdLayersTimestamp = now;
                eventState.sdLayersEvent = event;
                ret = true;
            } else if ((event & 0x20000) == 0x20000) {
                //0x20004 = 131076
                if ((event & 0x20004) == 0x20004) {
                    eventHandler(eSystemContextStateCode.SYS_CONTEXT_TEMP_HIGH);
                }
                //0x20008 = 131080
                if ((event & 0x20008) == 0x20008) {
                    eventHandler(eSystemContextStateCode.SYS_CONTEXT_LOW_BATTERY);
                }
                ret = true;
            } else if (event == 10 || event == 11) {
                eventState.irisCtrlEvent = event;
                eventState.irisCtrlTimestamp = System.currentTimeMillis();
                if (event == 11) {
                    eventState.mutilWindowEvent = 0;
                }
            }
            return ret;
        }

        //重写父类Thread的run方法（就相当于线程中执行的代码块）
        @Override
        public void run() {
            // mLooper is published before the handler exists, so reset can stop waiting while
            // forwardIrisEvent is still dropping events for lack of mIrisEventHandler.
            eventState = new EventState();
            Looper.prepare();//创建looper对象
            mLooper = Looper.myLooper();
            mIrisEventHandler = new Handler(mLooper) {
                @Override
                public void handleMessage(Message msg) {//进行消息处理
                    Log.d(TAG, "get callback event:0x" + Integer.toHexString(msg.arg1) + "(" + msg.arg1 + ")");
                    if (!handleSdLayerEvent(msg))
                        RenderAMClient.eventHandler(msg.arg1);
                }
            };
            Looper.loop();//轮询,Looper.loop()方法死循环调用MessageQueue的消息机制，不断轮询
        }

        /**
         * Holds the latest control event (10 or 11), the last sd-layer event, the times of both,
         * and a flag that keeps IRIS_FRC_EXITED from repeating.
         */
        class EventState {
            public int irisCtrlEvent = 0;
            public long irisCtrlTimestamp = 0;
            public int sdLayersEvent = 0;
            public long sdLayersTimestamp = 0;
            public int mutilWindowEvent = 0;
        }
    }

    //Handler Looper
    private IrisEventThread eventThread = null;
    /**
     * Volatile because the event thread writes it while reset spins on it from another thread.
     */
    private volatile Looper mLooper = null;

    /**
     * With an event thread, the code travels in arg1 through its handler, with what and arg2 fixed
     * at 1 and 2. If the handler is not built yet, the message is dropped. With no event thread,
     * for example after reset, the code goes straight to the native eventHandler on the caller's
     * thread.
     */
    public void forwardIrisEvent(int event) {
        if (eventThread != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = event;
            message.arg2 = 2;
            if (eventThread.mIrisEventHandler != null) {
                eventThread.mIrisEventHandler.sendMessage(message);
            }
        } else {
            eventHandler(event);
        }
    }

    // LPHESR 包括了FRC, SharedMemory会跟随
    private int turnOnLPHESR() {
        // Turns SR on under the current FRC setting. If FRC is on, SR and FRC are switched off, SR
        // comes back in FRC form, and FRC restarts with the saved mode and rate. If FRC is off,
        // pass-through SR is enabled and turnOnFrc(255, 0) is sent without changing local FRC
        // state. Returns the turnOnHESR result.
        int result = -1;

        // PT-SR & FRC
        try {
            // 暂存frc状态
            // 存储Frc状态
            FRCState saveState = (FRCState) mFRCState.clone();
            if (saveState.mFRCOn) {
                // 关闭FRC
                turnOffHESR(saveState.mFRCOn);
                turnOffFrc();
            }

            //确定PT-SR或者FRC-SR，并同步开启/关闭
            result = turnOnHESR(saveState.mFRCOn);

            // 开启之前的FRC
            if (saveState.mFRCOn) {
                turnOnFrc(saveState.frcMode, saveState.gameFps);
            } else {// 保持之前的状态
                turnOnFrc(FRC_MODE_KEEP_STATE, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "turnOnLPHESR error:" + e.getMessage());
        }

        return result;
    }


    /**
     * Always sends SR off and FRC off. It then turns FRC back on with the saved mode and rate only
     * if FRC was on before.
     */
    private void turnOffLPHESR() {
        try {//先关闭再开启
            // 保存Frc状态
            // The clone is taken before turnOffFrc resets mFRCState. It is the only record of the
            // rate to restore.
            FRCState saveState = (FRCState) mFRCState.clone();

            // 关闭HESR
            turnOffHESR(saveState.mFRCOn);
            // 关闭FRC
            turnOffFrc();

            // 把之前FRC频率恢复，
            if (saveState.mFRCOn) {
                turnOnFrc(saveState.frcMode, saveState.gameFps);
            }
        } catch (Exception e) {
            Log.e(TAG, "turnOffLPHESR error:" + e.getMessage());
        }
    }


    /**
     * Input over 4096 characters is decoded as Base64, and the region is named "null"; shorter
     * input is read as a file path, which also names the region. Any earlier region is closed
     * before a new one of exactly the data length is created and filled. Below API 27, the bytes
     * are read but no memory is created. Errors are logged and rethrown to setSRData.
     */
    public static void createSharedMemoryFromFilePath(String filePath) throws
            Exception {
        try {
            byte[] fileData = null;
            String modelName = "null";
            if (filePath.length() > 4096) {
                // 这里如果长度超过 4096，则把filePath作为模型数据内容的base64编码
                fileData = Base64.decode(filePath, Base64.DEFAULT);
                Log.d(TAG, "fileData length:" + fileData.length);
            } else {
                //读取模型文件内容
                File file = new File(filePath);
                try (FileInputStream fis = new FileInputStream(file)) {
                    // The buffer size comes from file.length() through an int cast.
                    fileData = new byte[(int) file.length()];
                    fis.read(fileData);
                }
                modelName = filePath;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (mSRState.mModelSharedMemory != null) {
                    mSRState.mModelSharedMemory.close();
                    mSRState.mModelSharedMemory = null;
                }
                mSRState.mModelSharedMemory = SharedMemory.create(modelName, fileData.length);
                ByteBuffer buf = mSRState.mModelSharedMemory.mapReadWrite();
                buf.put(fileData);
                ((Buffer) buf).flip();
                // Only the mapping is released here. The SharedMemory stays open in mSRState for
                // turnOnHESR to pass to the service.
                SharedMemory.unmap(buf);
            }
        } catch (Exception e) {
            Log.e(TAG, "createSharedMemoryFromFilePath error:" + e.getMessage());
            throw e;
        }
    }

    private static boolean isFileReadable(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.canRead()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Probes the buffer call by sending a pass-through SR-off command, with the app's package as
     * owner and no buffer. Success sets the flag, and later calls then skip the probe. A missing
     * method clears the flag, while any other exception leaves it unchanged. Without an instance
     * or service, the method just returns the current flag.
     */
    private static boolean check_setDeviceBuffer() {
        if (instance != null && instance.mRaManager != null && !RenderAMClient.mIsSupport_setDeviceBuffer) {
            try {
                String dummy = "{\"sr_config\":[{\"name\":\"pt-sr-off\",\"owner\":\"AppPackageName\",\"cmd\":192,\"type\":0,\"hsize\":0,\"vsize\":0,\"value1\":0,\"value2\":0,\"value3\":0,\"value4\":0}]}";
                if (instance.mPackageName != null) {
                    dummy = dummy.replace("AppPackageName", instance.mPackageName);
                }
                instance.mRaManager.setDeviceBuffer(dummy, null);
                RenderAMClient.mIsSupport_setDeviceBuffer = true;
            } catch (NoSuchMethodError e) {
                RenderAMClient.mIsSupport_setDeviceBuffer = false;
                Log.d(TAG, "setDeviceBuffer error: NoSuchMethodError");
            } catch (Exception e) {
                Log.d(TAG, "setDeviceBuffer Exception: " + e.getMessage());
            }
        }
        return RenderAMClient.mIsSupport_setDeviceBuffer;
    }

    /**
     * Clears both templates, then scans sr_config entries in order and skips any whose name
     * contains "-off". It stops as soon as both a pass-through and an FRC template are set. Unless
     * both end up set, both are cleared and false is returned; hesr entries count only when the
     * buffer call is supported and mChipFeature exceeds 7.
     */
    public static boolean setSRData(String commandStr) {
        check_setDeviceBuffer();

        boolean ret = false;
        RenderAMClient.mPtSrConfig = null;
        RenderAMClient.mFrcSrConfig = null;

        try {
            JSONObject commandObj = new JSONObject(commandStr);

            JSONArray jsonArray = commandObj.getJSONArray("sr_config");

            // Model bytes are loaded only when mChipFeature is above 7, and model_file takes
            // precedence over model_data. An unreadable file is logged and skipped without failing
            // the call.
            if (mChipFeature > 7) {
                //parase the model fileSteam to SharedMemory
                if (!commandObj.isNull("model_file")) {
                    String modelFile = commandObj.getString("model_file");
                    Log.d(TAG, "setSRData: model_file=" + modelFile);
                    if (!isFileReadable(modelFile)) {
                        Log.d(TAG, "setSRData error:File not found. " + modelFile);
                    } else {
                        //createSharedMemoryFromFilePath会创建mModelSharedMemory（只包含了模型文件，这个SharedMemory不是只读了，是可读可写的）
                        createSharedMemoryFromFilePath(modelFile);
                    }
                } else if (!commandObj.isNull("model_data")) {
                    createSharedMemoryFromFilePath(commandObj.getString("model_data"));
                }
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject srObj = jsonArray.getJSONObject(i);

                String name = srObj.getString("name");
                if (!name.contains("-off")) {
                    String owner = srObj.getString("owner");
                    int hSize = srObj.getInt("hsize");
                    int vSize = srObj.getInt("vsize");
                    int value1 = srObj.getInt("value1");
                    int value2 = srObj.getInt("value2");
                    int value3 = srObj.getInt("value3");
                    int value4 = srObj.getInt("value4");

                    // Sizes are compared by area only. On a 1080x2400 screen, an entry with hsize
                    // 2400 and vsize 1080 has the same area, so hsize becomes 2396.
                    Point point = PxlwSDKLib.getPhysicalScreenSize(PxlwSDKLib.getActivity());

                    // 与屏幕尺寸相同时，长边减4
                    if (point.x * point.y == hSize * vSize) {
                        if (hSize >= vSize) {
                            srObj.put("hsize", hSize - 4);
                        } else {
                            srObj.put("vsize", vSize - 4);
                        }
                    }

                    // Owner and mode are overwritten per accepted entry, so the last one decides
                    // them. An entry naming neither hesr nor sr keeps the previous mode.
                    mSRState.mPackageName = owner;
                    if (name.contains("hesr")) {
                        if (!mIsSupport_setDeviceBuffer || mChipFeature <= 7) {
                            continue;
                        }
                        mSRState.mSRMode = SRState.Mode.HESR;
                    } else if (name.contains("sr")) {
                        mSRState.mSRMode = SRState.Mode.LPSR;
                    }
                    Log.d(TAG, "setSRData: mSRMode=" + mSRState.mSRMode);

                    Log.d(TAG, "setSRData: name=" + name + " owner=" + owner + " hsize=" + hSize + " vsize=" + vSize + " value1=" + value1 + " value2=" + value2 + " value3=" + value3 + " value4=" + value4);
                    // A name containing both "pt" and "frc" counts as pass-through. A later match
                    // of the same kind replaces an earlier one.
                    if (name.contains("pt")) {
                        RenderAMClient.mPtSrConfig = srObj;
                    } else if (name.contains("frc")) {
                        RenderAMClient.mFrcSrConfig = srObj;
                    }
                    if (RenderAMClient.mPtSrConfig != null && RenderAMClient.mFrcSrConfig != null) {
                        ret = true;
                        break;
                    }
                }
            }
            if (!(RenderAMClient.mPtSrConfig != null && RenderAMClient.mFrcSrConfig != null)) {
                RenderAMClient.mPtSrConfig = null;
                RenderAMClient.mFrcSrConfig = null;
                ret = false;
            }
        } catch (Exception e) {
            // On any parse or load error, the model memory is released, and any template set
            // before the error stays as it was.
            if (mSRState != null && mSRState.mModelSharedMemory != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    mSRState.mModelSharedMemory.close();
                }
                mSRState.mModelSharedMemory = null;
            }
            Log.e(TAG, "setSRData error:" + e.getMessage());
        }
        return ret;
    }

    /**
     * Returns -1 when there is no instance, no SR state or no template. Otherwise it returns the
     * turnOnLPHESR result, which is also -1 on failure.
     */
    public static int turnOnSR() { // Open FRC+PT HESR
        int result = -1;

        //这里判断是否有config
        if (instance != null && mSRState != null && (mFrcSrConfig != null || mPtSrConfig != null)) {
            result = instance.turnOnLPHESR();
        }

        Log.d(TAG, "turnOnSR -> " + result);
        return result;
    }


    /**
     * Returns 0 whenever the guard passes, because turnOffLPHESR reports no result.
     */
    public static int turnOffSR() {
        int result = -1;

        if (instance != null && mSRState != null && (mFrcSrConfig != null || mPtSrConfig != null)) {
            instance.turnOffLPHESR();
            result = 0;
        }

        Log.d(TAG, "turnOffSR -> " + result);
        return result;
    }

    /**
     * With SR on, SR and FRC are switched off and SR is switched back on in FRC form before the
     * new FRC request goes out. mSRState must be non-null here, which holds between getInstance
     * and reset.
     */
    public static void turnOnFrcStatic(int frc_level, int fps) {
        if (instance != null) {
            Log.d(TAG, "mSRState.mSROn=" + mSRState.mSROn);
            if (mSRState.mSROn) {
                instance.turnOffHESR(mFRCState.mFRCOn);
                instance.turnOffFrc();
                instance.turnOnHESR(true);
            }
            instance.turnOnFrc(frc_level, fps);
        }
    }

    /**
     * With SR on, both are switched off first. turnOnLPHESR then sees FRC off, so it restarts
     * pass-through SR and sends turnOnFrc(255, 0).
     */
    public static void turnOffFrcStatic() {
        if (instance != null) {
            Log.d(TAG, "mSRState.mSROn=" + mSRState.mSROn);
            if (mSRState.mSROn) {
                instance.turnOffHESR(mFRCState.mFRCOn);
                instance.turnOffFrc();
                instance.turnOnLPHESR();
            } else {
                instance.turnOffFrc();
            }
        }
    }

    /**
     * Returns -1 with no instance, the same value getIrisHwSt returns without a service.
     */
    public static int getIrisHwStStatic() {
        if (instance != null) {
            return instance.getIrisHwSt();
        }
        return -1;
    }

    //关于jni
    private native static boolean checkProp();

    /**
     * getInstance calls this after init; reset calls uninitJNILib first.
     */
    private native static void initJNILib();

    private native static void uninitJNILib();

    /**
     * Receives both forwarded service events and the client's own error codes, such as
     * ERROR_NO_INIT and ERROR_PARAM.
     */
    private native static void eventHandler(int eventCode);
}
