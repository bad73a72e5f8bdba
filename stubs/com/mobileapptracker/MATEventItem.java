/*
 * Stand-in for the MobileAppTracker attribution SDK (no reachable registry serves it): only the
 * members this project calls. It keeps what it is set and logs each measured session and action
 * with the values then in force.
 */
package com.mobileapptracker;

import java.util.Arrays;

public class MATEventItem {
    private final String m_description;

    public MATEventItem(String item, String attribute1, String attribute2, String attribute3, String attribute4, String attribute5) {
        m_description = item + Arrays.asList(attribute1, attribute2, attribute3, attribute4, attribute5);
    }

    public MATEventItem(String item, int quantity, double unitPrice, double revenue) {
        m_description = item + " x" + quantity + " at " + unitPrice + " = " + revenue;
    }

    public MATEventItem(String item, int quantity, double unitPrice, double revenue, String attribute1, String attribute2, String attribute3, String attribute4, String attribute5) {
        m_description = item + " x" + quantity + " at " + unitPrice + " = " + revenue + Arrays.asList(attribute1, attribute2, attribute3, attribute4, attribute5);
    }

    @Override
    public String toString() {
        return m_description;
    }
}
