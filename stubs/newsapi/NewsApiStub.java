// Stand-in for the news API v1 server (newsapi.org), which can't be had here; see README.md.
// Run from the project's root: java stubs/newsapi/NewsApiStub.java <data folder>
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NewsApiStub {

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0]).toAbsolutePath().normalize();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("stubs/newsapi/newsapi.p12"), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
            Map<String, String> params = new HashMap<>();
            for (String pair : query == null ? new String[0] : query.split("&"))
                params.put(pair.split("=", 2)[0], pair.substring(pair.indexOf('=') + 1));
            boolean articles = path.equals("/v1/articles");
            Path file = data.resolve(articles ? params.get("source") + ".json" : path.substring(1)).normalize();
            boolean found = (articles ? data.equals(file.getParent()) : file.startsWith(data)) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            if (articles && found)
                body = ("{\"status\":\"ok\",\"articles\":" + new String(body, StandardCharsets.UTF_8) + "}").getBytes(StandardCharsets.UTF_8);
            // Errors here are a bare 400 or 404 with no body, and the apiKey parameter is never
            // checked. The news API requires a key and answers errors with a JSON object whose
            // status is "error".
            exchange.sendResponseHeaders(found ? 200 : articles ? 400 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("News API stand-in on https://127.0.0.1:443 serving " + data);
    }
}
