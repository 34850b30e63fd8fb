/*
 * Drives the scan screen with hand-built preview frames: it fires surfaceCreated so the activity
 * opens its camera, sets the preview size the frames match, and feeds frames through the
 * Robolectric camera shadow, checking the title text and the started activities after each.
 */
package com.xdf.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import pocket.xdf.R;

/** A10: the QR scan reads a code from the camera preview, shows it and opens a web link. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	static final int W = 320, H = 240;

	/** A preview frame (NV21) of a white picture holding the QR code of text. */
	static byte[] frame(String text) throws Exception {
		// NV21 holds W*H luma bytes and then half as many chroma bytes: 320*240*3/2 = 115200.
		byte[] frame = new byte[W * H * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// Only the luma plane is written; the 200-px code sits 60 px in and 20 down, ending at 260
		// and 220, inside 320 by 240.
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				if (code.get(x, y))
					frame[(y + 20) * W + x + 60] = 0;
		return frame;
	}

	@Test
	public void aCodeInThePreviewIsShownAndItsWebLinkOpened() throws Exception {
		CameraScanActivity scan = Robolectric.buildActivity(CameraScanActivity.class).setup().get();
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.cameraPreview);
		// The holder callbacks are called by hand, since no real surface is created; mCamera is
		// read only after this.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		Camera camera = scan.mCamera;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(W, H);
		camera.setParameters(parameters);
		ShadowCamera device = shadowOf(camera);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		// A frame without a code changes nothing; the next frames are read.
		device.invokePreviewCallback(new byte[W * H * 3 / 2]);
		// An all-zero frame is black and holds no code, so the title keeps its prompt.
		assertEquals("将二维码放入取景框内", ((TextView) scan.findViewById(R.id.title)).getText().toString());

		device.invokePreviewCallback(frame("http://www.school.example/app"));
		assertEquals("http://www.school.example/app", ((TextView) scan.findViewById(R.id.title)).getText().toString());
		// The link is opened as a view intent carrying the scanned text as its data.
		Intent opened = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.school.example/app", opened.getDataString());

		// The scan stops at the first code read.
		device.invokePreviewCallback(frame("http://www.school.example/other"));
		// After the first read, no activity is started for a new code.
		assertNull(app.getNextStartedActivity());
	}
}
