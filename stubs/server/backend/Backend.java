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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend {
  /** The port of the app's server-address setting (src/main/res/values/strings.xml). */
  public static final int PORT = 8765;

  /** The running stand-in, started once per process. */
  public static Backend instance;

  final JsonObject data;
  /** The last request's headers, for the tests that check what the app sends. */
  public volatile Map<String, List<String>> lastHeaders;
  /** Every request's path and body, in order. */
  public final List<String> requests = new CopyOnWriteArrayList<>();
  /** The analytics events the app has uploaded: track events by name, others by type. */
  public final List<String> tracked = new CopyOnWriteArrayList<>();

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
    String requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    requests.add(exchange.getRequestURI().getPath() + " " + requestBody);
    Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
    String path = exchange.getRequestURI().getPath();
    // The licence server: it always refuses, so no subscription token is ever granted here.
    if (path.equals("/api/play-subscribe-token") || path.equals("/api/promo-subscribe-token")) {
      send(exchange, 403, error("No subscription can be granted here"));
      return;
    }
    // Segment's uploads (the app's connection factory sends them here): the names of the events.
    if (path.equals("/v1/import")) {
      for (JsonElement event : JsonParser.parseString(requestBody).getAsJsonObject().getAsJsonArray("batch")) {
        tracked.add(field(event, "type").equals("track") ? field(event, "event") : field(event, "type"));
      }
    }
    // The EPUB files that /api/books names (books.json): a folder of stubs/server/books, zipped.
    if (path.startsWith("/books/") && path.endsWith(".epub")) {
      Path folder = Paths.get("stubs/server/books", path.substring("/books/".length(), path.length() - ".epub".length()));
      if (!Files.isDirectory(folder)) {
        send(exchange, 404, error("Not found: " + path));
        return;
      }
      byte[] epub = zipBook(folder);
      exchange.getResponseHeaders().set("Content-Type", "application/epub+zip");
      exchange.sendResponseHeaders(200, epub.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(epub);
      }
      return;
    }
    // The icons the sites name (web.json), and /favicons/<host> for a site's host (the news feed's
    // bookmark rows): no art is shipped, so each is one plain square. Other hosts get 404.
    if (path.startsWith("/icons/") && data.getAsJsonArray("sites").toString().contains(path + "\"")
        || path.startsWith("/favicons/") && data.getAsJsonArray("sites").asList().stream()
            .anyMatch(site -> URI.create(field(site, "url")).getHost().equals(path.substring("/favicons/".length())))) {
      byte[] icon = Files.readAllBytes(Paths.get("stubs/server/icon.png"));
      exchange.getResponseHeaders().set("Content-Type", "image/png");
      exchange.sendResponseHeaders(200, icon.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(icon);
      }
      return;
    }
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
    if (path.equals("/v1/import")) {
      return new JsonObject();
    }
    // The dictionary popup's routes, computed from the word list (WordList, words.json).
    if (path.equals("/data/gloss")) {
      return new WordList(data).gloss(query);
    }
    if (path.equals("/api/dict")) {
      return new WordList(data).dictionary(query);
    }
    if (path.equals("/api/patterns")) {
      return new WordList(data).patterns(query);
    }
    if (path.equals("/api/translate")) {
      return new WordList(data).translate(query);
    }
    if (path.equals("/data/audio")) {
      return new WordList(data).wordAudio(query);
    }
    if (path.equals("/api/text-to-speech")) {
      return new WordList(data).speech(query);
    }
    if (path.equals("/api/sites")) {
      // The sites whose address the page's URL starts with (web.json), all without a url.
      String url = first(query, "url");
      JsonArray sites = new JsonArray();
      for (JsonElement site : data.getAsJsonArray("sites")) {
        if (url == null || url.startsWith(field(site, "url"))) {
          sites.add(site);
        }
      }
      return sites;
    }
    if (path.equals("/api/books")) {
      return filter(data.getAsJsonArray("books"), query, "languages[]", "language");
    }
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
    if (path.equals("/api/cues")) {
      // The cues of a video without caption tracks, by video and language (TrackListCallback).
      JsonArray transcripts = filter(data.getAsJsonArray("cues"), query, "video", "video", "language", "language");
      return transcripts.size() == 0 ? null : transcripts.get(0).getAsJsonObject().get("cues");
    }
    if (path.startsWith("/tracks/")) {
      // The WebVTT file a caption track of the video data points at; send writes it as text.
      return data.getAsJsonObject("vtt").get(path.substring("/tracks/".length()));
    }
    if (path.startsWith("/api/videos/")) {
      // An id not of YouTube's form fails on the server (500) rather than as an unknown video.
      if (!path.substring("/api/videos/".length()).matches("[\\w-]+")) throw new IllegalArgumentException("Malformed video id");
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

  /**
   * An EPUB of a book folder: "mimetype" first and stored uncompressed, as the format asks, then
   * every other file under its path in the folder. Tests use it to make a file to pick.
   */
  public static byte[] zipBook(Path folder) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
      byte[] mimetype = Files.readAllBytes(folder.resolve("mimetype"));
      ZipEntry entry = new ZipEntry("mimetype");
      entry.setMethod(ZipEntry.STORED);
      entry.setSize(mimetype.length);
      CRC32 crc = new CRC32();
      crc.update(mimetype);
      entry.setCrc(crc.getValue());
      zip.putNextEntry(entry);
      zip.write(mimetype);
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
        String name = folder.relativize(file).toString().replace('\\', '/');
        if (!name.equals("mimetype")) {
          zip.putNextEntry(new ZipEntry(name));
          zip.write(Files.readAllBytes(file));
        }
      }
    }
    return bytes.toByteArray();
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
    // A string answer is a text file (the WebVTT tracks), everything else JSON.
    byte[] bytes = (body.isJsonPrimitive() ? body.getAsString() : new Gson().toJson(body)).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", body.isJsonPrimitive() ? "text/vtt; charset=utf-8" : "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
