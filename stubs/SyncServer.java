// Stand-in for the OCR web service (tsa/ocr, tsa/stream) that the sync posts to; on 127.0.0.1:8080.
// java stubs/SyncServer.java <user> <password> <folder>: keeps ocr entries in folder/ocr.jsonl, streams as folder/<p_1>.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Base64;

public class SyncServer {
    static final String STRING = "\"[^\"\\\\\\x00-\\x1f]*+(?:\\\\[\"\\\\/bfnrtu][^\"\\\\\\x00-\\x1f]*+)*+\"";
    static final String LITERAL = "-?(?:0|[1-9]\\d*)(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|true|false|null";
    static final String VALUE = "\\s*(?:0|\"\")\\s*";
    static final String CONTAINER = "\\{\\s*(?:\"\"\\s*:" + VALUE + "(?:,\\s*\"\"\\s*:" + VALUE + ")*)?}|\\[(?:" + VALUE + "(?:," + VALUE + ")*)?]";

    /** Strings become "", other values 0, then inner objects and arrays 0, until one value is left. */
    static boolean isJson(String text) {
        String s = text.replaceAll(STRING, "\"\"").replaceAll(LITERAL, "0");
        for (String before = null; !s.equals(before); ) {
            before = s;
            s = s.replaceAll(CONTAINER, "0");
        }
        return s.matches(VALUE);
    }

    public static void main(String[] args) throws IOException {
        String auth = "Basic " + Base64.getEncoder().encodeToString((args[0] + ":" + args[1]).getBytes());
        Path folder = Files.createDirectories(Path.of(args[2]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/ords/apex_ws/tsa/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String p1 = exchange.getRequestHeaders().getFirst("p_1");
            String entry = new String(body, StandardCharsets.UTF_8);
            int code = 200;
            if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
            } else if (path.endsWith("/ocr") && isJson(entry)) {
                Files.writeString(folder.resolve("ocr.jsonl"), entry + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } else if (path.endsWith("/stream")) {
                Files.write(folder.resolve(String.valueOf(p1).replaceAll("[^\\w@.-]", "_")), body);
            } else {
                code = path.endsWith("/ocr") ? 400 : 404;
            }
            System.out.println(path + " " + p1 + " " + code);
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }
}
