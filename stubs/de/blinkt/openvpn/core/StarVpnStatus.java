// Stands in for the OpenVPN engine's status hub: hands states and byte counts to listeners.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StarVpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static long lastIn;
    private static long lastOut;

    public static void addStateListener(StateListener l) {
        // A new listener gets no current state here, while ics-openvpn's VpnStatus replays the
        // last state to it at once.
        if (!stateListeners.contains(l)) stateListeners.add(l);
    }

    public static void removeStateListener(StateListener l) {
        stateListeners.remove(l);
    }

    public static void addByteCountListener(ByteCountListener l) {
        if (!byteCountListeners.contains(l)) byteCountListeners.add(l);
    }

    public static void removeByteCountListener(ByteCountListener l) {
        byteCountListeners.remove(l);
    }

    public static void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
            synchronized (StarVpnStatus.class) {
                lastIn = 0;
                lastOut = 0;
            }
        }
        for (StateListener l : stateListeners) l.updateState(state, msg, resId, level, null);
    }

    public static void updateByteCount(long in, long out) {
        long diffIn, diffOut;
        synchronized (StarVpnStatus.class) {
            diffIn = in - lastIn;
            diffOut = out - lastOut;
            lastIn = in;
            lastOut = out;
        }
        for (ByteCountListener l : byteCountListeners) l.updateByteCount(in, out, diffIn, diffOut);
    }
}
