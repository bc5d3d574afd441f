// Stand-in for the app's dispatch server (https://<domain>/android/driver_schedule.php).
// The real server is not available: this small replacement keeps the trips from trips.json in
// memory, answers the app's actions from that state, and is started in-process by the tests and
// by the app's start.
package stubs.dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchServer {
    private final Map<String, JSONObject> trips = new LinkedHashMap<>();
    private HttpsServer server;

    private DispatchServer() {
    }

    /** Starts a server with fresh state from trips.json, on the loopback address and a free port. */
    public static DispatchServer start() throws Exception {
        DispatchServer ds = new DispatchServer();
        ds.load();
        char[] password = System.getProperty("dispatch.keystore.password", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("dispatch.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        ds.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ds.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ds.server.createContext("/android/driver_schedule.php", ds::handle);
        ds.server.start();
        return ds;
    }

    public String domain() {
        return "localhost:" + server.getAddress().getPort();
    }

    /** A copy of the trip's current state, or null when the trip is unknown. */
    public synchronized JSONObject trip(String tdid) {
        JSONObject trip = trips.get(tdid);
        try {
            return trip == null ? null : new JSONObject(trip.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void load() throws IOException, JSONException {
        try (InputStream in = DispatchServer.class.getResourceAsStream("/trips.json")) {
            if (in == null) {
                throw new IOException("trips.json not found on the class path");
            }
            JSONObject all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray list = all.getJSONArray("trips");
            for (int i = 0; i < list.length(); i++) {
                JSONObject trip = list.getJSONObject(i);
                trips.put(trip.getString("tdid"), trip);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Map<String, String> p = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            synchronized (this) {
                reply = act(p).toString();
            }
        } catch (JSONException e) {
            reply = "{\"status\":\"false\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject act(Map<String, String> p) throws JSONException {
        String action = p.getOrDefault("action", "");
        String tripId = p.getOrDefault("tripID", "");
        String driverId = p.getOrDefault("driverID", "");
        JSONObject reply = new JSONObject().put("status", "false");
        JSONObject trip = trips.get(tripId);
        if (trip == null || driverId.isEmpty() || !trip.optString("driver").equals(driverId)) {
            return action.equals("paymentinfo")
                    ? reply.put("userdata", "Trip " + tripId + " is not assigned to this driver.") : reply;
        }
        switch (action) {
            case "updateAcknowledge_status":
                trip.put("status", "5");
                break;
            case "denytrip_status":
                trip.put("driver", "");
                break;
            case "updateCurrentTrip_Status": {
                String status = p.getOrDefault("tripstatus", "");
                if (!status.matches("[2-9]|1[0-3]")) { // the status codes 2..13
                    return reply;
                }
                trip.put("status", status);
                for (String key : new String[] {"lat", "long", "comments"}) {
                    trip.put(key, p.getOrDefault(key, ""));
                }
                if (status.equals("6")) {
                    for (String key : new String[] {"paperwork", "personal_belonging", "medication"}) {
                        trip.put(key, p.getOrDefault(key, ""));
                    }
                }
                break;
            }
            case "check_other_leg":
                for (JSONObject other : trips.values()) {
                    if (other != trip && other.optString("journey").equals(trip.optString("journey"))
                            && other.optString("driver").equals(trip.optString("driver"))
                            && !other.optString("status").equals("4")) {
                        return reply.put("status", "true");
                    }
                }
                return reply;
            case "paymentinfo": {
                String amount = p.getOrDefault("amount", "");
                try {
                    Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                    return reply.put("userdata", "Invalid amount: " + amount);
                }
                JSONObject payment = new JSONObject();
                for (String key : new String[] {"mod", "amount", "tip_amount", "checknumber", "cardtype",
                        "cardlast4", "token"}) {
                    payment.put(key, p.getOrDefault(key, ""));
                }
                trip.put("payment", payment);
                trip.put("paid", "1");
                break;
            }
            case "saveSignature": {
                String signature = p.getOrDefault("signature", "");
                if (signature.isEmpty()) {
                    return reply;
                }
                trip.put("signature", signature);
                break;
            }
            default:
                return reply;
        }
        return reply.put("status", "true");
    }

    /** Adds the pairs of an urlencoded string to p, the way PHP does: the last value of a key wins. */
    private static void parse(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            p.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** URL-decodes as UTF-8 ('+' is a space); like PHP, a '%' not followed by two hex digits stays. */
    private static String decode(String s) {
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '+') {
                out.write(' ');
            } else if (in[i] == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0
                    && Character.digit(in[i + 2], 16) >= 0) {
                out.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
