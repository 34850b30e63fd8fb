// Stand-in for the Umeng share SDK (not served): the share panel's settings; it keeps the
// platforms, the rest changes nothing here.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMWXHandler;

public class SocializeConfig {
	public SHARE_MEDIA[] platforms = {};

	public void closeToast() {
	}

	public void setShareMail(boolean show) {
	}

	public void setShareSms(boolean show) {
	}

	public void setPlatforms(SHARE_MEDIA... media) {
		platforms = media;
	}

	public void setPlatformOrder(SHARE_MEDIA... media) {
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String url) {
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String url) {
		return new UMWXHandler();
	}
}
