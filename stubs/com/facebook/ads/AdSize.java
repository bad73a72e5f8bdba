/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that no reachable registry serves
 * as a usable jar): only the members this project calls. Loads answer on the main looper.
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_320_50 = new AdSize(50);

    private final int m_height;

    private AdSize(int height) {
        m_height = height;
    }

    public int getHeight() {
        return m_height;
    }
}
