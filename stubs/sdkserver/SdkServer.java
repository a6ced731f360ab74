/*
 * Every handler reads the body as a RequestFormat whose data DataParse.open unseals for the
 * X-PackageName header. It answers 400 when decoding fails or a needed field is missing, and
 * otherwise seals its answer with DataParse.seal through reply, which answers 500 if sealing
 * throws. Binding to loopback with port 0 picks a free port, which url() then reports. A platform
 * recorded through setFirstPlatform, or by a game's first report, stays fixed, and later reports
 * get it back. float_ads.json is read again on each list request.
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;
import com.transsion.gamecore.util.DataParse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the game SDK's server, on this machine's loopback. It speaks the SDK's protocol
 * (DataParse: sealed JSON keyed by the X-PackageName header) and answers:
 * POST /game-sdk/api/user/firstPlatform: the first channel (platform) a game reported; the first report sets it.
 * POST /game-sdk/api/ad/v2/list: the float ads of float_ads.json beside this file, a page (from 1)
 * of at most two ads, with their images' addresses on this server.
 * GET /images/NAME.png: a plain placeholder picture, one colour per name.
 */
public final class SdkServer {
    private static final Gson GSON = new Gson();
    private static final int MAX_PAGE_SIZE = 2;
    /** The API's base path, as the SDK's HostEnv gives it. */
    private static final String API = "/game-sdk/api/";

    private final HttpServer server;
    private final Map<String, String> firstPlatforms = new ConcurrentHashMap<>();

    private SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API + "user/firstPlatform", this::firstPlatform);
        server.createContext(API + "ad/v2/list", this::adList);
        server.createContext("/images/", this::image);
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

    private void adList(HttpExchange exchange) throws IOException {
        String packageName = exchange.getRequestHeaders().getFirst("X-PackageName");
        JsonObject request = decode(exchange, packageName);
        if (request == null || !request.has("page") || !request.has("size")) {
            send(exchange, 400, "{\"status\":\"error\",\"data\":\"bad request\"}");
            return;
        }
        JsonArray ads;
        try (InputStreamReader reader = new InputStreamReader(
                SdkServer.class.getResourceAsStream("float_ads.json"), StandardCharsets.UTF_8)) {
            ads = GSON.fromJson(reader, JsonArray.class);
        }
        int size = Math.min(MAX_PAGE_SIZE, request.get("size").getAsInt());
        int from = Math.max(0, (request.get("page").getAsInt() - 1) * size);
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(ads.size(), from + size); i++) {
            JsonObject ad = ads.get(i).getAsJsonObject().deepCopy();
            ad.addProperty("imageUrl", url() + ad.get("imageUrl").getAsString());
            page.add(ad);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", 1);
        body.addProperty("total", ads.size());
        body.add("list", page);
        reply(exchange, packageName, body);
    }

    /** A solid 90 x 50 PNG whose colour comes from the image's name. */
    private void image(HttpExchange exchange) throws IOException {
        int rgb = exchange.getRequestURI().getPath().hashCode() & 0x7f7f7f | 0x404040;
        int width = 90;
        int height = 50;
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                out.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        pngChunk(png, "IDAT", pixels.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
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
