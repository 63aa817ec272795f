// Stands in for the OpenVPN engine's profile manager: keeps profiles by name, in memory only.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class StarProfileManager {
    private static StarProfileManager instance;
    private static VpnProfile tmpProfile;
    private final Map<String, VpnProfile> profiles = new ConcurrentHashMap<>();

    public static synchronized StarProfileManager getInstance(Context context) {
        if (instance == null) instance = new StarProfileManager();
        return instance;
    }

    public static void setTemporaryProfile(Context context, VpnProfile profile) {
        tmpProfile = profile;
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        tmpProfile = null;
    }

    public static VpnProfile get(String uuid) {
        VpnProfile tmp = tmpProfile;
        if (tmp != null && tmp.uuid.equals(uuid)) return tmp;
        if (instance != null) {
            for (VpnProfile p : instance.profiles.values()) if (p.uuid.equals(uuid)) return p;
        }
        return null;
    }

    public void cleanProfile() {
        profiles.clear();
    }

    public void addProfile(VpnProfile profile) {
        // Keyed by name here, while ics-openvpn's ProfileManager keys profiles by UUID.
        profiles.put(profile.name, profile);
    }

    /**
     * Persists nothing in this stub, while ics-openvpn's ProfileManager writes the profile list to
     * shared preferences.
     */
    public void saveProfileList(Context context) {
    }

    public VpnProfile getProfileByName(String name) {
        return profiles.get(name);
    }

    public void removeProfile(Context context, VpnProfile profile) {
        if (profile != null) profiles.values().remove(profile);
    }
}
