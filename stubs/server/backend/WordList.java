/*
 * The dictionary part of the backend stand-in: gloss, dictionary, patterns, translation and
 * speech, all computed from the small word list in stubs/server/words.json and the request.
 * Translation is word by word from the list and speech is bytes made from the text: plain
 * stand-ins, not the real services.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordList {
  final JsonObject data;

  WordList(JsonObject data) {
    this.data = data;
  }

  /** The entries of the word's language that hold the word among their forms, any case. */
  List<JsonObject> entries(String lang, String word) {
    List<JsonObject> found = new ArrayList<>();
    if (lang == null || word == null) {
      return found;
    }
    for (JsonElement element : data.getAsJsonArray("dictionary_words")) {
      JsonObject entry = element.getAsJsonObject();
      if (!lang.equals(entry.get("lang").getAsString())) {
        continue;
      }
      for (JsonElement form : entry.getAsJsonArray("forms")) {
        if (form.getAsString().equalsIgnoreCase(word.trim())) {
          found.add(entry);
          break;
        }
      }
    }
    return found;
  }

  /** The entry's senses in the dictionary language, or null when it has none there. */
  static JsonArray senses(JsonObject entry, String lang) {
    JsonObject senses = entry.getAsJsonObject("senses");
    return lang == null || !senses.has(lang) ? null : senses.getAsJsonArray(lang);
  }

  /** /data/gloss: the first sense of the first entry that has one; null (404) for other words. */
  JsonElement gloss(Map<String, List<String>> query) {
    for (JsonObject entry : entries(Backend.first(query, "wordlang"), Backend.first(query, "word"))) {
      JsonArray senses = senses(entry, Backend.first(query, "lang"));
      if (senses != null) {
        List<String> glosses = new ArrayList<>();
        senses.get(0).getAsJsonArray().forEach(gloss -> glosses.add(gloss.getAsString()));
        JsonObject answer = new JsonObject();
        answer.addProperty("gloss", String.join(", ", glosses));
        return answer;
      }
    }
    return null;
  }

  /**
   * /api/dict: one dictionary, the word list, with every entry of the word ("token") that has
   * senses in the dictionary language; no dictionaries when there is none.
   */
  JsonElement dictionary(Map<String, List<String>> query) {
    String docLang = Backend.first(query, "doclang");
    String lang = Backend.first(query, "lang");
    JsonArray entries = new JsonArray();
    for (JsonObject entry : entries(docLang, Backend.first(query, "token"))) {
      JsonArray senses = senses(entry, lang);
      if (senses == null) {
        continue;
      }
      JsonObject shown = new JsonObject();
      shown.add("forms", entry.get("forms"));
      shown.add("pos", entry.get("pos"));
      JsonArray senseObjects = new JsonArray();
      for (JsonElement glosses : senses) {
        JsonObject sense = new JsonObject();
        sense.add("glosses", glosses);
        senseObjects.add(sense);
      }
      shown.add("senses", senseObjects);
      entries.add(shown);
    }
    JsonArray dictionaries = new JsonArray();
    if (entries.size() > 0) {
      JsonObject group = new JsonObject();
      group.addProperty("title", "Word list " + docLang + "-" + lang);
      group.add("entries", entries);
      dictionaries.add(group);
    }
    JsonObject answer = new JsonObject();
    answer.add("dictionaries", dictionaries);
    return answer;
  }

  /**
   * /api/patterns: the patterns of the page language that hold the term; those found in the
   * context (lhs + term + rhs) are the matches, the rest are patterns.
   */
  JsonElement patterns(Map<String, List<String>> query) {
    String term = Backend.first(query, "term");
    String lang = Backend.first(query, "lang");
    String context = (orEmpty(Backend.first(query, "lhs")) + orEmpty(term) + orEmpty(Backend.first(query, "rhs"))).toLowerCase(Locale.ROOT);
    JsonArray matches = new JsonArray();
    JsonArray patterns = new JsonArray();
    for (JsonElement element : data.getAsJsonArray("dictionary_patterns")) {
      JsonObject pattern = element.getAsJsonObject();
      String text = pattern.get("text").getAsString();
      if (term == null || term.trim().isEmpty()
          || !pattern.get("lang").getAsString().equals(Backend.first(query, "doclang"))
          || !text.toLowerCase(Locale.ROOT).contains(term.trim().toLowerCase(Locale.ROOT))) {
        continue;
      }
      JsonObject match = new JsonObject();
      match.addProperty("text", text);
      JsonObject translated = pattern.getAsJsonObject("translated");
      match.add("translated", lang != null && translated.has(lang) ? translated.get(lang) : JsonNull.INSTANCE);
      (context.contains(text.toLowerCase(Locale.ROOT)) ? matches : patterns).add(match);
    }
    JsonObject answer = new JsonObject();
    answer.add("matches", matches);
    answer.add("patterns", patterns);
    return answer;
  }

  /**
   * /api/translate: word by word, each listed word as its first gloss (keeping a leading
   * capital), other words, spaces and punctuation as they are; with format "html" numeric
   * character references are read as their characters (as Html.escapeHtml writes letters beyond
   * ASCII), and tags and other entities pass through unchanged.
   */
  JsonElement translate(Map<String, List<String>> query) {
    String text = Backend.first(query, "text");
    String docLang = Backend.first(query, "doclang");
    String lang = Backend.first(query, "lang");
    if (text == null || docLang == null || lang == null) {
      return null;
    }
    if ("html".equals(Backend.first(query, "format"))) {
      text = Pattern.compile("&#(\\d+);").matcher(text)
          .replaceAll(reference -> Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(reference.group(1))))));
    }
    Pattern token = Pattern.compile("html".equals(Backend.first(query, "format"))
        ? "<[^>]*>|&#?\\w+;|[\\p{L}\\p{M}]+" : "[\\p{L}\\p{M}]+");
    Matcher matcher = token.matcher(text);
    StringBuilder translated = new StringBuilder();
    int last = 0;
    while (matcher.find()) {
      translated.append(text, last, matcher.start());
      translated.append(translateWord(matcher.group(), docLang, lang));
      last = matcher.end();
    }
    translated.append(text.substring(last));
    JsonObject answer = new JsonObject();
    answer.addProperty("translated", translated.toString());
    return answer;
  }

  String translateWord(String word, String docLang, String lang) {
    for (JsonObject entry : entries(docLang, word)) {
      JsonArray senses = senses(entry, lang);
      if (senses != null) {
        String gloss = senses.get(0).getAsJsonArray().get(0).getAsString();
        if (Character.isUpperCase(word.charAt(0))) {
          gloss = gloss.substring(0, 1).toUpperCase(Locale.ROOT) + gloss.substring(1);
        }
        return gloss;
      }
    }
    return word;
  }

  /**
   * /data/audio: word audio for the listed words only ("en-US" and the like look in the list of
   * "en"); null (404) for other words.
   */
  JsonElement wordAudio(Map<String, List<String>> query) {
    String lang = Backend.first(query, "lang");
    String word = Backend.first(query, "word");
    if (lang == null || entries(lang.split("-")[0], word).isEmpty()) {
      return null;
    }
    return audio(lang, Backend.first(query, "voice"), word);
  }

  /** /api/text-to-speech: speech for any text. */
  JsonElement speech(Map<String, List<String>> query) {
    String text = Backend.first(query, "text");
    if (text == null || Backend.first(query, "lang") == null) {
      return null;
    }
    return audio(Backend.first(query, "lang"), Backend.first(query, "voice"), text);
  }

  /**
   * The stand-in audio: bytes made from the language, voice and text, in base64 as the app
   * expects (it plays them as data:audio/mpeg;base64,...). Not real MPEG audio.
   */
  static JsonElement audio(String lang, String voice, String text) {
    byte[] bytes = ("stand-in speech " + lang + " " + voice + ": " + text).getBytes(StandardCharsets.UTF_8);
    JsonObject answer = new JsonObject();
    answer.addProperty("audio", Base64.getEncoder().encodeToString(bytes));
    return answer;
  }

  static String orEmpty(String s) {
    return s == null ? "" : s;
  }
}
