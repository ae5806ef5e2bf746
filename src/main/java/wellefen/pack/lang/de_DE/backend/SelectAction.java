/*
 * List preference whose entries and values come from two parallel string arrays. The camera action
 * is removed when AppUtils.isTablet returns false.
 */
package wellefen.pack.lang.de_DE.backend;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import wellefen.pack.lang.de_DE.R;

import tools.AppUtils;

/**
 * List preference built from the mainfab_actions and mainfab_codes string arrays.
 */

public final class SelectAction extends ListPreference {

    public SelectAction(Context context) {
        this(context, null);
    }

    public SelectAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read possible options from string arrays
        Resources res = context.getResources();
        // Both arrays are read by the same index, so mainfab_actions needs at least as many items
        // as mainfab_codes.
        String[] codes = res.getStringArray(R.array.mainfab_codes);
        String[] actions = res.getStringArray(R.array.mainfab_actions);
        // The camera action is left out unless the check below holds
        final boolean phone = AppUtils.isTablet(context);
        // find index of camera action
        int cameraInd = -1;
        // Only the first code equal to camera is looked for; when the check holds, cameraInd stays
        // -1 and both arrays are used unchanged.
        if(!phone) {
            for(int i = 0; i < codes.length; i++) {
                if(codes[i].equals("camera")) {
                    cameraInd = i;
                    break;
                }
            }
        }
        if(cameraInd != -1) {
            // Example: codes {a, camera, b} give cameraInd 1. The first loop copies a, and the
            // second shifts b down to index 1, giving {a, b} and the two matching actions.
            String[] new_codes = new String[codes.length - 1];
            String[] new_actions = new String[codes.length - 1];
            int i = 0;
            while (i < cameraInd) {
                new_codes[i] = codes[i];
                new_actions[i] = actions[i];
                ++i;
            }
            while (i < codes.length - 1) {
                new_codes[i] = codes[i + 1];
                new_actions[i] = actions[i + 1];
                ++i;
            }
            setEntries(new_actions);
            setEntryValues(new_codes);
        } else {
            setEntries(actions);
            setEntryValues(codes);
        }
    }
}
