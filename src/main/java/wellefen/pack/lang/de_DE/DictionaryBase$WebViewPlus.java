/*
 * A WebView that displays dictionary HTML fragments wrapped in a full page with the owner's CSS,
 * and acts on the links the user clicks. loadHtml stores the bare fragment in html, and saveHtml,
 * reloadHtml and clearView work from that stored value. handleUrl passes to dispatchUrl, which
 * chooses by URL prefix: open a browser or store link, speak text, jump to a prefix, open the
 * conjugator, search another language pack, or search the last path segment of any other link.
 */
package wellefen.pack.lang.de_DE;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import dictionary.Dictionary;
import dictionary.PageEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import tools.AppTools;

public class DictionaryBase$WebViewPlus extends WebView {
	/**
	 * The last fragment given to loadHtml, not the wrapped page; it is "" after clearView and null
	 * before the first load.
	 */
	String html;
	final DictionaryBase owner;

	@TargetApi(11)
	public DictionaryBase$WebViewPlus(DictionaryBase base, Bundle savedInstanceState, Context context) {
		super(context);
		owner = base;

		// A touch listener is attached only when the owner has a top bar.
		if (base.topBar != null)
			setOnTouchListener(new WebViewTouchListener(this, base));

		final WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDatabaseEnabled(false);
		setWebViewClient(new UrlInterceptClient(this, base));

		int theme = DictionaryBase.getThemeIndex(base.prefs);
		// The background takes the first colour of the theme preset, so a blank page matches the
		// theme before content arrives.
		this.setBackgroundColor(DictionaryBase.colorPresets[theme][0]);
		// Restores the fragment that saveHtml stored under "msg".
		if (savedInstanceState != null)
			loadHtml(savedInstanceState.getString("msg"),
					"text/html", "utf-8");
	}

	void saveHtml(Bundle outState) {
		outState.putString("msg", html);
	}

	@Override
	public void clearView() {
		html = "";
		int theme = DictionaryBase.getThemeIndex(owner.prefs);
		this.setBackgroundColor(DictionaryBase.colorPresets[theme][0]);
		loadUrl("about:blank");
	}

	void reloadHtml() {
		if (html != null)
			loadHtml(html, "text/html", "utf-8");
	}

	final void loadHtml(String html, String mimeType, String encoding) {
		this.html = html;
		// Wraps the fragment again on every call with the current CSS and uppercase preference,
		// which is why reloadHtml picks up changed settings.
		loadDataWithBaseURL("file:///android_asset/",
				DictionaryBase.buildHtmlPage(html, DictionaryBase.buildCssStyle(owner.prefs, getResources()), getContext(),
						owner.prefs.getBoolean("uppercase", false)), mimeType,
				encoding, null);
	}

	public boolean handleUrl(String url) {
		return dispatchUrl(this, url);
	}

