/*
 * Reads a named asset fully into a String through a 4096-char buffer decoded as UTF-8, and reports
 * whether the "unblock" asset can be opened. Creating a loader also publishes it as instance, so
 * the last one made is what other code reaches statically. It keeps the application context, not
 * the caller's.
 */
package com.brivitor.idiom;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The web reader's script loader: reads the page scripts ("reader", "reader-pre", "welcome",
 * "unblock") from the app's assets by name. They are the app's own resources and this build ships
 * none of them, so a missing script reads as "" and the page still opens, only without what the
 * script adds.
 */
public class ScriptLoader {
    /**
     * The loader made last, which the web menu asks whether "Enable ads" can run.
     */
    public static ScriptLoader instance;

    public final Context context;

    public ScriptLoader(Context context) {
        // The application context outlives any activity, so the static instance keeps no screen
        // alive.
        this.context = context.getApplicationContext();
        instance = this;
    }

    public String loadScript(String name) {
        StringBuilder builder = new StringBuilder();
        try (InputStream in = context.getAssets().open(name)) {
            InputStreamReader reader = new InputStreamReader(in, "utf8");
            char[] buffer = new char[4096];
            // read returns -1 at the end; each pass appends only the count chars just read, since
            // the rest of the buffer may still hold older data.
            for (int count; (count = reader.read(buffer)) != -1; ) {
                builder.append(buffer, 0, count);
            }
        } catch (IOException e) {
            // Any read error, not only a missing asset, returns "" and drops what was read so far.
            return "";
        }
        return builder.toString();
    }

    /**
     * Whether the "unblock" script ships, so "Enable ads", which only runs it, stays hidden
     * without it.
     */
    public boolean hasUnblockScript() {
        // Opening is enough to show the asset exists; try-with-resources closes the stream unread.
        try (InputStream in = context.getAssets().open("unblock")) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
