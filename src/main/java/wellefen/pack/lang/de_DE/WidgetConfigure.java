/*
 * Configures a new home-screen widget by reading the widget id from the launching intent. On save
 * it stores a code under "wcode_<id>" in the default preferences, asks BasicWidget to redraw that
 * widget, and returns OK with the id.
 */
package wellefen.pack.lang.de_DE;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

public final class WidgetConfigure extends AppCompatActivity {
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Builds the code from the radio buttons: "random" or "wotd", plus "|dark" when the dark
     * option is checked, so random with dark gives "random|dark".
     */
    private final View.OnClickListener saveClickListener = v -> {
	    String widget_code;
	    boolean focused = ((RadioButton)findViewById(R.id.radio_random)).isChecked();
	    if(focused)
		    widget_code = "random";
	    else
		    widget_code = "wotd";

	    focused = ((RadioButton)findViewById(R.id.radio_dark)).isChecked();
	    if(focused)
		    widget_code += "|dark";
	    SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    edt.putString("wcode_" + widgetId, widget_code);
	    edt.apply();

	    Intent wint = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, BasicWidget.class);
	    wint.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
	    sendBroadcast(wint);

	    Intent rint = new Intent();
	    rint.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	    setResult(Activity.RESULT_OK, rint);
	    finish();
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cancelled is the default result, so leaving without saving reports a cancel to the
		// widget host.
		setResult(Activity.RESULT_CANCELED);
		setContentView(R.layout.widgetconfigure);
		findViewById(R.id.save_button).setOnClickListener(saveClickListener);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// Without a usable widget id there is nothing to configure, so the screen closes at once.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			finish();
	}
}
