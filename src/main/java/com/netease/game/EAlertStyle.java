package com.netease.game;

/**
 * Button sets of the patcher alert, chosen by MessiahNativeActivity.setPatcherAlertStyle(0|1|2).
 */
public enum EAlertStyle {
	CONFIRM_CANCEL,
	CONFIRM,
	RESUME_CANCEL
}
