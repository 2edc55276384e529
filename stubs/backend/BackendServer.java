/*
 * Stand-in for the app's backend server, which cannot be had here: a small HTTP server on this
 * machine (127.0.0.1:18765, where Utils' endpoints point) that speaks the same encrypted JSON. Its
 * answers come from backend-data.json beside it. The README's start example and the tests run it
 * in-process.
 */
package backend;

import com.app.photo.facewarp.help.CipherHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class BackendServer {
    public static final int PORT = 18765;
    public static final File DATA = new File("stubs/backend/backend-data.json");

    final String key;
    final JSONObject data;
    final HttpServer server;
    // RegisterId:OfferId pairs whose points were credited.
    final Set<String> credited = new HashSet<>();

    /** Starts the server with the protocol's key and DATA; stop() ends it. */
    public static BackendServer start(String key) throws Exception {
        return new BackendServer(key, DATA);
    }

    /** Starts the server with the protocol's key and a data file of the same form as DATA. */
    public static BackendServer start(String key, File dataFile) throws Exception {
        return new BackendServer(key, dataFile);
    }

    BackendServer(String key, final File dataFile) throws Exception {
        this.key = key;
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "utf-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/api/GetAdmobData", new Api() {
            JSONObject answer(JSONObject request) throws Exception {
                return adConfig(request);
            }
        });
        server.createContext("/api/QuizApi", new Api() {
            JSONObject answer(JSONObject request) throws Exception {
                return quiz(request);
            }
        });
        server.createContext("/api/QuizPoint", new Api() {
            JSONObject answer(JSONObject request) throws Exception {
                return points(request);
            }
        });
        server.createContext("/images/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                File file = new File(dataFile.getParentFile(), "images/" + new File(exchange.getRequestURI().getPath()).getName());
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Ad config: the app's banner and interstitial IDs, or Status false for an unknown app. */
    JSONObject adConfig(JSONObject request) throws Exception {
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("Id").equals(request.optString("Id"))
                    && app.getString("AppUniqueId").equals(request.optString("AppUniqueId")))
                return reply(true, "").put("Banner", app.getString("Banner"))
                        .put("Interstitial", app.getString("Interstitial"));
        }
        return reply(false, "This application is not registered.").put("Banner", "").put("Interstitial", "");
    }

    /** The quiz of the posted group and country, or Status false when there is none. */
    JSONObject quiz(JSONObject request) throws Exception {
        JSONArray quizzes = data.getJSONArray("quizzes");
        for (int i = 0; i < quizzes.length(); i++) {
            JSONObject quiz = quizzes.getJSONObject(i);
            if (quiz.getInt("GroupId") == request.optInt("GroupId")
                    && quiz.getString("CountryCode").equals(request.optString("CountryCode")))
                return new JSONObject(quiz.toString()).put("Status", true).put("Message", "");
        }
        return reply(false, "No quiz is available for you now.").put("Timer", 0).put("Random", 0);
    }

    /** Credits the score once per RegisterId and OfferId. */
    JSONObject points(JSONObject request) throws Exception {
        if (credited.add(request.getInt("RegisterId") + ":" + request.getInt("OfferId")))
            return reply(true, "Congratulations! " + request.getInt("Score") + " points are added to your account.");
        return reply(false, "You have already got the points of this quiz.");
    }

    static JSONObject reply(boolean status, String message) throws Exception {
        return new JSONObject().put("Status", status).put("Message", message);
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** An endpoint: decrypts the posted JSON and encrypts the answer; a bad body gets 400. */
    abstract class Api implements HttpHandler {
        abstract JSONObject answer(JSONObject request) throws Exception;

        public void handle(HttpExchange exchange) throws java.io.IOException {
            try {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    body.write(buffer, 0, n);
                JSONObject request = new JSONObject(CipherHelper.decrypt(key, body.toString("utf-8")));
                // One dispatcher thread answers every request in turn, so credited needs no lock.
                send(exchange, 200, CipherHelper.encrypt(key, answer(request).toString()).getBytes("utf-8"));
            } catch (Exception e) {
                send(exchange, 400, new byte[0]);
            }
        }
    }
}
