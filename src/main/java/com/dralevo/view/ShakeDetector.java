/*
 * Watches the sensor registered in the constructor and calls OnShakeListener.onShake when
 * consecutive readings change fast enough. Registration happens immediately, so unregister must be
 * called to stop updates. register can be called again afterwards because it fetches the
 * SensorManager anew.
 */
package com.dralevo.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 检测摇一摇
 */
public class ShakeDetector implements SensorEventListener {
    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private long lastTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private ShakeDetector.OnShakeListener shakeListener;

    public ShakeDetector(Context context) {
        this.context = context;
        register();
    }

    public void register() {
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        if (this.sensorManager != null) {
            this.accelerometer = this.sensorManager.getDefaultSensor(1);
        }

        if (this.accelerometer != null) {
            this.sensorManager.registerListener(this, this.accelerometer, 1);
        }
    }

    public void unregister() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
            this.sensorManager = null;
        }
    }

    public void setOnShakeListener(ShakeDetector.OnShakeListener listener) {
        this.shakeListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        long timeInterval = curTime - this.lastTime;
        // Readings closer than 70 ms to the last sampled one are ignored and do not update the
        // stored axes. As a result, deltas are measured across at least 70 ms.
        if (timeInterval >= 70L) {
            this.lastTime = curTime;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float deltaX = x - this.lastX;
            float deltaY = y - this.lastY;
            float deltaZ = z - this.lastZ;
            this.lastX = x;
            this.lastY = y;
            this.lastZ = z;
            // This is the length of the change vector per millisecond, times 10000. A change of 28
            // over exactly 70 ms gives 28 / 70 * 10000 = 4000, just enough to fire, while 5 over
            // 100 ms gives 500. The first sample compares against zeroed fields and a zero
            // lastTime.
            double speed = Math.sqrt((double) (deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)) / (double) timeInterval * 10000.0D;
            if (speed >= 4000.0D && this.shakeListener != null) {
                this.shakeListener.onShake();
            }
        }

    }

    public interface OnShakeListener {
        void onShake();
    }
}
