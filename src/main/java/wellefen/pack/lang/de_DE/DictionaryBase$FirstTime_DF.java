/*
 * Builds the first-run welcome dialog, titled with the app name and version. It shows the long
 * free-version download text and a single neutral Ok button handled by DictionaryBase$OkListener.
 */
package wellefen.pack.lang.de_DE;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DictionaryBase$FirstTime_DF extends android.support.v4.app.DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
      LayoutInflater inflater = getActivity().getLayoutInflater();
      View view = inflater.inflate(R.layout.dialog_welcome, null, false);
      
      TextView tv = (TextView)view.findViewById(R.id.welcome_message);
      // The message comes from resources and replaces whatever text the welcome layout held.
      tv.setText(getString(R.string.freeVersionDownloadInfoLong));
      // re-apply the default text color explicitly
      tv.setTextColor(tv.getTextColors().getDefaultColor());
           
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
      .setIcon(R.drawable.ic_launcher)
      .setTitle(getString(R.string.app_name)+" "+DictionaryBase.versionName)
      .setView(view)
      .setNeutralButton("Ok", new DictionaryBase$OkListener(this));

      return builder.create(); 
      }
    }
