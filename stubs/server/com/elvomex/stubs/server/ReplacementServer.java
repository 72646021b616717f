// A small replacement for the app's web server, written for this project from the app's calls
// (the real server cannot be had; every host in the code is an *.example placeholder).
// One process answers for every host: http on 127.0.0.1:80 and :8001, https on 127.0.0.1:443 with
// the test certificate stubs/server/test.jks (made by stubs/server/make-cert.sh). Host names reach
// it through stubs/server/hosts (-Djdk.net.hosts.file). Routes are chosen by path only; state is
// kept in memory (ServerApi). Run standalone (as root, for the low ports):
//   java -cp <classes>:<gson.jar> com.elvomex.stubs.server.ReplacementServer [path/to/test.jks]
package com.elvomex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ReplacementServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern API = Pattern.compile("^(?:/(?:app|appscomm|band|service))?/api/(.+)$");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService executor;

    static {
        ServerApi.reset();
    }

    private ReplacementServer() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("stubs.server.keystore", args[0]);
        }
        start();
        System.out.println("ReplacementServer listening on 127.0.0.1:80, :8001 and :443");
    }

    /** Starts listening; does nothing when already started. State is kept from earlier runs. */
    public static synchronized void start() {
        if (!servers.isEmpty()) {
            return;
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        try {
            // Listen where the hosts file (-Djdk.net.hosts.file) sends the app's host names: 127.0.0.1 by default,
            // another loopback address for a run beside another one.
            InetAddress loopback = InetAddress.getByName("api.example");
            for (int port : new int[]{80, 8001}) {
                servers.add(HttpServer.create(new InetSocketAddress(loopback, port), 50));
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            SSLContext ssl = sslContext();
            setUpTls(ssl);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(https);
            for (HttpServer s : servers) {
                s.createContext("/", ReplacementServer::handle);
                s.setExecutor(executor);
                s.start();
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("replacement server could not start", e);
        }
    }

    /** Stops listening; does nothing when not started. */
    public static synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Under Robolectric Conscrypt comes first among the security providers, and the JDK's TLS (this
     * server's side) cannot set up its named groups through it: they are set up once without it.
     */
    private static void setUpTls(SSLContext ctx) {
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getClass().getName().startsWith("org.conscrypt.")) {
                Security.removeProvider(providers[i].getName());
                try {
                    ctx.createSSLEngine();
                } finally {
                    Security.insertProviderAt(providers[i], i + 1);
                }
                return;
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stubs.server.keystore");
        if (path == null) {
            String trust = System.getProperty("javax.net.ssl.trustStore");
            path = trust != null && new File(trust).isFile() ? trust : "stubs/server/test.jks";
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, PASSWORD);
        }
        boolean sun = Security.getProvider("SunJSSE") != null;
        KeyManagerFactory kmf = sun ? KeyManagerFactory.getInstance("SunX509", "SunJSSE")
                : KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = sun ? SSLContext.getInstance("TLS", "SunJSSE") : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- request handling ----
    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath().replaceAll("/+$", "");
            if (path.startsWith("/sportimg/user/")) {
                byte[] img;
                synchronized (ServerApi.class) {
                    img = ServerApi.images.get(path.substring("/sportimg/user/".length()));
                }
                sendBytes(ex, img, path.matches("(?i).*\\.png$") ? "image/png" : "image/jpeg");
                return;
            }
            if (path.startsWith("/firmware/")) {
                byte[] bin;
                synchronized (ServerApi.class) {
                    bin = ServerApi.firmwareFiles.get(path.substring("/firmware/".length()));
                }
                sendFirmware(ex, bin);
                return;
            }
            Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            String token = ex.getRequestHeaders().getFirst("access_token");
            if (token != null) {
                p.put("access_token", token);
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonObject json = null;
            if (text.startsWith("{")) {
                JsonElement e = ServerApi.parseJson(text);
                json = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
            } else if (!path.endsWith("/set_upload_img_ex")) {
                p.putAll(form(text));
            }
            p.putAll(form(ex.getRequestURI().getRawQuery()));
            Map<String, Object> reply = route(path, p, json, body);
            if (reply == null) {
                sendBytes(ex, null, null);
                return;
            }
            byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> route(String path, Map<String, String> p, JsonObject json, byte[] body) {
        if (path.startsWith("/sport/api/")) {
            switch (path.substring("/sport/api/".length())) {
                case "login": return ServerApi.login(p);
                case "reg_for_france": return ServerApi.register(p);
                case "forgot_passwd": return ServerApi.forgotPassword(p);
                case "modify_password": return ServerApi.modifyPassword(p);
                case "get_user_info": return ServerApi.getUserInfo(p);
                case "set_user_info": return ServerApi.setUserInfo(p);
                case "set_upload_img_ex": return ServerApi.uploadHead(body);
                case "get_binddevices": return ServerApi.getBindDevices(p);
                case "device_bind": return ServerApi.deviceBind(p);
                case "device_unbind": return ServerApi.deviceUnbind(p);
                case "reset_device": return ServerApi.resetDevice(p);
                case "add_remind_info": return ServerApi.addReminder(p);
                case "get_remind_info": return ServerApi.getReminders(p);
                case "modify_remind_status": return ServerApi.modifyReminder(p);
                case "delete_remind_info": return ServerApi.deleteReminders(p);
                case "get_sport_total": return ServerApi.sportTotal(p);
                default: return null;
            }
        }
        switch (path) {
            case "/common/api/check_version": return ServerApi.checkVersion(p);
            case "/common/api/get_firmware_info": return ServerApi.firmwareInfo(p);
            case "/comm/api/sportdataupload": return ServerApi.uploadSteps(p);
            default: break;
        }
        Matcher m = API.matcher(path);
        if (!m.matches()) {
            return null;
        }
        String tail = m.group(1);
        String last = tail.substring(tail.lastIndexOf('/') + 1);
        if (tail.startsWith("token/")) {
            return ServerApi.token(last, p);
        } else if (tail.startsWith("sport-info/target/set/")) {
            return ServerApi.setGoals(last, p);
        } else if (tail.matches("sport-info/target/[^/]+")) {
            return ServerApi.getGoals(last, p);
        } else if (tail.equals("sleep/total")) {
            return ServerApi.sleepTotal(p);
        } else if (tail.equals("sleep/record")) {
            return ServerApi.sleepRecords(p);
        } else if (tail.equals("sleep/record/upload")) {
            return ServerApi.uploadSleep(p, json);
        }
        return null;
    }

    /**
     * A raw form as the app builds it: no URL encoding, so pairs are split on '&' and then on the
     * first '='; a value that starts with '{' or '[' runs to its closing bracket (it is JSON).
     * Only valid %XX escapes are decoded and '+' stays literal.
     */
    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) {
            return m;
        }
        int i = 0;
        while (i < s.length()) {
            int eq = s.indexOf('=', i);
            int amp = s.indexOf('&', i);
            if (eq < 0 || amp >= 0 && amp < eq) {
                i = amp < 0 ? s.length() : amp + 1;
                continue;
            }
            int end = eq + 1;
            int depth = 0;
            boolean json = end < s.length() && (s.charAt(end) == '{' || s.charAt(end) == '[');
            while (end < s.length() && (s.charAt(end) != '&' || depth > 0)) {
                char c = s.charAt(end);
                if (json && (c == '{' || c == '[')) {
                    depth++;
                } else if (json && (c == '}' || c == ']')) {
                    depth--;
                }
                end++;
            }
            m.put(pct(s.substring(i, eq)), pct(s.substring(eq + 1, end)));
            i = end + 1;
        }
        return m;
    }

    private static String pct(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int plain = 0;
        for (int i = 0; i + 2 < s.length(); i++) {
            if (s.charAt(i) == '%' && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.writeBytes(s.substring(plain, i).getBytes(StandardCharsets.UTF_8));
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                plain = i + 3;
                i += 2;
            }
        }
        out.writeBytes(s.substring(plain).getBytes(StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void sendBytes(HttpExchange ex, byte[] b, String type) throws IOException {
        if (b == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    /** 206 for a satisfiable "bytes=a-[b]" range, else the whole file with no range headers. */
    private static void sendFirmware(HttpExchange ex, byte[] bin) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (bin == null || m == null || !m.matches() || Long.parseLong(m.group(1)) >= bin.length) {
            sendBytes(ex, bin, "application/octet-stream");
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? bin.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), bin.length - 1);
        if (to < from) {
            sendBytes(ex, bin, "application/octet-stream");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bin.length);
        ex.sendResponseHeaders(206, to - from + 1);
        OutputStream out = ex.getResponseBody();
        out.write(bin, from, to - from + 1);
    }

    // ---- static access for tests ----
    /** Clears all state (accounts, tokens, bindings, data) and restores firmware version 1.0. */
    public static void reset() {
        ServerApi.reset();
    }

    /** Adds an account with default goals; returns its profile (id, userId, ...). */
    public static Map<String, String> addAccount(String mail, String password) {
        synchronized (ServerApi.class) {
            return new LinkedHashMap<>(ServerApi.createUser(mail, password));
        }
    }

    /** The stored account of a mail address (password included), or null. */
    public static Map<String, String> account(String mail) {
        synchronized (ServerApi.class) {
            Map<String, String> u = ServerApi.userByMail(mail);
            return u == null ? null : new LinkedHashMap<>(u);
        }
    }

    /** A fresh token for the user, as the token call would give. */
    public static String issueToken(String userId) {
        synchronized (ServerApi.class) {
            String token = "t" + userId + "_" + ServerApi.tokens.size();
            ServerApi.tokens.put(token, userId);
            return token;
        }
    }

    /** The bytes of the offered firmware file, or null. */
    public static byte[] firmwareBytes() {
        synchronized (ServerApi.class) {
            return ServerApi.firmwareFile == null ? null : ServerApi.firmwareFiles.get(ServerApi.firmwareFile).clone();
        }
    }

    /** Goals of a user (steps_target, distance_target, calories_target, active_target, sleep_target). */
    public static Map<String, String> goals(String userId) {
        synchronized (ServerApi.class) {
            Map<String, String> g = ServerApi.goals.get(userId);
            return g == null ? null : new LinkedHashMap<>(g);
        }
    }

    /** Binds a watch to a user (userId or account id) as device_bind does. */
    public static void bind(String watchId, String userId) {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        p.put("watchId", watchId);
        p.put("userId", userId);
        ServerApi.deviceBind(p);
    }

    /** The userId a watch is bound to, or null. */
    public static String boundUser(String watchId) {
        synchronized (ServerApi.class) {
            Map<String, String> b = ServerApi.bindings.get(watchId);
            return b == null ? null : b.get("userId");
        }
    }

    /** Reminders of an account id (id, accountId, watchId, time, type, repeat, detail, text, status). */
    public static List<Map<String, String>> reminders(String accountId) {
        synchronized (ServerApi.class) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> r : ServerApi.reminders.values()) {
                if (r.get("accountId").equals(accountId)) {
                    list.add(new LinkedHashMap<>(r));
                }
            }
            return list;
        }
    }

    /** Adds a reminder as add_remind_info does (userId = account id, watchId, repeat, time, type, detail, status); returns its id. */
    @SuppressWarnings("unchecked")
    public static String addReminder(Map<String, String> params) {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        p.putAll(params);
        return (String) ((Map<String, Object>) ServerApi.addReminder(p).get("data")).get("id");
    }

    /** Stores step rows as sportdataupload does (its sportDatas JSON: watchId, values); returns the result code. */
    public static int uploadSteps(String sportDatas) {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        p.put("sportDatas", sportDatas);
        return (Integer) ServerApi.uploadSteps(p).get("result");
    }

    /** Stores a sleep record as sleep/record/upload does (its JSON body, personId included); returns the result code. */
    public static int uploadSleep(String json) {
        return (Integer) ServerApi.uploadSleep(new TreeMap<>(), ServerApi.parseJson(json).getAsJsonObject()).get("result");
    }

    /** Stored step rows of a user, by startTime (watchId, startTime, endTime, steps, cal, dist). */
    public static List<Map<String, Object>> steps(String userId) {
        synchronized (ServerApi.class) {
            return new ArrayList<>(ServerApi.steps.getOrDefault(userId, new TreeMap<>()).values());
        }
    }

    /** Stored sleep records of a user, by startTime (with details). */
    public static List<Map<String, Object>> sleepRecords(String userId) {
        synchronized (ServerApi.class) {
            return new ArrayList<>(ServerApi.sleep.getOrDefault(userId, new TreeMap<>()).values());
        }
    }

    /** Bytes of an uploaded head image (the imgUrl file name), or null. */
    public static byte[] image(String file) {
        synchronized (ServerApi.class) {
            byte[] b = ServerApi.images.get(file);
            return b == null ? null : b.clone();
        }
    }

    /** Password-reset messages sent so far (to, password, time). */
    public static List<Map<String, String>> outbox() {
        synchronized (ServerApi.class) {
            return new ArrayList<>(ServerApi.outbox);
        }
    }
}
