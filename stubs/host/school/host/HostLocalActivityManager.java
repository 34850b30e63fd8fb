// Host: the activities that a TabActivity embeds (LocalActivityManager), created and resumed by
// Robolectric as Android does, so that each tab shows its own activity's window.
package school.host;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

/** Only one tab's activity is resumed at a time. */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
	final Map<String, ActivityController<? extends Activity>> mControllers = new HashMap<String, ActivityController<? extends Activity>>();
	ActivityController<? extends Activity> mResumed;

	@SuppressWarnings("unchecked")
	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = mControllers.get(id);
		if (mResumed != null && mResumed != controller)
			mResumed.pause();
		if (controller == null) {
			controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
			mControllers.put(id, controller);
			controller.create().start().postCreate(null);
		}
		if (mResumed != controller)
			controller.resume();
		mResumed = controller;
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return mResumed == null ? null : mResumed.get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return mControllers.containsKey(id) ? mControllers.get(id).get() : null;
	}

	@Implementation
	protected void dispatchResume() {
		if (mResumed != null)
			mResumed.resume();
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (mResumed != null)
			mResumed.pause();
	}

	/**
	 * Stopping does nothing here, unlike Android's LocalActivityManager, which stops every
	 * activity it holds.
	 */
	@Implementation
	protected void dispatchStop() {
	}

	/**
	 * Destroying does nothing either, whereas Android destroys every held activity and forgets it.
	 */
	@Implementation
	protected void dispatchDestroy(boolean finishing) {
	}
}
