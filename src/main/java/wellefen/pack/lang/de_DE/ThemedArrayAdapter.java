/*
 * String list adapter that colours each row's text1 white on a dark theme and black on a light
 * one, reading MainConjugator.lightTheme on every getView call.
 */
package wellefen.pack.lang.de_DE;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class ThemedArrayAdapter extends ArrayAdapter<String> {
    final MainConjugator.TitlesFragment fragment;

    ThemedArrayAdapter(MainConjugator.TitlesFragment fragment, Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.fragment = fragment;
    }

    public View getView (int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView tv1 = v.findViewById(android.R.id.text1);
        // Set on every call, since a recycled convertView keeps the colour from its earlier bind.
        int txtColor = !MainConjugator.lightTheme ? Color.WHITE : Color.BLACK;
        tv1.setTextColor(txtColor);
        return v;
    }
} // ThemedArrayAdapter
