/*
 * Stand-in for the public search-suggestion service, which can't be had here. It answers
 * GET ...?q=TEXT with ["TEXT", [entries of its word list that begin with TEXT]], the JSON form
 * that JsonSearchTask reads. Run: java -cp target/classes suggest.SuggestServer PORT WORDFILE
 */
package suggest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class SuggestServer implements HttpHandler {

    private final List<String> words;

    private SuggestServer(List<String> words) {
        this.words = words;
    }

    /** Serves the word list on 127.0.0.1 at the port (0 picks a free one). */
    public static HttpServer start(int port, List<String> words) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new SuggestServer(words));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Files.readAllLines(Paths.get(args[1])));
        System.out.println("suggestions at http://127.0.0.1:" + server.getAddress().getPort() + "/complete/search?q=");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String text = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("q=")) {
                    text = URLDecoder.decode(pair.substring(2), "UTF-8");
                }
            }
        }
        StringBuilder json = new StringBuilder("[").append(quote(text)).append(",[");
        String separator = "";
        for (String word : words) {
            if (word.length() > 0 && word.toLowerCase().startsWith(text.toLowerCase())) {
                json.append(separator).append(quote(word));
                separator = ",";
            }
        }
        byte[] body = json.append("]]").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
