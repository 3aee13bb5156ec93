package com.netease.messiah;

import java.util.concurrent.CountDownLatch;

/** Asks the engine on the UI thread whether MessiahWebView may load a URL, then releases the waiting caller. */
public class ShouldStartLoadingWorker implements Runnable {
    private final CountDownLatch mLatch;
    private final boolean[] mResult;
    private final int mTag;
    private final String mUrl;

    public ShouldStartLoadingWorker(CountDownLatch latch, boolean[] result, int tag, String url) {
        mLatch = latch;
        mResult = result;
        mTag = tag;
        mUrl = url;
    }

    @Override
    public void run() {
        mResult[0] = MessiahWebView._shouldStartLoading(mTag, mUrl);
        mLatch.countDown();
    }
}
