// Stand-in for the Umeng feedback SDK (not served), its newer entry: like UMFeedbackService, it
// tells the user that feedback is not available here.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		UMFeedbackService.openUmengFeedbackSDK(mContext);
	}
}
