/*
 * Plays a list of videos in an embedded YouTube player and shows the current caption cue as
 * tappable words, each of which opens a dictionary dialog. Once the player is ready,
 * PlayerSetupListener wires the control buttons and fetches either one video (when the intent
 * carries a videoId) or the videos for the learner's languages, shuffled. loadVideo then resets
 * the per-video state and starts playback. Each PLAYING event while tracks is null evaluates a
 * script from the app assets inside the player and hands the result to TrackListCallback, and
 * loadSubtitles turns a WebVTT file into captions. onCurrentSecond and the rewind and fast-forward
 * buttons keep cueIndex in step with the playback time, and bookmark lookups run on a background
 * thread and post back through a Handler.
 */
package com.brivitor.idiom;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitor.idiom.Api.ApiModels.Video;
import com.brivitor.idiom.DictionaryFragment.HighlightListener;
import com.brivitor.idiom.Transcript.Cue;
import com.brivitor.idiom.UserData.Bookmark;
import com.brivitor.idiom.UserData.StarredWord;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.jsoup.internal.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YoutubeActivity extends FragmentActivity {
    /**
     * The video now in the player. It is null until loadVideo first runs, and while it is null the
     * menu hides both news-screen actions.
     */
    @Nullable public Video currentVideo;
    /**
     * The playlist that previous and next walk through. It holds one element when a videoId extra
     * was given, and otherwise the shuffled server list.
     */
    @Nullable public Video[] videos;
    /**
     * loadVideo resets this to null, and while it stays null every PLAYING event evaluates the
     * track script again.
     */
    @Nullable public CaptionTrack[] tracks;
    /**
     * Parsed cues for the current video. This is null until loadSubtitles succeeds, and every cue
     * lookup in this class checks for null before reading cues.
     */
    @Nullable public Transcript captions;
    /**
     * Index into captions.cues of the cue on screen. showCue sets it, and loadVideo resets it to
     * 0.
     */
    public int cueIndex;
    /**
     * Last known playback position in seconds. onCurrentSecond writes it, and so do the seek
     * buttons, so the rewind button's 3-second rule sees a seek at once.
     */
    public float currentTime;
    /**
     * Whether the current video's URL is bookmarked. refreshOptionsMenu writes it on a background
     * thread, and onCreateOptionsMenu reads it.
     */
    public boolean inNewsScreen;
    /**
     * Latest state reported by the player. A word tap pauses playback only when this is BUFFERING
     * or PLAYING.
     */
    public PlayerState playerState;
    /**
     * Set when a word tap paused playback. onDismissed then resumes it, and the PAUSED event that
     * the tap causes leaves the buttons in their playing look.
     */
    public boolean resumeAfterDialog;
    /**
     * Measures time spent on the current video. It is stopped and started with the activity's
     * pause and resume, and replaced on each loadVideo.
     */
    @Nullable public TimeTracker videoTracker;
    /**
     * Assigned in PlayerSetupListener.onYouTubePlayer. Anything that calls it must run after the
     * player is ready.
     */
    public YouTubePlayer player;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        YouTubePlayerView playerView = findViewById(R.id.player_view);
        PlayerViewHelper.configure(playerView);

        // The activity is passed twice, so the activity and owner fields of the listener refer to
        // the same object.
        YouTubePlayerCallback listener = new PlayerSetupListener(this, this);
        // Button wiring and video loading wait here until the player exists.
        playerView.getYouTubePlayerWhenReady(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.youtube_menu, menu);
        // At most one of the two actions is visible, and neither is while no video is loaded.
        // inNewsScreen reflects the database only after refreshOptionsMenu's lookup has finished.
        menu.findItem(R.id.add_to_news_screen_action).setVisible(currentVideo != null && !inNewsScreen);
        menu.findItem(R.id.remove_from_news_screen_action).setVisible(currentVideo != null && inNewsScreen);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.add_to_news_screen_action) {
            // buildVideoUrl reads video.id with no null check. This is reached only while
            // currentVideo is set, because the menu shows this action only then.
            final URL url = buildVideoUrl(currentVideo);
            // The Handler is created on the main thread, so the Runnables posted to it show the
            // toast and refresh the menu there.
            final Handler handler = new Handler();
            if (url != null) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // An existing bookmark for the same URL is reused with its id kept, and
                        // only its title and time are refreshed.
                        Bookmark bookmark = UserData.database.bookmarkDao().findByUrl(url);
                        if (bookmark == null) {
                            bookmark = new Bookmark();
                            bookmark.id = UUID.randomUUID();
                        }
                        bookmark.url = url;
                        bookmark.title = currentVideo.title;
                        bookmark.bookmarkedAt = new Date();
                        UserData.database.bookmarkDao().insert(bookmark);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(YoutubeActivity.this, "Added to News Screen", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // Reloads the bookmark state so the menu swaps to the remove
                                // action.
                                refreshOptionsMenu();
                            }
                        });
                    }
                });
            }
            return true;
        } else if (item.getItemId() == R.id.remove_from_news_screen_action) {
            final URL url = buildVideoUrl(currentVideo);
            final Handler handler = new Handler();
            if (url != null) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // This is final so the posted Runnable can tell whether a row was removed.
                        // The toast appears only in that case, but the menu is refreshed either
                        // way.
                        final Bookmark bookmark = UserData.database.bookmarkDao().findByUrl(url);
                        if (bookmark != null) {
                            UserData.database.bookmarkDao().delete(bookmark);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bookmark != null) {
                                    Toast toast = Toast.makeText(YoutubeActivity.this, "Removed from News Screen", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                refreshOptionsMenu();
                            }
                        });
                    }
                });
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final URL buildVideoUrl(Video video) {
        URL url = null;
        try {
            url = new URL("https://m.youtube.com/watch?v=" + video.id);
        } catch (MalformedURLException e) {

        }
        return url;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        // The class is compared exactly, so only a DictionaryFragment itself gets this listener
        // and a subclass would not.
        if (fragment.getClass() == DictionaryFragment.class) {
            ((DictionaryFragment) fragment).listener = new HighlightListener() {
                @Override
                public void onDismissed() {
                    // Playback resumes only if a word tap paused it. The flag is cleared in every
                    // case so the next dismissal does not resume playback.
                    if (resumeAfterDialog) {
                        player.play();
                    }
                    resumeAfterDialog = false;
                }

                @Override
                public void onStarred(StarredWord starredWord) {}
                @Override
                public void onUnstarred(StarredWord starredWord) {}
            };
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tracker is null before the first video loads.
        if (videoTracker != null) {
            videoTracker.stop();
        }
        Analytics.with(this).track("resign_active", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoTracker != null) {
            videoTracker.start();
        }
    }

    /**
     * With no video, the menu is rebuilt at once. Otherwise the bookmark is looked up off the main
     * thread, the answer is stored in inNewsScreen, and the menu is invalidated on the main thread
     * so onCreateOptionsMenu reads the new value.
     */
    public final void refreshOptionsMenu() {
        if (currentVideo == null) {
            invalidateOptionsMenu();
        } else {
            final URL url = buildVideoUrl(currentVideo);
            final Handler handler = new Handler();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // A null URL counts as not bookmarked.
                    inNewsScreen = url != null && UserData.database.bookmarkDao().findByUrl(url) != null;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            invalidateOptionsMenu();
                        }
                    });
                }
            });
        }
    }

    /**
     * Renders cue index as tappable text. captions must be non-null and index must be within cues.
     * cueIndex is updated before rendering, so the time-tracking loops see the new index.
     */
    public final void showCue(int index) {
        Cue cue = captions.cues[index];
        cueIndex = index;
        Video video = currentVideo;
        String language = captions.language;
        String text = cue.text;
        TextView textView = findViewById(R.id.text_view);
        // The split spans are expected to join back into exactly the cue text, because the running
        // start offset indexes into text.
        Article article = new InflectionCounter(language).splitSentences(text);
        SpannableStringBuilder span = new SpannableStringBuilder();
        int start = 0;
        for (Sentence sentence : article.sentences) {
            for (Span s : sentence.spans) {
                boolean blank = true;
                for (int k = 0; k < s.surface.length(); k++) {
                    if (!Character.isWhitespace(s.surface.charAt(k))) {
                        blank = false;
                        break;
                    }
                }
                // Whitespace between words gets no click handler.
                if (blank) {
                    span.append(s.surface);
                } else {
                    // Copies of the offsets for the click handler to capture, because start keeps
                    // changing after this span.
                    int spanStart = start;
                    int end = start + s.surface.length();
                    ClickableSpan clickable = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            String previousText = text.substring(0, spanStart);
                            String highlightText = text.substring(spanStart, end);
                            String followingText = text.substring(end);
                            int[] position = new int[2];
                            textView.getLocationInWindow(position);
                            // The dialog spans the full width, is placed against the bottom, and
                            // has its y offset set to the text view's top edge in the window.
                            WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
                            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                            attributes.y = position[1];
                            attributes.gravity = Gravity.BOTTOM;
                            DictionaryFragment dialog = DictionaryFragment.newInstance(
                                language,
                                highlightText,
                                previousText,
                                followingText,
                                buildVideoUrl(video),
                                video.title,
                                LanguageSettings.getMyLanguageCode(YoutubeActivity.this),
                                false,
                                attributes,
                                true);
                            dialog.show(getSupportFragmentManager(), "dialog");
                            // Playback pauses only if it was running or buffering, and
                            // resumeAfterDialog records this for onDismissed.
                            if (playerState == PlayerState.BUFFERING || playerState == PlayerState.PLAYING) {
                                resumeAfterDialog = true;
                                player.pause();
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Left empty so the words keep their normal text style.
                        }
                    };
                    span.append(s.surface, clickable, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The offset also advances past blank spans, which keeps later words aligned with
                // the cue text.
                start += s.surface.length();
            }
        }
        textView.setText(span);
    }

    /**
     * Resets the per-video state before starting playback, so captions and tracks from the
     * previous video are neither shown nor reused. video must be one of activity.videos.
     */
    public static void loadVideo(YoutubeActivity activity, final Video video) {
        activity.currentVideo = video;
        activity.tracks = null;
        activity.captions = null;
        activity.cueIndex = 0;
        activity.currentTime = 0;
        TextView textView = activity.findViewById(R.id.text_view);
        textView.setText("");
        // Starts playback at 0 seconds.
        activity.player.loadVideo(video.id, 0);

        // The video is found by equality. With three videos, index 0 disables previous and enables
        // next, and index 2 does the reverse.
        int index = Arrays.asList(activity.videos).indexOf(video);
        activity.findViewById(R.id.previous_button).setEnabled(index > 0);
        activity.findViewById(R.id.next_button).setEnabled(index + 1 < activity.videos.length);
        activity.refreshOptionsMenu();

        // The old tracker is stopped before it is replaced, so the previous video's time stops
        // counting.
        if (activity.videoTracker != null) {
            activity.videoTracker.stop();
        }
        // buildVideoUrl's result is dereferenced here without a null check.
        activity.videoTracker = new TimeTracker(activity, "youtube", activity.buildVideoUrl(video).toString());
        activity.videoTracker.start();

        Analytics analytics = Analytics.with(activity);
        Properties properties = new Properties();
        properties.putValue("url", activity.buildVideoUrl(video));
        properties.putValue("view", "youtube");
        analytics.track("load", properties, null);
    }

    /**
     * Returns the time from which cue index is shown: the end of the previous cue for any index
     * above 0, and its own start for index 0. With cue 0 at 1.0–2.0 and cue 1 at 3.0–4.0, cue 1 is
     * shown from 2.0, so the gap already displays the upcoming cue.
     */
    public static float getCueTime(YoutubeActivity activity, int index) {
        float time;
        if (index > 0) {
            time = activity.captions.cues[index - 1].end;
        } else {
            time = activity.captions.cues[index].start;
        }
        return time;
    }

    /**
     * Exactly one of the play and pause buttons is visible at a time.
     */
    public static void updatePlayButtons(YoutubeActivity activity, boolean isPlaying) {
        activity.findViewById(R.id.play_button).setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        activity.findViewById(R.id.pause_button).setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the transcript with gray, non-clickable text. This is used for load and player
     * errors.
     */
    public static void showMessage(YoutubeActivity activity, String message) {
        SpannableStringBuilder span = new SpannableStringBuilder(message);
        span.setSpan(new ForegroundColorSpan(Color.GRAY), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = activity.findViewById(R.id.text_view);
        textView.setText(span);
    }

    /**
     * Fetches track.url asynchronously. OkHttp runs these callbacks on its own thread, so every
     * view change goes through runOnUiThread.
     */
    public final void loadSubtitles(CaptionTrack track) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
            .url(track.url)
            .build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(YoutubeActivity.this, e.getLocalizedMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                // Parse the WebVTT document; any malformed cue discards the whole transcript.
                String[] blocks = response.body().string().split("\n\n");
                Transcript transcript = null;
                // The body must begin with "WEBVTT" and a newline. Otherwise transcript stays
                // null, and captions becomes null on the main thread.
                if (blocks.length != 0 && blocks[0].startsWith("WEBVTT\n")) {
                    String language = null;
                    // Only a header line of the form "Language: xx" sets the language, and the
                    // last such line wins. Without one, the language stays null.
                    for (String line : blocks[0].split("\n")) {
                        String[] parts = line.split(": ");
                        if (parts.length == 2 && parts[0].equals("Language")) {
                            language = LocaleUtils.normalizeLanguage(parts[1].trim());
                        }
                    }
                    Pattern tagPattern = Pattern.compile("<[^>]*>");
                    Pattern dashPattern = Pattern.compile("\n- ");
                    ArrayList<Cue> cues = new ArrayList<>();
                    boolean failed = false;
                    // Block 0 is the header, which was read above.
                    for (String block : Arrays.copyOfRange(blocks, 1, blocks.length)) {
                        // Empty blocks and STYLE blocks carry no cue, so they are skipped.
                        if (block.length() == 0 || block.startsWith("STYLE\n")) {
                            continue;
                        }
                        // Removes leading speaker dashes after the first line. For example,
                        // "00:01.000 --> 00:02.000\n- Hi\n- Bye" yields the text lines "Hi" and
                        // "Bye".
                        Scanner scanner = new Scanner(dashPattern.matcher(block).replaceAll("\n"));
                        ArrayList<String> lines = new ArrayList<>();
                        float start;
                        float end;
                        try {
                            // The block must begin with a timestamp, the token "-->" and a second
                            // timestamp. A mismatch at any point throws InputMismatchException.
                            start = TimestampParser.parseTimestamp(scanner);
                            scanner.next("-->");
                            end = TimestampParser.parseTimestamp(scanner);
                            // The first nextLine drops whatever follows the end time on the timing
                            // line. Each later pass moves to the next line, and findInLine
                            // captures all of that line.
                            while (scanner.hasNextLine()) {
                                scanner.nextLine();
                                lines.add(scanner.findInLine(".*"));
                            }
                        } catch (InputMismatchException e) {
                            Log.d("WebVTTParser", "Parsing error: " + e.getMessage());
                            failed = true;
                            // Breaking here, with failed set, discards every cue parsed so far.
                            break;
                        }
                        String joined = StringUtil.join(lines, "\n");
                        Cue cue = new Cue();
                        cue.start = start;
                        cue.end = end;
                        // Tags are stripped first, and fromHtml then decodes entities. Example:
                        // "<i>caf&eacute;</i>" becomes "café".
                        cue.text = Html.fromHtml(tagPattern.matcher(joined).replaceAll("")).toString();
                        cues.add(cue);
                    }
                    if (!failed) {
                        transcript = new Transcript();
                        transcript.language = language;
                        transcript.cues = cues.toArray(new Cue[0]);
                    }
                } else {
                    Log.d("WebVTTParser", "Header missing");
                }
                // The body is fully read by string() above, and is closed here once parsing is
                // done.
                response.body().close();
                // Copied to a final local so the main-thread Runnable can read it.
                final Transcript parsed = transcript;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        captions = parsed;
                        // showCue(0) runs only when at least one cue exists. A failed parse leaves
                        // captions null, which stops cue tracking for this video.
                        if (captions != null && captions.cues.length > 0) {
                            showCue(0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives the ready player, then wires the controls and requests the video list. The nested
     * listeners reach the activity through it.
     */
    private static class PlayerSetupListener implements YouTubePlayerCallback {
        private final YoutubeActivity activity;
        private final YoutubeActivity owner;

        PlayerSetupListener(YoutubeActivity activity, YoutubeActivity owner) {
            this.activity = activity;
            this.owner = owner;
        }

        @Override
        public void onYouTubePlayer(@NonNull final YouTubePlayer videoPlayer) {
            activity.player = videoPlayer;
            TextView textView = activity.findViewById(R.id.text_view);
            // Without this movement method, the ClickableSpans set by showCue would not receive
            // taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            ImageButton previousButton = activity.findViewById(R.id.previous_button);
            previousButton.setOnClickListener(new PreviousClickListener(this));
            ImageButton rewindButton = activity.findViewById(R.id.rewind_button);
            rewindButton.setOnClickListener(new RewindClickListener(this));
            ImageButton playButton = activity.findViewById(R.id.play_button);
            // The play and pause listeners keep the player object they were given here.
            playButton.setOnClickListener(new PlayClickListener(this, videoPlayer));
            ImageButton pauseButton = activity.findViewById(R.id.pause_button);
            pauseButton.setOnClickListener(new PauseClickListener(this, videoPlayer));
            ImageButton fastForwardButton = activity.findViewById(R.id.fast_forward_button);
            fastForwardButton.setOnClickListener(new FastForwardClickListener(this));
            ImageButton nextButton = activity.findViewById(R.id.next_button);
            nextButton.setOnClickListener(new NextClickListener(this));
            videoPlayer.addListener(new PlayerEventListener(this));
            // An intent videoId plays just that video; otherwise the learner's languages choose a
            // list.
            String videoId = activity.getIntent().getStringExtra("videoId");
            if (videoId != null) {
                Api.service.getVideo(videoId).enqueue(new VideoCallback(this));
            } else {
                // Copies the languages into a new list before handing them to the API call.
                List<String> languages = new ArrayList<>(LanguageSettings.getLearningLanguages(owner));
                Api.service.getVideos(languages).enqueue(new ShuffledVideoListCallback(this));
            }
        }
    }

    private static class PreviousClickListener implements View.OnClickListener {
        private final PlayerSetupListener playerSetup;

        PreviousClickListener(PlayerSetupListener playerSetup) {
            this.playerSetup = playerSetup;
        }

        @Override
        public void onClick(View v) {
            // Nothing happens until a video list has arrived.
            if (playerSetup.activity.videos == null) return;
            int previousIndex = Arrays.asList(playerSetup.activity.videos).indexOf(playerSetup.activity.currentVideo);
            // indexOf gives -1 when the current video is not in the list, and 0 at the first
            // video. In both cases there is no previous video.
            if (previousIndex > 0) {
                loadVideo(playerSetup.activity, playerSetup.activity.videos[previousIndex - 1]);
            }
        }
    }

    private static class RewindClickListener implements View.OnClickListener {
        private final PlayerSetupListener playerSetup;

        RewindClickListener(PlayerSetupListener playerSetup) {
            this.playerSetup = playerSetup;
        }

        @Override
        public void onClick(View v) {
            // Needs at least one cue.
            if (playerSetup.activity.captions == null || playerSetup.activity.captions.cues.length == 0) return;
            float seconds;
            // Restarts the current cue when the playback point is at the first cue or 3 or more
            // seconds into the cue, and otherwise jumps to the previous cue. With cue 4 starting
            // at 20.0, rewind at 24.0 restarts cue 4, while rewind at 21.0 seeks to cue 3's start
            // and shows it.
            if (playerSetup.activity.cueIndex == 0 || playerSetup.activity.currentTime - playerSetup.activity.captions.cues[playerSetup.activity.cueIndex].start >= 3) {
                seconds = playerSetup.activity.captions.cues[playerSetup.activity.cueIndex].start;
            } else {
                seconds = playerSetup.activity.captions.cues[playerSetup.activity.cueIndex - 1].start;
                playerSetup.activity.showCue(playerSetup.activity.cueIndex - 1);
            }
            playerSetup.activity.player.seekTo(seconds);
            // Set now instead of waiting for onCurrentSecond, so a second quick rewind measures
            // from the new position.
            playerSetup.activity.currentTime = seconds;
            Analytics analytics = Analytics.with(playerSetup.owner);
            analytics.track("seek", null, null);
        }
    }

    private static class PlayClickListener implements View.OnClickListener {
        private final PlayerSetupListener playerSetup;
        private final YouTubePlayer player;

        PlayClickListener(PlayerSetupListener playerSetup, YouTubePlayer player) {
            this.playerSetup = playerSetup;
            this.player = player;
        }

        @Override
        public void onClick(View v) {
            player.play();
            updatePlayButtons(playerSetup.activity, true);
        }
    }

    private static class PauseClickListener implements View.OnClickListener {
        private final PlayerSetupListener playerSetup;
        private final YouTubePlayer player;

        PauseClickListener(PlayerSetupListener playerSetup, YouTubePlayer player) {
            this.playerSetup = playerSetup;
            this.player = player;
        }

        @Override
        public void onClick(View v) {
            player.pause();
            updatePlayButtons(playerSetup.activity, false);
        }
    }

    private static class FastForwardClickListener implements View.OnClickListener {
        private final PlayerSetupListener playerSetup;

        FastForwardClickListener(PlayerSetupListener playerSetup) {
            this.playerSetup = playerSetup;
        }

        @Override
        public void onClick(View v) {
           // Does nothing until captions exist.
           if (playerSetup.activity.captions == null) return;
           float seconds;
           // Before the first cue begins, this jumps to cue 0's start; otherwise it jumps to the
           // next cue's start. At the last cue neither branch runs. The seek event is recorded in
           // every case that gets past the null check.
           if (playerSetup.activity.cueIndex == 0 && playerSetup.activity.captions.cues.length > 0 && playerSetup.activity.currentTime < playerSetup.activity.captions.cues[0].start) {
                seconds = playerSetup.activity.captions.cues[0].start;
                playerSetup.activity.player.seekTo(seconds);
                playerSetup.activity.currentTime = seconds;
                playerSetup.activity.showCue(playerSetup.activity.cueIndex);
           } else if (playerSetup.activity.cueIndex + 1 < playerSetup.activity.captions.cues.length) {
                seconds = playerSetup.activity.captions.cues[playerSetup.activity.cueIndex + 1].start;
                playerSetup.activity.player.seekTo(seconds);
                playerSetup.activity.currentTime = seconds;
                playerSetup.activity.showCue(playerSetup.activity.cueIndex + 1);
           }
           Analytics analytics = Analytics.with(playerSetup.owner);
           analytics.track("seek", null, null);
        }
    }

    private static class NextClickListener implements View.OnClickListener {
        private final PlayerSetupListener playerSetup;

        NextClickListener(PlayerSetupListener playerSetup) {
            this.playerSetup = playerSetup;
        }

        @Override
        public void onClick(View v) {
            if (playerSetup.activity.videos == null) return;
            int nextIndex = Arrays.asList(playerSetup.activity.videos).indexOf(playerSetup.activity.currentVideo);
            // If the current video is not in the list, indexOf gives -1 and the first video loads.
            // At the last index nothing happens.
            if (nextIndex < playerSetup.activity.videos.length - 1) {
                loadVideo(playerSetup.activity, playerSetup.activity.videos[nextIndex + 1]);
            }
        }
    }

    private static class PlayerEventListener implements YouTubePlayerListener {
        private final PlayerSetupListener playerSetup;

        PlayerEventListener(PlayerSetupListener playerSetup) {
            this.playerSetup = playerSetup;
        }

        @Override
        public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerState state) {
            // Stored first so a word tap made while this event is handled checks the newest state.
            playerSetup.owner.playerState = state;

            if (state == PlayerState.PLAYING) {
                // This runs on every PLAYING event until tracks is set, so after each loadVideo
                // the script is evaluated again.
                if (playerSetup.activity.tracks == null) {
                    // Skip the asset's 8-byte prefix and put the gzip magic number back in front of the rest.
                    try {
                        byte[] headerBytes = new byte[] { 0x1f, (byte) 0x8b };
                        InputStream rawin = playerSetup.activity.getAssets().open("tracks");
                        // Reads and discards the 8 prefix bytes one at a time.
                        for (int index = 0; index < 8; ++index) {
                            rawin.read();
                        }
                        InputStream gzipin = new SequenceInputStream(
                            new ByteArrayInputStream(headerBytes),
                            rawin);
                        InputStream in = new GZIPInputStream(gzipin);
                        // Decodes the stream as UTF-8, one char at a time, until read returns -1.
                        InputStreamReader streamReader = new InputStreamReader(in, "utf8");
                        StringBuilder builder = new StringBuilder();
                        for (;;) {
                            int charCode = streamReader.read();
                            if (charCode == -1) {
                                break;
                            }
                            builder.append((char) charCode);
                        }
                        streamReader.close();
                        // Appending ";window.tracks" makes window.tracks the script's value.
                        // evaluateJavascript hands that value, JSON-encoded, to TrackListCallback.
                        String js = builder.toString() + ";window.tracks";
                        // The cast requires the player object to be a WebView.
                        WebView webView = (WebView) playerSetup.activity.player;
                        webView.evaluateJavascript(js, new TrackListCallback(playerSetup.activity));
                    } catch (IOException ex) {
                        // A ZipException is replaced by an IOException with the message
                        // "Unsupported module". Any I/O failure is rethrown unchecked from this
                        // listener.
                        if (ex instanceof ZipException) {
                            ex = new IOException("Unsupported module");
                        }
                        throw new RuntimeException(ex);
                    }
                }

                updatePlayButtons(playerSetup.activity, true);
            } else if (state == PlayerState.PAUSED && !playerSetup.activity.resumeAfterDialog) {
                updatePlayButtons(playerSetup.activity, false);
            } else if (state == PlayerState.ENDED) {
                updatePlayButtons(playerSetup.activity, false);
            }
        }

        @Override
        public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float seconds) {
            // The position is recorded even before captions exist.
            playerSetup.activity.currentTime = seconds;
            if (playerSetup.activity.captions == null) return;
            int i = playerSetup.activity.cueIndex;
            // Steps back while the time is before the current cue's display time. The second loop
            // then steps forward, so a seek shows each cue in between. With cues at 1.0–2.0,
            // 3.0–4.0 and 5.0–6.0, a time of 4.5 starting from cue 0 shows cue 1 at 2.0 and then
            // cue 2 at 4.0.
            while (i > 0 && seconds < getCueTime(playerSetup.activity, i)) {
                playerSetup.activity.showCue(--i);
            }
            // i is incremented inside the condition, so its final value can run one past the last
            // cue shown. Only cueIndex, which showCue sets, carries the position onward.
            while (i + 1 < playerSetup.activity.captions.cues.length && seconds >= getCueTime(playerSetup.activity, i = i + 1)) {
                playerSetup.activity.showCue(i);
            }
        }

        @Override
        public void onPlaybackRateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlaybackRate playbackRate) {

        }

        @Override
        public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerError playerError) {
            // Shows the error constant's name in place of the transcript.
            showMessage(playerSetup.activity, playerError.toString());
        }

        @Override
        public void onReady(@NonNull YouTubePlayer youTubePlayer) {

        }

        @Override
        public void onVideoLoadedFraction(@NonNull YouTubePlayer youTubePlayer, float bufferedFraction) {

        }

        @Override
        public void onPlaybackQualityChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlaybackQuality playbackQuality) {

        }

        @Override
        public void onVideoId(@NonNull YouTubePlayer youTubePlayer, @NonNull String videoId) {

        }

        @Override
        public void onApiChange(@NonNull YouTubePlayer youTubePlayer) {

        }

        @Override
        public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {

        }
    }

    private static class VideoCallback implements Callback<Video> {
        private final PlayerSetupListener playerSetup;

        VideoCallback(PlayerSetupListener playerSetup) {
            this.playerSetup = playerSetup;
        }

        @Override
        public void onResponse(Call<Video> call, Response<Video> response) {
            if (response.isSuccessful()) {
                // A single-element list, so loadVideo disables both previous and next.
                playerSetup.activity.videos = new Video[] { response.body() };
                loadVideo(playerSetup.activity, playerSetup.activity.videos[0]);
            } else {
                int code = response.raw().code();
                // A 404 gets its own message; any other failed status shows its code.
                if (code == 404) {
                    showMessage(playerSetup.activity, "Video is gone");
                } else {
                    showMessage(playerSetup.activity, "Failed to load video: " + code);
                }
            }
        }

        @Override
        public void onFailure(Call<Video> call, Throwable t) {
            showMessage(playerSetup.activity, t.getLocalizedMessage());
        }
    }

    private static class ShuffledVideoListCallback implements Callback<Video[]> {
        private final PlayerSetupListener playerSetup;

        ShuffledVideoListCallback(PlayerSetupListener playerSetup) {
            this.playerSetup = playerSetup;
        }

        @Override
        public void onResponse(Call<Video[]> call, Response<Video[]> response) {
            if (!response.isSuccessful()) {
                showMessage(playerSetup.activity, "Failed to load videos: " + response.raw().code());
                return;
            }
            // Replaces the playlist with the server's order, which the loop below then shuffles.
            playerSetup.activity.videos = response.body();
            Random random = new Random();
            // The list is shuffled in place by swapping each position with a random one at or after
            // it. An empty list loads nothing.
            for (int index1 = 0; index1 < playerSetup.activity.videos.length; ++index1) {
                // This is a Fisher–Yates shuffle, so each order is equally likely. With 3 videos,
                // position 0 swaps with one of 0 to 2, position 1 with 1 or 2, and position 2 only
                // with itself.
                int index2 = index1 + random.nextInt(playerSetup.activity.videos.length - index1);
                Video video = playerSetup.activity.videos[index1];
                playerSetup.activity.videos[index1] = playerSetup.activity.videos[index2];
                playerSetup.activity.videos[index2] = video;
            }
            if (playerSetup.activity.videos.length > 0) {
                loadVideo(playerSetup.activity, playerSetup.activity.videos[0]);
            }
        }

        @Override
        public void onFailure(Call<Video[]> call, Throwable t) {
            showMessage(playerSetup.activity, t.getLocalizedMessage());
        }
    }
}
