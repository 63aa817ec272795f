// Stands in for the OpenVPN engine's managed-config reader: no managed profiles are imported here.
package de.blinkt.openvpn.api;

import android.content.Context;

public class StarAppRestrictions {
    private static StarAppRestrictions instance;

    public static synchronized StarAppRestrictions getInstance(Context context) {
        if (instance == null) instance = new StarAppRestrictions();
        return instance;
    }

    public void checkRestrictions(Context context) {
    }
}
