/*
 * Starts on this machine the stand-ins the app talks to, on the ports of its settings.properties:
 * the backend (Backend) and the realtime service (Realtime).
 */
package standin;

import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Properties;

public class StandIns {

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream stream = StandIns.class.getResourceAsStream("/settings.properties")) {
            settings.load(stream);
        }
        int port = Integer.parseInt(settings.getProperty("api.base_url").replaceAll(".*:(\\d+)/?$", "$1"));
        new Backend(port, Paths.get("stubs/servers/standin/seed.json")).start();
        new Realtime(Integer.parseInt(settings.getProperty("ably.port")), settings.getProperty("ably.key")).start();
        System.out.println("Backend stand-in on port " + port + ", realtime stand-in on port " + settings.getProperty("ably.port"));
    }
}
