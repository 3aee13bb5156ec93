/*
 * Hosts one Android WebView inside a full-screen translucent dialog for native code and reports
 * page events back through JNI. The constructor inflates the layout and stores itself and the
 * activity in static fields. The static control methods reach the view through those fields and
 * mostly post their work to the UI thread with runOnUiThread, so calls made from one thread run in
 * order. createWebView must run before the others have any effect, since they return when mWebView
 * is null; removeWebView destroys the view and sets it back to null. The tag arguments are never
 * read, and native callbacks always receive tag 0.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.concurrent.CountDownLatch;

/**
 * Only one live object is used, because every static method goes through instance, which the
 * latest constructor call overwrites.
 */
public class MessiahWebView {
    /**
     * Static methods dereference this without a null check, so the constructor must run before any
     * of them.
     */
    public static MessiahWebView instance;
    private WebView mWebView = null;
    private Dialog mWebViewDialog = null;
    private View mView = null;
    private ViewGroup mViewGroup = null;
    private Button mBackButton = null;
    /**
     * Requested back-button visibility; setVisible and setBackButtonVisible show the button only
     * when this and mWebViewVis are both true.
     */
    private boolean mBackButtonVis = false;
    /**
     * Last visibility passed to setVisible, which returns early when it is unchanged;
     * removeWebView resets it to false.
     */
    private boolean mWebViewVis = false;
    private static Activity m_activity = null;
    
    /**
     * URL scheme that shouldOverrideUrlLoading hands to onJsCallback instead of loading; empty
     * until setJavascriptInterfaceScheme sets it.
     */
    private String mJSScheme = "";
    /**
     * Extra user-agent fragment appended to the WebView's default agent.
     */
    private String mUAS = "";
    /**
     * Agent string as the WebView reported it before any fragment was appended, so
     * setUserAgentString can append to this base instead of stacking fragments.
     */
    private String mUASOld = "";

