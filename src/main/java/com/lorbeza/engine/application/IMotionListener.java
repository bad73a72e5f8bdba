package com.lorbeza.engine.application;

/**
 * Receives the orientation sensor's rotation matrices and calibration state.
 */
public interface IMotionListener
{
    void onOrientationChanged(float[] rotationMatrix);
    void onOrientationStateChanged(boolean isCalibrated);
}
