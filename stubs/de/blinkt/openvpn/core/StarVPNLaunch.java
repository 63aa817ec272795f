// Stands in for the OpenVPN engine's launcher: starts the VPN service with a profile.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class StarVPNLaunch {
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    public static void startOpenVpn(VpnProfile profile, Context context) {
        Intent intent = new Intent(context, StarOpenVPNVpnService.class);
        intent.putExtra(EXTRA_PROFILE_UUID, profile.uuid);
        context.startService(intent);
    }
}
