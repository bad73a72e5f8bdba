/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that no reachable registry serves
 * as a usable jar): only the members this project calls. Loads answer on the main looper.
 */
package com.facebook.ads;

public class AdError {
    private final String m_errorMessage;

    public AdError(String errorMessage) {
        m_errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return m_errorMessage;
    }
}
