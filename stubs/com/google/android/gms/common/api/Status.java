/*
 * Stand-in for Google Play services (a sign-in and games service that no reachable registry
 * serves): only the members this project calls, answering on the main looper as the SDK would.
 */
package com.google.android.gms.common.api;

public class Status {
    private final int m_statusCode;

    public Status(int statusCode) {
        m_statusCode = statusCode;
    }

    public int getStatusCode() {
        return m_statusCode;
    }

    public boolean isSuccess() {
        return m_statusCode == 0;
    }
}
