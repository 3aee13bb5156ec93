/*
 * Tests the SDK's static entry points against a RenderAcceleratingManager whose fields each test
 * sets. Engine.calls records the native and engine calls by name, so assertions check what was
 * called. start() installs the service on the game activity's base context before setup, and setup
 * loads the SDK against it. Queries then read the service's fields, and unload releases the
 * listener and the native layers.
 */
package com.prinovik.iris.mvdlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.os.renderacc.RenderAcceleratingManager;

import com.netease.game.MessiahNativeActivity;

import engine.Engine;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
public class PxlwSDKLibTest {
    /**
     * The engine event the client reports when it is queried without a working service;
     * withoutTheServiceQueriesFailWithNoInit counts four of them.
     */
    static final String NO_INIT = "RenderAMClient.eventHandler -2";

    @Before
    public void setUp() {
        // Unloading first means every test begins with no client and an empty call list.
        PxlwSDKLib.unload();
        Engine.calls.clear();
    }

    /** A phone with the chip: the render service as such a device answers. */
    static RenderAcceleratingManager chip() {
        RenderAcceleratingManager service = new RenderAcceleratingManager();
        // capabilitiesComeFromTheService reads these fields back: capability 0x08, work mode 2,
        // super-resolution support, API version 3 and panel rates 60, 90 and 120.
        service.deviceCapability = 0x08;
        service.gameFrcSupport = 0x0129000B;
        service.deviceWorkMode = 2;
        service.superResolutionSupport = 1;
        service.deviceValues.put("tas-api-version", "3");
        service.deviceValues.put("panel-fps-support-list", "{\"panel_fps\":[60,90,120]}");
        return service;
    }

