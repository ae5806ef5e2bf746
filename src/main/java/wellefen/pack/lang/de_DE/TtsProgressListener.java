/*
 * Speech progress listener that switches a conjugation's speak button between stop and play and
 * gives up audio focus when speech ends. Utterances are told apart by id: "first" starts a
 * sequence, "last" ends it, and "oneshot" is a single utterance that does both. Utterances with
 * any other id change nothing.
 */
package wellefen.pack.lang.de_DE;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.core.content.ContextCompat;

class TtsProgressListener extends UtteranceProgressListener {
    final MainConjugator.Conjugation conjugation;
    final Activity activity;
    final Context context;

    TtsProgressListener(MainConjugator.Conjugation conjugation, Activity activity, Context context) {
        this.conjugation = conjugation;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onStart(String utteranceId) {
        if("first".equals(utteranceId) || "oneshot".equals(utteranceId)) {
            // update speak button to 'stop'
            conjugation.updateSpeakButton(ContextCompat.getDrawable(activity, R.drawable.ic_stop));
        }
    }

    @Override
    public void onDone(String utteranceId) {
        Log.i("MainConjugator", "onDone:" + utteranceId);
        if("last".equals(utteranceId) ||
                "oneshot".equals(utteranceId)) {
            // update speak button to 'play'
            conjugation.updateSpeakButton(ContextCompat.getDrawable(activity, R.drawable.ic_play_arrow));
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // The conjugation is passed as the focus listener, so it must be the same listener
            // that requested focus for the release to match.
            am.abandonAudioFocus(conjugation);
        }
    }
    @Override
    public void onError(String utteranceId) {
        // Handled like onDone, so the button returns to play and focus is released even when the
        // last utterance fails.
        if("last".equals(utteranceId) ||
                "oneshot".equals(utteranceId)) {
            // update TTS button to 'play'
            conjugation.updateSpeakButton(ContextCompat.getDrawable(activity, R.drawable.ic_play_arrow));
            // Abandon Android TTS audio focus
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(conjugation);
        }
    }
}
