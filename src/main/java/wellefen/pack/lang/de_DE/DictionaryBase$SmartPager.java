/*
 * Runs a ViewPager of WebViews over the dictionary. Page 0 is a home view that persists, page 1 is
 * a grid of first characters, and every page from 2 on shows the entry at dictionary position
 * (page − 2). The constructor attaches the adapter to the pager as both adapter and page listener.
 * onPageSelected updates the owner's current word and can speak the entry. Views other than the
 * home view go onto a stack when destroyed and are reused when pages are created. The current page
 * and the home view's html survive recreation through saveState(Bundle) and the constructor's
 * savedInstanceState.
 */
package wellefen.pack.lang.de_DE;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import dictionary.Dictionary;
import dictionary.PageEntry;

import java.io.IOException;
import java.util.Stack;

import tools.AppTools;

public class DictionaryBase$SmartPager extends PagerAdapter implements
		ViewPager.OnPageChangeListener {
	final ViewPager pager;
	final int pageCount;
	/**
	 * Filled by destroyItem and popped by instantiateItem before a new view is built; the home
	 * view is never pushed here.
	 */
	final Stack<DictionaryBase$WebViewPlus> recycledViews = new Stack<DictionaryBase$WebViewPlus>();
	/**
	 * Built once and returned for page 0 on every instantiation, so home content outlives the
	 * pager's destroy and create cycles.
	 */
	final DictionaryBase$WebViewPlus homeView;
	/**
	 * Set by setPrimaryItem to the page object the pager currently shows.
	 */
	DictionaryBase$WebViewPlus primaryView;
	final Context context;
	/**
	 * Shared scratch buffer; each use resets it with setLength(0) first, so no text carries over
	 * from one page to the next.
	 */
	private final StringBuilder htmlBuffer = new StringBuilder(128);
	final DictionaryBase owner;

	public DictionaryBase$SmartPager(DictionaryBase base, ViewPager pager,
			int pageCount, Bundle savedInstanceState, Context context) {
		owner = base;
		this.pager = pager;
		this.pageCount = pageCount;
		pager.setAdapter(this);
		pager.addOnPageChangeListener(this);
		this.context = context;
		if (savedInstanceState != null) {
			homeView = new DictionaryBase$WebViewPlus(base, savedInstanceState,
					context);
			// Restores the page that saveState(Bundle) stored under "currentitem", without
			// animation; the home view restores its own html from the same bundle.
			this.pager.setCurrentItem(
					savedInstanceState.getInt("currentitem"),
					false);
		} else {
			homeView = new DictionaryBase$WebViewPlus(base, null, context);
			// On a fresh start the home page shows the owner's footer.
			homeView.loadHtml(base.buildFooter(true), "text/html", "utf-8");
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Pages 0 and 1 carry no word, so the current word is cleared for them.
		if (position >= 2) {
			// Maps the pager page to a dictionary position, e.g. page 5 to position 3; a result of
			// -1 is handled as no word.
			int wordIndex = Dictionary.getWordIndex(position - 2);
			if (wordIndex != -1) {
				String word = Dictionary.getWord(wordIndex).toString();
				owner.setCurrentWord(word);
				try {
					// Speaks only when tts_play is on (default off), tts_enable is on (default
					// on), and the engine is ready; because of short-circuiting, checkTtsLanguage
					// runs only when it is not ready.
					if (owner.prefs.getBoolean("tts_play",
							false)
							&& owner.prefs.getBoolean("tts_enable",
									true)
							&& (owner.ttsState == DictionaryBase$TtsState.ready || owner
									.checkTtsLanguage())) {
						htmlBuffer.setLength(0);
						// Builds the entry with different flags from instantiateItem and with no
						// swipe hint; the spoken text is the word, an <hr>, then this html.
						Dictionary.appendEntry(htmlBuffer,
								owner, new PageEntry(position - 2, wordIndex),
								false, true, null, owner.prefs, DictionaryBase.isTablet,
								owner.getString(R.string.all_aspects_title),
								owner.lastSuggestion);
						owner.speakExtended(new StringBuilder(word).append(
								"<hr>").append(htmlBuffer));
					}
				} catch (IOException e) {
					Log.d("SmartPager", "onPageSelected: " + e);
				}

				// The forward button animates on every word page but the last: with 10 words
				// (pages 2 to 11), page 11 fails 11 < 10 + 2 − 1.
				if (owner.slideRightAnim != null && position >= 2
						&& position < Dictionary.getWordCount() + 2 - 1)
					owner.forwardButton
							.startAnimation(owner.slideRightAnim);
				// The back button animates from the second word page (page 3) on.
				if (owner.slideLeftAnim != null && position > 2)
					owner.backButton.startAnimation(owner.slideLeftAnim);
			} else {
				owner.setCurrentWord(null);
			}
		} else {
			owner.setCurrentWord(null);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Page 0 is the home view, page 1 the character grid, the rest dictionary entries
		DictionaryBase$WebViewPlus newView;
		// Page 0 always gets the home view; other pages reuse a recycled view when one is
		// available.
		if (position == 0) {
			newView = homeView;
		} else if (recycledViews.empty()) {
			newView = new DictionaryBase$WebViewPlus(owner, null, context);
		} else {
			newView = recycledViews.pop();
		}
		if (position >= 2) {
			int wordIndex = Dictionary.getWordIndex(position - 2);
			// When wordIndex is -1, the view is added without loading anything; a recycled view
			// was already blanked by destroyItem.
			if (wordIndex != -1) {
				try {
					long startTime = System.currentTimeMillis();
					htmlBuffer.setLength(0);
					// A rule with a negative top margin precedes every entry page.
					htmlBuffer.append("<hr style=\"margin-top:-0.4em;\">");
					Dictionary.appendEntry(htmlBuffer, context,
							new PageEntry(position - 2, wordIndex), true,
							false, owner.getString(R.string.swipe_hint),
							owner.prefs, DictionaryBase.isTablet, owner
									.getString(R.string.all_aspects_title),
							owner.lastSuggestion);
					// With showSearchTiming on, the milliseconds spent building the entry are
					// appended after it.
					if (owner.showSearchTiming) {
						long elapsedTime = System.currentTimeMillis()
								- startTime;
						htmlBuffer.append("<hr>retrieval time =")
								.append(String.valueOf(elapsedTime))
								.append(" ms");
					}
					newView.loadHtml(htmlBuffer.toString(), "text/html", "utf-8");
				} catch (ArrayIndexOutOfBoundsException e) {
					// Both failures are reported, and the page shows the oops text instead of
					// staying empty.
					AppTools.reportException(context, DictionaryBase.packageName + "-" + DictionaryBase.versionName, e);
					newView.loadHtml(owner.getString(R.string.oops),
							"text/html", "utf-8");
				} catch (IOException e) {
					AppTools.reportException(context, DictionaryBase.packageName + "-" + DictionaryBase.versionName, e);
					newView.loadHtml(owner.getString(R.string.oops),
							"text/html", "utf-8");
				}
			}
		} else if (position == 1) {
			char[] fc = Dictionary.getFirstChars();
			// Page 1 builds its grid from the dictionary's first characters.
			newView.loadHtml(owner.buildCharGrid(fc), "text/html", "utf-8");
		}
		container.addView(newView);
		// The view itself serves as the page key, which matches the identity test in
		// isViewFromObject.
		return newView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((WebView) view);
		// The home view is never blanked or recycled, so page 0 keeps its content; other views are
		// cleared, so reloadHtml on them loads an empty page.
		if (position != 0) {
			recycledViews.push((DictionaryBase$WebViewPlus) view);
			((DictionaryBase$WebViewPlus) view).clearView();
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		primaryView = (DictionaryBase$WebViewPlus) object;
	}

	public int getCurrentPage() {
		return pager.getCurrentItem();
	}

	public void setPage(int position, boolean smoothScroll) {
		pager.setCurrentItem(position, smoothScroll);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	void saveState(Bundle outState) {
		// Pairs with the constructor: the page goes under "currentitem", and the home html goes
		// under the key that WebViewPlus reads back.
		outState.putInt("currentitem", pager.getCurrentItem());
		homeView.saveHtml(outState);
	}

	@Override
	public void finishUpdate(ViewGroup arg0) {
	}

	@Override
	public void startUpdate(ViewGroup arg0) {
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// Framework adapter state is not kept, and restoreState does nothing; state goes only
		// through saveState(Bundle).
		return null;
	}

	public void clearCache2(boolean clearDiskCache) {
		// Touches only the view on top of the recycled stack; does nothing before any view has
		// been recycled.
		if (!recycledViews.empty())
			recycledViews.peek().clearCache(clearDiskCache);
	}

	public boolean overrideUrl(String url) {
		// Every overridden URL is dispatched through the home view, whichever page is showing.
		return homeView.handleUrl(url);
	}

	void clearViews() {
		// Reloads each child attached to the pager, then the home view, so current CSS and
		// uppercase settings are applied again; every child is cast to WebViewPlus.
		if (pageCount > 1) {
			final int viewCount = pager.getChildCount();
			for (int i = 0; i < viewCount; i++) {
				((DictionaryBase$WebViewPlus) pager.getChildAt(i)).reloadHtml();
			}
		}
		homeView.reloadHtml();
	}

	void loadHome(String html) {
		loadData(html, "text/html", "utf-8");
	}

	void loadData(String data, String mimeType, String encoding) {
		// Each home load jumps to page 0 without animation before loading.
		pager.setCurrentItem(0, false);
		homeView.loadHtml(data, mimeType, encoding);
	}

	void loadBody(StringBuilder html, String mimeType, String encoding) {
		pager.setCurrentItem(0, false);
		// homeView.html keeps only the text from "<body>" up to, but not including, "</body>",
		// e.g. "<html><body>hi</body></html>" stores "<body>hi"; the full document is what gets
		// displayed.
		int bodyIndex = html.indexOf("<body>");
		if (bodyIndex != -1) {
			int endBodyIndex = html.indexOf("</body>");
			if (endBodyIndex != -1)
				homeView.html = html.substring(bodyIndex, endBodyIndex);
			else
				homeView.html = html.substring(bodyIndex);
		} else {
			homeView.html = html.toString();
		}
		int sindex = html.indexOf("</style>");
		// Preference CSS is inserted just before the first "</style>", so it applies only if the
		// document has a style element; this also changes the caller's builder.
		if (sindex != -1) {
			html.insert(sindex, DictionaryBase.buildCssStyle(owner.prefs, owner.getResources()));
		}
		// With uppercase on, text outside tags is uppercased; the asset base URL lets relative
		// links reach bundled assets.
		if (owner.prefs.getBoolean("uppercase", false))
			homeView.loadDataWithBaseURL("file:///android_asset/",
					DictionaryBase.uppercaseOutsideTags(html.toString()), mimeType, encoding,
					null);
		else
			homeView.loadDataWithBaseURL("file:///android_asset/", html.toString(), mimeType,
					encoding, null);
	}
}
