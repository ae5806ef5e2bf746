/*
 * Drives a ViewPager whose logical positions are the home page (0), the letter grid (1) and one
 * dictionary entry per word from 2 on, with each index mirrored as count-1-position when the host
 * is right to left. Entry pages are WebViews popped from a stack pool, filled with HTML built from
 * the entry and its user note, and pushed back blanked when the pager destroys them. The home slot
 * holds currentView, which showHome, loadHtml and loadHtmlBuilder replace; since getItemPosition
 * answers POSITION_NONE, their notifyDataSetChanged calls make the pager rebuild pages. The
 * adapter also handles page changes and text selection menu clicks.
 */
package wellefen.pack.lang.de_DE.backend;

import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.snackbar.Snackbar;

import dictionary.Dictionary;
import dictionary.PositionIndex;

import java.io.IOException;
import java.util.Stack;

import wellefen.pack.lang.de_DE.DictionaryBase;
import wellefen.pack.lang.de_DE.R;

import tools.AppUtils;
import tools.ColorUtils;
import tools.ErrorReporter;
import tools.NestedWebView;

/**
 * Page adapter for word content
 */
public final class ContentPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, MenuItem.OnMenuItemClickListener {
    /**
     * Total number of pager pages; positions are mirrored against it for right-to-left layout,
     * e.g. with count 12 pager item 11 is the home page and item 9 the first entry.
     */
    final int count;
    /**
     * Recycled entry WebViews: instantiateItem pops one or creates a new one when the stack is
     * empty, and destroyItem pushes entry pages back.
     */
    final Stack<WebView> webViewPool = new Stack<>();
    final ViewPager pager;
    final DictionaryBase host;
    /**
     * View of the home slot (logical position 0): an inflated home layout, or a WebView for error
     * pages and loaded HTML; null until showHome or ensureWebView sets it.
     */
    View currentView;
    /**
     * Raw data last given to loadHtml, or the body slice cut out by loadHtmlBuilder.
     */
    String lastContent;
    /**
     * Shared by onPageSelected and instantiateItem, each of which clears it with setLength(0)
     * before appending, so text does not carry over between uses.
     */
    private final StringBuilder textBuilder = new StringBuilder(128); // temp buffer to collate various strings

    /**
     * The adapter and listener are attached before showHome because showHome notifies the pager
     * and moves it to the first page. An offscreen limit of 1 keeps only neighbouring pages alive,
     * so few WebViews circulate through the pool. With a saved state neither the home view nor the
     * pool is prepared here; instantiateItem then builds the home view and creates WebViews on
     * demand.
     */
    public ContentPagerAdapter(ViewPager pager, int count, Bundle savedInstanceState, DictionaryBase host) {
        this.pager = pager;
        this.host = host;
        this.pager.setOffscreenPageLimit(1);
        this.count = count;
        pager.setAdapter(this);
        pager.addOnPageChangeListener(this);
        if (savedInstanceState == null) {
            showHome(true); // set currentView
            // prepare WebView pool
            if (this.webViewPool.empty())
                this.webViewPool.push(this.createWebView()); // minimum number prepared
        }
    }

