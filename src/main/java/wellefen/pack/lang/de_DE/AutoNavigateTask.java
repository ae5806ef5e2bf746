/*
 * Drives the dictionary screen unattended: each run bumps the shared idle counter, then either
 * searches a random word or flips one page, and reposts itself on the activity handler every 800
 * ms.
 */
package wellefen.pack.lang.de_DE;

import android.util.Log;

import dictionary.Dictionary;

import java.util.Random;

class AutoNavigateTask implements Runnable {
	final DictionaryBase activity;

	AutoNavigateTask(DictionaryBase a) {
		activity = a;
	}

	@Override
	public void run() {
		Log.i("DictionaryBase", "running..." + DictionaryBase.idleCounter);
		// The counter is tested before it is incremented, so runs 0, 8, 16 and so on search a
		// random word and the rest move one page.
		if(DictionaryBase.idleCounter++ % 8 == 0)
			activity.searchWord("@random@", true);
		else {
			int pos = activity.contentPager.currentPage();
			Random rand = new Random();

			int r = rand.nextInt(2);
			if(r > 0) {
				if(pos > 2)
					activity.contentPager.scrollToPage(pos - 1, true);
			} else {
				if(pos < Dictionary.getWordCount() + 2 - 1)
					activity.contentPager.scrollToPage(pos + 1, true);
			}
		}
		activity.handler.postDelayed(this, 800);
	}
}
