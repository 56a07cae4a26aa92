/*
 * Receives the server's synthesized speech for AudioPlayer.play. A successful reply carries base64
 * MP3 audio, which is loaded into the shared MediaPlayer as a data URI and prepared. AudioPlayer's
 * prepared listener then starts it no sooner than startTime, unless playback is paused. An HTTP
 * error or a transport failure instead shows an alert titled with the message, tracks an "error"
 * event carrying that message and logs it.
 */
package com.brivitor.idiom;

import android.app.AlertDialog;
import android.util.Log;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AudioCallback implements Callback<Api.ApiModels.SpeechAudio> {

    public final AudioPlayer audioPlayer;

    public AudioCallback(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public void onResponse(Call<Api.ApiModels.SpeechAudio> call, Response<Api.ApiModels.SpeechAudio> response) {
        if (response.isSuccessful()) {
            String audioUri = "data:audio/mpeg;base64," + response.body().audio;
            // Returns the player to the idle state, the only state that allows setDataSource, and
            // drops any clip still loaded or playing.
            audioPlayer.mediaPlayer.reset();
            try {
                audioPlayer.mediaPlayer.setDataSource(audioUri);
                audioPlayer.mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // A clip that fails to load takes the same path as a network failure, so the user
                // still sees the alert.
                onFailure(call, e);
            }
        } else {
            WebActivity activity = audioPlayer.activity;
            // This is the HTTP reason phrase, for example "Not Found" for a 404.
            String message = response.raw().message();
            new AlertDialog.Builder(activity).setTitle(message).setPositiveButton(android.R.string.yes, null).show();
            Analytics analytics = Analytics.with(activity);
            Properties properties = new Properties();
            properties.put("localized_description", message);
            analytics.track("error", properties, null);
            Log.d("Utils", "Error: " + message);
        }
    }

    @Override
    public void onFailure(Call<Api.ApiModels.SpeechAudio> call, Throwable t) {
        WebActivity activity = this.audioPlayer.activity;
        String message = t.getLocalizedMessage();
        new AlertDialog.Builder(activity).setTitle(message).setPositiveButton(android.R.string.yes, null).show();
        Analytics analytics = Analytics.with(activity);
        Properties properties = new Properties();
        properties.put("localized_description", message);
        analytics.track("error", properties, null);
        Log.d("Utils", "Error: " + message);
    }
}
