/*
 * Stand-in for the event collector the tracking SDK uploads to (no real collector address is in
 * the code): an HTTP server on 127.0.0.1 that takes the SDK's POSTs, unpacks them (gzip) and
 * keeps what it received, and answers the way the SDK's response parser expects:
 * {"code":200,"msg":"ok"}. While failing it answers {"code":500} and keeps only the attempt.
 * It makes its own RSA key pair; an encrypted body (ver=3) is opened with it before it is unpacked:
 * the AES key wrapped by RSA-OAEP (SHA-256), a 12-byte IV, then AES-GCM output. A ver=3 body it
 * cannot open is answered with code 400.
 */
package com.vivo.vcode.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInCollector {

    /**
     * One POST: its query parameters and its unpacked body.
     */
    public static final class Received {
        public final Map<String, String> query;
        public final byte[] body;
        public final boolean accepted;

        Received(Map<String, String> query, byte[] body, boolean accepted) {
            this.query = query;
            this.body = body;
            this.accepted = accepted;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final int KEY_BITS = 2048;

    private final HttpServer server;
    private final KeyPair keys;
    private final List<Received> received = new ArrayList<>();
    private volatile boolean failing;

    public StandInCollector() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(KEY_BITS);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The address uploads go to.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    /**
     * The public key encrypted uploads are sealed to (X.509, Base64), for the SDK's system
     * property ro.vcode.upload.key.
     */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Every POST so far, accepted or not.
     */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /**
     * The events of the accepted event uploads (not data uploads), each with the module id of
     * its upload as "mid".
     */
    public synchronized List<JSONObject> events() throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        for (Received r : received) {
            if (!r.accepted || r.query.containsKey("eid")) {
                continue;
            }
            JSONObject upload = new JSONObject(r.text());
            JSONArray list = upload.optJSONArray("events");
            for (int i = 0; list != null && i < list.length(); i++) {
                events.add(list.getJSONObject(i));
            }
        }
        return events;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        if ("3".equals(query.get("ver"))) {
            // encrypted after compression, so opened first
            body = open(body);
        }
        int code;
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 405;
        } else if (body == null) {
            code = 400;
        } else if (failing) {
            code = 500;
        } else {
            code = 200;
        }
        synchronized (this) {
            received.add(new Received(query, body == null ? new byte[0] : unpack(body), code == 200));
        }
        byte[] reply = ("{\"code\":" + code + ",\"msg\":\"" + (code == 200 ? "ok" : "refused") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The body sealed to this collector's key, opened; null when it is not one.
     */
    private byte[] open(byte[] sealed) {
        int wrapped = KEY_BITS / 8;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate(), new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            SecretKeySpec key = new SecretKeySpec(rsa.doFinal(sealed, 0, wrapped), "AES");
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, sealed, wrapped, 12));
            return aes.doFinal(sealed, wrapped + 12, sealed.length - wrapped - 12);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] unpack(byte[] body) throws IOException {
        if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                return readAll(in);
            }
        }
        return body;
    }
}
