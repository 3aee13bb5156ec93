package com.netease.mobile.link.g.b;

import com.netease.mobile.link.g.LinkPage;

/** Stand-in for the phone-link SDK's guide-switch page. */
public class GuideSwitchPage extends LinkPage {
}
