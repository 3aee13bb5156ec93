package com.netease.mobile.link.f.b;

/** Stand-in for a reply of the phone-link service; nothing reads its content. */
public class YdAuthInfo {
}
