/*
 * Stand-in for the ad servers that MainActivity's banner strip reads at fixed addresses
 * (http://banner.example/?appId=... turns the strip on, http://feed.example/ADMApp/... lists the
 * banners): ad services are not rebuilt and can't be reached here. It answers on 127.0.0.1 (a free
 * port) with the lines MainActivity parses, from the "ads" list of data.json, and serves each
 * banner image as the plain placeholder banner.png beside this class. The host (Start, the tests)
 * sends the ad host names to it with the JVM's proxy setting (proxyFor); all else stays direct.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AdServer {
    private final JsonArray ads;
    private HttpServer server;

    private AdServer() {
        ads = JsonParser.parseReader(new InputStreamReader(AdServer.class.getResourceAsStream("data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("ads");
    }

    public static AdServer start() {
        AdServer ads = new AdServer();
        ads.server = ApiServer.listen(ads::handle);
        return ads;
    }

    public void stop() {
        server.stop(0);
    }

    /** Sends requests for the given host names to this server as an HTTP proxy; the rest go direct. */
    public ProxySelector proxyFor(String... hosts) {
        final List<String> names = Arrays.asList(hosts);
        final List<Proxy> toAds = Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
        final List<Proxy> direct = Collections.singletonList(Proxy.NO_PROXY);
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                return host != null && names.contains(host.toLowerCase(Locale.ROOT)) ? toAds : direct;
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        if (path.endsWith(".png")) {
            ApiServer.send(ex, "image/png", ApiServer.readAll(AdServer.class.getResourceAsStream("banner.png")));
            return;
        }
        JsonObject line = new JsonObject();
        if (path.startsWith("/ADMApp/")) {
            // Its data is the banner list as a JSON string.
            JsonObject images = new JsonObject();
            images.add("images", ads);
            line.addProperty("code", "200");
            line.addProperty("data", images.toString());
        } else if (path.equals("/") && query != null && query.startsWith("appId=")) {
            line.addProperty("status", ads.size() > 0 ? "1" : "0");
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ApiServer.send(ex, "text/plain; charset=utf-8", (line + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
