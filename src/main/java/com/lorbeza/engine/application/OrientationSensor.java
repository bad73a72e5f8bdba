/*
 * Adds the contract for orientation sensors to MotionSensor: an orientation mode, an initial
 * rotation and a reset. It also provides two notifications that pass rotation matrices and
 * calibration state to the listener when one is set.
 */
package com.lorbeza.engine.application;

import android.app.Activity;
import android.hardware.SensorManager;

public abstract class OrientationSensor extends MotionSensor
{
    protected static final float      NS2S = 1.0f / 1000000000.0f;     // Constant to convert nano-second to second
    
    /**
     * In RotationSensor, RELATIVE measures rotation from a snapshot taken at calibration or reset,
     * while ABSOLUTE uses the sensor's matrix directly.
     */
    public static final int     ORIENTATION_MODE_RELATIVE = 0;
    public static final int     ORIENTATION_MODE_ABSOLUTE = 1;

    //------------------------------------------------------------------------
    OrientationSensor(Activity pActivity, SensorManager pSensorMgr)
    {
        super(pActivity, pSensorMgr);
    }
    
    //------------------------------------------------------------------------
    public abstract void setOrientationMode(int orientationMode);
    
    //------------------------------------------------------------------------
    public abstract void setInitialRotation(float[] rotationMatrix);

    //------------------------------------------------------------------------
    public abstract void resetOrientation();
    
    //------------------------------------------------------------------------
    protected void notifyOrientationChanged(float[] rotMatrix)
    {
        // Having no listener is allowed; events are then dropped.
        if (m_listener != null) {
            m_listener.onOrientationChanged(rotMatrix);
        }
    }

    //------------------------------------------------------------------------
    protected void notifyStateChanged(boolean isCalibrated) {
        if (m_listener != null) {
            m_listener.onOrientationStateChanged(isCalibrated);
        }
    }
}
