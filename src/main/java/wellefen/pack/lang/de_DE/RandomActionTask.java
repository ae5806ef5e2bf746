/*
 * Each run logs and bumps the idle counter, picks one of three actions with equal chance (home,
 * random word search, or an entry named after the counter) and reposts itself after 800 ms.
 */
package wellefen.pack.lang.de_DE;

import android.util.Log;

import java.util.Random;

class RandomActionTask implements Runnable {
	final DictionaryBase activity;

	RandomActionTask(DictionaryBase a) {
		activity = a;
	}

	@Override
	public void run() {
		Log.i("DictionaryBase", "running..." + DictionaryBase.idleCounter++);

		Random rand = new Random();
		int r = rand.nextInt(3);
		if(r == 0)
			activity.contentPager.showHome(true);
		else if(r == 1)
			activity.searchWord("@random@", true);
		else
			activity.contentPager.loadEntry("Run: " + DictionaryBase.idleCounter, false);
		activity.handler.postDelayed(this, 800);
	}
}
