// Stand-in for the phone: Robolectric hosts the app.
package school.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pocket.xdf.utility.NetWork;
import school.server.SchoolServer;

/**
 * This does the host's part of a start, as a
 * JUnit run (the README's start command): it starts the replacement server, points the app's
 * setting at it, starts the launcher activity of the manifest as Android starts a launcher
 * activity, lets the UI thread run until the screen has settled (no waiting dialog, same text for
 * a while), then prints the text that shows and writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SchoolServer server = SchoolServer.start(0);
		NetWork.serverUrl = server.url();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		String shown = "";
		long stableSince = System.currentTimeMillis();
		long end = stableSince + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			String now = text(activity.getWindow().getDecorView(), new StringBuilder()).toString();
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing())
					now += "[dialog]\n" + text(dialog.getWindow().getDecorView(), new StringBuilder());
			}
			if (!now.equals(shown)) {
				shown = now;
				stableSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - stableSince > 2000 && !now.contains("请稍后")) {
				break;
			}
		}
		System.out.println("---- screen of " + launcher.getSimpleName() + " ----\n" + shown + "\n----");

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing())
				continue;
			View window = dialog.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.save();
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
		server.stop();
	}

	static StringBuilder text(View view, StringBuilder out) {
		if (!view.isShown())
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}
}
