package mobile.number.locator;

import com.sun.net.httpserver.HttpServer;

import geocode.GeocodeServer;

/**
 * Brings up the geocoding stand-in (stubs/geocode) on loopback once per run and points the app at it
 * through its "geocode.url" setting. The gazetteer is the package that .ci/run installs.
 */
public final class GeoHost {
    private static HttpServer server;

    private GeoHost() {
    }

    /**
     * Safe to call from every test. The server starts once per JVM on a free port and stays up.
     */
    public static synchronized void start() throws Exception {
        if (server == null) {
            // A data path set beforehand is kept.
            if (System.getProperty("geocode.data") == null) {
                System.setProperty("geocode.data", "/tmp/gazetteer/node_modules/country-state-city/lib/assets");
            }
            server = GeocodeServer.start(0);
            System.setProperty("geocode.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/geocode/json");
        }
    }
}
