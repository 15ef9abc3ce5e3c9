/*
 * Stand-in for the app's remote servers (the configuration server, the newspaper host and the
 * radio stream hosts), which can't be reached here. One HTTP server on this machine serves the
 * files of a folder by host and path (<folder>/<host>/<path>): GET with Content-Length, HEAD with
 * Content-Length and no body, 404 where there is no such file. start() points the JVM's HTTP
 * proxy at it, so the URLs in the app's code reach it unchanged.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteServers implements HttpHandler {

    private final File mFolder;
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private RemoteServers(File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(mExecutor);
    }

    /**
     * Serves folder and sets http.proxyHost and http.proxyPort to this server.
     */
    public static RemoteServers start(File folder) throws IOException {
        RemoteServers servers = new RemoteServers(folder);
        servers.mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(servers.mServer.getAddress().getPort()));
        return servers;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // Through a proxy the request line holds the absolute URL; sent directly, the host
            // comes from the Host header.
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            File file = new File(new File(mFolder, host), uri.getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.getResponseHeaders().set("Content-Length", Long.toString(file.length()));
            exchange.sendResponseHeaders(200, head ? -1 : file.length());
            if (!head) {
                Files.copy(file.toPath(), exchange.getResponseBody());
            }
        } finally {
            exchange.close();
        }
    }
}