    public MessiahWebView(Activity theActivity) {
        m_activity = theActivity;
        instance = this;

        // Inflated without a parent; mView is only put into the dialog by setWebViewRect through
        // setContentView.
        mView = LayoutInflater.from(m_activity).inflate(R.layout.webview, null);
        mViewGroup = (ViewGroup) mView.findViewById(R.id.layout);
        mBackButton = (Button) mView.findViewById(R.id.button);
        // The button does not navigate by itself: it reports through didFinishLoading whether
        // history exists, using the same marker strings as the hardware back key.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (instance.mWebView != null) {
                    if (instance.mWebView.canGoBack()) {
                        didFinishLoading(0, "WebView:canGoBack:true");
                    } else {
                        didFinishLoading(0, "WebView:canGoBack:false");
                    }
                }
            }
        });

        // mBackButtonVis is still false here, so the button always starts GONE.
        mBackButton.setVisibility(mBackButtonVis ? View.VISIBLE : View.GONE);
    }

    /**
     * Logs when no object has been constructed yet, but still returns null.
     */
    public static MessiahWebView getInstance() {
        if (instance == null) {
            Log.e("MessiahWebView", "instance is null");
        }
        return instance;
	}
	
    public void initialize() {
        NativeRegisterClass();
    }

    /**
     * Returns the negation of the native answer, so a true from native code becomes false here.
     */
    public static boolean _shouldStartLoading(int tag, String url) {
        return !shouldStartLoading(tag, url);
    }

    /**
     * These public wrappers let the anonymous classes below and other classes reach the private
     * native methods.
     */
    public static void _onJsCallback(int tag, String url) {
        onJsCallback(tag, url);
    }

    public static void _didFinishLoading(int tag, String url) {
        didFinishLoading(tag, url);
    }

    public static void _didFailLoading(int tag, String url) {
        didFailLoading(tag, url);
    }

    /**
     * Stores the agent fragment on the calling thread, posts the view construction, and returns 0
     * at once, before the view exists; later posted calls run after this construction because the
     * UI thread runs posted work in order.
     */
    public static int createWebView(String UAS) {
        instance.mUAS = UAS;
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Touches that no view inside the dialog consumes reach here and go to native code
                // as 0 for down, 1 for move and 2 for up; cancel and extra-pointer actions are not
                // reported.
                instance.mWebViewDialog = new Dialog(m_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
                    @Override
                    public boolean onTouchEvent(MotionEvent event) {
						int etype = event.getAction() & MotionEvent.ACTION_MASK;
						if(etype == MotionEvent.ACTION_DOWN) {
							onTouch(0, event.getX(), event.getY());
						} else if(etype == MotionEvent.ACTION_UP) {
							onTouch(2, event.getX(), event.getY());
						} else if(etype == MotionEvent.ACTION_MOVE) {
							onTouch(1, event.getX(), event.getY());
						}
						return super.onTouchEvent(event);
                    }
                };

				// Stops taps outside the content from dismissing the dialog.
				instance.mWebViewDialog.setCanceledOnTouchOutside(false);
				Window window = instance.mWebViewDialog.getWindow();
				// Hides the status and navigation bars; setVisible and leaveInactive apply the
				// same flags again before each show.
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				// API 28 and later let the window draw into the cutout area, using ALWAYS from API
				// 30 and SHORT_EDGES before that.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.layoutInDisplayCutoutMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
							? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
							: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
					window.setAttributes(lp);
				}

                // Built with the inflated layout's context; the override only calls the default
                // touch handling.
                instance.mWebView = new WebView(instance.mView.getContext()) {
					@Override
					public boolean onTouchEvent(MotionEvent event) {
						return super.onTouchEvent(event);
                    }
                };
                
                instance.mWebView.setFocusable(true);
                instance.mWebView.setFocusableInTouchMode(true);
                instance.mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                instance.mWebView.getSettings().setSupportZoom(false);
                instance.mWebView.getSettings().setDomStorageEnabled(true);
                // This initial cache mode lasts until loadUrl replaces it.
                instance.mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                instance.mWebView.getSettings().setAllowFileAccess(true);

                // Captured before any fragment is appended, which makes it the base that
                // setUserAgentString builds on.
                instance.mUASOld = instance.mWebView.getSettings().getUserAgentString();
                if (instance.mUAS != null && !instance.mUAS.equals("")) {
                    String oldUAS = instance.mWebView.getSettings().getUserAgentString();
                    instance.mUASOld = oldUAS;
                    if (oldUAS != null) {
                        // The fragment is appended only if it is not already present, e.g. base
                        // "A" with fragment "X" gives "A; X"; with no default agent the fragment
                        // alone is used.
                        if (oldUAS.indexOf(instance.mUAS) == -1) {
                            String newUAS = oldUAS + "; " + instance.mUAS;
                            instance.mWebView.getSettings().setUserAgentString(newUAS);
                        }
                    } else {
                        instance.mWebView.getSettings().setUserAgentString(instance.mUAS);
                    }
                }

                instance.mWebView.getSettings().setJavaScriptEnabled(true);

                instance.mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                // resumeTimers affects all WebViews in the process; removeWebView pauses them
                // again.
                instance.mWebView.resumeTimers();

                // Only the back key on key-down is handled; it reports whether history exists and
                // returns true so the key goes no further, while other keys return false and keep
                // their default handling.
                instance.mWebView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            WebView webView = (WebView) v;
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if (webView.canGoBack()) {
                                        _didFinishLoading(0, "WebView:canGoBack:true");
                                    } else {
                                        _didFinishLoading(0, "WebView:canGoBack:false");
                                    }
                                    return true;
                            }
                        }

                        return false;
                    }
                });

                instance.mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        // file and javascript URLs are loaded by the WebView without asking native
                        // code.
                        if (url.startsWith("file://") || url.startsWith("javascript:")) {
                            return false;
                        }

                        try {
                            URI uri = URI.create(url);
                            if (uri != null && uri.getScheme().equals(instance.mJSScheme)) {
								final String urlString = url;
                                m_activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        _onJsCallback(0, urlString);
                                    }
                                });
                                return true;
                            }
                        } catch (Exception e) {
                            // A URL that cannot be parsed falls through to the native decision
                            // below.
                            Log.e("SingleWebViewClient", "Failed to create URI from url");
                        }

                        // The one-element array lets the worker hand back its answer; it starts as
                        // true, which cancels the load unless the worker stores false.
                        boolean[] delegateResult = { true};
                        CountDownLatch latch = new CountDownLatch(1);
                        ShouldStartLoadingWorker worker = new ShouldStartLoadingWorker(latch, delegateResult, 0, url);
                        // WebViewClient callbacks arrive on the UI thread, where runOnUiThread
                        // runs the worker at once, so the await below returns once the worker has
                        // counted the latch down.
                        m_activity.runOnUiThread(worker);

                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            // After an interruption the method still returns whatever the array
                            // holds.
                            Log.e("SingleWebViewClient", "'shouldOverrideUrlLoading is failed");
                        }

                        return delegateResult[0];
                    }
					
					@Override
					public void onPageFinished(WebView view, final String url) {
						super.onPageFinished(view, url);
						m_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_didFinishLoading(0, url);
							}
						});
					}
					
					@Override
					public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						m_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_didFailLoading(0, failingUrl);
							}
						});
                    }
                });

                instance.mWebView.setWebChromeClient(new WebChromeClient());
                instance.mWebView.requestFocus();
				// -1 for both sizes is MATCH_PARENT, so the WebView fills the layout from the
				// inflated view.
				instance.mViewGroup.addView(instance.mWebView, new ViewGroup.LayoutParams(-1, -1));
            }
        });
        return 0;
    }

	/**
	 * Does nothing when no view exists. Detaches the WebView from the layout before pausing and
	 * destroying it, then nulls it so later calls do nothing.
	 */
	public static void removeWebView(final int tag) {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (instance.mWebView != null) {
					instance.mViewGroup.removeAllViews();
					instance.mWebView.clearHistory();
					instance.mWebView.clearCache(true);
					instance.mWebView.onPause();
					instance.mWebView.removeAllViews();
					instance.mWebView.destroyDrawingCache();
					// Pauses timers for every WebView in the process; createWebView and setVisible
					// resume them.
					instance.mWebView.pauseTimers();
					instance.mWebView.destroy();
					instance.mWebView = null;
					instance.mWebViewVis = false;

					// Detaches mView from the old dialog's content so it can be placed in the next
					// dialog created by createWebView.
					if (instance.mView != null) {
						ViewGroup parent = (ViewGroup) instance.mView.getParent();
						if (parent != null) {
							parent.removeView(instance.mView);
						}
					}
					
					instance.mWebViewDialog.dismiss();
					instance.mWebViewDialog = null;
				}
			}
		});
	}

	/**
	 * The flag is recorded even when no view exists, so a true stored before createWebView makes a
	 * later setVisible(true) return early.
	 */
	public static void setVisible(final int tag, final boolean isVisible) {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (instance.mWebViewVis == isVisible) {
					return;
				}

				instance.mWebViewVis = isVisible;
				if (instance.mWebView != null) {
					if (isVisible) {
						
						Window window = instance.mWebViewDialog.getWindow();
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							WindowManager.LayoutParams lp = window.getAttributes();
							lp.layoutInDisplayCutoutMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
									? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
									: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
							window.setAttributes(lp);
						}
						instance.mWebViewDialog.show();
					} else {
						// cancel hides the dialog but keeps the object, so a later call can show
						// it again.
						instance.mWebViewDialog.cancel();
					}
					instance.mWebView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
					if (isVisible) {
						instance.mWebView.resumeTimers();
						// Focus is requested 500 ms later; the Handler is created on the UI
						// thread, so the runnable also runs there.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// WebView may have been wiped out, check again
								if (instance.mWebView != null) {
									// setVisible(false) may have run within the delay; then focus
									// is not taken.
									if (!instance.mWebViewVis) {
										return;
									}
									try {
										instance.mWebView.requestFocus();
									} catch (Exception e) {
										Log.e("WebViewFocus", "Focus failed", e);
									}
								}
							}
						}, 500);
					}
					instance.mBackButton.setVisibility(instance.mBackButtonVis && instance.mWebViewVis ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/**
	 * Shows the dialog again and restores the immersive flags, but only when a view exists and was
	 * last marked visible; the back button here follows mBackButtonVis alone.
	 */
	public static void leaveInactive() {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (instance.mWebView != null && instance.mWebViewVis) {
					Window window = instance.mWebViewDialog.getWindow();
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.layoutInDisplayCutoutMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
								? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
								: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
						window.setAttributes(lp);
					}
					
					instance.mWebViewDialog.show();
					instance.mWebView.setVisibility(View.VISIBLE);
					instance.mWebView.resumeTimers();
					instance.mWebView.requestFocus();
					instance.mBackButton.setVisibility(instance.mBackButtonVis ? View.VISIBLE : View.GONE);
				}
			}
		});
	}
	
    /**
     * The flag is stored even without a view; it is applied on the next setVisible.
     */
    public static void setBackButtonVisible(final int tag, final boolean isVisible) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.mBackButtonVis = isVisible;
				if (instance.mWebView != null) {
					instance.mBackButton.setVisibility(instance.mBackButtonVis && instance.mWebViewVis ? View.VISIBLE : View.GONE);
                }
            }
        });
	}

    /**
     * Color 0 is fully transparent ARGB; setLayerType is called by reflection with 1, which is
     * LAYER_TYPE_SOFTWARE, and any failure is only printed.
     */
    public static void setBackgroundTransparent(int tag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.setBackgroundColor(0);
                    try {
                        Class clz = instance.mWebView.getClass();
                        Method mth = clz.getMethod("setLayerType", int.class, Paint.class);
                        mth.invoke(instance.mWebView, 1, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sets the view's alpha through reflection; View.setAlpha takes 0 (invisible) to 1 (opaque),
     * and failures are only printed.
     */
    public static void setOpacityWebView(int tag, final float opacity) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    try {
                        Class clz = instance.mWebView.getClass();
                        Method mth = clz.getMethod("setAlpha", float.class);
                        mth.invoke(instance.mWebView, opacity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Replaces the dialog's content with mView placed at left and top with exactly maxWidth by
     * maxHeight; the -2 sizes passed to the constructor are overwritten.
     */
    public static void setWebViewRect(int tag, final int left, final int top, final int maxWidth, final int maxHeight) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(-2, -2);
                    layoutParam.leftMargin = left;
                    layoutParam.topMargin = top;
                    layoutParam.width = maxWidth;
                    layoutParam.height = maxHeight;
                    layoutParam.gravity = Gravity.LEFT | Gravity.TOP;
					
                    instance.mWebViewDialog.setContentView(instance.mView, layoutParam);

                    // back button size is scaled from a 139x92 design on a 1334x750 layout
                    final double targetRatio = 1334.0 / 750.0;
                    final double targetWidth = 139;
                    final double targetHeight = 92;
                    // Example: 2400x1080 has ratio 2.22 above 1.778, so width is 1080/750*139,
                    // which gives 200, and height is 200/139*92, which gives 132. For 1024x768
                    // (ratio 1.33), width is 1024/1334*139, which gives 106, and height is 70;
                    // 1334x750 gives exactly 139x92.
                    double realRatio = (double) maxWidth / (double) maxHeight;
                    int realWidth = (realRatio > targetRatio) ? (int) ((maxHeight * 1334.0 / 750.0) / 1334.0 * targetWidth) : (int) (maxWidth / 1334.0 * targetWidth);
                    int realHeight = (int) (realWidth / targetWidth * targetHeight);

                    instance.mBackButton.getLayoutParams().width = realWidth;
                    instance.mBackButton.getLayoutParams().height = realHeight;
                }
            }
        });
    }

    public static void setJavascriptInterfaceScheme(int tag, final String scheme) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null scheme is stored as an empty string.
                instance.mJSScheme = (scheme == null) ? "" : scheme;
            }
        });
    }


    /**
     * Passes null for the MIME type, encoding and history URL; WebView treats a null MIME type as
     * text/html.
     */
    public static void loadHTMLString(int tag, final String string, final String baseUrl) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.loadDataWithBaseURL(baseUrl, string, null, null, null);
                }
            }
        });
    }

    /**
     * The chosen cache mode stays in the settings for later loads: true gives LOAD_NO_CACHE, false
     * gives LOAD_DEFAULT. The initial assignment is always replaced by one of the branches.
     */
    public static void loadUrl(int tag, final String url, final boolean cleanCachedData) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    int action = WebSettings.LOAD_NO_CACHE;
                    if (cleanCachedData) {
                        action = WebSettings.LOAD_NO_CACHE;
                    } else {
                        action = WebSettings.LOAD_DEFAULT;
                    }

                    instance.mWebView.getSettings().setCacheMode(action);
                    instance.mWebView.loadUrl(url);
                }
            }
        });
    }

    /**
     * filePath is passed to loadUrl unchanged, so it is treated as a URL.
     */
    public static void loadFile(int tag, final String filePath) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.loadUrl(filePath);
                }
            }
        });
    }

    /**
     * Stops the current load of an existing view; does nothing without one.
     */
    public static void stopLoading(int tag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.stopLoading();
                }

            }
        });
    }

    /**
     * Reloads the current page of an existing view.
     */
    public static void reload(int tag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.reload();
                }
            }
        });
    }

    /**
     * Navigates back one history entry; this is the step native code can take after a
     * canGoBack:true report.
     */
    public static void goBack(int tag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.goBack();
                }
            }
        });
    }

    /**
     * Same as setBackgroundTransparent but with a caller-chosen ARGB color, followed by the same
     * reflective switch to a software layer.
     */
    public static void setBackgroundColor(int tag, final int bgColor) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.setBackgroundColor(bgColor);
                    try {
                        Class clz = instance.mWebView.getClass();
                        Method mth = clz.getMethod("setLayerType", int.class, Paint.class);
                        mth.invoke(instance.mWebView, 1, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Navigates forward one history entry when a view exists.
     */
    public static void goForward(int tag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.goForward();
                }
            }
        });
    }

    /**
     * Runs the script through a javascript: URL, so no result comes back to the caller.
     */
    public static void evaluateJS(int tag, final String js) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.loadUrl("javascript:" + js);
                }
            }
        });
    }

    /**
     * Only toggles the zoom-support setting.
     */
    public static void setScalesPageToFit(int tag, final boolean scales) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.getSettings().setSupportZoom(scales);
                }
            }
        });
    }

    /**
     * mUAS is written on the calling thread and read later on the UI thread. Because the fragment
     * is appended to mUASOld, successive calls replace it: base "A" with "X" gives "A; X", then
     * "Y" gives "A; Y". A null or empty fragment leaves the agent unchanged.
     */
    public static void setUserAgentString(int tag, String UAS) {
        instance.mUAS = UAS;
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a web view the agent is only kept; createWebView takes its own.
                if (instance.mWebView != null && instance.mUAS != null && !instance.mUAS.equals("")) {
                    String oldUAS = instance.mUASOld;
                    if (oldUAS != null) {
                        if (oldUAS.indexOf(instance.mUAS) == -1) {
                            String newUAS = oldUAS + "; " + instance.mUAS;
                            instance.mWebView.getSettings().setUserAgentString(newUAS);
                        }
                    } else {
                        instance.mWebView.getSettings().setUserAgentString(instance.mUAS);
                    }
                }
            }
        });
	}
	
    /**
     * Implemented in the libraries loaded below; the public wrappers above are the way in for
     * other classes.
     */
    private static native boolean shouldStartLoading(int tag, String url);

    private static native void onJsCallback(int tag, String url);

    private static native void didFinishLoading(int tag, String url);

    private static native void didFailLoading(int tag, String url);

    /**
     * Public, and called by initialize.
     */
    public static native void NativeRegisterClass();
	
	/**
	 * type is 0 for down, 1 for move and 2 for up; x and y are the event's coordinates in the
	 * dialog window.
	 */
	private static native void onTouch(int type, float x, float y);

    static {
        // Runs at class initialization, before any native method here can be called, loading
        // c_shared before Game.
        System.loadLibrary("c_shared");
        System.loadLibrary("Game");
    }
}
