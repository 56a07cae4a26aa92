/*
 * Runs once per process, before any screen. It builds the subscription checker, an analytics
 * singleton whose requests go to the configured server, the Retrofit service with an
 * authenticating OkHttp client, the Room database with its two migrations, and the billing
 * manager. Finally it registers URL handlers for the data: and book: protocols.
 */
package com.brivitor.idiom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;

import com.segment.analytics.Analytics;
import com.segment.analytics.ConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Start-up: creates, once, the singletons that the screens dereference directly.
 */
public class IdiomApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    SubscriptionChecker.instance = new SubscriptionChecker(this);
    // One server address serves both analytics and the API.
    String server = getString(R.string.server_address);
    // Settings and uploads go to the server-address setting, never to a fixed host.
    Analytics.setSingletonInstance(new Analytics.Builder(this, getString(R.string.analytics_write_key))
        .connectionFactory(new ConnectionFactory() {
          @Override
          public HttpURLConnection projectSettings(String writeKey) throws IOException {
            // For a write key, the settings request goes to the server address followed by
            // "/v1/projects/", the key and "/settings".
            return openConnection(server + "/v1/projects/" + writeKey + "/settings");
          }

          @Override
          public HttpURLConnection upload(String apiHost, String writeKey) throws IOException {
            HttpURLConnection connection = openConnection(server + "/v1/import");
            // setDoOutput allows the POST body. setChunkedStreamingMode(0) streams the batch in
            // chunks of the default size instead of buffering it to learn its length.
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);
            return connection;
          }
        }).build());
    // AuthInterceptor sees every request the API client makes.
    OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor(this)).build();
    // Callbacks run on the main thread, as Retrofit does by itself on Android's own runtime.
    Api.service = new Retrofit.Builder().baseUrl(server).client(client).callbackExecutor(new Handler(Looper.getMainLooper())::post)
        .addConverterFactory(GsonConverterFactory.create()).build().create(Api.IdiomService.class);
    // The migrations let an existing "userdata" database be upgraded in place when its schema
    // version changes.
    UserData.database = Room.databaseBuilder(this, UserData.UserDataDatabase.class, "userdata")
        .addMigrations(UserData.migration, UserData.savedArticlesMigration).build();
    BillingManager.instance = new BillingManager(this);
    try {
      // ReadingModeActivity names pasted text and books by data: and book: URLs; they are
      // identifiers only, never fetched.
      URL.setURLStreamHandlerFactory(protocol -> "data".equals(protocol) || "book".equals(protocol) ? new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
          throw new IOException("Not fetched: " + url);
        }
      } : null);
    } catch (Error e) {
      // The factory is set once per process.
    }
  }
}
