// Stand-in for the geocoding web service that BlockerUtils.geocode calls: a loopback server over the gazetteer of npm's country-state-city.
package geocode;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers GET ?address=NAME in the JSON shape of the real service (status, results[0].formatted_address,
 * geometry.location, geometry.viewport). The gazetteer is the folder with country.json, state.json and city.json
 * (system property "geocode.data" or the first argument). A place is a country, a state or a city; "X, Y" is
 * first a city X in state or country Y, then X, then the whole text. The gazetteer has points only, so the
 * viewport is a box around the point, sized by kind.
 */
public class GeocodeServer {

    static class Place {
        final String name, address, country, state;
        final double lat, lng, half;

        Place(String name, String address, String country, String state, String lat, String lng, double half) {
            this.name = name;
            this.address = address;
            this.country = country;
            this.state = state;
            this.lat = Double.parseDouble(lat);
            this.lng = Double.parseDouble(lng);
            this.half = half;
        }
    }

    private static final Pattern COUNTRY = Pattern.compile("\\{\"name\":\"([^\"]*)\",\"isoCode\":\"([A-Z]+)\"[^{}]*?\"latitude\":\"([-\\d.]+)\",\"longitude\":\"([-\\d.]+)\"");
    private static final Pattern STATE = Pattern.compile("\\{\"name\":\"([^\"]*)\",\"isoCode\":\"([^\"]*)\",\"countryCode\":\"([A-Z]+)\",\"latitude\":\"([-\\d.]+)\",\"longitude\":\"([-\\d.]+)\"");
    private static final Pattern CITY = Pattern.compile("\\[\"([^\"]*)\",\"([A-Z]+)\",\"([^\"]*)\",\"([-\\d.]+)\",\"([-\\d.]+)\"\\]");

    /** Lower-case name to its places: countries first, then states, then cities. */
    private final Map<String, List<Place>> places = new HashMap<>();
    private final Map<String, String> stateNames = new HashMap<>();

    GeocodeServer(File dir) throws IOException {
        Map<String, String> countryNames = new HashMap<>();
        Matcher m = COUNTRY.matcher(read(dir, "country.json"));
        while (m.find()) {
            countryNames.put(m.group(2), m.group(1));
            add(new Place(m.group(1), m.group(1), m.group(2), "", m.group(3), m.group(4), 5));
        }
        m = STATE.matcher(read(dir, "state.json"));
        while (m.find()) {
            stateNames.put(m.group(3) + "/" + m.group(2), m.group(1));
            add(new Place(m.group(1), m.group(1) + ", " + countryNames.get(m.group(3)), m.group(3), m.group(2), m.group(4), m.group(5), 2));
        }
        m = CITY.matcher(read(dir, "city.json"));
        while (m.find()) {
            String state = stateNames.get(m.group(2) + "/" + m.group(3));
            add(new Place(m.group(1), m.group(1) + (state == null ? "" : ", " + state) + ", " + countryNames.get(m.group(2)),
                    m.group(2), m.group(3), m.group(4), m.group(5), 0.1));
        }
    }

    private static String read(File dir, String file) throws IOException {
        return new String(Files.readAllBytes(new File(dir, file).toPath()), StandardCharsets.UTF_8);
    }

    private void add(Place place) {
        places.computeIfAbsent(place.name.toLowerCase(Locale.ENGLISH), k -> new ArrayList<>()).add(place);
    }

    /** The place a name means, or null. */
    Place find(String text) {
        String[] parts = text.split(",", 2);
        String name = parts[0].trim().toLowerCase(Locale.ENGLISH);
        if (parts.length == 2) {
            String in = parts[1].trim();
            for (Place p : places.getOrDefault(name, new ArrayList<>())) {
                if (in.equalsIgnoreCase(p.state) || in.equalsIgnoreCase(p.country) || in.equalsIgnoreCase(stateNames.get(p.country + "/" + p.state))) {
                    return p;
                }
            }
        }
        // At most one place is ever answered, while the real service may list several results for
        // an ambiguous name.
        Place p = best(places.get(name));
        return p != null ? p : best(places.get(text.trim().toLowerCase(Locale.ENGLISH)));
    }

    /**
     * A country or state wins over a city; among cities of one name, the one that also names a region of its
     * country (London in "City of London", Paris in "Paris") is taken as the best known.
     */
    private Place best(List<Place> list) {
        if (list == null) {
            return null;
        }
        for (Place p : list) {
            if (p.half >= 1) {
                return p;
            }
        }
        for (Place p : list) {
            for (Map.Entry<String, String> state : stateNames.entrySet()) {
                if (state.getKey().startsWith(p.country + "/") && state.getValue().toLowerCase(Locale.ENGLISH).contains(p.name.toLowerCase(Locale.ENGLISH))) {
                    return p;
                }
            }
        }
        return list.get(0);
    }

    String answer(String address) {
        Place p = address == null ? null : find(address);
        if (p == null) {
            return "{\"results\":[],\"status\":\"" + (address == null ? "INVALID_REQUEST" : "ZERO_RESULTS") + "\"}";
        }
        // Results carry no address_components, place_id or types, unlike the real service;
        // viewport longitudes are not wrapped, so near 180 they can pass it, which the real
        // service's do not.
        return "{\"results\":[{\"formatted_address\":\"" + p.address.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"geometry\":{"
                + "\"location\":" + point(p.lat, p.lng) + ",\"location_type\":\"APPROXIMATE\",\"viewport\":{"
                + "\"northeast\":" + point(Math.min(p.lat + p.half, 90), p.lng + p.half) + ","
                + "\"southwest\":" + point(Math.max(p.lat - p.half, -90), p.lng - p.half) + "}}}],\"status\":\"OK\"}";
    }

    private static String point(double lat, double lng) {
        return "{\"lat\":" + lat + ",\"lng\":" + lng + "}";
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) over the gazetteer named by "geocode.data". */
    public static HttpServer start(int port) throws IOException {
        GeocodeServer gazetteer = new GeocodeServer(new File(System.getProperty("geocode.data")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String address = null;
            String query = exchange.getRequestURI().getRawQuery();
            // Only address is read; a key is neither needed nor checked, while the real service
            // denies a request without a valid key.
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("address=")) {
                    address = URLDecoder.decode(param.substring(8), "UTF-8");
                }
            }
            byte[] body = gazetteer.answer(address).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Arguments: gazetteer folder, port (default 8089). */
    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            System.setProperty("geocode.data", args[0]);
        }
        HttpServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("geocode.url=http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/geocode/json");
    }
}
