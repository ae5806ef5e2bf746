/*
 * Follows text-to-speech progress to keep the speak button in step. Utterances tagged "first" or
 * "oneshot" switch it to a stop icon when they start, and those tagged "last" or "oneshot" restore
 * the play icon and give up audio focus when they finish or fail. Any other utterance id is
 * ignored.
 */
package wellefen.pack.lang.de_DE;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.UtteranceProgressListener;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

class SpeechProgressListener extends UtteranceProgressListener {
	final DictionaryBase activity;

	SpeechProgressListener(DictionaryBase a) {
		activity = a;
	}

	@Override
	public void onDone(String utteranceId) {
		if("last".equals(utteranceId) || "oneshot".equals(utteranceId)) {
			activity.showPlayIcon();
			AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null)
				audioManager.abandonAudioFocus(activity);
		}
	}

	@Override
	public void onError(String utteranceId) {
		if("last".equals(utteranceId) || "oneshot".equals(utteranceId)) {
			activity.showPlayIcon();
			AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null)
				audioManager.abandonAudioFocus(activity);
		}
	}

	@Override
	public void onStart(String utteranceId) {
		if("first".equals(utteranceId) || "oneshot".equals(utteranceId))
			activity.runOnUiThread(() -> {
				ImageButton btn = activity.findViewById(R.id.speakpagebutton2);
				if(btn != null)
					btn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_stop));
			});
	}
}
