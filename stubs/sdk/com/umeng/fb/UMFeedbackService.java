// Stand-in for the Umeng feedback SDK (not served): reaches no feedback service; it tells the user,
// once per call, that feedback is not available here.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
		Toast.makeText(context, "反馈功能在此不可用", Toast.LENGTH_SHORT).show();
	}
}
