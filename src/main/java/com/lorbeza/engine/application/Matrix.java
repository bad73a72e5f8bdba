/*
 * Static helpers over 9-element row-major float arrays, with element (row, col) at index row*3 +
 * col. identity writes in place; multiply and getTranspose return new arrays and leave their
 * inputs unchanged.
 */
package com.lorbeza.engine.application;

/**
 * 3x3 row-major float matrices, laid out as SensorManager.getRotationMatrixFromVector fills them.
 */
public final class Matrix
{
    public static final int LENGTH = 9;

    //------------------------------------------------------------------------
    public static void identity(float[] m)
    {
        for (int i = 0; i < LENGTH; ++i) {
            // Among indices 0 to 8, only 0, 4 and 8 leave i % 4 == 0, and those are the diagonal.
            m[i] = (i % 4 == 0) ? 1.0f : 0.0f;
        }
    }

    //------------------------------------------------------------------------
    public static float[] multiply(float[] a, float[] b)
    {
        float[] result = new float[LENGTH];
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                // The product a·b: row `row` of a dotted with column `col` of b. Applied to a
                // column vector, b acts first. For a rotation matrix, the transpose is also its
                // inverse.
                result[row * 3 + col] = a[row * 3] * b[col] + a[row * 3 + 1] * b[3 + col] + a[row * 3 + 2] * b[6 + col];
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    public static float[] getTranspose(float[] m)
    {
        float[] result = new float[LENGTH];
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                // Example: m[1], at row 0 and column 1, goes to result[3], at row 1 and column 0.
                result[col * 3 + row] = m[row * 3 + col];
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    public static void trace(float[] m)
    {
        for (int row = 0; row < 3; ++row) {
            Application.trace("| %f %f %f |", m[row * 3], m[row * 3 + 1], m[row * 3 + 2]);
        }
    }
}
