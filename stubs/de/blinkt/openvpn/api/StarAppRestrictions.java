// Stands in for the OpenVPN engine's managed-config reader: imports profiles given as app restrictions.
package de.blinkt.openvpn.api;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Parcelable;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.StarConfigParser;
import de.blinkt.openvpn.core.StarProfileManager;

import java.io.IOException;
import java.io.StringReader;

public class StarAppRestrictions {
    private static StarAppRestrictions instance;

    public static synchronized StarAppRestrictions getInstance(Context context) {
        if (instance == null) instance = new StarAppRestrictions();
        return instance;
    }

    public void checkRestrictions(Context context) {
        RestrictionsManager rm = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = rm == null ? null : rm.getApplicationRestrictions();
        if (restrictions == null || restrictions.isEmpty()) return;
        Parcelable[] configs = restrictions.getParcelableArray("vpn_configuration_list");
        if (configs == null) return;
        for (Parcelable config : configs) {
            if (!(config instanceof Bundle)) continue;
            Bundle b = (Bundle) config;
            StarConfigParser parser = new StarConfigParser();
            try {
                parser.parseConfig(new StringReader(b.getString("ovpn", "")));
            } catch (IOException e) {
                continue;
            }
            VpnProfile p = parser.convertProfile();
            p.name = b.getString("name", p.uuid);
            StarProfileManager.getInstance(context).addProfile(p);
        }
    }
}
