/*
 * Serializable value holder in which every field has a default, so no string is null unless a
 * setter is handed null. Strings default to empty, numbers to zero, and booleans to false except
 * floatView and singleProcess. Setters store values as given, with no checks. The whole object is
 * serialized into the intent extra and read back on the page's side through the getters.
 * NgWebviewPage reads the URL, the added user agent, the GM bridge flag, the full-screen flag and
 * the x, y, width and height. The navigation bar's visibility comes with a second flag telling
 * whether it was set at all.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import java.io.Serializable;

/**
 * Settings of one web page, built by NgWebView from the host's JSON or handed in by the host. It
 * travels to the page's activity as the extra "webviewParams".
 */
public class WebViewConfig implements Serializable {
    /**
     * Fixed, so an object written and read by builds with the same value deserializes even after
     * compatible field changes; a mismatch makes reading fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Loaded unchanged by NgWebviewPage.open; the empty default loads an empty URL.
     */
    private String url = "";
    /**
     * Appended to the WebView's own user agent with no separator, so it must carry its own leading
     * space, e.g. "X" plus " Game/1" gives "X Game/1".
     */
    private String additionalUserAgent = "";
    private String customJS = "";
    private String interceptSchemes = "";
    /**
     * Kept as given; no parsing of it is done in this class.
     */
    private String h5Padding = "";
    private String animationPath = "";
    private String loadingBackgroundPath = "";
    private String floating = "";
    private String webviewCtx = "";
    private String scriptVersion = "";
    private String backgroundColor = "";
    private boolean showGifLoading;
    /**
     * When true NgWebviewPage fills its parent and ignores x, y, width and height.
     */
    private boolean fullScreen;
    /**
     * Read together with hasSetNavigationBarVisible, since false is also the default.
     */
    private boolean navigationBarVisible;
    /**
     * Set only by setNavigationBarVisible and never cleared, so it tells an explicit false apart
     * from a value never given.
     */
    private boolean hasSetNavigationBarVisible;
    private boolean enableRtl;
    private boolean callBackWhenClickWebview;
    private boolean adaptiveNotch;
    private boolean adsorbable;
    private boolean showFullScreenBtn;
    private boolean draggable;
    private boolean closeButtonVisible;
    // The JSON's default: a page opens as a float view unless told otherwise.
    private boolean floatView = true;
    private boolean closeHorAndVerAdaptable;
    private boolean showCamera;
    private boolean independentWebview;
    private boolean deleteCamera;
    private boolean hasCutout;
    private boolean supportBackKey;
    private boolean survey;
    /**
     * When true the page gets the same bridge object under the name GMBridge too, so both names
     * reach ntExtendFunc.
     */
    private boolean gmbridge;
    // The page runs in the game's own process unless the host's config says otherwise.
    private boolean singleProcess = true;
    /**
     * Defaults to 0 when no scale is given.
     */
    private float loadingScale;
    /**
     * x and y are the page's left and top margins in px inside its frame, used only when not full
     * screen.
     */
    private int x;
    private int y;
    /**
     * width and height default to 0, so a page that is not full screen and has no size is laid out
     * at zero size. MATCH_PARENT (-1) fills the parent.
     */
    private int width;
    private int height;
    /**
     * All remaining ints default to 0 when the host gives no value.
     */
    private int orientation;
    private int closeBtnOriginX;
    private int closeBtnOriginY;
    private int closeBtnOriginWidth;
    private int closeBtnOriginHeight;
    private int navigationBarLayoutOption;
    private int cutoutWidth;
    private int cutoutHeight;

