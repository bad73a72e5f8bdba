/*
 * Tests the rotation-vector orientation device by feeding sensor events through Robolectric's
 * sensor manager. A shadow records the matrices and calibration states the device reports.
 * startedDevice keeps the order the device needs: the sensor exists before construction, then come
 * a mode, onStart and enabling, because enabling before a mode throws. Relative mode reports
 * nothing until sixty samples arrive, then combines the initial rotation with the change since
 * that snapshot; absolute mode reports the sensor's own matrix. Without a rotation sensor every
 * call is expected to do nothing.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(HttpClientTestRunner.class)
@Config(shadows = MotionDeviceTest.ShadowMotionDevice.class)
public class MotionDeviceTest
{
    @Implements(MotionDevice.class)
    public static class ShadowMotionDevice
    {
        /**
         * Last matrix reported, null until the first report; cloned so the recorded value cannot
         * change if the device reuses its array.
         */
        static float[] matrix;
        /**
         * Every calibration state reported, in order; tests read the last one.
         */
        static final List<Boolean> states = new ArrayList<Boolean>();

        @Implementation
        protected void notifyOrientationEvent(float[] rotationMatrix) { matrix = rotationMatrix.clone(); }

        @Implementation
        protected void notifyOrientationStateEvent(boolean isCalibrated) { states.add(isCalibrated); }
    }

    // A rotation of 90 degrees about the z axis, as a rotation vector.
    private static final float[] TURNED = {0f, 0f, 0.70710677f};
    // 90 degrees about the x axis, row-major.
    private static final float[] INITIAL = {1, 0, 0, 0, 0, -1, 0, 1, 0};

    private GameActivity m_activity;
    private ShadowSensorManager m_sensors;
    private Sensor m_rotationSensor;

    @Before
    public void setUp()
    {
        ShadowMotionDevice.matrix = null;
        ShadowMotionDevice.states.clear();
        m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        m_sensors = shadowOf((SensorManager) m_activity.getSystemService(Context.SENSOR_SERVICE));
        m_rotationSensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    }

    private void send(int count, float[] values)
    {
        for (int i = 0; i < count; ++i) {
            // Each call sends count identical readings with timestamps 0 to count-1.
            m_sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(m_rotationSensor, values).setTimestamp(i).build());
        }
    }

    private MotionDevice startedDevice(int mode)
    {
        // The sensor is registered before the device is built; the no-sensor test shows that a
        // device built without it stays inert.
        m_sensors.addSensor(m_rotationSensor);
        MotionDevice device = new MotionDevice(m_activity);
        device.setOrientationMode(mode);
        device.onStart();
        device.setOrientationEnabled(true);
        return device;
    }

    @Test
    public void relativeModeReadsAStillDeviceAsTheInitialRotation()
    {
        MotionDevice device = startedDevice(OrientationSensor.ORIENTATION_MODE_RELATIVE);
        device.setInitialRotation(INITIAL);
        assertEquals(1, m_sensors.getListeners().size());

        send(59, TURNED);
        // Fifty-nine samples are not enough, so nothing is reported yet. The sixtieth reports the
        // initial rotation unchanged and a calibrated state, because the snapshot equals the
        // current reading.
        assertNull(ShadowMotionDevice.matrix);
        send(1, TURNED);
        assertArrayEquals(INITIAL, ShadowMotionDevice.matrix, 1e-5f);
        assertEquals(Boolean.TRUE, ShadowMotionDevice.states.get(ShadowMotionDevice.states.size() - 1));

        // Turning back by the same angle reads as the inverse turn, measured from the snapshot.
        send(1, new float[] {0f, 0f, 0f});
        float[] back = new float[9];
        // Worked case: the snapshot S is the rotation for TURNED and the new reading is identity,
        // so the expected output is INITIAL times S transposed, which is consistent with INITIAL ×
        // Sᵀ × current.
        SensorManager.getRotationMatrixFromVector(back, TURNED);
        assertArrayEquals(Matrix.multiply(INITIAL, Matrix.getTranspose(back)), ShadowMotionDevice.matrix, 1e-5f);
    }

    @Test
    public void absoluteModeReadsTheSensorAndStopUnregisters()
    {
        MotionDevice device = startedDevice(OrientationSensor.ORIENTATION_MODE_ABSOLUTE);
        send(60, TURNED);
        float[] expected = new float[9];
        // With no initial rotation set, absolute mode reports the matrix built straight from the
        // vector.
        SensorManager.getRotationMatrixFromVector(expected, TURNED);
        assertArrayEquals(expected, ShadowMotionDevice.matrix, 1e-5f);

        device.onStop();
        // Stopping unregisters the listener and reports an uncalibrated state last.
        assertTrue(m_sensors.getListeners().isEmpty());
        assertEquals(Boolean.FALSE, ShadowMotionDevice.states.get(ShadowMotionDevice.states.size() - 1));
    }

    @Test
    public void refusesBadModeBadMatrixAndActivationBeforeAMode()
    {
        m_sensors.addSensor(m_rotationSensor);
        MotionDevice device = new MotionDevice(m_activity);
        device.onStart();
        try {
            // Enabling while started but before any mode is set must throw IllegalStateException.
            device.setOrientationEnabled(true);
            fail("activated before a mode was set");
        } catch (IllegalStateException expected) {
        }
        try {
            device.setOrientationMode(7);
            fail("unknown mode accepted");
        } catch (InvalidParameterException expected) {
        }
        try {
            // A rotation matrix needs nine entries, as INITIAL has; four is rejected.
            device.setInitialRotation(new float[4]);
            fail("matrix of the wrong size accepted");
        } catch (InvalidParameterException expected) {
        }
    }

    @Test
    public void withoutTheSensorEveryCallDoesNothing()
    {
        // No sensor was added, so hasOrientation is false and each call below, even the valid
        // ones, must neither register a listener nor report a state.
        MotionDevice device = new MotionDevice(m_activity);
        assertFalse(device.hasOrientation());
        device.setOrientationMode(OrientationSensor.ORIENTATION_MODE_ABSOLUTE);
        device.setInitialRotation(INITIAL);
        device.onStart();
        device.setOrientationEnabled(true);
        device.resetOrientation();
        device.onStop();
        assertTrue(m_sensors.getListeners().isEmpty());
        assertTrue(ShadowMotionDevice.states.isEmpty());
    }
}
