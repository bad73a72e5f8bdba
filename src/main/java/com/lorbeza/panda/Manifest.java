/*
 * Holds constant permission names, each string built on the com.lorbeza.panda package name.
 */
package com.lorbeza.panda;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorbeza.panda.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.lorbeza.panda.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA="com.lorbeza.panda.permission.UA_DATA";
    }
}
