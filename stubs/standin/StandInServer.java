// Stand-in for the game's servers (download, order id, order check, pay notify, stats upload) on 127.0.0.1.
// Orders answer "fail" (unpaid) unless a test's own call marks them paid.
// Run: java -cp <classes> standin.StandInServer [port] [folder]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class StandInServer {
    public static final int PORT = 8765;
    private static StandInServer shared;

    private final HttpServer server;
    private final File folder;
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final List<String> statsUploads = new CopyOnWriteArrayList<>();
    private final List<String> payNotifies = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    public StandInServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The server of this process on PORT, started on first use, serving files from a temporary folder. */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            try {
                shared = new StandInServer(PORT, Files.createTempDirectory("standin").toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    public File folder() {
        return folder;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void markPaid(String orderId) {
        paid.add(orderId);
    }

    public List<String> statsUploads() {
        return statsUploads;
    }

    public List<String> payNotifies() {
        return payNotifies;
    }

    public void reset() {
        paid.clear();
        statsUploads.clear();
        payNotifies.clear();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty())
            return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private String orderOf(Map<String, String> notify) {
        if (!notify.containsKey("json"))
            return null;
        JsonElement payload = JsonParser.parseString(notify.get("json")).getAsJsonObject().get("developerPayload");
        return payload == null ? null : payload.getAsString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        int status = 200;
        byte[] answer;
        try {
            if (path.startsWith("/files/")) {
                File file = new File(folder, path.substring("/files/".length()));
                if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                    answer = Files.readAllBytes(file.toPath());
                } else {
                    status = 404;
                    answer = "not found".getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.equals("/orderId")) {
                // Issued ids are not remembered: /orderDetail and /payNotify answer success only
                // for ids given to markPaid, whether or not this server handed them out.
                String id = "SO" + System.currentTimeMillis() + "-" + nextOrder.getAndIncrement();
                answer = ("{\"code\":0,\"orderId\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/orderDetail")) {
                answer = (paid.contains(query.get("referenceId")) ? "success" : "fail").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/payNotify")) {
                payNotifies.add(body);
                String id = orderOf(form(body));
                System.out.println("stand-in server: pay notify for order " + id);
                answer = (id != null && paid.contains(id) ? "success" : "fail").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/stats")) {
                statsUploads.add(body);
                System.out.println("stand-in server: stats upload " + body);
                answer = "ok".getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File folder = new File(args.length > 1 ? args[1] : ".");
        StandInServer server = new StandInServer(port, folder);
        System.out.println("stand-in server on " + server.url() + " serving " + folder.getAbsolutePath());
    }
}
