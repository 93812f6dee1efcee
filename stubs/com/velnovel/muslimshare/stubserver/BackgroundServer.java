/*
 * Stand-in for the background server behind Constants.apiUrl, which cannot be had. It serves the
 * background store of TemplatesCategoryActivity from a folder tree: each folder is a category and
 * each .jpg in it a background.
 *   GET /backgrounds                      {"category":[{"name":<folder>,"backgrounds":[{"name":<file without .jpg>},..]},..]}
 *   GET /backgrounds/<folder>/<file>.jpg  the image, the URL Functions.bgImageUrl("backgrounds", folder, file) builds
 * Only JDK classes. Run: java BackgroundServer.java [folder] [port]; then Constants.apiUrl = "http://127.0.0.1:<port>/".
 */
package com.velnovel.muslimshare.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class BackgroundServer {
    File mRoot;
    HttpServer mServer;

    public BackgroundServer(File root) {
        this.mRoot = root;
    }

    /**
     * Listens on 127.0.0.1; port 0 takes a free port. Returns the port listened on.
     */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String[] parts = path.split("/");
                if (path.equals("/backgrounds")) {
                    send(exchange, 200, "application/json", categoryJson().getBytes(StandardCharsets.UTF_8));
                } else if (parts.length == 4 && parts[1].equals("backgrounds") && parts[3].endsWith(".jpg")
                        && !parts[2].equals("..")
                        && new File(new File(mRoot, parts[2]), parts[3]).isFile()) {
                    send(exchange, 200, "image/jpeg", Files.readAllBytes(new File(new File(mRoot, parts[2]), parts[3]).toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Folders and files in name order; folders without a .jpg are left out.
     */
    String categoryJson() {
        StringBuilder json = new StringBuilder("{\"category\":[");
        File[] folders = mRoot.listFiles();
        if (folders == null) {
            folders = new File[0];
        }
        Arrays.sort(folders);
        String sep = "";
        for (File folder : folders) {
            File[] images = folder.listFiles();
            if (images == null) {
                continue;
            }
            Arrays.sort(images);
            StringBuilder backgrounds = new StringBuilder();
            for (File image : images) {
                if (image.isFile() && image.getName().endsWith(".jpg")) {
                    String name = image.getName().substring(0, image.getName().length() - 4);
                    backgrounds.append(backgrounds.length() == 0 ? "" : ",").append("{\"name\":").append(quote(name)).append("}");
                }
            }
            if (backgrounds.length() > 0) {
                json.append(sep).append("{\"name\":").append(quote(folder.getName())).append(",\"backgrounds\":[").append(backgrounds).append("]}");
                sep = ",";
            }
        }
        return json.append("]}").toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Arguments: the folder of categories (default stubs/backgrounds-data) and the port (default 8080).
     */
    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/backgrounds-data");
        int port = new BackgroundServer(root).start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + root.getAbsolutePath() + " at http://127.0.0.1:" + port + "/");
    }
}
