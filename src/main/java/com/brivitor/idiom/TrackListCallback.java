/*
 * Chooses the caption track for the current video from a JSON array of tracks handed back as a
 * script result. The parsed array is kept in activity.tracks. The first track whose normalized
 * language equals the video's is loaded; failing that, the first track; failing that, cues are
 * fetched from the server and handled by SubtitleCallback. Nothing happens when there is no
 * current video or the JSON parses to null.
 */
package com.brivitor.idiom;

import android.webkit.ValueCallback;

import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class TrackListCallback implements ValueCallback<String> {

    public final YoutubeActivity activity;

    public TrackListCallback(YoutubeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String tracksJson) {
        Gson serializer = new Gson();
        this.activity.tracks = serializer.fromJson(tracksJson, CaptionTrack[].class);
        if (this.activity.currentVideo != null && this.activity.tracks != null) {
            String language = LocaleUtils.normalizeLanguage(this.activity.currentVideo.language);
            ArrayList<CaptionTrack> matchingTracks = new ArrayList<>();
            for (CaptionTrack track : this.activity.tracks) {
                if (LocaleUtils.normalizeLanguage(track.lang).equals(language)) {
                    matchingTracks.add(track);
                }
            }

            // Tracks keep their array order, so with tracks A and B where only B matches, B loads,
            // and with no match A loads.
            if (matchingTracks.size() > 0) {
                this.activity.loadSubtitles(matchingTracks.get(0));
            } else if (this.activity.tracks.length > 0) {
                this.activity.loadSubtitles(this.activity.tracks[0]);
            } else {
                // No caption track on the video, so the cues come from the server.
                final String cueURL = this.activity.getString(R.string.server_address) + "/api/cues?video=" + this.activity.currentVideo.id +
                        "&language=" + this.activity.currentVideo.language;

                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(cueURL)
                        .build();
                Call call = client.newCall(request);
                // The request runs asynchronously, and its result arrives on an OkHttp thread.
                call.enqueue(new SubtitleCallback(this.activity));
            }
        }
    }
}
