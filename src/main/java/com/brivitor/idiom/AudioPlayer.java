package com.brivitor.idiom;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
    /**
     * Runs the play requests in order, off the bridge and UI threads. WebActivity shuts it down in
     * onDestroy, so no queued request starts after the screen is gone.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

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
                activity.jsBridge.sendMessage("playDone", options);
            }
        });
    }

    /**
     * Speaks one sentence of the page, starting no sooner than delay ms from now. Server speech
     * (through AudioCallback) is for the languages it has (TtsSpeaker.SUPPORTED_LANGUAGES), in the
     * onboarding preview (enabled) or with an active subscription; otherwise the device engine
     * synthesizes into pendingFile, which onDone loads.
     */
    public void play(final String text, final String lang, final long delay) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                startTime = new Date().getTime() + delay;
                boolean allowed = enabled || SubscriptionChecker.instance.isSubscriptionActive();
                if (allowed && Arrays.asList(TtsSpeaker.SUPPORTED_LANGUAGES).contains(lang)) {
                    // Drops a synthesis still under way, so only this sentence plays.
                    pendingFile = null;
                    Api.service.getSpeech(text, lang, "female").enqueue(new AudioCallback(AudioPlayer.this));
                } else {
                    try {
                        File file = File.createTempFile("speech", ".wav", activity.getCacheDir());
                        pendingFile = file;
                        tts.setLanguage(Locale.forLanguageTag(lang));
                        // The path is the utterance id that onDone and onError get back.
                        tts.synthesizeToFile(text, null, file, file.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reading aloud is on (the audio toolbar shows) and not paused, also between two sentences.
     */
    public boolean isPlaying() {
        return activity.playing && !paused;
    }

    public void pause() {
        paused = true;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Goes on reading: drops the clip in hand and asks the page, through the "playDone" it
     * answers with the next "play", for the same sentence again from its start or for the next
     * one (advance).
     */
    public void resume(boolean advance) {
        paused = false;
        pendingFile = null;
        mediaPlayer.reset();
        PlaybackOptions options = new PlaybackOptions();
        options.advance = advance;
        options.repeat = !advance;
        activity.jsBridge.sendMessage("playDone", options);
    }
}
