/*
 * Stand-in server, test side only: it plays the remote hosts the app requests (the content APIs,
 * HttpDNS 119.29.29.29, the reverse proxies 203.0.113.20/.141, the log, UMS and PV sinks, the
 * image hosts) on 127.0.0.1 at the JVM's http.proxyPort; any other request gets 404. The JVM's proxy and trust
 * settings (surefire's argLine in pom.xml) send every request of the app here: plain ones as
 * absolute-URL proxy requests, https through CONNECT with TLS inside the tunnel, using the
 * certificate the build makes (the javax.net.ssl.trustStore). Routes computes the replies.
 */
package com.calbedor.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.conscrypt.Conscrypt;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Robolectric loads this class again in each sandbox, so the socket, the thread, the log of what
 * was received and the settings live in JDK objects kept in System.getProperties(): a later
 * sandbox finds the running server and the same state.
 */
public final class StandInServer {
    private static final String STATE = "com.calbedor.standin.state";

    private StandInServer() {
    }

    /** Starts the server once per JVM, on 127.0.0.1 at the port of -Dhttp.proxyPort. */
    public static void ensureStarted() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            if (properties.get(STATE) != null) return;
            Integer port = Integer.getInteger("http.proxyPort");
            String store = System.getProperty("javax.net.ssl.trustStore");
            if (port == null || store == null) {
                throw new IllegalStateException("run with the proxy and trust settings of pom.xml (host.args)");
            }
            try {
                char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
                KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, password);
                }
                // Conscrypt's TLS (Robolectric's): once Robolectric puts Conscrypt first among the
                // providers, the JDK's own TLS classes no longer initialise.
                Provider conscrypt = Conscrypt.newProvider();
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX", conscrypt);
                keyManagers.init(keys, password);
                SSLContext tls = SSLContext.getInstance("TLS", conscrypt);
                tls.init(keyManagers.getKeyManagers(), null, null);
                Set<String> hosts = new HashSet<>();
                X509Certificate cert = (X509Certificate) keys.getCertificate(keys.aliases().nextElement());
                for (List<?> name : cert.getSubjectAlternativeNames()) hosts.add(String.valueOf(name.get(1)));
                JsonObject catalogue = JsonParser.parseString(new String(
                        Files.readAllBytes(Paths.get("stubs", "standin-catalogue.json")), StandardCharsets.UTF_8)).getAsJsonObject();

                Map<String, Object> state = new ConcurrentHashMap<>();
                List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
                Map<String, String> settings = new ConcurrentHashMap<>();
                ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                Thread thread = new Thread(new Listener(socket, tls.getSocketFactory(), received, settings,
                        new Routes(catalogue, settings, hosts)), "stand-in server");
                thread.setDaemon(true);
                thread.start();
                state.put("socket", socket);
                state.put("thread", thread);
                state.put("received", received);
                state.put("settings", settings);
                properties.put(STATE, state);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start on 127.0.0.1:" + port, e);
            }
        }
    }

    /** What was sent, oldest first, each request whose host + path + "?" + query contains the text. */
    public static List<Map<String, String>> received(String pathContains) {
        List<Map<String, String>> all = state("received");
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (all) {
            for (Map<String, String> request : all) {
                if (where(request).contains(pathContains)) found.add(request);
            }
        }
        return found;
    }

    public static void clearReceived() {
        StandInServer.<List<?>>state("received").clear();
    }

    /** Sets a switch of the catalogue (e.g. tvswitch.isok) or arms a fault (see Listener); null removes it. */
    public static void setting(String key, String value) {
        Map<String, String> settings = state("settings");
        if (value == null) settings.remove(key);
        else settings.put(key, value);
    }

    public static void resetSettings() {
        StandInServer.<Map<?, ?>>state("settings").clear();
    }

    @SuppressWarnings("unchecked")
    private static <T> T state(String name) {
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get(STATE);
        if (state == null) throw new IllegalStateException("StandInServer.ensureStarted() first");
        return (T) state.get(name);
    }

    static String where(Map<String, String> request) {
        String query = request.get("query");
        return request.get("host") + request.get("path") + (query.isEmpty() ? "" : "?" + query);
    }

    /** A reply: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Accepts connections and serves HTTP/1.1 on each, keep-alive, plain or inside a CONNECT
     * tunnel. A setting "fault:PART" (PART found in host + path + "?" + query) = "KIND" or
     * "KIND:N" spoils the next N (default 1) such requests: status500 (any statusNNN), badhash
     * (a wrong Content-Hash), nohash (none), stale (LastUpdate 13 hours old), drop (the
     * connection closes unanswered), slowMS (the reply waits MS milliseconds).
     */
    private static final class Listener implements Runnable {
        private final ServerSocket server;
        private final SSLSocketFactory tls;
        private final List<Map<String, String>> received;
        private final Map<String, String> settings;
        private final Routes routes;

        Listener(ServerSocket server, SSLSocketFactory tls, List<Map<String, String>> received,
                 Map<String, String> settings, Routes routes) {
            this.server = server;
            this.tls = tls;
            this.received = received;
            this.settings = settings;
            this.routes = routes;
        }

        @Override
        public void run() {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    Thread connection = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try (Socket s = socket) {
                                s.setSoTimeout(600000); // longer than the clients keep idle connections
                                // unbuffered, so that nothing of a CONNECT tunnel's TLS is read ahead
                                serve(s, s.getInputStream(), s.getOutputStream(), "http", null);
                            } catch (Exception ignored) {
                                // the client went away
                            }
                        }
                    }, "stand-in connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException ignored) {
                    // accept failed; the loop ends when the socket is closed
                }
            }
        }

        private void serve(Socket socket, InputStream in, OutputStream out, String scheme, String tunnelHost) throws Exception {
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) continue;
                String[] parts = line.split(" ");
                Map<String, String> request = new LinkedHashMap<>();
                request.put("method", parts[0]);
                String name;
                while (!(name = readLine(in)).isEmpty()) {
                    int colon = name.indexOf(':');
                    request.put("header:" + name.substring(0, colon).trim().toLowerCase(), name.substring(colon + 1).trim());
                }
                if ("CONNECT".equals(parts[0])) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    SSLSocket inner = (SSLSocket) tls.createSocket(socket, null, socket.getPort(), true);
                    inner.setUseClientMode(false);
                    serve(inner, new BufferedInputStream(inner.getInputStream()), inner.getOutputStream(), "https",
                            parts[1].replaceFirst(":\\d+$", ""));
                    return;
                }
                String target = parts[1];
                String urlHost = tunnelHost;
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    scheme = target.substring(0, target.indexOf(':'));
                    int slash = target.indexOf('/', scheme.length() + 3);
                    urlHost = target.substring(scheme.length() + 3, slash < 0 ? target.length() : slash);
                    target = slash < 0 ? "/" : target.substring(slash);
                }
                String hostHeader = request.get("header:host");
                if (urlHost == null) urlHost = hostHeader;
                String host = (hostHeader != null ? hostHeader : urlHost).replaceFirst(":\\d+$", "");
                int mark = target.indexOf('?');
                request.put("url", scheme + "://" + urlHost + target);
                request.put("host", host);
                request.put("path", mark < 0 ? target : target.substring(0, mark));
                request.put("query", mark < 0 ? "" : target.substring(mark + 1));
                request.put("body", new String(body(in, request), StandardCharsets.UTF_8));
                received.add(request);

                String fault = fault(where(request));
                if ("drop".equals(fault)) return;
                if (fault.startsWith("slow")) Thread.sleep(Long.parseLong(fault.substring(4)));
                Reply reply;
                try {
                    reply = fault.startsWith("status")
                            ? new Reply(Integer.parseInt(fault.substring(6)), "text/plain; charset=utf-8", "stand-in fault " + fault)
                            : routes.reply(request);
                    if (reply == null) reply = new Reply(404, "text/plain; charset=utf-8", "Not Found");
                } catch (Exception e) {
                    reply = new Reply(500, "text/plain; charset=utf-8", "stand-in error: " + e);
                }
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(reply.status == 200 ? " OK" : " Status")
                        .append("\r\nContent-Type: ").append(reply.type)
                        .append("\r\nContent-Length: ").append(reply.body.length);
                long now = System.currentTimeMillis() / 1000;
                if (!"nohash".equals(fault)) {
                    head.append("\r\nContent-Hash: ").append(md5("badhash".equals(fault) ? new byte[1] : reply.body));
                }
                head.append("\r\nLastUpdate: ").append("stale".equals(fault) ? now - 13 * 3600 : now);
                if (reply.status / 100 == 3) head.append("\r\nLocation: ").append(request.get("url"));
                boolean close = "close".equalsIgnoreCase(request.get("header:connection")) || line.endsWith("HTTP/1.0");
                head.append(close ? "\r\nConnection: close" : "").append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write(reply.body);
                out.flush();
                if (close) return;
            }
        }

        /** The armed fault for this request ("" for none), counting it down. */
        private String fault(String where) {
            synchronized (settings) {
                for (Map.Entry<String, String> setting : settings.entrySet()) {
                    if (!setting.getKey().startsWith("fault:") || !where.contains(setting.getKey().substring(6))) continue;
                    String[] kind = setting.getValue().split(":");
                    int left = kind.length > 1 ? Integer.parseInt(kind[1]) - 1 : 0;
                    if (left > 0) setting.setValue(kind[0] + ":" + left);
                    else settings.remove(setting.getKey());
                    return kind[0];
                }
                return "";
            }
        }

        private static byte[] body(InputStream in, Map<String, String> request) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String length = request.get("header:content-length");
            if (length != null) {
                body.write(in.readNBytes(Integer.parseInt(length)));
            } else if ("chunked".equalsIgnoreCase(request.get("header:transfer-encoding"))) {
                int size;
                while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                    body.write(in.readNBytes(size));
                    readLine(in);
                }
                while (!readLine(in).isEmpty()) {
                    // trailers
                }
            }
            if (body.size() > 0 && "gzip".equalsIgnoreCase(request.get("header:content-encoding"))) {
                return new GZIPInputStream(new ByteArrayInputStream(body.toByteArray())).readAllBytes();
            }
            return body.toByteArray();
        }

        private static String readLine(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != '\n') {
                if (c < 0) return line.length() == 0 ? null : line.toString();
                if (c != '\r') line.append((char) c);
            }
            return line.toString();
        }
    }

    /** Upper-case hex MD5: the Content-Hash that both the anti-hijack engine and HttpDNS compare. */
    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
