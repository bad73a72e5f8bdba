/*
 * Stand-in for the Chartboost SDK (an ad service that no reachable registry serves): only the
 * members this project calls. Requests answer the delegate on the main looper.
 */
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError {
        INTERNAL,
        NO_AD_FOUND,
        SESSION_NOT_STARTED
    }

    public enum CBClickError {
        URI_INVALID,
        URI_UNRECOGNIZED,
        NO_HOST_ACTIVITY,
        INTERNAL
    }
}
