/*
 * Reads a dot-separated subscription token from the app's default shared preferences and decodes
 * its Base64 JSON segments to answer access questions. isSubscriptionActive relies on getExpiry,
 * which reads "exp" in seconds from the first segment. hasTranslationAccess reads the boolean
 * "trl" from the second segment. A missing token, too few segments or any decode or parse error
 * yields null or false.
 */
package com.brivitor.idiom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.util.Date;

import org.json.JSONObject;

public class SubscriptionChecker {
    /**
     * Shared instance that the interceptor and the dictionary dialog read directly; it must be set
     * before they run.
     */
    public static SubscriptionChecker instance;

    public Context context;

    public SubscriptionChecker(Context context) {
        this.context = context;
    }

    public String getToken() {
        SharedPreferences prefs = getPrefs();
        return prefs.getString("subscriptionToken", null);
    }

    public boolean hasTranslationAccess() {
        String token = getToken();
        if (token == null) {
            return false;
        }
        String[] tokenParts = token.split("\\.");
        if (tokenParts.length < 2) {
            return false;
        }
        try {
            JSONObject payload = new JSONObject(new String(Base64.decode(tokenParts[1], Base64.DEFAULT), "UTF8"));
            return payload.getBoolean("trl");
        } catch (Exception e) {
            return false;
        }
    }

    public Date getExpiry() {
        String token = getToken();
        if (token == null) {
            return null;
        }
        String[] tokenParts = token.split("\\.");
        if (tokenParts.length < 1) {
            return null;
        }
        try {
            JSONObject header = new JSONObject(new String(Base64.decode(tokenParts[0], Base64.DEFAULT), "UTF8"));
            long exp = header.getLong("exp");
            // "exp" is in seconds while Date takes milliseconds, so an exp of 100 becomes
            // Date(100000).
            return new Date(exp * 1000);
        } catch (Exception e) {
            return null;
        }
    }

    public final SharedPreferences getPrefs() {
        Context ctx = this.context;
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public boolean isSubscriptionActive() {
        Date expiry = getExpiry();
        // A null expiry, meaning no valid token, counts as inactive, and so does an expiry equal
        // to the current time.
        return expiry != null && expiry.after(new Date());
    }
}
