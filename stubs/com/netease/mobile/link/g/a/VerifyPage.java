package com.netease.mobile.link.g.a;

import com.netease.mobile.link.g.LinkPage;

/** Stand-in for the phone-link SDK's verify-code page. */
public class VerifyPage extends LinkPage {
}
