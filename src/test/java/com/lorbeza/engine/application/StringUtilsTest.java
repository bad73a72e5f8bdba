/*
 * Checks that upper- and lower-casing map accented letters as well as plain ASCII ones.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest
{
    @Test
    public void mapsCase()
    {
        assertEquals("PANDA ÉTÉ", StringUtils.toUpperUTF8("Panda été"));
        assertEquals("panda été", StringUtils.toLowerUTF8("Panda ÉTÉ"));
    }
}
