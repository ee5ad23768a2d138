package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (https://203.0.113.1/Inter/inter.ashx and /inter/img.ashx), which can't be had here.
 * A small HTTPS server on 127.0.0.1 that the app reaches through the JVM's proxy settings (https.proxyHost/https.proxyPort),
 * with a certificate for the app's addresses that the JVM's trust store setting (javax.net.ssl.trustStore) trusts;
 * a request in plain HTTP is refused, as it would carry the user's token and password in the clear.
 * it answers every request type the app sends from what the app itself created through its calls (kept in memory),
 * plus the operators' data in data.json beside it (categories, calculator prices, option lists, banners, version, timer).
 * SMS codes (sendyzm) are printed to its log and kept in {@link #smsCodes}, standing in for the SMS gateway.
 * The request types are answered by Accounts, Tasks, Groups and Wallet, each registering its types here.
 */
public class Backend {
    public final Gson gson = new Gson();
    public final Map<String, Object> data;
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** users by id, each a row of JSON names as the app reads them, plus "_pwd", "_token", "_tel" kept inside */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    public final Map<String, Map<String, Object>> tables = new HashMap<>();
    private final Map<String, Api> types = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;
    private HttpsServer server;
    private ServerSocket proxy;

    /** One request type: gives the rows of a completed answer, or throws {@link Refusal}. */
    public interface Api {
        Object answer(Call call) throws Exception;
    }

    /** A refused call: answered as {"type": type, "ds": [{"msg": msg}]}. */
    public static class Refusal extends Exception {
        final String type;

        public Refusal(String type, String msg) {
            super(msg);
            this.type = type;
        }
    }

    public Backend() {
        InputStream in = Backend.class.getResourceAsStream("data.json");
        data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
        new Accounts(this);
        new Tasks(this);
        new Groups(this);
        new Wallet(this);
    }

    public void on(String type, Api api) {
        types.put(type, api);
    }

    /** Starts the HTTPS server and the proxy before it on free ports of 127.0.0.1, and points the JVM's proxy settings at it. */
    public Backend start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "standin-proxy");
        accept.setDaemon(true);
        accept.start();
        return use();
    }

    /** Points the JVM's proxy settings at this stand-in. */
    public Backend use() {
        String port = String.valueOf(proxy.getLocalPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    /**
     * The certificate of 203.0.113.1 and 203.0.113.10, made by keytool once a JVM and set as its trust store, so that the
     * app's connections check it as they would the backend's.
     */
    private static SSLContext tls() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store == null) {
            store = new File(Files.createTempDirectory("standin").toFile(), "standin.p12").getPath();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store, "-storepass", "standin", "-alias", "standin", "-keyalg", "RSA", "-validity", "30",
                    "-dname", "CN=203.0.113.10", "-ext", "SAN=ip:203.0.113.10,ip:203.0.113.1").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            System.setProperty("javax.net.ssl.trustStore", store);
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** The proxy: each CONNECT is joined to the HTTPS server; a plain HTTP request is refused. */
    private void accept() {
        try {
            while (true) {
                Socket client = proxy.accept();
                new Thread(() -> tunnel(client), "standin-tunnel").start();
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket tls = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 403 HTTPS only\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> pipe(in, tls), "standin-tunnel-up").start();
            pipe(tls.getInputStream(), c);
        } catch (IOException e) {
            // the connection ended
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        int code = 200;
        if (path.equalsIgnoreCase("/inter/inter.ashx")) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            out = answer(params).getBytes(StandardCharsets.UTF_8);
        } else {
            String name = path.equalsIgnoreCase("/inter/img.ashx") ? params.get("img") : path.substring(1);
            out = name == null ? null : images.get(name);
            contentType = "application/octet-stream";
            if (out == null) {
                out = new byte[0];
                code = 404;
            }
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Answers one call of inter.ashx, as the app reads it. */
    public synchronized String answer(Map<String, String> params) {
        String type = params.get("type");
        Api api = types.get(type);
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            if (api == null) {
                throw new Refusal("error", "未知的接口" + type);
            }
            Object rows = api.answer(new Call(this, params));
            if (rows instanceof String) {
                return (String) rows; // a bare JSON answer, as getfenlei's
            }
            reply.put("type", "completed");
            reply.put("ds", visible(rows));
        } catch (Refusal r) {
            reply.put("type", r.type);
            reply.put("ds", List.of(Map.of("msg", r.getMessage())));
        } catch (Exception e) {
            e.printStackTrace();
            reply.put("type", "error");
            reply.put("ds", List.of(Map.of("msg", String.valueOf(e))));
        }
        return gson.toJson(reply);
    }

    /** A copy without the keys the stand-in keeps for itself (those that start with "_"). */
    @SuppressWarnings("unchecked")
    private static Object visible(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                if (!e.getKey().startsWith("_")) {
                    m.put(e.getKey(), visible(e.getValue()));
                }
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<Object>) o) {
                l.add(visible(x));
            }
            return l;
        }
        return o;
    }

    // ---- what the handlers share ----

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public String code() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A table of rows by id, made on first use. */
    public Map<String, Object> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : table(table).values()) {
            list.add((Map<String, Object>) o);
        }
        return list;
    }

    /** Stores a picture sent as photo=data:image/png;base64,... and gives its name. */
    public String saveImage(String photo) throws Refusal {
        if (photo == null || !photo.contains(",")) {
            throw new Refusal("error", "图片不能为空");
        }
        String name = "img" + newId() + ".png";
        images.put(name, Base64.getMimeDecoder().decode(photo.substring(photo.indexOf(',') + 1)));
        return name;
    }

    /** Adds a message to a user's list (getmsg), made by an event that concerns him: system_type as MineMsgActivity reads it. */
    public void message(String userId, String title, String content, String systemType, String attachId) {
        Map<String, Object> m = new LinkedHashMap<>();
        String id = newId();
        m.put("id", id);
        m.put("title", title);
        m.put("content", content);
        m.put("system_type", systemType);
        m.put("attach_id", attachId);
        m.put("is_read", "0");
        m.put("post_time", now());
        m.put("_user", userId);
        table("msg").put(id, m);
    }

    /** A row with only the keys given, in that order (null for a missing one). */
    public static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, row.get(k));
        }
        return m;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
