package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;
import com.transsion.gamecore.util.DataParse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game SDK's server, on this machine's loopback. It speaks the SDK's protocol
 * (DataParse: sealed JSON keyed by the X-PackageName header) and answers:
 * POST /user/firstPlatform: the first channel (platform) a game reported; the first report sets it.
 */
public final class SdkServer {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, String> firstPlatforms = new ConcurrentHashMap<>();

    private SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/user/firstPlatform", this::firstPlatform);
        server.start();
    }

    public static SdkServer start(int port) throws IOException {
        return new SdkServer(port);
    }

    /** The base URL to give the SDK as its host (system property game.sdk.host). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Records that the game first came through this platform. */
    public void setFirstPlatform(String gameId, String platform) {
        firstPlatforms.put(gameId, platform);
    }

    public void stop() {
        server.stop(0);
    }

    private void firstPlatform(HttpExchange exchange) throws IOException {
        String packageName = exchange.getRequestHeaders().getFirst("X-PackageName");
        JsonObject request = decode(exchange, packageName);
        if (request == null || !request.has("gameId") || !request.has("platform")) {
            send(exchange, 400, "{\"status\":\"error\",\"data\":\"bad request\"}");
            return;
        }
        String platform = firstPlatforms.computeIfAbsent(request.get("gameId").getAsString(),
                game -> request.get("platform").getAsString());
        reply(exchange, packageName, platform);
    }

    /** The request's JSON, or null when it is not sealed for this package. */
    static JsonObject decode(HttpExchange exchange, String packageName) {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(DataParse.open(GSON.fromJson(reader, RequestFormat.class).data, packageName), JsonObject.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static void reply(HttpExchange exchange, String packageName, Object data) throws IOException {
        EncryptResponseFormat format = new EncryptResponseFormat();
        format.status = "success";
        try {
            format.data = DataParse.seal(GSON.toJson(data), packageName);
        } catch (Exception e) {
            send(exchange, 500, "{\"status\":\"error\",\"data\":\"" + e.getClass().getSimpleName() + "\"}");
            return;
        }
        send(exchange, 200, GSON.toJson(format));
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SDK stand-in server at " + server.url());
    }
}
