// Stand-in for the Umeng share SDK (not served): the listeners the app hands to the share service.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.media.UMediaObject;

public class SocializeListeners {
	public interface SnsPostListener {
		void onStart();

		/** stCode 200 is a share made. */
		void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}

	public interface OnCustomPlatformClickListener {
		void onClick(CustomPlatform platform, String shareContent, UMediaObject shareMedia);
	}
}
