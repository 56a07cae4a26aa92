/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the endpoints the app calls from the data set in stubs/server/*.json, filtered by
 * the request's parameters. Tests start it in-process; "java backend.Backend" runs it alone.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {
  /** The port of the app's server-address setting (src/main/res/values/strings.xml). */
  public static final int PORT = 8765;

  /** The running stand-in, started once per process. */
  public static Backend instance;

  final JsonObject data;
  /** The last request's headers, for the tests that check what the app sends. */
  public volatile Map<String, List<String>> lastHeaders;

  Backend(JsonObject data) {
    this.data = data;
  }

  /** Starts the server once per process and leaves it running. */
  public static synchronized Backend start() throws IOException {
    if (instance == null) {
      // Every JSON file in stubs/server adds its top-level keys to the data set.
      JsonObject data = new JsonObject();
      try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/server"), "*.json")) {
        for (Path file : files) {
          JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
              .forEach(entry -> data.add(entry.getKey(), entry.getValue()));
        }
      }
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
      instance = new Backend(data);
      server.createContext("/", instance::handle);
      server.start();
    }
    return instance;
  }

  public static void main(String[] args) throws IOException {
    start();
    System.out.println("backend stand-in on http://127.0.0.1:" + PORT);
  }

  void handle(HttpExchange exchange) throws IOException {
    lastHeaders = new HashMap<>(exchange.getRequestHeaders());
    Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
    String path = exchange.getRequestURI().getPath();
    JsonElement body;
    try {
      body = answer(path, query);
    } catch (RuntimeException e) {
      send(exchange, 500, error(e.toString()));
      return;
    }
    if (body == null) {
      send(exchange, 404, error("Not found: " + path));
    } else {
      send(exchange, 200, body);
    }
  }

  /** The answer for one request, or null for 404. */
  JsonElement answer(String path, Map<String, List<String>> query) {
    if (path.equals("/api/articles")) {
      return filter(data.getAsJsonArray("articles"), query, "languages[]", "lang", "sites[]", "site.id", "url", "url");
    }
    if (path.equals("/api/videos")) {
      JsonArray videos = filter(data.getAsJsonArray("videos"), query, "languages[]", "language", "channels[]", "channel.id");
      String q = first(query, "q");
      if (q == null) {
        return videos;
      }
      JsonArray matches = new JsonArray();
      for (JsonElement video : videos) {
        if (field(video, "title").toLowerCase().contains(q.toLowerCase())) {
          matches.add(video);
        }
      }
      return matches;
    }
    if (path.startsWith("/api/videos/")) {
      for (JsonElement video : data.getAsJsonArray("videos")) {
        if (path.substring("/api/videos/".length()).equals(field(video, "id"))) {
          return video;
        }
      }
      return null;
    }
    return null;
  }

  /**
   * Keeps the items whose field (pairs of parameter name and dotted field path) is among the
   * parameter's values, for every parameter the request carries.
   */
  static JsonArray filter(JsonArray items, Map<String, List<String>> query, String... parameterFields) {
    JsonArray kept = new JsonArray();
    for (JsonElement item : items) {
      boolean keep = true;
      for (int i = 0; i < parameterFields.length; i += 2) {
        List<String> wanted = query.get(parameterFields[i]);
        if (wanted != null && !wanted.contains(field(item, parameterFields[i + 1]))) {
          keep = false;
        }
      }
      if (keep) {
        kept.add(item);
      }
    }
    return kept;
  }

  static String field(JsonElement item, String dottedPath) {
    JsonElement value = item;
    for (String name : dottedPath.split("\\.")) {
      if (value == null || !value.isJsonObject()) {
        return null;
      }
      value = value.getAsJsonObject().get(name);
    }
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }

  static Map<String, List<String>> parseQuery(String rawQuery) {
    Map<String, List<String>> query = new HashMap<>();
    if (rawQuery == null) {
      return query;
    }
    for (String pair : rawQuery.split("&")) {
      int equals = pair.indexOf('=');
      String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
      String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
      query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }
    return query;
  }

  static String first(Map<String, List<String>> query, String name) {
    List<String> values = query.get(name);
    return values == null ? null : values.get(0);
  }

  static JsonObject error(String message) {
    JsonObject error = new JsonObject();
    error.addProperty("error", message);
    return error;
  }

  static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
    byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