    /**
     * Builds an entry WebView from preferences: software layering when hw_disable is set,
     * JavaScript on, database storage off, links routed to the host, and a background from column
     * 0 of the current theme's colour scheme.
     */
    private WebView createWebView() {
        WebView webView = new NestedWebView(host);

        if (host.prefs.getBoolean("hw_disable", false)) {
            try {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception ignored) {
            }
        }

        // Each WebView gets its own detector bound to this adapter, so FabGestureListener can hide
        // the search keyboard or fade controls on taps.
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(host, new FabGestureListener(this));
        // pass touch events to the gesture detector without consuming them
        webView.setOnTouchListener((view, motionEvent) -> {
            gestureDetector.onTouchEvent(motionEvent);
            return false;
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(false);

        // Link clicks go to the host's handleLink, whose answer decides whether the WebView loads
        // the URL itself.
        webView.setWebViewClient(new LinkInterceptingWebViewClient(this));

        int themeIndex = DictionaryBase.getThemeIndex(host.prefs);
        webView.setBackgroundColor(ColorUtils.colorSchemes[themeIndex][0]);

        return webView;
    }

    // page count
    @Override
    public int getCount() {
        return this.count;
    }

    // OnPageChangeListener (called when page selected by swipe)
    @Override
    public void onPageSelected(int position) {
        // value 0 = home page
        // value 1 = letter grid
        // value >= 2 = entry
        if (this.host.rtl) // right to left?
            position = this.count - 1 - position;
        // After mapping, entry positions start at 2, so position 2 is the word at index 0.
        if (position >= 2) {
            PositionIndex entry = Dictionary.getWordAt(position - 2);
            // The entry's headword goes to the host for display, while the home and letter grid
            // pages pass null in the else branch.
            String word = Dictionary.getWordContent(entry).toString();
            this.host.showWord(word);

            try {
                // generate word contents
                if (this.host.prefs.getBoolean("tts_play", false)) {
                    if (this.host.prefs.getBoolean("tts_enable", true)) {
                        if (this.host.tts.checkTts(this.host.prefs)) {
                            // Speech runs only when tts_play is set, tts_enable is not turned off
                            // and the engine check passes; the entry is rebuilt as plain speech
                            // text with other flags than the HTML page built in instantiateItem,
                            // and handed over with any user note.
                            this.textBuilder.setLength(0);
                            Dictionary.appendEntry(this.textBuilder, this.host, entry, false, true, null, this.host.prefs, this.host.getResources().getBoolean(R.bool.is_tablet), this.host.getString(R.string.msg_credits), this.host.flexForms, this.host.getString(R.string.see_also));
                            String note = DictionaryBase.userDb.getNote(Constants.language, word); // find note if present
                            this.host.speakText(word, textBuilder.toString(), note);
                        }
                    }
                }
            } catch (IOException | SQLiteException e) {
                // A failure to build the speech text or read the note is logged and only skips
                // speaking; buttons and scrolling still update.
                Log.d("SmartPager", "onPageSelected", e);
            }

            // show and fade the forward button unless it is the last page
            if (position < (Dictionary.getWordCount() + 2 - 1)) {
                // The forward button appears for each entry except the last: with 5 words the
                // entries sit at 2..6, and position < 5+2-1 excludes 6. The stub is inflated on
                // first need and the reference kept in the host.
                if (this.host.forwardButton == null) // do the deferred lazy-inflate here
                    this.host.forwardButton = (ImageButton) ((ViewStub) this.host.findViewById(R.id.fwdbutton_stub)).inflate();

                // Each selection restarts the fade from fully visible to transparent over 6
                // seconds.
                this.host.forwardButton.setAlpha(1.0f);
                this.host.forwardButton.animate().alpha(0.0f).setDuration(6000).start();
            }

            // show and fade the back button unless it is the first entry
            if (position > 2) {
                // Position 2 is the first entry, so the back button only appears from the second
                // entry on.
                if (this.host.backButton == null) // do the deferred lazy-inflate here
                    this.host.backButton = (ImageButton) ((ViewStub) this.host.findViewById(R.id.backbutton_stub)).inflate();

                host.backButton.setAlpha(1.0f);
                host.backButton.animate().alpha(0.0f).setDuration(6000).start();
            }
        } else {
            this.host.showWord(null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The nested scroll container, if the layout has one, is reset so a newly selected
            // page starts at the top.
            NestedScrollView nestedScrollView = this.host.findViewById(R.id.nestedscroll);
            if (nestedScrollView != null)
                nestedScrollView.scrollTo(0, 0); // scroll to top
        }
    }

    /**
     * Get index of current page
     *
     * @return current item of the pager
     */
    public int currentPage() {
        // Raw pager index, not mirrored for right-to-left layout.
        return (this.pager.getCurrentItem());
    }

    /**
     * Provide current view
     *
     * @return focused child view
     */
    public View getFocusedChildView() {
        return (this.pager.getFocusedChild());
    }

    /**
     * Makes the home slot a WebView, creating a fresh one (not taken from the pool) when it holds
     * a home layout or nothing.
     */
    void ensureWebView() {
        if (!(this.currentView instanceof WebView))
            this.currentView = this.createWebView();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only acts when the focused pager child is a WebView; the selection is read
        // asynchronously, so this method returns true before the chosen action runs in the
        // callback.
        View view = this.pager.getFocusedChild();
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            // evaluateJavascript delivers the script's result as a JSON value, so a string arrives
            // wrapped in quotes, e.g. "Haus" becomes Haus after the two trims below.
            String js = "(function(){return window.getSelection().toString()})()";
            webView.evaluateJavascript(js, selectedWord -> {
                // The action mode is closed first, even when the selection turns out to be empty.
                if (host.actionMode != null)
                    host.actionMode.finish(); // close ActionMode

                if (selectedWord == null)
                    return;
                if (selectedWord.startsWith("\"")) {
                    selectedWord = selectedWord.substring(1);
                }
                if (selectedWord.endsWith("\"")) {
                    selectedWord = selectedWord.substring(0, selectedWord.length() - 1);
                }
                // An empty selection, e.g. the JSON string "" trimmed to nothing, skips every
                // action and is only logged.
                if (selectedWord.length() > 0) {
                    String cleanedText = AppUtils.cleanText(selectedWord); //cleans up text

                    switch (item.getItemId()) {
                        case R.id.cab_menu_copy: {
                            ClipboardManager clipboardManager = (ClipboardManager) this.host.getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboardManager != null) {
                                try {
                                    // The cleaned text serves as both clip label and clip content;
                                    // a NullPointerException here shows an error toast and returns
                                    // before the success toast.
                                    ClipData clipData = ClipData.newPlainText(cleanedText, cleanedText);
                                    clipboardManager.setPrimaryClip(clipData);
                                } catch (NullPointerException e) {
                                    Toast.makeText(host.getApplicationContext(), host.getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            Toast.makeText(host.getApplicationContext(), host.getString(R.string.msg_copied_clipboard), Toast.LENGTH_SHORT).show();

                            break;
                        }
                        case R.id.cab_menu_search: {
                            host.searchWord(cleanedText, true);
                            break;
                        }
                        case R.id.cab_menu_share: // send a selected text to any app, if available
                        {
                            // share it
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, cleanedText);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, cleanedText);

                            try {
                                // The text goes out as both subject and body through a chooser;
                                // when no activity can take it, the failure is only logged.
                                Intent xi = Intent.createChooser(shareIntent, this.host.getString(R.string.menu_share_label));
                                this.host.startActivity(xi);
                            } catch (android.content.ActivityNotFoundException ex) {
                                Log.d("SmartPager", "Intent.createChooser() not found");
                            }
                            break;
                        }
                        case R.id.cab_menu_tts: // speak the selected text
                        {
                            // The command is queued even when the engine is not ready; the
                            // snackbar only asks the user to wait.
                            if (this.host.tts.getState() != TTSEngine.TtsState.ready)
                                Snackbar.make(this.host.findViewById(android.R.id.content), R.string.msg_please_wait, Snackbar.LENGTH_SHORT).show();
                            this.host.runTts(new TtsCommand(Constants.TtsCommandType.segment, cleanedText));
                            break;
                        }
                        default: {
                            // Items in the extra_cab_menus group carry their own intents for text
                            // processing apps; the selection is added as EXTRA_PROCESS_TEXT before
                            // starting them, and any other item is only logged.
                            if (item.getGroupId() == R.id.extra_cab_menus) { // items for text processing apps
                                try {
                                    Intent intent = item.getIntent();
                                    intent.putExtra(Intent.EXTRA_PROCESS_TEXT, cleanedText);
                                    this.host.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Log.d("SmartPager", "onMenuItemClick, item.getIntent() not found");
                                }
                            } else
                                Log.d("SmartPager", "onMenuItemClick, unexpected menu item:" + item);
                            break;
                        }
                    }
                } else
                    Log.d("SmartPager", "onMenuItemClick: nothing to process");
            });
        }
        return true;
    }

    // Create the page for the given position.  The adapter is responsible for adding the view to the
    // container given here, although it only must ensure this is done by the time it returns from finishUpdate()
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View retval;

        // Pages are built from the mirrored logical position: entries render into pooled WebViews,
        // position 1 builds a new letter grid each time, and position 0 reuses currentView.
        if (this.host.rtl) // right to left?
            position = count - 1 - position;
        if (position >= 2) {
            WebView webView;
            // A pooled WebView was blanked in destroyItem; a new one is created only when the pool
            // is empty.
            if (this.webViewPool.empty())
                webView = this.createWebView();
            else
                webView = this.webViewPool.pop();

            PositionIndex entry = Dictionary.getWordAt(position - 2);
            try {
                String content;
                // generate word contents
                System.currentTimeMillis();
                this.textBuilder.setLength(0);
                // With expandall on, expandText is null; otherwise the localized expand label is
                // passed to appendEntry.
                String expandText = this.host.prefs.getBoolean("expandall", false) ? null : this.host.getString(R.string.w_expand);

                Dictionary.appendEntry(textBuilder, this.host, entry, true, false, expandText, this.host.prefs, this.host.getResources().getBoolean(R.bool.is_tablet), this.host.getString(R.string.msg_credits), this.host.flexForms, this.host.getString(R.string.see_also));
                CharSequence word = Dictionary.getWordContent(entry);
                String note = null;
                // A failing note lookup is logged and the page renders without a note.
                try {
                    note = DictionaryBase.userDb.getNote(Constants.language, word.toString()); // find note if present
                } catch (SQLiteException e) {
                    Log.d("SmartPager", "instantiateItem: SQLiteException", e);
                }

                content = this.host.appendNote(textBuilder, note);

                // Entry pages load with the right-to-left indicator false, while the error page in
                // the catch passes host.rtl.
                this.loadView(webView, content, false, "text/html", "utf-8");
            } catch (ArrayIndexOutOfBoundsException | IOException e) {
                // internal error: show an error page
                ErrorReporter.reportException(this.host, "wellefen.pack.lang.de_DE-4.2", e);
                // A bad word index or read failure is reported and the page shows the localized
                // error text instead.
                this.loadView(webView, this.host.getString(R.string.msg_error), this.host.rtl, "text/html", "utf-8");
            }
            retval = webView;
        } else if (position == 1) {
            // letter grid
            char[] available = Dictionary.getWordChars();
            retval = this.host.createLetterGrid(host,container,available);
        } else { // home page
            // After a restore the constructor skipped showHome, so the home view is first built
            // here.
            if (this.currentView == null)
                this.showHome(false);
            retval = this.currentView;
        }
        // The adapter must attach the view itself; the same view is returned as the page key,
        // which isViewFromObject compares by identity.
        container.addView(retval);
        return (retval);
    }

    /**
     * Wraps content into a full page with CSS built from current preferences and optional
     * uppercase, then loads it with the asset folder as base URL so relative references resolve to
     * app assets.
     */
    private void loadView(WebView view, String content, boolean rtlIndicator, String type, String encoding) {
        String linkCss = DictionaryBase.buildCss(this.host.prefs, this.host.getResources());
        String htmlPage = DictionaryBase.buildHtmlPage(content, rtlIndicator, linkCss, this.host, this.host.prefs.getBoolean("uppercase", false));
        view.loadDataWithBaseURL("file:///android_asset/", htmlPage, type, encoding, null);
    }

    /**
     * Show HOME page
     *
     * @param clear true= return to 1st page
     */
    public void showHome(boolean clear) {
        int pos = 0; // a home page is considered page 0

        // show an error page if the dictionary reported an error
        if (Dictionary.errorCode != 0) {
            // A non-zero dictionary error code puts a WebView with the host's error message in the
            // home slot; loadHtml already moves the pager home, so clear is not consulted on this
            // path.
            String error = host.buildErrorMessage();
            loadHtml(error, false, "text/html", "utf-8");
        } else {
            // The old_home preference selects a LinearLayout home; otherwise a ScrollView home
            // with extra optional elements is used.
            if (host.prefs.getBoolean("old_home", false)) {
                // Inflating only on a type mismatch means repeated calls keep the existing view
                // and its visibility settings.
                if (!(this.currentView instanceof LinearLayout)) // make sure we got the correct type
                {
                    LayoutInflater inflater = (LayoutInflater) this.host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    this.currentView = inflater.inflate(R.layout.oldhome, null, false);
                }
            } else {
                if (!(this.currentView instanceof ScrollView)) // make sure we got the correct type
                {
                    LayoutInflater inflater = (LayoutInflater) this.host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    this.currentView = inflater.inflate(R.layout.home, null, false);
                    int themeIndex = DictionaryBase.getThemeIndex(host.prefs);
                    int color = host.prefs.getInt("text_color", ColorUtils.colorSchemes[themeIndex][1]);
                    // Each TextView in the new home gets the text_color preference, which defaults
                    // to column 1 of the theme's colour scheme.
                    applyTextColor((ScrollView) this.currentView, color); // set correct font color
                    // if requested (from preferences) remove the persistent search note
                    if (!host.prefs.getBoolean("persistent_search", false))
                        this.currentView.findViewById(R.id.search).setVisibility(View.GONE);
                    // show "help available" while the startup count is below 3
                    if (DictionaryBase.startupCount < 3)
                        this.currentView.findViewById(R.id.help).setVisibility(View.VISIBLE);
                    try {
                        // The notes element appears only when the user database holds at least one
                        // note; a database error leaves it hidden.
                        if (DictionaryBase.userDb.countNotes() > 0)
                            this.currentView.findViewById(R.id.notes).setVisibility(View.VISIBLE);
                    } catch (SQLiteException e) {
                        Log.d("SmartPager", "setIntroPage: SQLiteException", e);
                    }
                    // show OCR element if the plugin is installed
                    if (AppUtils.isPackageInstalled("wellefen.plugin.ocr", this.host.getPackageManager()))
                        this.currentView.findViewById(R.id.camera).setVisibility(View.VISIBLE);
                }
            }
            // Needed so the pager drops its old page objects and asks again for the home view.
            this.notifyDataSetChanged(); // notify the pager of changed content

            if (clear) {
                // Clear backstack, by moving to start
                if (this.host.rtl)
                    pos = this.count - 1;
                // Jumping without animation to page 0, or to count-1 when mirrored, acts as
                // clearing the back stack.
                this.pager.setCurrentItem(pos, false);
            }
        }
    }

    // Remove a page for the given position
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only entry positions (logical > 1) are recycled; home and grid views are just detached.
        // Loading about:blank drops the old entry before the WebView waits in the pool.
        container.removeView((View) object);
        // mapping rules is [0] => home page [1] => letter grid [2] to X => words
        if (this.host.rtl) // right to left?
            position = this.count - 1 - position;
        if (position > 1) {
            WebView view = (WebView) object; // recycle
            view.loadUrl("about:blank"); // flush old data
            this.webViewPool.push(view); // store for later
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    /**
     * Uses the raw pager index with no right-to-left mirroring.
     */
    public void scrollToPage(int newPage, boolean smooth) {
        this.pager.setCurrentItem(newPage, smooth);
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so restoreState never receives any.
        return (null);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Hence each notifyDataSetChanged destroys and reinstantiates the live pages, which is how a
     * replaced currentView reaches the screen.
     */
    @Override
    public int getItemPosition(Object obj) {
        // POSITION_NONE: pages are always recreated
        return (-2);
    }

    public boolean postToPager(Runnable runnable) {
        // Queues the runnable on the pager's UI thread; false means it could not be queued.
        return this.pager.post(runnable);
    }

    /**
     * Clear WebView cache
     *
     * @param complete clear disk files too?
     */
    public void clearWebCache(boolean complete) {
        // Only the home slot WebView is cleared; pooled and visible entry WebViews are left as
        // they are.
        if (this.currentView instanceof WebView) {
            ((WebView) this.currentView).clearCache(complete);
        }
    }

    /**
     * Load HTML in WebView
     */
    public void loadEntry(String data, boolean allTitles) {
        this.loadHtml(data, allTitles, "text/html", "utf-8");
    }

    /**
     * Load HTML in the home WebView
     *
     * @param data HTML content
     */
    void loadHtml(String data, boolean allTitles, String type, String encoding) {
        // lastContent keeps the unwrapped data, not the full page built below.
        this.lastContent = data; // keep last content
        this.ensureWebView();

        // The pager moves to the home slot before loading, mirrored to count-1 for right-to-left.
        this.pager.setCurrentItem(this.host.rtl ? this.count - 1 : 0, false);

        ((WebView) this.currentView).loadDataWithBaseURL("file:///android_asset/", DictionaryBase.buildHtmlPage(data, allTitles, DictionaryBase.buildCss(this.host.prefs, this.host.getResources()), this.host, this.host.prefs.getBoolean("uppercase", false)), type, encoding, null);
        // Lets the pager pick up the home slot when ensureWebView has just replaced it.
        this.notifyDataSetChanged();
    }

    /**
     * Load constructed HTML in the home WebView
     *
     * @param builder buffer with complete HTML code
     * @param type    MIME type
     * @param encoding content encoding
     */
    public void loadHtmlBuilder(StringBuilder builder, String type, String encoding) {
        this.ensureWebView();

        this.pager.setCurrentItem(this.host.rtl ? this.count - 1 : 0, false);

        // lastContent takes the body part: for <html><body>Hi</body></html> it becomes <body>Hi,
        // with the opening tag but not the closing one; without a body tag the whole builder is
        // kept.
        int bodyStart = builder.indexOf("<body>");
        if (bodyStart != -1) {
            int bodyEnd = builder.indexOf("</body>");
            if (bodyEnd != -1) // the tag body was really ended
                this.lastContent = builder.substring(bodyStart, bodyEnd);
            else
                this.lastContent = builder.substring(bodyStart);
        } else
            this.lastContent = builder.toString();

        // The preference CSS goes into the caller's builder just before the first </style>; pages
        // without one get no preference CSS, and lastContent is already cut so it never contains
        // it.
        int styleIndex = builder.indexOf("</style>");
        if (styleIndex != -1) // we have an instance of style headers
            builder.insert(styleIndex, DictionaryBase.buildCss(this.host.prefs, this.host.getResources()));

        // Unlike loadHtml, the page is not wrapped by buildHtmlPage; only uppercasing is applied
        // when requested.
        if (this.host.prefs.getBoolean("uppercase", false)) // force uppercase
            ((WebView) this.currentView).loadDataWithBaseURL("file:///android_asset/", DictionaryBase.upperCaseText(builder.toString()), type, encoding, null);
        else
            ((WebView) this.currentView).loadDataWithBaseURL("file:///android_asset/", builder.toString(), type, encoding, null);
        this.notifyDataSetChanged();
    }

    /**
     * Walks the tree depth first: nested groups are descended into and each TextView leaf,
     * including subclasses such as buttons, gets the colour.
     */
    private void applyTextColor(ViewGroup v, int color) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup)
                this.applyTextColor((ViewGroup) child, color);
            else if (child instanceof TextView) {
                TextView tv = (TextView) child;
                tv.setTextColor(color);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ignored
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
    }
}
