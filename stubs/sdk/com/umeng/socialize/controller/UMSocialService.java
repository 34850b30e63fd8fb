// Stand-in for the Umeng share SDK (not served): keeps the share text and shares nothing. The
// share panel tells the registered listener that the share began and was not made (no 200).
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
	/** The code reported for a share that was not made. */
	public static final int NOT_SHARED = -1;

	public String shareContent;
	private final SocializeConfig mConfig = new SocializeConfig();
	private SocializeListeners.SnsPostListener mListener;

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		mListener = listener;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
	}

	public void openShare(Activity activity, boolean forceLogin) {
		if (mListener != null) {
			mListener.onStart();
			// Reports the first platform set, or SINA when none is; the Umeng panel reports the
			// platform the user picked.
			SHARE_MEDIA platform = mConfig.platforms.length > 0 ? mConfig.platforms[0] : SHARE_MEDIA.SINA;
			mListener.onComplete(platform, NOT_SHARED, new SocializeEntity());
		}
	}
}
