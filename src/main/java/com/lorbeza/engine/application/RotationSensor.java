/*
 * Turns rotation-vector events into a rotation matrix per event. The matrix is combined with an
 * offset (the initial rotation) and, in relative mode, with an origin snapshot, then remapped to
 * the screen rotation and sent to the listener. After each activate, it discards events until
 * INITIAL_SAMPLES have arrived, then calibrates: relative mode snapshots the current sensor matrix
 * as the origin, and absolute mode uses identity. A mode change, a new initial rotation or a
 * relative reset marks it uncalibrated, and a counter at 60 drops to 59 so the next event
 * recalibrates. setOrientationMode must be called before activate.
 */
package com.lorbeza.engine.application;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.security.InvalidParameterException;

public class RotationSensor extends OrientationSensor
{
    private static final int INITIAL_SAMPLES = 60;          // Samples to wait before calibrating
    private static final int ORIENTATION_MODE_NOTSET = -1;
    
    private float[]         m_offsetMatrix = new float[Matrix.LENGTH];      // Initial rotation
    private float[]         m_sensorMatrix = new float[Matrix.LENGTH];      // Rotation vector data
    private float[]         m_originMatrix = new float[Matrix.LENGTH];      // Inverse of the snapshot, or identity
    private float[]         m_frameMatrix = new float[Matrix.LENGTH];       // Resulting rotation
    /**
     * Counts events since activation. It stays at INITIAL_SAMPLES once calibrated, because it only
     * increases while uncalibrated.
     */
    private int             m_samples = 0;
    private boolean         m_isCalibrated = false;
    /**
     * While the mode is NOTSET, activate throws.
     */
    private int             m_orientationMode = ORIENTATION_MODE_NOTSET;
  
    //------------------------------------------------------------------------
    public static boolean isAvailable(SensorManager sensorMgr)
    {
        // A null default sensor means the device has no rotation-vector sensor.
        return (sensorMgr.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null);
    }
    
    //------------------------------------------------------------------------
    public RotationSensor(Activity p_activity, SensorManager p_sensorMgr)
    {
        super(p_activity, p_sensorMgr);
        
        // The offset starts as identity, so it has no effect until setInitialRotation is called.
        Matrix.identity(m_offsetMatrix);
    }
    
    //------------------------------------------------------------------------
    @Override
    public void activate()
    {
        if (m_orientationMode == ORIENTATION_MODE_NOTSET)
        {
            throw new java.lang.IllegalStateException("The Orientation Mode must be set before activating the sensor");
        }
        
        // Resets the counter and every matrix except the offset, so each activation waits a fresh
        // 60 events and starts from identity.
        m_samples = 0;
        m_isCalibrated = false;
        Matrix.identity(m_sensorMatrix);
        Matrix.identity(m_originMatrix);
        Matrix.identity(m_frameMatrix);
        
        // Registers at the game rate. Events arrive in onSensorChanged, which routes
        // rotation-vector events to onRotationVectorChanged.
        m_sensorManager.registerListener(
                this,
                m_sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_GAME);
        
        Application.trace("RotationSensor: Activated");

        // Reports false so the listener sees that orientation restarts uncalibrated.
        notifyStateChanged(m_isCalibrated);
    }

