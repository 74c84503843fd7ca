/*
 * Starts on this machine the stand-ins the app talks to, on the ports of its settings.properties:
 * the backend (Backend) and the realtime service (Realtime).
 */
package standin;

import com.midenix.driver_app.api.ApiConnector;

import java.nio.file.Paths;

public class StandIns {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(ApiConnector.getSetting("api.base_url").replaceAll(".*:(\\d+)/?$", "$1"));
        new Backend(port, Paths.get("stubs/servers/standin/seed.json")).start();
        int realtimePort = Integer.parseInt(ApiConnector.getSetting("ably.port"));
        new Realtime(realtimePort, ApiConnector.getSetting("ably.key")).start();
        System.out.println("Backend stand-in on port " + port + ", realtime stand-in on port " + realtimePort);
    }
}
