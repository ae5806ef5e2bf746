/*
 * Fills a list preference from the fab_codes and fab_actions resource arrays, passing the labels
 * to R0 and the codes to S0. When the default language starts with "ru" or the device has no
 * camera, both arrays are rebuilt side by side without the "camera" code, so each remaining label
 * keeps the same index as its code.
 */
package dictionary.backend;

import wellefen.pack.lang.de_DE.R;

import util.LocaleHelper;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.ListPreference;

import java.util.ArrayList;

public final class SelectAction extends ListPreference {

	public SelectAction(Context context) {
		this(context, null);
	}

	public SelectAction(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources resources = context.getResources();
		String[] fabCodes = resources.getStringArray(R.array.fab_codes);
		String[] fabActions = resources.getStringArray(R.array.fab_actions);
		if (fabCodes.length != fabActions.length) Log.e("SelectAction", "lengths of fab_codes and fab_actions are different, check definition of array strings");
		if (Constants.defaultLanguage.startsWith("ru") || !LocaleHelper.hasCamera(context)) {
			// Looping only to the shorter length keeps both array reads in range when the two
			// arrays differ in size; the mismatch above is only logged, not stopped.
			int length = Math.min(fabCodes.length, fabActions.length);
			ArrayList<String> codesList = new ArrayList<>(length), actionsList = new ArrayList<>(length);
			String fabCode;
			for (int i = 0; i < length; i++) {
				fabCode = fabCodes[i];
				// leave out the camera action
				if (!fabCode.equals("camera")) {
					codesList.add(fabCode);
					actionsList.add(fabActions[i]);
				}
			}
			R0(actionsList.toArray(new String[0]));
			S0(codesList.toArray(new String[0]));
		} else {
			R0(fabActions);
			S0(fabCodes);
		}
	}
}
