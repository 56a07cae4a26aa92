package com.brivitor.idiom;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the page scripts the web reader runs ("reader", "reader-pre", "welcome", "unblock") from
 * the app's assets by name. They are the app's own resources and this build ships none of them,
 * so a missing script reads as "" and the page still opens, only without what the script adds.
 */
public class ScriptLoader {
    public final Context context;

    public ScriptLoader(Context context) {
        this.context = context;
    }

    public String load(String name) {
        StringBuilder builder = new StringBuilder();
        try (InputStream in = context.getAssets().open(name)) {
            InputStreamReader reader = new InputStreamReader(in, "utf8");
            char[] buffer = new char[4096];
            for (int count; (count = reader.read(buffer)) != -1; ) {
                builder.append(buffer, 0, count);
            }
        } catch (IOException e) {
            return "";
        }
        return builder.toString();
    }

    /**
     * Whether the script ships, so a menu item that only runs it can stay hidden without it.
     */
    public boolean has(String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
