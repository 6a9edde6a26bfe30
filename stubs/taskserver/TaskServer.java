// Stand-in for the task server: answers GET /task/commit?taskStatus=<json> on this machine and
// prints each status it receives, decoded, a line each. Argument: the port, 9904 by default.
package taskserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class TaskServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9904;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/task/commit", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String prefix = "taskStatus=";
            int code = 400;
            String answer = "no taskStatus";
            if (query != null && query.startsWith(prefix)) {
                System.out.println("task server received: " + URLDecoder.decode(query.substring(prefix.length()), "UTF-8"));
                code = 200;
                answer = "ok";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("task server listening on port " + port);
    }
}
