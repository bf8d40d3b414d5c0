package com.privotix.unityplugin;

import java.util.List;

/**
 * One traceroute hop: its TTL, the address that answered and the round-trip times in ms.
 */
public class TracerouteContainer {
    private final int hop;
    private final String ip;
    private final List<String> times;

    public TracerouteContainer(int hop, String ip, List<String> times) {
        this.hop = hop;
        this.ip = ip;
        this.times = times;
    }

    public String getIp() {
        return ip;
    }

    /**
     * The hop line, as traceroute prints it: "1  127.0.0.1  0.045 ms  0.050 ms".
     */
    @Override
    public String toString() {
        StringBuilder line = new StringBuilder().append(hop).append("  ").append(ip);
        for (String time : times) {
            line.append("  ").append(time).append(" ms");
        }
        return line.toString();
    }
}
