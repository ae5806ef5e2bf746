/*
 * Shows a confirmation dialog offering to download the dictionary a word belongs to. It names the
 * word and the dictionary's language, with a store button and a cancel button. Callers create it,
 * call withArguments, then show it, and onCreateDialog reads both values back from the arguments.
 */
package wellefen.pack.lang.de_DE;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DictionaryBase$Download_Dict_DF extends DialogFragment {
	/**
	 * Must run before the dialog is shown, because onCreateDialog reads these arguments; the
	 * dictionary id is stored under the key langcode.
	 */
	public DictionaryBase$Download_Dict_DF withArguments(String word, String dictFileID) {
		Bundle bundle = new Bundle();
		bundle.putString("word", word);
		bundle.putString("langcode", dictFileID);
		this.setArguments(bundle);
		return this;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_download_dict,  null, false);
		
		String word = getArguments().getString("word");
		String langCode = getArguments().getString("langcode");
		TextView tv = (TextView)view.findViewById(R.id.text);
		String locName = Constants.parseLocale(langCode).getDisplayLanguage();
		tv.setText(String.format(getString(R.string.country_download_confirm_text), word, locName));
		String downloadPath;
		String marketPrefix;
		// Devices whose manufacturer is amazon, in any letter case, get the Amazon link, and all
		// others get Google Play. The id goes after a dot, so id fr gives the base link plus
		// ".fr".
		if(Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
			downloadPath = getString(R.string.download_from) + "." + langCode;
			marketPrefix = "Amazon Store";
		}
		else {
			downloadPath = getString(R.string.paid_market_link) + "." + langCode;
			marketPrefix = "Google Play";
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setIcon(R.drawable.ic_launcher)
		.setTitle(getString(R.string.app_name)+" "+DictionaryBase.versionName)
		.setView(view)
		.setPositiveButton(marketPrefix, new DictionaryBase$MarketLinkListener(this, downloadPath))
		.setNegativeButton(R.string.cancel, new DictionaryBase$CancelListener(this));
		
		return builder.create(); 
		}
	}
