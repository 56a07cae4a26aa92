/*
 * Shows a dialog for one tapped term with its translation, its translation in context, dictionary
 * entries and usage patterns, and lets the user save or remove the term. onCreate reads the
 * arguments that newInstance packed, then starts up to four asynchronous lookups whose results go
 * through the show methods. Each show method stores its result in a field and draws it only once
 * rootView exists, so onCreateView replays whatever arrived before it. Saving and removing run
 * against the starred-word database on a background thread and notify the HighlightListener, which
 * must be assigned before the dialog is used.
 */
package com.brivitor.idiom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitor.idiom.Api.ApiModels.DictionaryResult;
import com.brivitor.idiom.Api.ApiModels.Gloss;
import com.brivitor.idiom.Api.ApiModels.PatternResult;
import com.brivitor.idiom.UserData.StarredWord;
import com.brivitor.idiom.UserData.StarredWordDao;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DictionaryFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Callbacks to the host: onStarred and onUnstarred are invoked from the background thread that
     * did the database work, and onDismissed is invoked when the dialog closes.
     */
    public interface HighlightListener {
        void onStarred(UserData.StarredWord word);
        void onUnstarred(UserData.StarredWord word);
        void onDismissed();
    }

    /**
     * Language of the document text, used as the source language; lang below is the language
     * translated into.
     */
    public String docLang;
    public String inflected;
    /**
     * Text just left and right of the tapped term, used as sentence context for lookups and, with
     * the term, as the key for finding a saved word.
     */
    public String lhs;
    public String rhs;
    public URL url;
    public String title;
    public String lang;
    public WindowManager.LayoutParams layoutParams;
    public boolean disableSave;
    /**
     * Set in onAttach, which runs before onCreate, so onCreate and all later code can rely on it.
     */
    public Context context;

    /**
     * Latest results received, kept so onCreateView can render results that arrived before the
     * view existed; null means nothing has arrived yet.
     */
    public CharSequence translation;
    public CharSequence translationInContext;
    public PatternResult patterns;
    public DictionaryResult dictionaries;
    /**
     * True when the translation is fetched in code; when false, onCreateView shows a web view with
     * a translation page instead.
     */
    public boolean useWebView;
    public boolean offline;

    public View rootView;

    public HighlightListener listener;

    /**
     * Set in onCreate; logLookup reports the milliseconds elapsed since then as latency.
     */
    public long startTime;
    public boolean onboarding;

    public TtsSpeaker speaker;

    /**
     * Packs every argument into a Bundle so it survives fragment re-creation; onCreate reads each
     * value back under the same key, the URL as Serializable and the layout params as Parcelable.
     */
    public static DictionaryFragment newInstance(
            String docLang,
            String inflected,
            String lhs,
            String rhs,
            URL url,
            String title,
            String lang,
            boolean onboarding,
            WindowManager.LayoutParams layoutParams,
            boolean disableSave) {
        Bundle args = new Bundle();
        args.putString("doclang", docLang);
        args.putString("inflected", inflected);
        args.putString("lhs", lhs);
        args.putString("rhs", rhs);
        args.putSerializable("url", url);
        args.putString("title", title);
        args.putString("lang", lang);
        args.putBoolean("onboarding", onboarding);
        args.putParcelable("layoutParams", layoutParams);
        args.putBoolean("disableSave", disableSave);
        DictionaryFragment fragment = new DictionaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        docLang = args.getString("doclang");
        inflected = args.getString("inflected");
        lhs = args.getString("lhs");
        rhs = args.getString("rhs");
        url = (URL) args.getSerializable("url");
        title = args.getString("title");
        lang = args.getString("lang");
        onboarding = args.getBoolean("onboarding");
        layoutParams = args.getParcelable("layoutParams");
        disableSave = args.getBoolean("disableSave");

        startTime = System.currentTimeMillis();

        speaker = new TtsSpeaker(context);

        // Do network requests.
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline. Offline skips both
        // translations, but the dictionary and pattern requests are still sent.
        offline = info == null || !info.isConnected();

        InflectionCounter inflectionCounter = new InflectionCounter(docLang);
        // A countSpans result above 1 sends the term to the machine translator; a single span gets
        // a gloss from the API instead.
        boolean shouldMachineTranslate = inflectionCounter.countSpans(inflected) > 1;
        // Translation in code requires being online and then any of: an active subscription, a
        // single-span term, or onboarding. Example: online, not subscribed, two spans, not
        // onboarding gives false, so the web view is used.
        useWebView = !offline && (
                SubscriptionChecker.instance.isSubscriptionActive() ||
                (!shouldMachineTranslate || onboarding));
        if (useWebView) {
            // Placeholder that one of the callbacks below later replaces.
            showTranslation(toGreyText("Translating..."));
            if (shouldMachineTranslate) {
                // The first callback receives the translation and the second an error message,
                // which is shown grey; both log the lookup.
                Translator.translate(
                        inflected,
                        "text",
                        docLang,
                        lang,
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String text) {
                                showTranslation(text);
                                logLookup(DictionaryFragment.this);
                            }
                        },
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String text) {
                                showTranslation(toGreyText(text));
                                logLookup(DictionaryFragment.this);
                            }
                        });
            } else {
                Api.service.getGloss(lang, inflected, docLang).enqueue(new Callback<Gloss>() {
                    @Override
                    public void onResponse(Call<Gloss> call, Response<Gloss> response) {
                        okhttp3.Response raw = response.raw();
                        // A non-200 status shows the HTTP status message in grey, and a network
                        // failure shows the exception's message in grey.
                        if (raw.code() == 200) {
                            Gloss body = response.body();
                            showTranslation(body.gloss);
                            logLookup(DictionaryFragment.this);
                        } else {
                            // Other responses; show the message as grey text.
                            showTranslation(toGreyText(raw.message()));
                            logLookup(DictionaryFragment.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<Gloss> call, Throwable t) {
                        showTranslation(toGreyText(t.getLocalizedMessage()));
                        logLookup(DictionaryFragment.this);
                    }
                });
            }
        }

        // The in-context translation needs a subscription or onboarding, and some context on at
        // least one side of the term.
        if (!offline && (
                SubscriptionChecker.instance.isSubscriptionActive() ||
                onboarding)) {
            if (lhs.length() > 0 || rhs.length() > 0) {
                String lhsTrim = lhs;

                // Trim off the left hand context until after the last sentence terminator. Example:
                // "A. B ali."
                //       ~~   need to get rid of A.
                String separators = ",.!?:;、。？！“”،";  // Include Chinese, Japanese and Arabic punctuation.
                Pattern sentenceEndPattern = Pattern.compile("[" + separators + "]");
                Matcher matchResult = sentenceEndPattern.matcher(lhsTrim);
                // Each pass cuts lhsTrim just after its first separator and rescans the rest, so
                // the loop ends with only the text after the last separator. Example: "Hi, A. B "
                // becomes " A. B " and then " B ".
                while (matchResult.find()) {
                    lhsTrim = lhsTrim.substring(matchResult.end());
                    matchResult = sentenceEndPattern.matcher(lhsTrim);
                }
                String rhsTrim = rhs;
                // Trim off the right hand context after the first sentence terminator. Example:
                // "hello. good bye. see you later."
                //            ~~~~~~~~~~~~~~~~~~~~~    need to get rid of all this.
                matchResult = sentenceEndPattern.matcher(rhsTrim);
                // Only the first separator counts: " good. bye" becomes " good".
                if (matchResult.find()) {
                    rhsTrim = rhsTrim.substring(0, matchResult.start());
                }

                // Escape the context on each side of the inflected term and put <b></b> around it.
                String contextHtml = "<b>" + inflected + "</b>";
                // Only the tapped occurrence is marked, not others in the context.
                contextHtml = (Html.escapeHtml(lhsTrim) + contextHtml + Html.escapeHtml(rhsTrim)).replace("\n", " ").trim();

                showTranslationInContext(toGreyText("Translating..."));
                Translator.translate(
                        contextHtml,
                        "html",
                        docLang,
                        lang,
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String text) {
                                // The result is treated as HTML and parsed into styled text so the
                                // marking is rendered rather than shown as tags.
                                showTranslationInContext(Html.fromHtml(text));
                            }
                        },
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String text) {
                                showTranslationInContext(toGreyText(text));
                            }
                        });
            }
        }

        // Sent in every case, even offline; a non-200 response or a failure passes null, which
        // leaves the dictionary section hidden.
        Api.service.getDictionary(inflected, docLang, lang).enqueue(new Callback<DictionaryResult>() {
            @Override
            public void onResponse(Call<DictionaryResult> call, Response<DictionaryResult> response) {
                if (response.code() == 200) {
                    showDictionaries(response.body());
                } else {
                    showDictionaries(null);
                }
            }

            @Override
            public void onFailure(Call<DictionaryResult> call, Throwable t) {
                showDictionaries(null);
            }
        });

        // Patterns use the untrimmed context on both sides; a non-200 response or a failure passes
        // null, which leaves the section hidden.
        Api.service.getPatterns(docLang, inflected, lhs, rhs, lang).enqueue(new Callback<PatternResult>() {
            @Override
            public void onResponse(Call<PatternResult> call, Response<PatternResult> response) {
                if (response.code() == 200) {
                    showPatterns(response.body());
                } else {
                    showPatterns(null);
                }
            }

            @Override
            public void onFailure(Call<PatternResult> call, Throwable t) {
                showPatterns(null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Override the layout attributes of the dialog window.
        if (layoutParams != null) {
            // Window features have to be requested before the dialog's content is set, so this is
            // done here, before the view exists.
            Dialog dialog = getDialog();
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        rootView = inflater.inflate(R.layout.dictionary_fragment, container, false);

        TextView titleTextView = (TextView)rootView.findViewById(R.id.title);
        titleTextView.setText(inflected);

        // Replays results that arrived before the view existed; null ones leave their sections
        // hidden.
        showTranslation(translation);
        showTranslationInContext(translationInContext);
        showPatterns(patterns);
        showDictionaries(dictionaries);

        // The web view appears only when translation in code is off; it loads a translation page
        // for the term, with both languages and the term URL-encoded.
        if (!useWebView) {
            rootView.findViewById(R.id.webview_group).setVisibility(View.VISIBLE);
            WebView webView = (WebView) rootView.findViewById(R.id.webview);

            webView.getSettings().setJavaScriptEnabled(true);

            // Example:
            // https://translate.google.com/#view=home&op=translate&sl=en&tl=fr&text=Snapchat
            String webviewTranslateUrl = "https://translate.google.com/#view=home&op=translate&sl=" + URLEncoder.encode(docLang) + "&tl=" + URLEncoder.encode(lang) + "&text=" + URLEncoder.encode(inflected);
            webView.loadUrl(webviewTranslateUrl);
        }

        rootView.findViewById(R.id.speak_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speaker.speak(inflected, docLang);
            }
        });

        rootView.findViewById(R.id.remove_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database work runs off the main thread, while the buttons swap at once
                // without waiting for the delete to finish.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        StarredWordDao dao = UserData.database.starredWordDao();
                        // A saved word is matched by the term together with both context strings,
                        // so the same term in another sentence is not found.
                        StarredWord starred = dao.findByWord(inflected, lhs, rhs);
                        if (starred != null) {
                            listener.onUnstarred(starred);
                            UserData.database.starredWordDao().delete(starred);
                            Analytics analytics = Analytics.with(context);
                            Properties event = new Properties();
                            event.putValue("inflected", inflected);
                            event.putValue("context", lhs + inflected + rhs);
                            analytics.track("unstar", event, null);
                        }
                    }
                });
                rootView.findViewById(R.id.highlight_button).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.remove_button).setVisibility(View.GONE);
            }
        });

        // Hide the highlight button when saving is disabled.
        if (disableSave) {
            rootView.findViewById(R.id.highlight_button).setVisibility(View.INVISIBLE);
        }

        // When the highlight is tapped.
        rootView.findViewById(R.id.highlight_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        StarredWord starred = new StarredWord();
                        // Each save gets a new random ID and the current time.
                        starred.id = UUID.randomUUID();
                        starred.inflected = inflected;
                        starred.leftContext = lhs;
                        starred.rightContext = rhs;
                        starred.language = docLang;
                        starred.starredAt = new Date();
                        starred.url = url;
                        starred.title = title;
                        UserData.database.starredWordDao().insert(starred);
                        // The listener is told only after the insert returns, and still on the
                        // background thread.
                        listener.onStarred(starred);
                        Analytics analytics = Analytics.with(context);
                        Properties event = new Properties();
                        event.putValue("inflected", inflected);
                        event.putValue("context", lhs + inflected + rhs);
                        analytics.track("star", event, null);
                    }
                });
                rootView.findViewById(R.id.highlight_button).setVisibility(View.GONE);
                rootView.findViewById(R.id.remove_button).setVisibility(View.VISIBLE);
            }
        });

        // Created on the main thread during onCreateView, so work posted to it runs there and may
        // change views.
        final Handler handler = new Handler();

        // Show the remove button if the word is already saved in this context.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                StarredWordDao dao = UserData.database.starredWordDao();
                // If the word is already saved in this exact context, the button swap is posted
                // back to the main thread.
                StarredWord starredWord = dao.findByWord(inflected, lhs, rhs);
                if (starredWord != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.highlight_button).setVisibility(View.GONE);
                            rootView.findViewById(R.id.remove_button).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the text-to-speech engine created in onCreate.
        speaker.tts.shutdown();
    }

    /**
     * Make the background dimming effect go away.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attributes);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells the host that the dialog has closed.
        listener.onDismissed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Reports one lookup for each translation or gloss result in the in-code path, with latency
     * measured from onCreate and the offline flag included.
     */
    public static void logLookup(DictionaryFragment fragment) {
        Long latency = System.currentTimeMillis() - fragment.startTime;
        Analytics analytics = Analytics.with(fragment.context);
        Properties event = new Properties();
        event.putValue("doclang", fragment.docLang);
        event.putValue("inflected", fragment.inflected);
        event.putValue("context", fragment.lhs + fragment.inflected + fragment.rhs);
        event.putValue("url", fragment.url);
        event.putValue("lang", fragment.lang);
        event.putValue("offline", fragment.offline);
        event.putValue("latency", latency);
        analytics.track("dictionary", event, null);
    }

    public final CharSequence toGreyText(String text) {
        // A failure's message may be null (getLocalizedMessage); it shows as empty grey text.
        SpannableStringBuilder spannable = new SpannableStringBuilder(text == null ? "" : text);
        // The grey span covers the whole text, and EXCLUSIVE_EXCLUSIVE keeps text later inserted
        // at either edge from taking the colour.
        spannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Creates a list header view.
     * @param styleId id of a style.
     * @return a list header.
     */
    public final TextView createHeaderView(int styleId) {
        // The style is applied by wrapping the context as a theme, and the layout params are built
        // from that themed context rather than set in code.
        ContextThemeWrapper themeContext = new ContextThemeWrapper(this.context, styleId);
        TextView textView = new TextView(themeContext, null, 0);
        textView.setLayoutParams(new LinearLayout.LayoutParams(themeContext, null));
        return textView;
    }

    /**
     * Create a list item divider view.
     * @param styleId id of a style.
     * @return a list item divider.
     */
    public final View createDividerView(int styleId) {
        // Built the same way as createHeaderView, but as a plain View that serves as a divider.
        ContextThemeWrapper themeContext = new ContextThemeWrapper(this.context, styleId);
        View divider = new View(themeContext, null, 0);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(themeContext, null);
        divider.setLayoutParams(dividerLayoutParams);
        return divider;
    }

    public final void showDictionaries(DictionaryResult dictionaries) {
        this.dictionaries = dictionaries;
        // Draws nothing without a view, without a result, or with no groups; the result is still
        // kept for a later call from onCreateView.
        if (rootView != null && dictionaries != null && dictionaries.dictionaries.length != 0) {
            rootView.findViewById(R.id.dict_group).setVisibility(View.VISIBLE);
            LinearLayout dictGroup = (LinearLayout) rootView.findViewById(R.id.dict_group);

            // Each group adds a divider and a title header, then a divider and one text view for
            // each entry.
            for (DictionaryResult.DictionaryGroup dictionaryGroup : dictionaries.dictionaries) {
                View divider = createDividerView(R.style.list_divider);
                dictGroup.addView(divider);

                TextView header = createHeaderView(R.style.list_header);
                header.setText(dictionaryGroup.title);
                dictGroup.addView(header);

                for (DictionaryResult.DictionaryGroup.DictionaryEntry entry : dictionaryGroup.entries) {
                    divider = createDividerView(R.style.list_divider);
                    dictGroup.addView(divider);

                    SpannableStringBuilder entryText = new SpannableStringBuilder();

                    // Example: forms run and ran, part of speech verb, and senses [move fast, jog]
                    // and [operate] give "run / ran", "verb.", "1. move fast; jog" and "2.
                    // operate" on separate lines; the trim below drops the final newline.
                    entryText.append(TextUtils.join(" / ", entry.forms));

                    entryText.append("\n");

                    String pos = entry.pos;
                    if (pos != null) {
                        entryText.append(pos);
                        entryText.append(".\n");
                    }

                    int senseNum = 0;
                    for (DictionaryResult.DictionaryGroup.DictionaryEntry.DictionarySense sense : entry.senses) {
                        senseNum++;
                        entryText.append(String.valueOf(senseNum));
                        entryText.append(". ");
                        entryText.append(TextUtils.join("; ", sense.glosses));
                        entryText.append("\n");
                    }

                    // Entry text reuses the header builder, with a list item style instead.
                    TextView textView = createHeaderView(R.style.small_list_item);
                    textView.setText(entryText.toString().trim());

                    dictGroup.addView(textView);
                }
            }
        }
    }

    public final void showPatterns(PatternResult results) {
        this.patterns = results;
        // The section is shown if either list has items; matches are added before patterns, in one
        // container.
        if (rootView != null && results != null && (results.matches.length != 0 || results.patterns.length != 0)) {
            rootView.findViewById(R.id.patterns_group).setVisibility(View.VISIBLE);
            LinearLayout patternsGroup = (LinearLayout) rootView.findViewById(R.id.patterns_content_group);
            for (PatternResult.PatternMatch[] matches : new PatternResult.PatternMatch[][]{results.matches, results.patterns}) {
                for (PatternResult.PatternMatch match : matches) {
                    // A divider goes before every item except the first one in the container.
                    if (patternsGroup.getChildCount() > 0) {
                        ContextThemeWrapper divider_context = new ContextThemeWrapper(this.context, R.style.list_item_divider);
                        View divider = new View(divider_context, null, 0);
                        divider.setLayoutParams(new LinearLayout.LayoutParams(divider_context, null));
                        patternsGroup.addView(divider);
                    }

                    // Example: text "take off" with translation "decollare" shows "take off /
                    // decollare"; with no translation, only the text.
                    StringBuilder display = new StringBuilder(match.text);
                    if (match.translated != null) {
                        display.append(" / ");
                        display.append(match.translated);
                    }

                    ContextThemeWrapper themeContext = new ContextThemeWrapper(this.context, R.style.list_item);
                    TextView textView = new TextView(themeContext, null, 0);

                    textView.setText(display);
                    textView.setTextSize(15);
                    patternsGroup.addView(textView);
                }
            }
        }
    }

    public final void showTranslation(CharSequence result) {
        translation = result;
        // A null result is stored but leaves the group hidden; callers pass grey placeholder text
        // first and the real answer later.
        if (rootView != null && result != null) {
            rootView.findViewById(R.id.translation_group).setVisibility(View.VISIBLE);
            TextView textView = (TextView) rootView.findViewById(R.id.translation);
            textView.setText(result);
        }
    }

    public final void showTranslationInContext(CharSequence result) {
        translationInContext = result;
        // Keeps and draws the sentence-level translation the same way showTranslation handles the
        // term's translation.
        if (rootView != null && result != null) {
            rootView.findViewById(R.id.translation_in_context_group).setVisibility(View.VISIBLE);
            TextView textView = (TextView) rootView.findViewById(R.id.translation_in_context);
            textView.setText(result);
        }
    }
}