	/**
	 * Every path ends in return true, so the caller treats every URL as handled, including the
	 * ones that do nothing.
	 */
	public boolean dispatchUrl(WebView view, String url) {
		if (url.startsWith("http:")) {
			final Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			try {
				owner.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.d("DictionaryBase", "ActivityNotFoundException: " + e.getMessage());
			}
		} else if (url.startsWith("market:")) {
			try {
				// A market link first records today's date under promo_date, then opens the store;
				// apply writes in the background.
				SharedPreferences.Editor prefsEditor = owner.prefs.edit();
				prefsEditor.putString("promo_date",
						owner.todayDate());
				prefsEditor.apply();
				final Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				owner.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.d("DictionaryBase", "ActivityNotFoundException: " + e.getMessage());
			}
		} else if (url.startsWith("tts:")) {
			// Any speech in progress stops first; if the engine is not ready and the language
			// check fails, nothing is spoken.
			owner.stopSpeech();
			try {
				if (owner.ttsState != DictionaryBase$TtsState.ready) {
					if (!owner.checkTtsLanguage())
						return true;
				}
				// tts_rate is a percentage: the default 100 gives rate 1.0, and 150 gives 1.5.
				owner.tts.setSpeechRate(owner.prefs.getInt(
						"tts_rate", 100) / 100.0f);
				HashMap<String, String> ttsParams = new HashMap<String, String>();
				ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "oneshot");
				String message = URLDecoder.decode(
						url.substring("tts:".length()), "UTF-8");
				// QUEUE_FLUSH drops any queued speech in favour of this message.
				int r = owner.tts.speak(message, TextToSpeech.QUEUE_FLUSH, ttsParams);
				if (r == TextToSpeech.ERROR)
					Log.i("DictionaryBase", "overrideUrlLoading: TextToSpeech.ERROR");
			} catch (UnsupportedEncodingException e) {
			}
		} else if (url.startsWith("prefix:")) {
			try {
				// On a match, the search field shows the word and the pager scrolls smoothly to
				// position + 2, the page offset that SmartPager uses.
				PageEntry pe = Dictionary
						.findPrefix(URLDecoder
								.decode(url.substring("prefix:"
										.length()), "UTF-8"));
				if (pe != null) {
					if (owner.searchText != null) {
						owner.searchText.replaceText(Dictionary
								.getWord(pe.wordIndex));
					} else if (owner.searchInput != null) {
						owner.searchInput.setText(
								Dictionary.getWord(pe.wordIndex));
					}
					owner.updateActionBar(false);
					owner.pager.setPage(pe.position + 2, true);
				}
			} catch (UnsupportedEncodingException e) {
			}
		} else if (url.startsWith("conj://")) {
			try {
				String imperativeLink = URLDecoder.decode(
						url.substring("conj://".length()),
						"UTF-8");
				Intent conjIntent = new Intent(owner.getBaseContext(), MainConjugator.class);
				int theme = DictionaryBase.getThemeIndex(owner.prefs);
				// light_theme is true when the theme's background colour is not dark.
				conjIntent.putExtra("light_theme", !DictionaryBase.isDarkColor(DictionaryBase.colorPresets[theme][0]));
				// Splits lang/lemma/modifier at the first two slashes, e.g. "de/gehen/x" gives
				// "de", "gehen" and "x".
				int index = imperativeLink.indexOf('/');
				int index2 = imperativeLink.indexOf('/', index + 1);
				conjIntent.putExtra("lang",
						imperativeLink.substring(0, index));
				conjIntent.putExtra("lemma",
						imperativeLink.substring(index + 1, index2));
				conjIntent.putExtra("modifier",
						imperativeLink.substring(index2 + 1));
				owner.startActivity(conjIntent);
			} catch (UnsupportedEncodingException | StringIndexOutOfBoundsException e) {
				// ignored, as is a link that lacks a part
			}
		} else if (url.startsWith("wikt://")) { // e.g.,
												// "wikt://en/der"
			try {
				String wiktLink = URLDecoder.decode(url.substring("wikt://"
						.length()), "UTF-8");
				int index = wiktLink.indexOf('/');
				// A link without a slash is ignored.
				if (index != -1) {
					String lang = wiktLink.substring(0, index);
					String packName = null;
					// The first supported locale that starts with the language code wins, in list
					// order; with no match, nothing happens.
					for (String code : Constants.supportedLocales) {
						if (code.startsWith(lang)) {
							packName = code;
							break;
						}
					}
					if (packName == null)
						return true;
					String pageName = wiktLink.substring(index + 1);
					Intent i = new Intent("android.intent.action.SEARCH");
					i.setPackage("wellefen.pack.lang." + packName);
					i.putExtra(SearchManager.QUERY, pageName);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					List<ResolveInfo> results = owner.getPackageManager().queryIntentActivities(i,
							PackageManager.MATCH_DEFAULT_ONLY);
					// If no activity in that language pack answers the search, a download dialog
					// is offered for that pack and page.
					if (results != null && results.size() > 0) {
						owner.startActivity(i);
					} else {
						new DictionaryBase$Download_Dict_DF().withArguments(pageName, packName).show(owner.getSupportFragmentManager(), "download_dict");
					}
				}
			} catch (IllegalStateException e) {
				Log.d("DictionaryBase", "IllegalStateException: " +e.getMessage());
			} catch (UnsupportedEncodingException e) {
			} catch (ActivityNotFoundException e) {
				Log.d("DictionaryBase", "ActivityNotFoundException: " +e.getMessage());
			}
		} else {
			// Any other link: a "wi:" prefix is dropped, the last path segment is decoded, text
			// after its last colon is kept if non-empty, and a '#' fragment is cut, e.g.
			// "a/de:Haus%23N" gives "Haus".
			if (url.startsWith("wi:")) {
				url = url.substring("wi:".length());
			}
			int clipIndex = url.lastIndexOf('/');
			// A URL ending in '/' has no segment to search and is ignored.
			if (clipIndex + 1 != url.length()) {
				try {
					String searchWord = URLDecoder.decode(
							url.substring(clipIndex + 1), "UTF-8");
					int colon = searchWord.lastIndexOf(':');
					if (colon != -1 && colon + 1 < searchWord.length()) {
						searchWord = searchWord.substring(colon + 1);
					}
					int fragmentStart = searchWord.indexOf('#');
					if (fragmentStart != -1)
						searchWord = searchWord.substring(0, fragmentStart);
					if (owner.searchText != null) {
						owner.searchText.replaceText(searchWord);
					} else if (owner.searchInput != null) {
						owner.searchInput.setText(searchWord);
					}
					// The search runs even when there is no search field to fill.
					owner.performSearch(searchWord, true,
							false, false);
				} catch (IllegalArgumentException e) {
					// Malformed percent escapes make decode throw IllegalArgumentException, which
					// is reported and logged.
					AppTools.reportException(getContext(), DictionaryBase.packageName + "-" + DictionaryBase.versionName, e);
					Log.d("DictionaryBase", "IllegalArgumentException on: " + url.substring(clipIndex + 1));
				} catch (UnsupportedEncodingException e) {
					Log.d("DictionaryBase", "UnsupportedEncodingException");
				}
			}
		}
		return true;
	}
}
