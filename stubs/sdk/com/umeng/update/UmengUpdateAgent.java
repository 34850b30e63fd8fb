// Stand-in for the Umeng update SDK (not served): the update check finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
