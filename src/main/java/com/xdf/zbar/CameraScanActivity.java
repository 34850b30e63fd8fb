/*
 * Scans one QR code with the camera. onCreate registers the activity as the preview surface's
 * callback, and surfaceCreated opens the camera, draws its preview on that surface and sends every
 * preview frame to onPreviewFrame. Each frame is decoded with ZXing, and the first frame that
 * decodes detaches the frame callback. surfaceDestroyed detaches and releases the camera; mCamera
 * is the only state these callbacks share.
 */
package com.xdf.zbar;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import pocket.xdf.R;

/**
 * QR scanner: previews through the camera and decodes each preview frame until one holds a QR
 * code, then shows its text and opens it when it is a web link.
 */
public class CameraScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Null until surfaceCreated opens a camera, and null again once surfaceDestroyed releases it.
	 */
	Camera mCamera;
	TextView textResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		textResult = (TextView) findViewById(R.id.title);
		((SurfaceView) findViewById(R.id.cameraPreview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure in these four steps, such as a camera held by another app, ends in the
			// catch and puts the message in the title view; the preview then stays empty.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			textResult.setText("无法打开摄像头");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The callback is removed first so that no frame reaches onPreviewFrame while the
			// camera is being stopped and released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Only luminance is read: PlanarYUVLuminanceSource takes the first width × height bytes,
		// which are the Y plane of the default NV21 preview format. A 640 × 480 preview uses
		// 307200 bytes and ignores the colour bytes after them.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result;
		try {
			result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false))));
		} catch (Exception e) {
			// No code in this frame: the next one is tried.
			return;
		}
		// Detaching here ends scanning, and nothing attaches it again, so another scan needs the
		// surface to be created again.
		camera.setPreviewCallback(null);
		String text = result.getText();
		textResult.setText(text);
		// Only http and https text is handed to a viewing activity; any other text is just shown.
		if (text.startsWith("http://") || text.startsWith("https://"))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
	}
}
