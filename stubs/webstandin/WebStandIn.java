package webstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in, on 127.0.0.1, for the two web services that the app calls and that can't be had here:
 * the static map image server (a renderer, so it answers each request with a plain PNG of the size
 * asked) at /staticmap, and the store's app page at /store, which states {@link #storeVersion}.
 * Point the app's settings "jwcard.staticmap.url" and "jwcard.store.url" at them.
 */
public class WebStandIn {
    public static volatile String storeVersion = "1.2";

    private final HttpServer server;

    public WebStandIn() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/staticmap", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Unlike a real static map service, every query field except size is ignored, so
                // the reply is one flat colour, capped at 2048 per side, or 400x300 without size.
                Matcher size = Pattern.compile("size=(\\d+)x(\\d+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
                boolean asked = size.find();
                int width = asked ? Math.min(Integer.parseInt(size.group(1)), 2048) : 400;
                int height = asked ? Math.min(Integer.parseInt(size.group(2)), 2048) : 300;
                reply(exchange, "image/png", png(Math.max(width, 1), Math.max(height, 1)));
            }
        });
        server.createContext("/store", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String page = "<html><body><div itemprop=\"softwareVersion\"> " + storeVersion + " </div></body></html>";
                reply(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public String staticMapUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/staticmap";
    }

    public String storeUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store";
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE8, 0xF0, 0xD8));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
