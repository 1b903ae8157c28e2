package com.pellanix.playchat.common.model;

/**
 * Answer of the gate's GET /route, read by Gson. The field names are the JSON keys.
 */
public class Route {
    /**
     * Chat server as "host:port".
     */
    public String serverHost;

    public String adminHost;

    /**
     * Null while no maintenance is announced.
     */
    public Maintenance maintenance;

    @Override
    public String toString() {
        return "Route{" +
                "serverHost='" + serverHost + '\'' +
                ", adminHost='" + adminHost + '\'' +
                ", maintenance=" + maintenance +
                '}';
    }
}
