/*
 * Gesture listener for the credits text: a double tap replaces the text shown with debug
 * information built by DictionaryBase.
 */
package wellefen.pack.lang.de_DE;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

class CreditsGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ShowCredits credits;
    final TextView view;
    final Context context;
    final SharedPreferences preferences;

    CreditsGestureListener(ShowCredits credits, TextView view, Context context, SharedPreferences preferences) {
        this.credits = credits;
        this.view = view;
        this.context = context;
        this.preferences = preferences;
    }

    public boolean onDoubleTap(MotionEvent e) {
        // Auto-linking is turned off before setText so the debug lines are not turned into links.
        view.setAutoLinkMask(0);
        StringBuilder sb = new StringBuilder(32);
        // The last argument is true unless the hw_disable preference is set; returning true
        // consumes the tap.
        DictionaryBase.appendDebugInfo(context, sb, "\n", ShowCredits.lastUpdate, ShowCredits.ttsState,
                !preferences.getBoolean("hw_disable", false));
        view.setText(sb);
        return true;
    }
}
