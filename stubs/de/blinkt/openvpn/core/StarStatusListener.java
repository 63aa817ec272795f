// Stands in for the OpenVPN engine's status listener; the engine runs in this process, so nothing is bound.
package de.blinkt.openvpn.core;

import android.content.Context;

public class StarStatusListener {
    private Context context;

    public void init(Context context) {
        this.context = context;
    }
}
