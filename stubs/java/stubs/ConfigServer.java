package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the enterprise config host: serves one config text (a JSON table or KEY: value
 * lines) on this machine only. The app reads it when the setting app.config.url points here.
 */
public class ConfigServer {
    private final HttpServer server;
    private volatile String text;

    public ConfigServer(String text, int port) throws IOException {
        this.text = text;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = this.text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.txt";
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the file given on the command line: ConfigServer PORT FILE. */
    public static void main(String[] args) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        ConfigServer server = new ConfigServer(text, Integer.parseInt(args[0]));
        System.out.println("config server at " + server.url());
    }
}
