// Stands in for the OpenVPN engine's VPN service: reports states through StarVpnStatus and carries no traffic.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.os.IBinder;

import com.star.link.sl.starlinkv.R;
import com.star.link.sl.starlinkv.service.StarConnVpnService;

import de.blinkt.openvpn.VpnProfile;

public class StarOpenVPNVpnService extends StarConnVpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    private static StarOpenVPNVpnService running;

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            StarOpenVPNVpnService.stopVPN();
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        if (running == this) running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return intent != null && START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : StarProfileManager.get(intent.getStringExtra(StarVPNLaunch.EXTRA_PROFILE_UUID));
        if (profile != null) {
            // Reports CONNECTED at once and starts no tunnel, where ics-openvpn's service launches
            // the OpenVPN process and reports each state as it goes.
            StarVpnStatus.updateStateString("CONNECTED", profile.name, R.string.i5, ConnectionStatus.LEVEL_CONNECTED);
        }
        return START_NOT_STICKY;
    }

    public static void stopVPN() {
        StarOpenVPNVpnService s = running;
        if (s != null) s.stopSelf();
        StarVpnStatus.updateStateString("NOPROCESS", "", R.string.j1, ConnectionStatus.LEVEL_NOTCONNECTED);
    }
}
