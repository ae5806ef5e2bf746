/*
 * Shows the dictionary's optional items as a checkbox list and saves the ones the user turns off.
 * onCreate gets the item names from the saved instance state or from Dictionary, then marks each
 * one enabled unless its lowercase form is in the pipe-separated "disabled_items" preference. Row
 * taps and checkbox clicks both flip the OptionItem in the adapter. onDestroy joins the disabled
 * items back into that preference, so what is shown and what is stored always go through the
 * adapter.
 */
package wellefen.pack.lang.de_DE;

import android.annotation.SuppressLint;
import androidx.appcompat.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dictionary.Dictionary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tools.ChromeOsDetector;
import tools.ErrorReporter;

/**
 * This class allows the user to enable or disable the optional items
 * provided by the dictionary. The disabled items are stored in the
 * preferences.
 * <p>
 * This class is a very simple control to display, enable and disable 
 * optional items.
 * </p>
 */
public final class CustomizeView extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    /**
     * Stays null when there are no optionals and the activity finishes at once; onDestroy checks
     * for this before saving anything.
     */
    private ArrayAdapter<OptionItem> adapter;
    private SharedPreferences prefs;

    /**
     * @param words set of strings to search in
     * @param word string to search for
     * @return true if searched string was found
     */
    private boolean containsIgnoreCase(String[] words, String word)
    {
        // A null array means no disabled preference was stored, so every item counts as enabled.
        if (words != null)
            for (String item : words)
                if (item.equalsIgnoreCase(word))
                    return true;
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only "portrait" and "landscape" force an orientation; "standard" or any other value
        // leaves the current one. An IllegalStateException from the request is caught and ignored.
        String mode = this.prefs.getString("orientation", "standard");
        try
        {
            if (mode.equals("portrait"))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else  if (mode.equals("landscape"))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        catch (IllegalStateException e)
        {}

        super.onCreate(savedInstanceState);

        setContentView(R.layout.customview);

        ActionBar appbar = getSupportActionBar();
        if (appbar != null)
            appbar.setDisplayHomeAsUpEnabled(!ChromeOsDetector.isChromeOs());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // For example, "verbs|idioms" splits to ["verbs", "idioms"]. An empty string leaves the
        // array null instead of splitting to [""].
        String disabled = prefs.getString("disabled_items", "");
        String disabledItems[] = null;
        if (disabled.length() > 0)
            disabledItems = disabled.split("\\|");

        // After recreation the list comes from the bundle, so the dictionary is not consulted
        // again.
        if (savedInstanceState != null)
            optionals = savedInstanceState.getStringArray("optionals");
        else
        {
            // The dictionary is loaded only when its static list is not yet set. A failed load is
            // only logged or reported, so optionals can still be null below.
            if (Dictionary.optionals == null)
                try
                {
                    if (Dictionary.loadDictionary(this, "wellefen.pack.lang.de_DE") != Dictionary.DictStatus.loaded)
                        Log.d("CustomizeView", "dictionary not loaded");
                }
                catch (IOException e) {
                    ErrorReporter.reportException(this, "wellefen.pack.lang.de_DE-4.2", e);
                }
            optionals = Dictionary.optionals;
        }
        // With no items there is nothing to show. The adapter stays null, so onDestroy leaves the
        // preference unchanged.
        if (optionals == null)
        {
            Log.d("CustomizeView", "optionals == null"); 
            finish();
        }
        else
        {
            List<OptionItem> itemList = new ArrayList<OptionItem>();
            // Empty names are skipped. An item "Idioms" starts unchecked when "idioms" is in the
            // stored list.
            for (String item : optionals)
                if (item.length() > 0)
                    itemList.add(new OptionItem(item,
                        !containsIgnoreCase(disabledItems, item.toLowerCase())));
            ListView listview = findViewById(R.id.catlist);
            listview.setOnItemClickListener(this);
            adapter = new OptionAdapter(this, itemList);
            listview.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy()
    {
        if (adapter != null)
        {
            // For example, items A (enabled), B (disabled) and C (disabled) give "B|C", stored as
            // "b|c". The separator goes only between entries. If all items are enabled, an empty
            // string is stored, which onCreate reads as nothing disabled.
            StringBuilder disabled = new StringBuilder(16);
            int count = adapter.getCount();
            for (int i = 0; i < count; i++)
                if (!adapter.getItem(i).isEnabled())
                {
                    if (disabled.length() > 0)
                        disabled.append('|');
                    disabled.append(adapter.getItem(i).text);
                }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("disabled_items", disabled.toString().toLowerCase());
            editor.apply();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A tap on the row toggles the model and then syncs the row's checkbox through the
        // ViewHolder tag. The checkbox's own click listener covers taps on the box itself.
        OptionItem item = adapter.getItem(position);
        item.toggle();
        ((ViewHolder) view.getTag()).checkBox.setChecked(item.isEnabled());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The app bar's up button closes the screen, and onDestroy then saves the choices.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeping the list lets a recreated activity rebuild the same rows without loading the
        // dictionary.
        if (optionals != null)
            outState.putStringArray("optionals", optionals);
    }

    /* private data */
    private String[] optionals;

    /**
     * Holds one row's name and its checked state. The name is shown as given and lowercased only
     * when saved.
     */
    private static class OptionItem
    {
        private String text = "";
        private boolean enabled;

        public OptionItem(String text, boolean enabled)
        {
            this.text = text;
            this.enabled = enabled;
        }

        public void toggle()
        {
            enabled = !enabled;
        }

        /**
         * @return whether the item is enabled
         */
        public boolean isEnabled()
        {
            return enabled;
        }

        /**
         * Enable/disable the item.
         *
         * @param enabled whether to enable the item
         */
        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
        }
    }

    private static class OptionAdapter extends ArrayAdapter<OptionItem>
    {
        private final LayoutInflater inflater;

        public OptionAdapter(Context context, List<OptionItem> list)
        {
            // Rows use the checkboxrow layout, with the name in its rowtext view.
            super(context, R.layout.checkboxrow, R.id.rowtext, list);
            inflater = LayoutInflater.from(context);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CheckBox checkBox;
            TextView rowText;
            final OptionItem item = getItem(position);

            if (convertView == null)
            {
                // Views are looked up and the click listener is attached only when a row is first
                // inflated. The listener reads its item from the checkbox tag, so it follows
                // whatever item the recycled row shows.
                convertView = inflater.inflate(R.layout.checkboxrow, null);
                rowText = convertView.findViewById(R.id.rowtext);
                checkBox = convertView.findViewById(R.id.checkbox);
                convertView.setTag(new ViewHolder(rowText, checkBox));
                checkBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        CheckBox cBox = (CheckBox) view;
                        OptionItem cItem = (OptionItem) cBox.getTag();
                        cItem.setEnabled(cBox.isChecked());
                    }
                });
            }
            else
            {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                checkBox = holder.checkBox;
                rowText = holder.label;
            }

            // The tag must be reset on every call so a recycled checkbox points at this position's
            // item. setChecked does not fire the click listener, so this does not change the item.
            checkBox.setTag(item);
            checkBox.setChecked(item.isEnabled());
            rowText.setText(item.text);

            return convertView;
        }
    }

    /**
     * Caches a row's views in its tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        private final CheckBox checkBox;
        private final TextView label;

        public ViewHolder(TextView label, CheckBox checkBox)
        {
            this.checkBox = checkBox;
            this.label = label;
        }
    }
}
