package com.netease.mobile.link.g.b;

import com.netease.mobile.link.g.LinkPage;

/** Stand-in for the phone-link SDK's guide page shown once the carrier signed in this phone's number. */
public class GuideLinkPage extends LinkPage {
}
