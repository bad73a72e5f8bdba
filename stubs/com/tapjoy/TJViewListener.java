/*
 * Stand-in for the Tapjoy SDK (an ad service that no reachable registry serves): only the members
 * this project calls. Its answers come on the main looper.
 */
package com.tapjoy;

public interface TJViewListener {
    void onViewWillOpen(int viewType);

    void onViewDidOpen(int viewType);

    void onViewWillClose(int viewType);

    void onViewDidClose(int viewType);
}
