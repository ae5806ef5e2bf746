package wellefen.pack.lang.de_DE.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * Encapsulates a TextToSpeech object for use by the WordDetailsFragment.
 */

public final class TTSEngine implements TextToSpeech.OnInitListener {

    /**
     * Wraps TextToSpeech together with a state. The state goes initiating -> ready or closed in
     * onInit, then ready or failed in checkTts, and closed after shutdown.
     */
    private final TextToSpeech tts;
    private final UtteranceProgressListener listener;
    private TtsState state;

    public TTSEngine(Context context, UtteranceProgressListener listener) {
        // Initialization is asynchronous, and onInit reports the outcome later. Until then the
        // state stays initiating and checkTts returns false.
        tts = new TextToSpeech(context, this);
        state = TtsState.initiating;
        this.listener = listener; // may be null
    }

    /** Passes through the speech rate info */
    public void setSpeechRate(float rate) {
        tts.setSpeechRate(rate);
    }

    /** Passes through the speaking state info. */
    public boolean isSpeaking()  {
        return tts.isSpeaking();
    }

    /** Passes through the call to shutdown the TTS engine. */
    public void shutdown() {
        tts.shutdown();
        state = TtsState.closed;
    }

    /** Passes through the call to stop the TTS engine. */
    public int stopSpeaking() {
        try {
            // stop is only issued after initialization. Otherwise, or if the engine throws
            // IllegalStateException, ERROR is returned.
            if (state == TtsState.ready || state == TtsState.failed) {
                return tts.stop();
            }
        } catch (IllegalStateException ignored) {
        }
        return TextToSpeech.ERROR;
    }

    /** Implementation of the method in TextToSpeech.OnInitListener. */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            state = TtsState.ready;
            if (listener != null) {
                // The listener is registered only after success. It then receives the "oneshot",
                // "first", "interim" and "last" utterance ids.
                tts.setOnUtteranceProgressListener(listener);
            }
        } else {
            state = TtsState.closed;
            Log.w("TTSEngine", "onInit: could not initialize TextToSpeech.");
        }
    }

    /** Speaks a single utterance, flushing the queue. */
    public int speak(String utterance) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "oneshot");
        return tts.speak(utterance, TextToSpeech.QUEUE_FLUSH, params);
    }

    /** Queues up several utterances; we assume that the calling
     *  method has already checked and performed initialization if necessary.
     */
    public void speakSegments(String firstUtterance, String[] utterances) {
        HashMap<String, String> params = new HashMap<>();
        // With no further segments the first utterance is also the last, so it is tagged
        // "oneshot".
        if (utterances.length == 0) {
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "oneshot");
        } else {
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "first");
        }
        // QUEUE_FLUSH drops any speech in progress, and the remaining segments are appended with
        // QUEUE_ADD. If this first call fails, nothing else is queued.
        if (tts.speak(firstUtterance, TextToSpeech.QUEUE_FLUSH, params) != TextToSpeech.ERROR) {
            for (int j=0; j < utterances.length; j++) {
                // Blank segments are skipped. If the final segment is blank, no utterance is
                // tagged "last".
                if (utterances[j].trim().length() > 0) {
                    if (j == utterances.length - 1) {
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "last");
                        // when utterance with utteranceId "last" is finished, we also know that
                        // all the previous ones have finished (assuming there are no errors)
                    } else {
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "interim");
                    }
                    tts.speak(utterances[j].trim(), TextToSpeech.QUEUE_ADD, params);
                }
            }
        } else {
            Log.i("TTSEngine", "speakSegments: Error");
        }
    }

    /**
     * Like speakSegments, except the first utterance is utterances[0]. The array must have at
     * least one element.
     */
    public void speakSegmentList(String[] utterances) {
        HashMap<String, String> params = new HashMap<>();
        if (utterances.length == 1) {
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "oneshot");
        } else {
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "first");
        }
        if (tts.speak(utterances[0].trim(), TextToSpeech.QUEUE_FLUSH, params)
                != TextToSpeech.ERROR) {
            for (int j=1; j < utterances.length; j++) {
                if (utterances[j].trim().length() > 0) {
                    if (j == utterances.length - 1) {
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "last");
                        // when utterance with utteranceId "last" is finished, we also know that
                        // all the previous ones have finished (assuming there are no errors)
                    } else {
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "interim");
                    }
                    tts.speak(utterances[j].trim(), TextToSpeech.QUEUE_ADD, params);
                }
            }
        } else {
            Log.i("TTSEngine", "speakSegments.2: Error");
        }
    }

    /** State of the TextToSpeech object. */
    public enum TtsState {
        initiating, unchecked, ready, failed, closed
    }

    public TtsState getState() {
        return state;
    }

    public void setState(TtsState state) {
        this.state = state;
    }

    /**
     * This method must be called before speaking anything with TextToSpeech; it returns true only
     * if the tts object has been initialized, supports the language of currentLocale and doesn't
     * report any errors.
     * @param prefs the SharedPreferences object managed by the activity that invoked the tts object
     * @return a boolean indicating the status of the TextToSpeech object
     */
    public boolean checkTts(SharedPreferences prefs) {
        if (state == TtsState.initiating || state == TtsState.closed) { // nothing to do yet
            return false;
        } // else TextToSpeech has been initialized successfully

        Locale currentLocale = Constants.locale; // default locale, generally matching app language
        // -100 marks that no stored English locale was applied. A rejected default locale is then
        // not retried.
        int result = -100;

        // where the word language is English, we use a stored locale if there is one,
        // one that allows the user to switch between UK English and US English
        if (Constants.language.equals("en_US")) {
            String locale = prefs.getString("tts_language", null);
            if (locale != null) {
                if (locale.equals("en_US")) {
                    currentLocale = Locale.US;
                } else {
                    currentLocale = Locale.UK;
                }
                // This records that a stored locale was chosen, so that if setLanguage rejects it,
                // the default locale is tried.
                result = 1;
            }
        }
        try {
             result = tts.setLanguage(currentLocale);
        } catch (IllegalArgumentException ignored) {
            Log.i("TTSEngine", "checkTTS: IllegalArgumentException");
            if (result == -100) {
                state = TtsState.failed;
                return false;
            }
            try {
                currentLocale = Constants.locale;
                result = tts.setLanguage(currentLocale);
            } catch (IllegalArgumentException ignored2) {
                state = TtsState.failed;
                return false;
            }
        }
        // A stored English locale that the engine lacks falls back to the default locale.
        if ((result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                && !currentLocale.equals(Constants.locale)) {
            currentLocale = Constants.locale;
            result = tts.setLanguage(currentLocale);
        }
        // Any other result, such as an available language, country or variant, counts as ready.
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.i("TTSEngine", "checkTTS failed, result:" + result);
            state = TtsState.failed;
            return false;
        }
        state = TtsState.ready;
        return true;
    }
}
