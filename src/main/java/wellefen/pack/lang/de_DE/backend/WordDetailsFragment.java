/*
 * Displays the dictionary entry for a "language|word" key in a WebView and offers speak,
 * read-page, note and bookmark actions for it. onCreateView builds a per-view TTSEngine and wires
 * the buttons. onActivityCreated configures the WebView and calls showWord, which renders the page
 * and stores the key as the tag of the sharablebox layout. Every button reads that tag, so the
 * buttons do nothing until showWord has run. Hyperlinks go through WordWebViewClient to handleUrl,
 * and onDestroyView stops and releases the engine.
 */
package wellefen.pack.lang.de_DE.backend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dictionary.Dictionary;
import dictionary.PositionIndex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.CharacterCodingException;

import wellefen.pack.lang.de_DE.DictionaryBase;
import wellefen.pack.lang.de_DE.MainConjugator;
import wellefen.pack.lang.de_DE.R;

/**
 * The word details fragment displays the dictionary entry for the chosen word.
 */

public final class WordDetailsFragment extends Fragment {

    /* a TextToSpeech object that handles the device's text-to-speech engine */
    private TTSEngine tts;

    /**
     * Static, so it is shared by every instance. showWord empties it with setLength(0) before each
     * entry, and detailBuilder then points at it, so its content is only valid until the next
     * showWord call.
     */
    private static final StringBuilder sharedBuilder = new StringBuilder(128);

    /**
     * The key and flag go into the arguments bundle, which the fragment framework keeps across
     * recreation, and onActivityCreated reads them back from there.
     */
    public static WordDetailsFragment newInstance(String word, boolean userEntry) {
        WordDetailsFragment f = new WordDetailsFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putString("word", word);
        args.putBoolean("user", userEntry);
        f.setArguments(args);

        return f;
    }

