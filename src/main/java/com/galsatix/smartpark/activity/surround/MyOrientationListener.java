/*
 * Reports the compass heading from the legacy orientation sensor to one registered callback. start
 * registers this object with the SensorManager at UI rate, and stop unregisters it.
 * onSensorChanged drops changes of 1 degree or less before calling the callback.
 */
package com.galsatix.smartpark.activity.surround;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听：手机朝向（0-360 度，0 为正北）变化超过 1 度时回调
 */
public class MyOrientationListener implements SensorEventListener {
    private Context mContext;
    private OnOrientationListener mOnOrientationListener;
    /**
     * Heading from the previous event; it starts at 0, so a first reading is reported only if it
     * is above 1 degree.
     */
    private float lastX;

    public MyOrientationListener(Context context) {
        this.mContext = context;
    }

    /**
     * 注册方向传感器；设备没有该传感器时不回调
     */
    @SuppressWarnings("deprecation")
    public void start() {
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * 注销方向传感器
     */
    public void stop() {
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Removes this listener from every sensor; if start found no sensor there is simply
        // nothing to remove.
        sensorManager.unregisterListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float x = event.values[SensorManager.DATA_X];
            // lastX is updated after every event, so the filter compares consecutive readings and
            // a slow drift in steps of 1 degree or less never triggers a callback. Wrapping from
            // 359.5 to 0.5 counts as a 359-degree change and is reported.
            if (Math.abs(x - lastX) > 1.0) {
                if (mOnOrientationListener != null) {
                    mOnOrientationListener.onOrientationChanged(x);
                }
            }
            lastX = x;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.mOnOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
