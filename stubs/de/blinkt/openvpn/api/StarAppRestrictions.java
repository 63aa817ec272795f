// Stands in for the OpenVPN engine's managed-config reader: reads the app restrictions.
package de.blinkt.openvpn.api;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

public class StarAppRestrictions {
    private static StarAppRestrictions instance;
    private Bundle restrictions;

    public static synchronized StarAppRestrictions getInstance(Context context) {
        if (instance == null) instance = new StarAppRestrictions();
        return instance;
    }

    public void checkRestrictions(Context context) {
        RestrictionsManager rm = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        restrictions = rm == null ? null : rm.getApplicationRestrictions();
    }
}