    private int getPrimaryDarkColor() {
        TypedValue typedValue = new TypedValue();
        // Reads colorPrimaryDark from the context's styling. getColor falls back to 0 (fully
        // transparent) when the attribute has no value, and the TypedArray must be recycled after
        // reading.
        TypedArray a = getContext().obtainStyledAttributes (typedValue.data,
                new int[] {R.attr.colorPrimaryDark});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is null when onCreateView returned null because there was no container, and then
        // nothing is shown.
        if (getView() == null) {
            Log.w("DetailsFragment", "getView() is null");
            return;
        }
        WebView webview = getView().findViewById(R.id.fwebview);
        WebSettings wset = webview.getSettings();
        wset.setJavaScriptEnabled(true);
        // Without this client, tapped links would load inside the WebView instead of going to
        // handleUrl.
        webview.setWebViewClient(new WordWebViewClient());
        // implement action for intercepted hyperlinks
        webview.setBackgroundColor(Color.argb(1, 0, 0, 0));
        // make the background transparent
        String word = getArguments().getString("word");
        // getBoolean returns false when the "user" argument is absent, and the value is unboxed
        // when passed to showWord.
        Boolean userEntry = getArguments().getBoolean("user");
        showWord(getActivity(), getView(), word, userEntry);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a container no TTS engine is created, so tts stays null; onDestroyView checks
        // for that.
        if (container == null) {
            return null;
        }
        // The engine initialises asynchronously, so checkTts returns false, and taps speak
        // nothing, until onInit has reported success.
        tts = new TTSEngine(getContext(), null);
        View view = inflater.inflate(R.layout.frg_content, container, false);
        final LinearLayout lb = view.findViewById(R.id.sharablebox);
        lb.setBackgroundColor(getPrimaryDarkColor());
        ImageButton noteButton = view.findViewById(R.id.notebutton);
        // The tag is passed as is, so it may still be null if showWord has not yet stored a key.
        noteButton.setOnClickListener(view1 -> {
            Object tag = lb.getTag();
            DictionaryBase.editNote(tag, getActivity()); // may be null
        });
        ImageButton speakButton = view.findViewById(R.id.speakbutton);
        speakButton.setOnClickListener( speakView -> {
            Object tag = lb.getTag();
            if (!(tag instanceof String)) {
                return;
            }
            final String key = (String) tag;
            int pos = key.indexOf('|');
            // the key is expected to carry a language prefix followed by a pipe
            key.substring(0, pos);
            // Example: for the key "de_DE|Haus", pos is 5 and word is "Haus".
            String word = key.substring(pos + 1);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (tts.checkTts(prefs)) {
                if (tts.speak(word) == TextToSpeech.ERROR) {
                    Log.i("DetailsFragment", "onCreateView: TextToSpeech.ERROR");
                }
            }
        });
        ImageButton speakPageButton = view.findViewById(R.id.speakpagebutton2);
        speakPageButton.setOnClickListener(view2 -> {
            // Any speech in progress is stopped first, so a second tap restarts the reading from
            // the top, since the new first utterance flushes the queue.
            if (tts.isSpeaking()) {
                try {
                    tts.stopSpeaking();
                } catch (IllegalStateException ise) {
                    Log.e("DetailsFragment", "speakpage: " + ise);
                }
            }
            Object tag = lb.getTag();
            if (!(tag instanceof String)) {
                return;
            }
            String key = (String) tag;
            // With no pipe, indexOf gives -1 and the whole key is used as the word.
            final String word = key.substring(key.indexOf('|') + 1);

            try {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // A word with a regular entry is rendered through appendEntry. Otherwise
                // getSpecialContent is tried, and if that also returns null, nothing is spoken.
                PositionIndex index = Dictionary.lookupWord(word, getActivity());
                StringBuilder detailBuilder = null;
                if (index == null) {
                    detailBuilder = Dictionary.getSpecialContent(word, getActivity(), true,
                            null, prefs, getResources().getBoolean(R.bool.is_tablet), null);
                }
                if (index != null || detailBuilder != null) {
                    if (index != null) {
                        detailBuilder = new StringBuilder(128);
                        Dictionary.appendEntry(detailBuilder, getActivity(), index, false,
                                true, null, prefs,
                                getResources().getBoolean(R.bool.is_tablet), null, null, null);
                    }
                    // The user's note, if any, is read aloud after the entry text.
                    String note = DictionaryBase.userDb.getNote(Constants.language, word);
                    if (tts.checkTts(prefs)) {
                        speakWord(word, detailBuilder.toString(), note);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        ImageButton bookmarkButton = view.findViewById(R.id.bookmarkbutton);
        bookmarkButton.setOnClickListener(view3 -> {
            Object tag = lb.getTag();
            if (!(tag instanceof String)) {
                return;
            }
            // Toggles the bookmark, keyed by the full "language|word" tag, and recolours the
            // button to match.
            if (DictionaryBase.userDb.isBookmarked((String) tag)) {
                DictionaryBase.userDb.removeBookmark((String) tag);
                // set color to white (i.e. reset)
                bookmarkButton.setColorFilter(-1);
            } else {
                // The bookmark time is stored in seconds since the epoch, not milliseconds.
                DictionaryBase.userDb.insertBookmark((String) tag, System.currentTimeMillis() / 1000L);
                // set color to yellow
                bookmarkButton.setColorFilter(Color.YELLOW);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Speech is stopped before shutdown so that queued utterances are dropped. Each view
        // makes its own engine, so each one is released with its view.
        if (tts != null) {
            try {
                // stopSpeaking returns ERROR without touching the engine unless its state is ready
                // or failed.
                tts.stopSpeaking();
                tts.shutdown();
            } catch (IllegalStateException ignored) {
            }
        }
        super.onDestroyView();
    }

    /**
     * The main purpose of this method is to display or update the content of the web view, using
     * a loadDataWithBaseURL method. The webview should have been initialized earlier.
     *
     * @param activity the activity in which the view that contains the webview is used
     * @param contentView the view that contains the webview
     * @param key case-sensitive entry key, which must be prefixed with a language code followed by
     *            a pipe character ('|')
     * @param userEntry if true, the activity is finished when there is nothing to display
     */
    @SuppressWarnings("deprecation")
    public static void showWord(Activity activity, View contentView, String key, boolean userEntry) {
        // Static so that a list in two-pane mode can refresh an existing details view without
        // creating a new fragment.
        WebView contentWebview = contentView.findViewById(R.id.fwebview);
        if (contentWebview == null) {
            Log.w("DetailsFragment", "WebView in fragment is null!");
        } else if (key != null) {
            try {
                int pos = key.indexOf('|');
                // The text after the first pipe is the word. The entry is then always looked up
                // and tagged under Constants.language, whatever prefix the key carried.
                String word = key.substring(pos + 1);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                String css = DictionaryBase.buildCss(prefs, activity.getResources());
                PositionIndex index = Dictionary.lookupWord(word, activity);
                String note = DictionaryBase.userDb.getNote(Constants.language, word);
                TextView tv = contentView.findViewById(R.id.aword);
                tv.setText(word);
                LinearLayout lb = contentView.findViewById(R.id.sharablebox);
                // This tag is the shared state every button handler in onCreateView reads, so it
                // must be set before any of them can act on this word.
                lb.setTag(Constants.language + '|' + word);
                ImageButton bookmarkButton = contentView.findViewById(R.id.bookmarkbutton);
                // The bookmark and note icons are recoloured on every call, so a reused view does
                // not keep the previous word's colours.
                if (DictionaryBase.userDb.isBookmarked(Constants.language + '|' + word)) {
                    bookmarkButton.setColorFilter(Color.YELLOW);
                } else {
                    bookmarkButton.setColorFilter(Color.WHITE);
                }
                ImageButton noteButton = contentView.findViewById(R.id.notebutton);
                if (DictionaryBase.userDb.hasNote(Constants.language, word)) {
                    noteButton.setColorFilter(Color.YELLOW);
                } else {
                    noteButton.setColorFilter(Color.WHITE);
                }
                // When the "expandall" preference is on, no expand label is passed, presumably so
                // entries render fully expanded.
                String expandAllText = prefs.getBoolean("expandall", false) ?
                        null : activity.getString(R.string.w_expand);
                StringBuilder detailBuilder = null;
                // Special content is only tried for words with no regular index entry.
                if (index == null) {
                    detailBuilder = Dictionary.getSpecialContent(word, activity, false,
                            expandAllText, prefs, true, null);
                }
                // If there is no entry, no note and no special content, the method falls through
                // to the userEntry check at the end.
                if (index != null || note != null || detailBuilder != null) {
                    String htmlText = "";
                    if (index != null) {
                        // The shared builder is emptied here so the previous word's entry does not
                        // leak into this page.
                        sharedBuilder.setLength(0);
                        Dictionary.appendEntry(sharedBuilder, activity, index,
                                false, false,
                                expandAllText, prefs, true,
                                null, null, null);
                        detailBuilder = sharedBuilder;
                    }
                    if (detailBuilder != null) {
                        htmlText = DictionaryBase.buildHtmlPage(detailBuilder.toString(), false, css,
                                activity, prefs.getBoolean("uppercase", false));
                    }
                    // Tags in the note are stripped with a non-greedy pattern and newlines become
                    // <br>. For example, "<b>gut</b>\nja" becomes "gut<br>ja". A note with no
                    // entry gets no CSS page around it, because htmlText is still empty.
                    if (note != null) {
                        htmlText += "<fieldset><legend>" + activity.getString(R.string.note_label)
                                + "</legend>" + note.replaceAll("<.+?>", "")
                                .replace("\n", "<br>") + "</fieldset><br><br>";
                    }
                    contentWebview.loadDataWithBaseURL("", htmlText, "text/html", "utf-8", null);
                    // Returning here skips the finish below, which only runs when nothing was
                    // displayed.
                    return;
                }
            } catch (CharacterCodingException ce) {
                ce.printStackTrace();
            } catch (IOException ignored) {
            }
        }
        // For user-entered words, an activity with nothing to show is closed rather than left
        // blank.
        if (userEntry) {
            activity.finish();
        }
    }

    /**
     * Handles the URLs of hyperlinks found in the displayed content. Conjugation links open the
     * conjugator; any other URL is returned to the calling activity, which is then finished.
     *
     * @param view the WebView that invoked the operation
     * @param url the URL loaded in the WebView
     * @return always true, as the URL is never loaded in the WebView itself
     */
    public boolean handleUrl(WebView view, String url) {
        Activity activity = getActivity();
        if (activity != null) {
            if (url.startsWith("conj://")) {
                try {
                    String conjParams = URLDecoder.decode(url.substring(7), "UTF-8");
                    Intent intent = new Intent (activity.getBaseContext(), MainConjugator.class);
                    int pos1 = conjParams.indexOf('/');
                    int pos2 = conjParams.indexOf('/', pos1 + 1);
                    intent.putExtra("lang", conjParams.substring(0, pos1));
                    intent.putExtra("lemma", conjParams.substring(pos1 + 1, pos2));
                    intent.putExtra("modifier", conjParams.substring(pos2 + 1));
                    startActivity(intent);
                } catch(UnsupportedEncodingException exception) {
                    // very unlikely to happen: nothing then happens, no link will be followed
                    Log.d("DetailsFragment", "UnsupportedEncodingException");
                }
                return true;
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("url", url);
                // Any other link is handed back to the caller under result code 3 with the URL in
                // "url", and this screen closes.
                activity.setResult(3, returnIntent);
                activity.finish();
                return true;
            }
        } else {
            Log.w("DetailsFragment", "Parent activity null!");
            // True is returned even without an activity, so the WebView never loads the URL
            // itself.
            return true;
        }
    }

    private void speakWord(String headword, String htmlContent, String note) {
        String plain;
        if (note != null) {
            plain = DictionaryBase.toPlainText(htmlContent + "\n\n" + getString(R.string.note_label) + "\n"
                            + note, true);
        } else {
            plain = DictionaryBase.toPlainText(htmlContent, true);
        }
        // Runs of newlines split the plain text into utterances. speakSegments speaks the headword
        // first, skips blank segments and tags the final one as "last".
        String[] segments = plain.split("\n+");
        tts.speakSegments(headword, segments);
    }

    /**
     * Both overloads forward to handleUrl: the String form is used on older platform versions, and
     * the WebResourceRequest form on API 24 and later.
     */
    private class WordWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl().toString());
        }
    }
}
