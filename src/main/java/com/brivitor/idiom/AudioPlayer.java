package com.brivitor.idiom;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Plays speech for a WebActivity, either synthesized on the device into a file or loaded into
 * mediaPlayer by other code, and reports each finished clip to the page as "playDone".
 */
public class AudioPlayer {

    public final WebActivity activity;
    public final MediaPlayer mediaPlayer;
    public final TextToSpeech tts;
    public boolean enabled;
    public boolean paused;
    public File pendingFile;
    public long startTime;

    public AudioPlayer(WebActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;

        // The null listener means nothing here waits for the speech engine to finish initializing.
        this.tts = new TextToSpeech(activity, null);

        this.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            // The utterance id is the path of the file the speech was synthesized to.
            @Override
            public void onDone(String utteranceId) {
                File file = new File(utteranceId);
                // Only the file awaited in pendingFile is loaded, so a newer request replaces an
                // older one and the older output is just deleted.
                if (file.equals(AudioPlayer.this.pendingFile)) {
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(file);
                        // reset() returns the player to the idle state that setDataSource needs,
                        // whatever clip was loaded before.
                        AudioPlayer.this.mediaPlayer.reset();
                        // The player is given the file descriptor, so the stream can be closed
                        // right after prepare().
                        AudioPlayer.this.mediaPlayer.setDataSource(inputStream.getFD());
                        AudioPlayer.this.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException f) {
                                f.printStackTrace();
                            }
                        }
                    }
                    // Cleared even when loading failed, so a repeated callback for the same path
                    // does not load the file again.
                    AudioPlayer.this.pendingFile = null;
                }
                // The synthesized file is deleted whether or not it was loaded.
                file.delete();
            }

            @Override
            public void onError(String utteranceId) {
                File file = new File(utteranceId);
                file.delete();
            }
        });

        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback does not begin before the scheduled start time.
                long delay = Math.max(0, AudioPlayer.this.startTime - new Date().getTime());

                // The task is posted to the main looper, so start() runs on the UI thread. A
                // startTime 2000 ms ahead gives a 2000 ms delay, and one already past gives 0.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // paused is checked when the delay ends, so pausing during the wait stops
                        // the start.
                        if (!AudioPlayer.this.paused) {
                            AudioPlayer.this.mediaPlayer.start();
                        }
                    }
                }, delay);
            }
        });

        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Every natural completion sends advance set and repeat cleared.
                PlaybackOptions options = new PlaybackOptions();
                options.advance = true;
                options.repeat = false;
                activity.messageBridge.sendMessage("playDone", options);
            }
        });
    }
}
