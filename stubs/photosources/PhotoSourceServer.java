// Stands in for the online photo sources (Unsplash, Pixabay) that OnlinePhotosListActivity asks.
package photosources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A photo server on this machine's loopback address, at a port chosen when it starts. It serves the
 * files it is given, one folder per source: GET /{source} answers with a JSON array of the URLs of the
 * files in {dir}/{source}, GET /{source}/{name} with that file.
 */
public class PhotoSourceServer {
    private final File dir;
    private final HttpServer server;

    public PhotoSourceServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to put in the app's PHOTOS_BASE_URL setting. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(dir, path);
        byte[] body;
        if (file.isDirectory()) {
            String[] names = file.list();
            Arrays.sort(names);
            StringBuilder json = new StringBuilder("[");
            for (String name : names) {
                if (json.length() > 1) json.append(',');
                json.append('"').append(baseUrl()).append(path).append('/').append(name).append('"');
            }
            body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
