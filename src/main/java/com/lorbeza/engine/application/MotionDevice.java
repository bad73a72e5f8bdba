/*
 * Manages the device's orientation sensing. The activity drives it through onStart and onStop, and
 * native code drives it through the setters. A RotationSensor is created only when the device has
 * a rotation-vector sensor; otherwise every sensor call here does nothing. The sensor runs only
 * while both m_isRunning and m_orientationEnabled are true, and changing either one re-checks
 * activation. As the sensor's listener, this class forwards each rotation matrix and each
 * calibration state change to native methods.
 */
package com.lorbeza.engine.application;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;

public class MotionDevice implements IMotionListener
{
    private boolean         m_isRunning;
    /**
     * Not set in the constructor, so it starts false and orientation stays off until
     * setOrientationEnabled(true) is called.
     */
    private boolean         m_orientationEnabled;
    
    /**
     * Null when the device has no rotation-vector sensor. hasOrientation reports exactly this.
     */
    private OrientationSensor   m_orientationSensor;
      
    //------------------------------------------------------------------------
    public MotionDevice(Activity p_activity)
    {
        m_isRunning = false;
        m_orientationSensor = null;
        
        SensorManager sensorMgr = (SensorManager)p_activity.getSystemService(Context.SENSOR_SERVICE);
        
        if (RotationSensor.isAvailable(sensorMgr))
        {
            m_orientationSensor = new RotationSensor(p_activity, sensorMgr);
            m_orientationSensor.setListener(this);
        }
    }

    //------------------------------------------------------------------------
    public void onStart()
    {
        m_isRunning = true;
        
        // RotationSensor.activate throws IllegalStateException until an orientation mode is set.
        // So setOrientationMode must come before onStart when orientation is enabled.
        if (m_orientationSensor != null && m_orientationEnabled) {
            m_orientationSensor.activate();
        }
    }
    
    //------------------------------------------------------------------------
    public void onStop()
    {
        m_isRunning = false;
        
        if (m_orientationSensor != null) {
            // Deactivates even if the sensor was never activated. The sensor then reports
            // calibrated as false back through onOrientationStateChanged.
            m_orientationSensor.deactivate();
        }
    }
    
    //------------------------------------------------------------------------
    public final boolean hasOrientation()
    {
        return m_orientationSensor != null;
    }
    
    //------------------------------------------------------------------------
    public void setOrientationEnabled(boolean p_enabled)
    {
        m_orientationEnabled = p_enabled;
        
        // While stopped, only the flag is stored, and onStart applies it later.
        if (m_isRunning && m_orientationSensor != null)
        {
            if (m_orientationEnabled) {
                // Each activation resets calibration, so re-enabling restarts the sensor's initial
                // sample wait.
                m_orientationSensor.activate();
            } else {
                m_orientationSensor.deactivate();
            }
        }
    }
    
    //------------------------------------------------------------------------
    public void setOrientationMode(int orientationMode) {
        if (m_orientationSensor != null) {
            m_orientationSensor.setOrientationMode(orientationMode);
        }
    }
    
    //------------------------------------------------------------------------
    public void setInitialRotation(float[] rotationMatrix) {
        if (m_orientationSensor != null) {
            m_orientationSensor.setInitialRotation(rotationMatrix);
        }
    }
    
    //------------------------------------------------------------------------
    public void resetOrientation() {
        if (m_orientationSensor != null) {
            m_orientationSensor.resetOrientation();
        }
    }
    
    //------------------------------------------------------------------------
    public native void notifyOrientationEvent(float[] rotationMatrix);
  
    //------------------------------------------------------------------------
    @Override
    public void onOrientationChanged(float[] rotationMatrix) {
        // Passes the screen-remapped matrix straight to native code.
        notifyOrientationEvent(rotationMatrix);
    }
    
    //------------------------------------------------------------------------
    public native void notifyOrientationStateEvent(boolean isCalibrated);
    
    //------------------------------------------------------------------------
    @Override
    public void onOrientationStateChanged(boolean isCalibrated) {
        // Called with false on activation, deactivation and recalibration requests, and with true
        // once calibration completes.
        notifyOrientationStateEvent(isCalibrated);
    }
}