    /**
     * Starts the game from the launcher intent. As on a device, the activity's context is a display's
     * one, and it provides the service, if any.
     */
    static MessiahNativeActivity start(RenderAcceleratingManager service) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MessiahNativeActivity.class.getName());
        // Gives the activity its own context, so the service can be set on its base context before
        // setup; the finally block clears the property so later builds are unaffected.
        System.setProperty("robolectric.createActivityContexts", "true");
        try {
            ActivityController<MessiahNativeActivity> controller = Robolectric.buildActivity(MessiahNativeActivity.class, launcher);
            // Without a service nothing is set on the context, and the client has nothing to
            // register with.
            if (service != null) {
                ((ShadowContextImpl) Shadow.extract(controller.get().getBaseContext())).setSystemService("render_accelerating", service);
            }
            // setup runs onCreate, which loads the SDK with the service already in place.
            return controller.setup().get();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
    }

    @Test
    public void loadRegistersWithTheServiceAndUnloadReleasesIt() {
        RenderAcceleratingManager service = chip();
        MessiahNativeActivity activity = start(service);
        assertSame(activity, PxlwSDKLib.mActivity);
        assertEquals(1, service.listeners.size());
        // Loading starts both native layers.
        assertTrue(Engine.calls.containsAll(List.of("PxlwSDKLib.initNativeLib", "RenderAMClient.initJNILib")));

        PxlwSDKLib.unload();
        assertTrue(service.listeners.isEmpty());
        assertTrue(Engine.calls.containsAll(List.of("PxlwSDKLib.uninitNativeLib", "RenderAMClient.uninitJNILib")));
        // Not loaded: the fallback answers.
        assertNull(PxlwSDKLib.mActivity);
        assertFalse(PxlwSDKLib.checkDeviceCapability());
        assertEquals(0, PxlwSDKLib.getDeviceWorkMode());
        assertEquals(1, PxlwSDKLib.getRaApiVersion());
        assertEquals(-1, RenderAMClient.getIrisHwStStatic());
        assertEquals("", PxlwSDKLib.getDeviceCommand("tas-api-version"));
    }

    @Test
    public void withoutTheServiceQueriesFailWithNoInit() {
        start(null);
        assertFalse(PxlwSDKLib.isSupportGameFrc());
        assertEquals(-1, PxlwSDKLib.getDeviceWorkMode());
        assertEquals(0, PxlwSDKLib.getRaApiVersion());
        PxlwSDKLib.setPanelFps(60, 120);
        // With no service, work mode is -1 and API version is 0, while the unloaded fallback gives
        // 0 and 1. Each of the four calls logs NO_INIT once.
        assertEquals(4, Collections.frequency(Engine.calls, NO_INIT));
    }

    @Test
    public void aFailedLoadLeavesTheSdkUnloaded() {
        MessiahNativeActivity activity = start(null);
        PxlwSDKLib.unload();
        // The engine reloads by class name; the game's short name finds no activity, so the client fails.
        PxlwSDKLib.load("MessiahNativeActivity");
        Engine.calls.clear();
        PxlwSDKLib.unload();
        // The failed load created nothing, so unload had nothing to release.
        assertFalse(Engine.calls.contains("PxlwSDKLib.uninitNativeLib"));
        // Passing the activity itself loads the SDK.
        PxlwSDKLib.load(activity, "MessiahNativeActivity");
        assertSame(activity, PxlwSDKLib.mActivity);
        RenderAMClient.turnOnFrcStatic(1, 60); // a whole new client: its state is there
        PxlwSDKLib.unload();
        // An older ROM's service without a method the client calls: the client is not created.
        start(new RenderAcceleratingManager() {
            @Override
            public int getDeviceCapability() {
                throw new NoSuchMethodError("getDeviceCapability");
            }
        });
        Engine.calls.clear();
        PxlwSDKLib.unload();
        // The client was never created, so unload again releases nothing.
        assertFalse(Engine.calls.contains("PxlwSDKLib.uninitNativeLib"));
    }

    @Test
    public void capabilitiesComeFromTheService() {
        RenderAcceleratingManager service = chip();
        start(service);
        assertTrue(PxlwSDKLib.checkDeviceCapability());
        assertTrue(PxlwSDKLib.isSupportGameFrc());
        // FRC type 0x29 (41): single-channel IMV and EMV, dual-channel IMV.
        assertTrue(PxlwSDKLib.isSupportGameFrcMode(FRCMode.FRC_X7_SINGLE_CH_EMV | FRCMode.FRC_X7_DUAL_CH_IMV));
        // Dual-channel EMV3 falls outside the reported mask.
        assertFalse(PxlwSDKLib.isSupportGameFrcMode(FRCMode.FRC_X7_DUAL_CH_EMV3));
        assertTrue(PxlwSDKLib.isSupportSuperResolution());
        // Returns the service's capability value unchanged.
        assertEquals(0x08, PxlwSDKLib.queryChipCapability());
        assertEquals(2, PxlwSDKLib.getDeviceWorkMode());
        assertEquals(3, PxlwSDKLib.getRaApiVersion());
        // Without bit 24 the device commands cannot be read.
        service.gameFrcSupport = 0x0029000B;
        assertEquals(0, PxlwSDKLib.getRaApiVersion());
        // The service still answers, so NO_INIT is never logged.
        assertFalse(Engine.calls.contains(NO_INIT));
    }

    @Test
    public void deviceCommandsSendTheJsonTheCodeBuilds() {
        RenderAcceleratingManager service = chip();
        start(service);
        PxlwSDKLib.setPanelFps(60, 120);
        PxlwSDKLib.setPanelFps(60, 0);
        PxlwSDKLib.setDeviceCommand("");
        // Three calls yield two commands: a prepare request carrying game 60 and panel 120, and a
        // release request. Both are owned by the package.
        assertEquals(List.of("setDeviceCommand {\"context_prepare_request\":{\"version\":1,\"owner\":\"com.netease.game\",\"game_fps\":60,\"panel_fps\":120,\"sw_vsync_suppress\":\"false\",\"hw_vsync_suppress\":\"false\",\"reason\":\"eMEMC\",\"reserved1\":\"none\",\"reserved2\":\"none\"}}",
                "setDeviceCommand {\"context_release_request\":{\"version\":1,\"owner\":\"com.netease.game\",\"reason\":\"free\",\"reserved1\":\"none\",\"reserved2\":\"none\"}}"), service.received);
        // The engine receives event -3 during these calls.
        assertTrue(Engine.calls.contains("RenderAMClient.eventHandler -3"));
        // The answer comes from the panel_fps list in the device values: 90 is listed and 75 is
        // not.
        assertTrue(PxlwSDKLib.isPanelFpsSupported(90));
        assertFalse(PxlwSDKLib.isPanelFpsSupported(75));
    }

    @Test
    public void screenHelpersMeasureTheActivitysDisplay() {
        MessiahNativeActivity activity = start(null);
        Point size = PxlwSDKLib.getPhysicalScreenSize(activity);
        assertTrue(size.x > 0 && size.y > 0);
        // Width and height match the activity display's physical size, and Robolectric's display
        // refreshes at 60.
        assertEquals(size.x, PxlwSDKLib.getScreenWidth());
        assertEquals(size.y, PxlwSDKLib.getScreenHeight());
        assertEquals(60f, PxlwSDKLib.getScreenRefreshRate(), 0f);
    }
}
