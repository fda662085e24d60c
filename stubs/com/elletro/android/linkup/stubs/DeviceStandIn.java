/*
 * Runs an embedded HTTP or HTTPS server at a host:port address; its single handler answers each
 * request by path and command query, records every request in commands, and keeps the query values
 * of the last /init in config. A /client status request reports IDLE when config has no ssid,
 * NO_AP_FOUND when reachable lacks that ssid, WRONG_PASSWORD when the stored pwd differs, and
 * otherwise GOT_IP with the server's local address. The ap_off command only clears apOn, and clear
 * empties config. With splitReplies set, each JSON reply is written in two halves 300 ms apart.
 */
package com.elletro.android.linkup.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the device's firmware (hardware these machines lack): an HTTP or HTTPS server at
 * the device address (the linkup.device_address setting, 127.0.0.1:PORT) that answers the
 * commands LinkUpHandler sends from its own state. HTTPS uses stubs/device.p12, which pairs with
 * res/raw/server.cert.
 */
public class DeviceStandIn {

    /** Home networks in the device's reach: SSID to password. */
    public final Map<String, String> reachable = new HashMap<>();
    /** What the last init told the device (ssid, pwd, token, product_key); clear empties it. */
    public final Map<String, String> config = new HashMap<>();
    /** Every command received, as path and query. */
    public final List<String> commands = new ArrayList<>();
    public boolean apOn = true;
    /** Send each reply body in two parts, the second a moment later, as a slow link does. */
    public boolean splitReplies = false;
    private final String mac;
    private final HttpServer server;

    public DeviceStandIn(String address, boolean ssl, String mac) throws Exception {

        this.mac = mac;
        String[] hostAndPort = address.split(":");
        InetSocketAddress socketAddress = new InetSocketAddress(hostAndPort[0], Integer.parseInt(hostAndPort[1]));

        if (ssl) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/device.p12")) {
                keyStore.load(in, "linkup".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "linkup".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            HttpsServer httpsServer = HttpsServer.create(socketAddress, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
            server = httpsServer;
        } else {
            server = HttpServer.create(socketAddress, 0);
        }

        server.createContext("/", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {

        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        commands.add(path + "?" + rawQuery);

        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }

        JSONObject reply = new JSONObject();
        try {
            if (path.equals("/init")) {
                config.clear();
                config.putAll(query);
                reply.put("result", "OK").put("mac", mac);
            } else if (path.equals("/client") && "status".equals(query.get("command"))) {
                reply.put("status", status(exchange.getLocalAddress().getAddress().getHostAddress()));
            } else if (path.equals("/config") && "ap_off".equals(query.get("command"))) {
                apOn = false;
                reply.put("result", "OK");
            } else if (path.equals("/config") && "clear".equals(query.get("command"))) {
                config.clear();
                reply.put("result", "OK");
            } else {
                reply.put("result", "UNKNOWN_COMMAND");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }

        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            int half = splitReplies ? body.length / 2 : body.length;
            out.write(body, 0, half);
            out.flush();
            if (splitReplies) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            out.write(body, half, body.length - half);
        }
    }

    /** The station's connection to the home network that init named. */
    private JSONObject status(String ip) throws JSONException {

        String ssid = config.get("ssid");
        JSONObject status = new JSONObject();

        if (ssid == null) {
            return status.put("connection_status", "IDLE");
        } else if (!reachable.containsKey(ssid)) {
            return status.put("connection_status", "NO_AP_FOUND");
        } else if (!reachable.get(ssid).equals(config.get("pwd"))) {
            return status.put("connection_status", "WRONG_PASSWORD");
        }
        return status.put("connection_status", "GOT_IP").put("connection_ip", ip);
    }
}
