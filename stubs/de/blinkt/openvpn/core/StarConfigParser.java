// Stands in for the OpenVPN engine's config parser: reads OpenVPN config lines into a VpnProfile.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StarConfigParser {
    private final List<String[]> directives = new ArrayList<>();
    private final Map<String, String> blocks = new LinkedHashMap<>();

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.matches("<[^/>]+>")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder text = new StringBuilder();
                String l;
                while ((l = br.readLine()) != null && !l.trim().equals("</" + tag + ">")) text.append(l).append('\n');
                blocks.put(tag, text.toString());
            } else {
                directives.add(line.split("\\s+"));
            }
        }
    }

    /**
     * Only remote and proto lines count: with proto tcp, "remote host1 443" gives port 443 over
     * TCP unless a fourth field names the protocol; the engine's parser reads every other
     * directive too.
     */
    public VpnProfile convertProfile() {
        String proto = "udp";
        for (String[] d : directives) if (d[0].equals("proto") && d.length > 1) proto = d[1];
        List<VpnProfile.Connection> list = new ArrayList<>();
        for (String[] d : directives) {
            if (!d[0].equals("remote") || d.length < 2) continue;
            VpnProfile.Connection c = new VpnProfile.Connection();
            c.serverName = d[1];
            if (d.length > 2) c.serverPort = d[2];
            c.useUdp = (d.length > 3 ? d[3] : proto).startsWith("udp");
            list.add(c);
        }
        VpnProfile p = new VpnProfile();
        p.connections = list.toArray(new VpnProfile.Connection[0]);
        p.inline.putAll(blocks);
        return p;
    }
}
