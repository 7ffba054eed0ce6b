// Stand-in for the news API v1 server (newsapi.org), which can't be had here: HTTPS on
// 127.0.0.1:443 with the keystore newsapi.p12 beside this file. GET /v1/articles answers from
// <data folder>/<source>.json, a JSON array of articles; other paths serve the data folder's files
// (the articles' images). Run from the project's root: java stubs/newsapi/NewsApiStub.java <data folder>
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
            String source = params.getOrDefault("source", "");
            Path file = data.resolve(path.equals("/v1/articles") ? source + ".json" : path.substring(1)).normalize();
            boolean found = file.startsWith(data) && Files.isRegularFile(file);
            int code = found ? 200 : 404;
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            if (path.equals("/v1/articles")) {
                String json = "{\"status\":\"ok\",\"source\":\"" + source + "\",\"sortBy\":\"top\",\"articles\":"
                        + new String(body, StandardCharsets.UTF_8) + "}";
                if (params.getOrDefault("apiKey", "").isEmpty()) {
                    code = 401;
                    json = "{\"status\":\"error\",\"code\":\"apiKeyMissing\",\"message\":\"Your API key is missing.\"}";
                } else if (!found || !data.equals(file.getParent())) {
                    code = 400;
                    json = "{\"status\":\"error\",\"code\":\"sourceDoesntExist\",\"message\":\"No such source.\"}";
                }
                body = json.getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("News API stand-in on https://127.0.0.1:443 serving " + data);
    }
}
