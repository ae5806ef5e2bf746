/*
 * Builds the About dialog. It inflates the about layout and fills in the about text. It adds a
 * free-version download note only when the dictionary holds no words. It then wraps the view in an
 * AlertDialog titled with the app name and version.
 */
package wellefen.pack.lang.de_DE;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dictionary.Dictionary;

public class DictionaryBase$About_DF extends android.support.v4.app.DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
      LayoutInflater inflater = getActivity().getLayoutInflater();
      View view = inflater.inflate(R.layout.dialog_about, null, false);
      
      ((TextView)view.findViewById(R.id.aboutscrollview)).setText(R.string.abouttext);
      
      TextView freeVersionDownloadInfoTV = (TextView)view.findViewById(R.id.free_version_download_info);
      // When any words are loaded, the note's view keeps whatever text the layout defines.
      if(Dictionary.getWordCount() == 0)
    	  freeVersionDownloadInfoTV.setText(getString(R.string.freeVersionDownloadInfo));
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
      .setIcon(R.drawable.ic_launcher)
      .setTitle(getString(R.string.app_name)+ " " + DictionaryBase.versionName)
      .setView(view);

      return builder.create(); 
      }
    }
