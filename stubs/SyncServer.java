// Stand-in for the OCR web service (tsa/ocr, tsa/stream) that the sync posts to, on https://127.0.0.1:8080;
// .ci/run starts it. Keeps ocr entries in <folder>/ocr.jsonl, streams as <folder>/<p_1>.
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import javax.net.ssl.SSLContext;

public class SyncServer {
    public static void main(String[] args) throws Exception {
        String auth = "Basic " + Base64.getEncoder().encodeToString((args[0] + ":" + args[1]).getBytes());
        Path folder = Files.createDirectories(Path.of(args[2]));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/ords/apex_ws/tsa/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String p1 = exchange.getRequestHeaders().getFirst("p_1");
            int code = 200;
            if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
            } else if (path.endsWith("/ocr")) {
                Files.writeString(folder.resolve("ocr.jsonl"), new String(body, StandardCharsets.UTF_8) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } else if (path.endsWith("/stream")) {
                Files.write(folder.resolve(String.valueOf(p1).replaceAll("[^\\w@.-]", "_")), body);
            } else {
                code = 404;
            }
            System.out.println(path + " " + p1 + " " + code);
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }
}