    /**
     * Plain accessors: each getter returns the stored value, and each setter stores its argument
     * as is.
     */
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getAdditionalUserAgent() { return additionalUserAgent; }
    public void setAdditionalUserAgent(String additionalUserAgent) { this.additionalUserAgent = additionalUserAgent; }
    public void setCustomJS(String customJS) { this.customJS = customJS; }
    public void setInterceptSchemes(String interceptSchemes) { this.interceptSchemes = interceptSchemes; }
    public String getH5Padding() { return h5Padding; }
    public void setH5Padding(String h5Padding) { this.h5Padding = h5Padding; }
    public void setAnimationPath(String animationPath) { this.animationPath = animationPath; }
    public void setLoadingBackgroundPath(String loadingBackgroundPath) { this.loadingBackgroundPath = loadingBackgroundPath; }
    public void setFloating(String floating) { this.floating = floating; }
    public void setWebviewCtx(String webviewCtx) { this.webviewCtx = webviewCtx; }
    public void setScriptVersion(String scriptVersion) { this.scriptVersion = scriptVersion; }
    public void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }
    public void setShowGifLoading(boolean showGifLoading) { this.showGifLoading = showGifLoading; }
    public boolean isFullScreen() { return fullScreen; }
    public void setFullScreen(boolean fullScreen) { this.fullScreen = fullScreen; }
    /**
     * Also marks the visibility as explicitly set, which no other setter does.
     */
    public void setNavigationBarVisible(boolean navigationBarVisible) {
        this.navigationBarVisible = navigationBarVisible;
        hasSetNavigationBarVisible = true;
    }
    public boolean isHasSetNavigationBarVisible() { return hasSetNavigationBarVisible; }
    public void setEnableRtl(boolean enableRtl) { this.enableRtl = enableRtl; }
    public void setCallBackWhenClickWebview(boolean callBackWhenClickWebview) { this.callBackWhenClickWebview = callBackWhenClickWebview; }
    public void setAdaptiveNotch(boolean adaptiveNotch) { this.adaptiveNotch = adaptiveNotch; }
    public void setAdsorbable(boolean adsorbable) { this.adsorbable = adsorbable; }
    public void setShowFullScreenBtn(boolean showFullScreenBtn) { this.showFullScreenBtn = showFullScreenBtn; }
    public boolean isDraggable() { return draggable; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public void setCloseButtonVisible(boolean closeButtonVisible) { this.closeButtonVisible = closeButtonVisible; }
    public boolean isFloatView() { return floatView; }
    public void setFloatView(boolean floatView) { this.floatView = floatView; }
    public void setCloseHorAndVerAdaptable(boolean closeHorAndVerAdaptable) { this.closeHorAndVerAdaptable = closeHorAndVerAdaptable; }
    public void setShowCamera(boolean showCamera) { this.showCamera = showCamera; }
    public void setIndependentWebview(boolean independentWebview) { this.independentWebview = independentWebview; }
    public void setDeleteCamera(boolean deleteCamera) { this.deleteCamera = deleteCamera; }
    public void setHasCutout(boolean hasCutout) { this.hasCutout = hasCutout; }
    public void setSupportBackKey(boolean supportBackKey) { this.supportBackKey = supportBackKey; }
    public void setSurvey(boolean survey) { this.survey = survey; }
    public boolean isGmbridge() { return gmbridge; }
    public void setGmbridge(boolean gmbridge) { this.gmbridge = gmbridge; }
    public boolean isSingleProcess() { return singleProcess; }
    /**
     * Passing false here clears the default that keeps the page in the game's own process.
     */
    public void setSingleProcess(boolean singleProcess) { this.singleProcess = singleProcess; }
    public void setLoadingScale(float loadingScale) { this.loadingScale = loadingScale; }
    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public void setCloseBtnOriginX(int closeBtnOriginX) { this.closeBtnOriginX = closeBtnOriginX; }
    public void setCloseBtnOriginY(int closeBtnOriginY) { this.closeBtnOriginY = closeBtnOriginY; }
    public void setCloseBtnOriginWidth(int closeBtnOriginWidth) { this.closeBtnOriginWidth = closeBtnOriginWidth; }
    public void setCloseBtnOriginHeight(int closeBtnOriginHeight) { this.closeBtnOriginHeight = closeBtnOriginHeight; }
    public void setNavigationBarLayoutOption(int navigationBarLayoutOption) { this.navigationBarLayoutOption = navigationBarLayoutOption; }
    public void setCutoutWidth(int cutoutWidth) { this.cutoutWidth = cutoutWidth; }
    public void setCutoutHeight(int cutoutHeight) { this.cutoutHeight = cutoutHeight; }
}
