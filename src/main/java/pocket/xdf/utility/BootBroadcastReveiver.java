/*
 * Forwards each received broadcast to the shared LocalNotificationManager's Boot method, passing
 * the receiving context.
 */
package pocket.xdf.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReveiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LocalNotificationManager.getInstance(context).Boot(context);
	}	
}
