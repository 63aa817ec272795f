// Stands in for the OpenVPN engine's VpnProfile: the settings of one parsed config.
package de.blinkt.openvpn;

import android.content.Context;

import com.star.link.sl.starlinkv.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VpnProfile {
    public final String uuid = UUID.randomUUID().toString();
    public String name;
    public String username;
    public String password;
    public String profileCreator;
    public boolean allowLocalLAN;
    public boolean allowedAppsVpnAreDisallowed;
    public Connection[] connections = new Connection[0];
    public final Map<String, String> inline = new HashMap<>();

    public static class Connection {
        public String serverName;
        public String serverPort = "1194";
        public boolean useUdp = true;
    }

    /**
     * Only server names are checked here, unlike the engine's much fuller profile check.
     */
    public int checkProfile(Context context) {
        for (Connection c : connections) {
            if (c.serverName != null && !c.serverName.trim().isEmpty()) return R.string.iu;
        }
        return R.string.k5;
    }
}
