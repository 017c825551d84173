// Stand-in for the app's outside servers (the catalog, the parse settings, keepvid and videoder), which can't be
// reached here. One port answers the app's http:// calls as their proxy (http.proxyHost/http.proxyPort); the next
// answers CONNECT for https:// (https.proxyHost/https.proxyPort), ends TLS with the build's certificate for
// www.videoder.net and catalog.example and hands the request on to the first. Every answer is computed from the
// request and from the data folder, whose paths mirror the servers' paths: media/<video id>/ holds a video's title
// and its files.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StandInServers {
    static final String MEDIA_HOST = "https://www.videoder.net/media/";
    static final ExecutorService POOL = Executors.newCachedThreadPool();
    static File data;

    /** Arguments: port [data folder [keystore [main class to run against the servers, then exit]]]. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        data = new File(args.length > 1 ? args[1] : "stubs/data");
        start(port, args.length > 2 ? args[2] : "target/stand-in.p12");
        System.out.println("Stand-in servers: http proxy on 127.0.0.1:" + port
                + ", https (CONNECT) proxy on 127.0.0.1:" + (port + 1) + ", data from " + data);
        if (args.length > 3) {
            Class.forName(args[3]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            System.exit(0);
        }
    }

    static void start(int port, String keystore) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", StandInServers::answer);
        http.setExecutor(POOL);
        http.start();

        char[] password = "stand-in".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(keystore), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        ServerSocket proxy = new ServerSocket(port + 1, 50, InetAddress.getLoopbackAddress());
        POOL.execute(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    POOL.execute(() -> tunnel(client, tls.getSocketFactory(), port));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Answers CONNECT, ends TLS on the client's socket and passes the plain request to the http port. */
    static void tunnel(Socket client, SSLSocketFactory tls, int port) {
        try {
            InputStream in = client.getInputStream();
            int last4 = 0, c;
            // Reads up to the blank line that ends the CONNECT request (last four bytes CR LF CR
            // LF) and ignores its target. Every tunnel goes to the http port, unlike a CONNECT
            // proxy, which connects to the host the request names.
            while (last4 != 0x0d0a0d0a && (c = in.read()) != -1) {
                last4 = (last4 << 8) | c;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            SSLSocket secure = (SSLSocket) tls.createSocket(client, null, client.getPort(), true);
            secure.setUseClientMode(false);
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), port);
            POOL.execute(() -> pipe(plain, secure));
            pipe(secure, plain);
        } catch (IOException e) {
            System.out.println("tunnel: " + e);
        }
    }

    static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // either side closed the connection
        }
    }

    static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
        String type = "text/html";
        byte[] body;
        if (path.equals("/video")) {
            body = titlePage(id(query)).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/extract")) {
            body = extractPage(id(query)).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/") && query != null && query.startsWith("url=")) {
            body = keepvidPage(id(query)).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(data, path);
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            type = path.endsWith(".png") ? "image/png" : "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The video id of a query that ends in a page URL with v=ID; null when it names none. */
    static String id(String query) {
        int at = query == null ? -1 : query.lastIndexOf("v=");
        return at < 0 ? null : query.substring(at + 2);
    }

    static File video(String id) {
        return new File(data, "media/" + id);
    }

    /** The video's files, named quality.format, in name order; none for an unknown id. */
    static String[] files(String id) {
        String[] names = id == null ? null : video(id).list((dir, name) -> !name.equals("title.txt"));
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    static String titlePage(String id) throws IOException {
        File title = id == null ? null : new File(video(id), "title.txt");
        if (title == null || !title.isFile()) {
            return "<html><body>No such video</body></html>";
        }
        return "<html><head><title>" + Files.readString(title.toPath()).trim() + "</title></head><body></body></html>";
    }

    /** One link for each file, followed by its quality and format. */
    static String extractPage(String id) {
        StringBuilder page = new StringBuilder("<html><body>\n");
        for (String file : files(id)) {
            page.append("<a href='").append(MEDIA_HOST).append(id).append('/').append(file).append("' >")
                    .append(file.replace('.', ' ')).append("</a>\n");
        }
        return page.append("</body></html>").toString();
    }

    /** A list in the shape that the served parse settings cut out: one entry for each file. */
    static String keepvidPage(String id) throws IOException {
        String[] marks = Files.readString(new File(data, "Apps/Youtube/SVI_HD_VD_YOUTUBE.php").toPath()).trim()
                .split("<->");
        StringBuilder page = new StringBuilder("<html><body>\n").append(marks[0]).append('\n');
        for (String file : files(id)) {
            page.append(marks[2]).append(marks[3]).append("Download ").append(file.replace('.', ' ')).append(marks[4])
                    .append(marks[5]).append(MEDIA_HOST.substring("https://".length())).append(id).append('/')
                    .append(file).append(marks[6]).append(">link</a>\n");
        }
        return page.append(marks[1]).append("\n</body></html>").toString();
    }
}
