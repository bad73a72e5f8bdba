/*
 * Base class for sensor listeners. It routes each SensorEvent by sensor type to a per-type hook
 * that subclasses override; the hooks are empty by default, so a subclass handles only the sensors
 * it registers for. It holds the activity, sensor manager and listener that subclasses share. It
 * also offers applyScreenOrientation, which remaps a rotation matrix from the device's natural
 * axes to the current screen rotation. Registering with the sensor manager is left to subclasses.
 */
package com.lorbeza.engine.application;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

public abstract class MotionSensor implements SensorEventListener
{
  protected static final float  EPSILON = 1e-9f;
  
  protected Activity            m_activity;
  protected SensorManager       m_sensorManager;
  /**
   * May be null, so notifications must check it first, as OrientationSensor does.
   */
  protected IMotionListener     m_listener;
  
  //------------------------------------------------------------------------
  MotionSensor(Activity pActivity, SensorManager pSensorMgr)
  {
    m_activity = pActivity;
    m_sensorManager = pSensorMgr;
  }
  
  //------------------------------------------------------------------------
  public void setListener(IMotionListener pListener)
  {
    m_listener = pListener;
  }

  //------------------------------------------------------------------------
  public abstract void activate();
  
  //------------------------------------------------------------------------
  public abstract void deactivate();
  
  //------------------------------------------------------------------------
  public void onAccuracyChanged(Sensor pSensor, int pAccuracy)
  {
    // Ignore this type of event
  }
  
  //------------------------------------------------------------------------
  public void onSensorChanged(SensorEvent pEvent)
  {
    // Events from sensor types not listed below are ignored.
    switch(pEvent.sensor.getType())
    {
    case Sensor.TYPE_ACCELEROMETER:
      onAccelerationChanged(pEvent.timestamp, pEvent.values);
      break;
      
    case Sensor.TYPE_GYROSCOPE:
      onGyroscopeChanged(pEvent.timestamp, pEvent.values);
      break;
      
    case Sensor.TYPE_MAGNETIC_FIELD:
      onMagneticChanged(pEvent.timestamp, pEvent.values);
      break;
      
    case Sensor.TYPE_GRAVITY:
      onGravityChanged(pEvent.timestamp, pEvent.values);
      break;
      
    case Sensor.TYPE_ROTATION_VECTOR:
      onRotationVectorChanged(pEvent.timestamp, pEvent.values);
      break;
    }
  }
  
  //------------------------------------------------------------------------
  protected void onAccelerationChanged(long pTimestamp, float[] pValues) {}
  
  //------------------------------------------------------------------------
  protected void onMagneticChanged(long pTimestamp, float[] pValues) {}
  
  //------------------------------------------------------------------------
  protected void onGravityChanged(long pTimestamp, float[] pValues) {}
  
  //------------------------------------------------------------------------
  protected void onGyroscopeChanged(long pTimestamp, float[] pValues) {}
  
  //------------------------------------------------------------------------
  protected void onRotationVectorChanged(long pTimestamp, float[] pValues) {}
  
  //------------------------------------------------------------------------
  protected float[] applyScreenOrientation(float[] rotMatrix)
  {
    int axisX = SensorManager.AXIS_X;
    int axisY = SensorManager.AXIS_Y;
    
    // getRotation gives the screen's rotation from the device's natural orientation. Each case
    // picks the remapCoordinateSystem axis pair for that rotation; for example, ROTATION_90 maps
    // the new X to device Y and the new Y to device minus X.
    switch (m_activity.getWindowManager().getDefaultDisplay().getRotation())
    {
      case Surface.ROTATION_90:
        axisX = SensorManager.AXIS_Y;
        axisY = SensorManager.AXIS_MINUS_X;
        break;
          
      case Surface.ROTATION_180:
        axisX = SensorManager.AXIS_MINUS_X;
        axisY = SensorManager.AXIS_MINUS_Y;
        break;
          
      case Surface.ROTATION_270:
        axisX = SensorManager.AXIS_MINUS_Y;
        axisY = SensorManager.AXIS_X;
        break;
          
      default:
        // ROTATION_0, and any other value, returns the input array itself rather than a remapped
        // copy.
        return rotMatrix;
    }
    
    // remapCoordinateSystem needs an output array separate from its input, so a new array of the
    // input's Matrix.LENGTH size is allocated on every call.
    float[] tmpMatrix = new float[Matrix.LENGTH];
    SensorManager.remapCoordinateSystem(rotMatrix, axisX, axisY, tmpMatrix);    
    return tmpMatrix;
  }
}
