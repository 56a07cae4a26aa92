/*
 * Handles a request for subtitle cues from the server. OkHttp calls it on a background thread, so
 * every outcome is posted to the UI thread. A successful body is parsed as a JSON array of cues
 * into a Transcript tagged with the current video's language. That transcript is stored as
 * activity.captions and its first cue is shown. A network failure, an error status or a body that
 * yields no cues shows "No subtitles available".
 */
package com.brivitor.idiom;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SubtitleCallback implements Callback {

    public final YoutubeActivity activity;

    public SubtitleCallback(YoutubeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final Call call, IOException e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YoutubeActivity.showMessage(activity, "No subtitles available");
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            final Transcript transcript = new Transcript();
            transcript.language = this.activity.currentVideo.language;
            Gson gson = new Gson();
            try {
                transcript.cues = gson.fromJson(response.body().string(), Transcript.Cue[].class);
            } catch (JsonParseException e) {
                // A malformed body leaves cues null, which shows the message below.
            }
            response.body().close();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty or null body, or a malformed one, gives no cues.
                    if (transcript.cues == null) {
                        YoutubeActivity.showMessage(activity, "No subtitles available");
                        return;
                    }
                    // This replaces any earlier captions even when the array is empty; cue 0 is
                    // shown only if at least one cue exists.
                    activity.captions = transcript;
                    if (transcript != null && transcript.cues.length > 0) {
                        activity.showCue(0);
                    }
                }
            });
        } else {
            // Closing the unsuccessful response releases its connection.
            response.close();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YoutubeActivity.showMessage(activity, "No subtitles available");
                }
            });
        }
    }
}