    //------------------------------------------------------------------------
    @Override
    public void deactivate()
    {
        m_sensorManager.unregisterListener(
                this,
                m_sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
        Application.trace("RotationSensor: Deactivated");

        m_samples = 0;
        m_isCalibrated = false;
        notifyStateChanged(m_isCalibrated);
    }
    
    //------------------------------------------------------------------------
    @Override
    public void setOrientationMode(int orientationMode) throws InvalidParameterException
    {
        if (orientationMode != ORIENTATION_MODE_ABSOLUTE &&
           orientationMode != ORIENTATION_MODE_RELATIVE)
        {
            throw new InvalidParameterException(String.format("Invalid orientation mode [%d]", orientationMode));
        }
        
        // Setting the current mode again does nothing and keeps calibration.
        if (orientationMode != m_orientationMode)
        {
            m_orientationMode = orientationMode;
            // When calibrated, the counter is at 60 and drops to 59, so the next event brings it
            // back to 60 and recalibrates. During the initial wait, for example at 12, the count
            // simply continues.
            if (m_samples == INITIAL_SAMPLES) {
                m_samples = INITIAL_SAMPLES - 1; // Get to max-1 to re-init calibration
            }
            m_isCalibrated = false;
            notifyStateChanged(m_isCalibrated);
        }
    }
    
    //------------------------------------------------------------------------
    @Override
    public void setInitialRotation(float[] rotationMatrix) throws InvalidParameterException
    {
        // Only the length is checked. The contents are copied, so later changes to the caller's
        // array do not affect the sensor.
        if (rotationMatrix.length != Matrix.LENGTH)
        {
            throw new InvalidParameterException(String.format("Invalid rotation matrix 3x3: size must be %d", Matrix.LENGTH));
        }

        System.arraycopy(rotationMatrix, 0, m_offsetMatrix, 0, m_offsetMatrix.length);
        
        Application.trace("RotationSensor: Initial rotation matrix set");
        Matrix.trace(m_offsetMatrix);
        
        // Uses the same 60-to-59 step as setOrientationMode, so the new offset takes effect on the
        // next event.
        if (m_samples == INITIAL_SAMPLES) {
            m_samples = INITIAL_SAMPLES - 1; // Get to max-1 to re-init calibration
        }
        m_isCalibrated = false;
        notifyStateChanged(m_isCalibrated);
    }

    //------------------------------------------------------------------------
    @Override
    public void resetOrientation()
    {
        // The snapshot is taken in both modes. Absolute mode never uses the origin in its frames
        // and resets it to identity at its next calibration.
        takeSnapshot();
        if (m_orientationMode == ORIENTATION_MODE_RELATIVE)
        {
            // Ask for recalibration
            if (m_samples == INITIAL_SAMPLES) {
                m_samples = INITIAL_SAMPLES - 1; // Get to max-1 to re-init calibration
            }
            m_isCalibrated = false;
            notifyStateChanged(m_isCalibrated);
        }
    }

    //------------------------------------------------------------------------
    public void takeSnapshot()
    {
        // Keep important part of snapshot, the origin
        m_originMatrix = applyScreenOrientation(m_sensorMatrix);    // M_sensor_axis_aligned
        // A rotation matrix's transpose is its inverse, so the origin times a later sensor matrix
        // gives the rotation since the snapshot.
        m_originMatrix = Matrix.getTranspose(m_originMatrix);       // M_axis_aligned_sensor
    }

    //------------------------------------------------------------------------
    @Override
    protected void onRotationVectorChanged(long pTimestamp, float[] pValues)
    {
        // Always build the sensor rotation matrix
        SensorManager.getRotationMatrixFromVector(m_sensorMatrix, pValues);
        
        // While uncalibrated, events only refresh m_sensorMatrix, and nothing is sent before the
        // sample count is reached.
        if (!m_isCalibrated)
        {
            ++m_samples;
            // For example, after activate, events 1 to 59 return here, and event 60 calibrates and
            // produces the first frame.
            if (m_samples != INITIAL_SAMPLES) {
                return;
            }

            if (m_orientationMode == ORIENTATION_MODE_RELATIVE)
            {
                Application.trace("RotationSensor: Applying rotation for RELATIVE orientation mode");
                // With the screen at its natural rotation, the origin is the transpose of the
                // current sensor matrix. So this first relative frame equals the offset matrix
                // alone.
                takeSnapshot();
            }
            else // ABSOLUTE (default)
            {
                Application.trace("RotationSensor: Applying rotation for ABSOLUTE orientation mode");
                // Absolute mode discards any earlier snapshot at calibration.
                Matrix.identity(m_originMatrix);
            }
        }

        // Compute rotation matrix
        if (m_orientationMode == ORIENTATION_MODE_RELATIVE)
        {
            // Use snapshot matrix as origin
            m_frameMatrix = Matrix.multiply(m_originMatrix, m_sensorMatrix);
            // The offset is applied on the left, after the origin has been removed.
            m_frameMatrix = Matrix.multiply(m_offsetMatrix, m_frameMatrix);
            // The screen remap comes last in both modes, so the listener always gets
            // screen-aligned axes.
            m_frameMatrix = applyScreenOrientation(m_frameMatrix);
        }
        else // ABSOLUTE (default)
        {
            // Use the sensor matrix directly
            m_frameMatrix = Matrix.multiply(m_offsetMatrix, m_sensorMatrix);
            // Absolute frames are the offset times the raw sensor matrix, with no origin.
            m_frameMatrix = applyScreenOrientation(m_frameMatrix);
        }
            
        // Notify listener with fresh orientation matrix
        notifyOrientationChanged(m_frameMatrix);
        
        // Calibration is reported once, after the first frame since calibration has been sent.
        if (!m_isCalibrated)
        {
            m_isCalibrated = true;
            notifyStateChanged(m_isCalibrated);
        }
    }
}
