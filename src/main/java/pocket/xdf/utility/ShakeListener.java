/*
 * Keeps the last accepted reading and its time, compares each new reading with it, and reports
 * through the one OnShakeListener set on it.
 */
package pocket.xdf.utility;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer between start() and stop(), and calls onShake (on the UI thread)
 * when the acceleration jumps by more than about one and a half g between two samples 70 ms or
 * more apart; after a shake it waits a second before it reports another.
 */
public class ShakeListener implements SensorEventListener {
	public interface OnShakeListener {
		void onShake();
	}

	/**
	 * Compared with the length of the change vector between two kept readings, in the sensor's
	 * m/s².
	 */
	static final float SHAKE_DELTA = 15f;
	static final long SAMPLE_TIME = 70;
	static final long QUIET_TIME = 1000;

	SensorManager sensorManager;
	OnShakeListener onShakeListener;
	/**
	 * These start at zero with lastSampleTime at 0, so the first reading is judged stale and only
	 * stored.
	 */
	float lastX, lastY, lastZ;
	long lastSampleTime;
	long lastShakeTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer, start registers nothing and onShake is never called.
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		// Readings within 70 ms of the last kept one are dropped without touching the stored
		// state.
		if (now - lastSampleTime < SAMPLE_TIME)
			return;
		float dx = event.values[0] - lastX, dy = event.values[1] - lastY, dz = event.values[2] - lastZ;
		// The first sample after a pause is only remembered.
		boolean fresh = now - lastSampleTime < 10 * SAMPLE_TIME;
		lastSampleTime = now;
		lastX = event.values[0];
		lastY = event.values[1];
		lastZ = event.values[2];
		// Changes of 10, 12 and 0 give about 15.6, above 15, so a shake is reported if more than a
		// second has passed since the last one.
		if (fresh && Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_DELTA && now - lastShakeTime > QUIET_TIME
				&& onShakeListener != null) {
			lastShakeTime = now;
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
