// Stand-in for the Umeng share SDK (not served): the WeChat share targets; they share nothing here.
package com.umeng.socialize.controller;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMWXHandler {
	public static String WX_APPID;
	public static String CONTENT_URL;
	public static String CONTENT_TITLE;

	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}

	public void addWXCustomPlatform(UMSocialService service, String name, int icon, boolean circle,
			SocializeListeners.OnCustomPlatformClickListener listener) {
	}
}
