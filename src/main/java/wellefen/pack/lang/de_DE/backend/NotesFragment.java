/*
 * Shows the saved notes in a list, loaded from the shared dictionary held in AppConfig and sorted
 * either alphabetically or by a count field. Each list entry is a "prefix|word" key, made by
 * cutting the last "|" segment off the stored string. When a details pane is visible, a tap shows
 * the note in DetailFragment and sets the activity result. Otherwise a tap starts a search and
 * flags onResume to reload and scroll back. The delete icon on each row opens a confirmation
 * dialog that removes the note and then finishes or recreates the activity; sharing and editing
 * read note text through getNote.
 */
package wellefen.pack.lang.de_DE.backend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import dictionary.CharsetHolder;
import dictionary.Dictionary;
import dictionary.EncodedReader;

import java.util.ArrayList;
import java.util.List;

import wellefen.pack.lang.de_DE.AppConfig;
import wellefen.pack.lang.de_DE.EditNote;
import wellefen.pack.lang.de_DE.R;

import tools.ColorThemes;
import tools.LocaleUtils;

/**
 * Relies on the hosting activity being present during its lifecycle calls, since most methods call
 * getActivity() without checking it.
 */
public final class NotesFragment extends ListFragment {

    /**
     * The current activated item position.
     */
    int currentChoice = ListView.INVALID_POSITION;

    /**
     * searchPending is set only when a tap launches a search, and onResume clears it; darkTheme
     * sets the row text colour; hasDetails chooses between the two-pane and the search behaviour.
     */
    boolean searchPending,
            darkTheme,
            hasDetails;

    /**
     * Holds the keys with their last segment removed, indexed like the list positions, so a
     * position from a click or from currentChoice can be looked up here directly.
     */
    ArrayList<String> notes;

    /**
     * The key of the note last opened through a search, used by onResume to find that row again
     * after reloading.
     */
    String lastOpened = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Determine whether the DetailFragment is available.
        // If so, enable list item single selection mode
        View detailsFrame = getActivity().findViewById(R.id.details);
        // Both checks are needed, because the details container can exist in the layout while
        // hidden, and then the single-pane path must be used.
        hasDetails = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
        // The "sorting_notes" preference defaults to true, which selects alphabetical order in
        // loadNotes.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // load notes
        loadNotes(sharedPref.getBoolean("sorting_notes", true));

        int themeIndex = AppConfig.getThemeIndex(sharedPref);
        // The theme's darkness is judged from the first colour of the selected theme row, and rows
        // read it when they are inflated.
        this.darkTheme = ColorThemes.isDark(ColorThemes.THEMES[themeIndex][0]);

        // A saved bundle without the key gives 0, so the first row is then treated as chosen;
        // without any saved state currentChoice stays INVALID_POSITION.
        if (savedInstanceState != null) {
            // restore last state of ListView
            currentChoice = savedInstanceState.getInt("curChoice", 0);
        }

        if (hasDetails) {
            // load detailfragment if available
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A restored choice past the end of the list, for example 5 after notes were deleted
            // down to 3 entries, leaves noteKey null, so showDetails is called with null and no
            // result key is set.
            if (currentChoice != ListView.INVALID_POSITION) {
                String noteKey = null;
                if (currentChoice < notes.size()) {
                    noteKey = notes.get(currentChoice);
                    setResultKey(noteKey);
                }
                showDetails(noteKey, true);
            } else {
                // With no earlier choice, the first note is shown with createNew false and the
                // activity result is left untouched.
                if (notes.size() > 0) {
                    showDetails(notes.get(0), false);
                }
            }
        }
    }

    /**
     * Save the current state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", currentChoice);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The choice is recorded before the activity check, so it is kept even when the tap is
        // otherwise ignored.
        currentChoice = position;
        Activity parent = getActivity();
        if (parent != null) {
            if (position < notes.size()) {
                String noteKey = notes.get(position);
                if (hasDetails) {
                    setResultKey(noteKey);
                    showDetails(noteKey, true);
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEARCH);
                    lastOpened = noteKey;
                    // Splits the key at its first '|': "en|house" sends language "en" and query
                    // "house". A key without '|' is sent whole as the query, with no language
                    // extra.
                    int separatorIndex = noteKey.indexOf('|');
                    if (separatorIndex != -1) {
                        intent.putExtra("language", noteKey.substring(0, separatorIndex));
                        noteKey = noteKey.substring(separatorIndex + 1);
                    }
                    intent.putExtra(SearchManager.QUERY, noteKey);
                    intent.putExtra("up_finish", true);
                    // Limits the search intent to this app's own package, so no other app receives
                    // it.
                    intent.setPackage(getActivity().getPackageName());
                    // This flag makes onResume() reload the list and scroll back to lastOpened, because
                    // opening a note can change the count-based order.
                    searchPending = true;

                    // In multi-window mode on API 24 and later, the search opens as a separate
                    // task next to this one.
                    if (Build.VERSION.SDK_INT >= 24 && parent.isInMultiWindowMode()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
                    }
                    startActivity(intent);
                }
            }
        } else {
            Log.w("NotesFragment", "Parent activity null!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The reload happens only after this fragment launched a search, so ordinary resumes keep
        // the current list and scroll position.
        if (searchPending) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            loadNotes(sharedPref.getBoolean("sorting_notes", true));
            if (lastOpened != null) {
                // scroll to the new position again
                for (int i = 0; i < notes.size(); i++) {
                    if (lastOpened.equals(notes.get(i))) {
                        setSelection(i);
                        break;
                    }
                }
            }
            searchPending = false;
        }
    }

    /**
     * Result code 2 with the full key under "key" tells the calling activity which note was
     * picked.
     */
    void setResultKey(String note) {
        Intent intent = new Intent();
        intent.putExtra("key", note);
        getActivity().setResult(2, intent);
    }

    /**
     * Show the details of the selected note in {@link DetailFragment}, creating the fragment if it has no view yet.
     */
    public void showDetails(String note, boolean createNew) {
        if (hasDetails) {
            String word = null;
            if (note != null) {
                // When the key has no '|', indexOf gives -1 and the word is the whole string. Note
                // that a new fragment receives only the word, while an existing view receives the
                // full key.
                int index = note.indexOf('|');
                word = note.substring(index + 1);
            }
            DetailFragment fragment = (DetailFragment) getFragmentManager().findFragmentById(R.id.details);
            // A new DetailFragment replaces the container when there is none or when its view is
            // not yet created. Otherwise the existing view is refilled in place, without a
            // transaction.
            if (fragment == null || fragment.getView() == null) {
                fragment = DetailFragment.newInstance(word, createNew);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.details, fragment);
                ft.commit();
            }
            else {
                DetailFragment.showNote(getActivity(), fragment.getView(), note, getString(R.string.w_expand), createNew);
            }
        }
    }

    public int getNoteCount() {
        return notes.size();
    }

    /**
     * Rebuilds the list and its adapter in the requested order; currentChoice is not changed.
     */
    public void onSortingChanged(boolean arg) {
        loadNotes(arg);
    }

    /**
     * Loads all notes into the listview.
     *
     * @param alphabetical sort alphabetically if true, otherwise by count
     */
    void loadNotes(boolean alphabetical) {
        // The shared dictionary is created on first use, and later calls reuse it.
        if (AppConfig.dictionary == null) {
            AppConfig.dictionary = new Dictionary(getActivity());
        }
        String[] notearr;

        if (alphabetical) {
            // The alphabetical order comes from an EncodedReader built for the ISO-8859-1 charset
            // and passed to the dictionary as its sort order.
            CharsetHolder charsetHolder = CharsetHolder.forName("ISO-8859-1");
            notearr = AppConfig.dictionary.getSortedNotes(new EncodedReader(charsetHolder));
        } else {
            notearr = AppConfig.dictionary.getSortedNotes((s1, s2) -> compareByCount(s1, s2));
        }

        notes = new ArrayList<>(notearr.length);
        for (int i = 0; i < notearr.length; i++) {
            // Keeps everything before the last '|': "en|house|3" becomes "en|house". Every stored
            // string is therefore expected to contain at least one '|'.
            notes.add(i, notearr[i].substring(0, notearr[i].lastIndexOf("|")));
        }

        // The two-pane layout uses a different row layout, so the row views found in getView
        // depend on hasDetails.
        int resID = R.layout.list_note_item;
        if (hasDetails) {
            resID = R.layout.listitem_delete;
        }

        setListAdapter(new NoteAdapter(getActivity(), resID, notes));
    }

    /**
     * Sorts by the third '|' field, largest first: for "en|a|5" and "en|b|2" it returns 2-5 = -3,
     * so "a" comes first. A string with fewer than three fields is placed after the other one, and
     * a is checked before b.
     */
    private static int compareByCount(String a, String b) {
        String[] s1 = a.split("\\|");
        if (s1.length < 3) return 1;
        String[] s2 = b.split("\\|");
        if (s2.length < 3) return -1;
        return Integer.parseInt(s2[2]) - Integer.parseInt(s1[2]);
    }

    public void shareNotes() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.notes_label));

            StringBuilder shareBody = new StringBuilder();

            // For each key, the word is followed by the display name of the language in brackets,
            // then the note text and a blank line when getNote returns one.
            for (String note : notes) {
                String[] s = note.split("\\|");
                shareBody.append(s[1]).append(" [").append(LocaleUtils.toLocale(s[0]).getDisplayLanguage()).append("]\n");

                int index = note.indexOf('|');
                String appData = note.substring(0, index);
                String query = note.substring(index + 1);
                String n = AppConfig.dictionary.getNote(appData, query);
                if (n != null) {
                    shareBody.append(n).append("\n\n");
                }
            }

            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody.toString());
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.menu_share_label)));
        } catch (ActivityNotFoundException e) {
            // When no app can take the chooser, the share is dropped and only logged.
            Log.d("NotesFragment", "ActivityNotFoundException: " + e.getMessage());
        }
    }

    public void editnote(final androidx.appcompat.app.e activity) {
        String note = null;
        // Uses the chosen row, or the first note when nothing was chosen. A chosen position past
        // the end of the list edits nothing.
        if (currentChoice != ListView.INVALID_POSITION) {
            if (currentChoice < notes.size()) {
                note = notes.get(currentChoice);
            }
        } else {
            if (notes.size() > 0) {
                note = notes.get(0);
            }
        }
        if (note != null) {
            try {
                Intent intent = new Intent(activity, EditNote.class);
                int index = note.indexOf('|');
                String lang = note.substring(0, index);
                String word = note.substring(index + 1);
                intent.putExtra("note", AppConfig.dictionary.getNote(lang, word));
                intent.putExtra("lang", lang);
                intent.putExtra("word", word);
                // Request code 6 marks the EditNote result; the extras carry the current note text
                // with its language and word.
                startActivityForResult(intent, 6);

            } catch (ActivityNotFoundException anfe) {
                //do nothing
            }
        }
    }

    class NoteAdapter extends ArrayAdapter<String> {

        private final int layoutRes;

        private final LayoutInflater inflater;

        NoteAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
            layoutRes = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoteViewHolder viewHolder;

            // Views are recycled, so the click listener is attached once per inflated row and
            // reads holder.noteKey at click time. A reused row therefore deletes whichever note is
            // bound to it now.
            if (convertView == null) {
                convertView = inflater.inflate(layoutRes, parent, false);
                TextView nameView = convertView.findViewById(R.id.item_name);
                nameView.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
                // The count view may be missing from the row layout; bind checks it for null.
                TextView countView = convertView.findViewById(R.id.notecnt);
                ImageView deleteIcon = convertView.findViewById(R.id.delete_icon);
                viewHolder = new NoteViewHolder(nameView, countView, deleteIcon);
                NoteViewHolder holder = viewHolder;
                viewHolder.deleteIcon.setOnClickListener(v -> confirmDelete(holder, v));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NoteViewHolder) convertView.getTag();
            }

            viewHolder.bind(notes.get(position));

            return convertView;
        }

        private void confirmDelete(NoteViewHolder holder, View v) {
            // When this is the only row left, the dialog is told to finish the activity instead of
            // recreating it.
            boolean isLastItem = getCount() == 1;
            Bundle arg = new Bundle();
            arg.putString("key", holder.noteKey);
            arg.putBoolean("lastitem", isLastItem);
            androidx.fragment.app.c newFragment = new DeleteNoteDialog();
            newFragment.setArguments(arg);
            newFragment.show(getActivity().getSupportFragmentManager(), "askdelete");
        }

        class NoteViewHolder {
            String noteKey;

            TextView nameView;
            TextView countView;
            ImageView deleteIcon;

            public NoteViewHolder(TextView nameView, TextView countView, ImageView deleteIcon) {
                this.nameView = nameView;
                this.countView = countView;
                this.deleteIcon = deleteIcon;
            }

            public void bind(String note) {
                noteKey = note;
                String word = note.substring(note.indexOf("|") + 1);
                if (countView != null) {
                    // The count shown is the note stored under Constants.NOTE_COUNT_LANG for the
                    // bare word, whatever the key's prefix.
                    String n = AppConfig.dictionary.getNote(Constants.NOTE_COUNT_LANG, word);
                    countView.setText(n);
                }
                nameView.setText(word);
            }
        }
    }

    /**
     * Public and static so the fragment manager can recreate it; all its input comes from the
     * argument bundle.
     */
    public static class DeleteNoteDialog extends androidx.fragment.app.DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.clear_note_question));
            // Not cancelable, so only the two buttons close it.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> deleteNote(dialog, id));
            builder.setNegativeButton(getString(R.string.no), (dialog, id) -> cancelDialog(dialog, id));
            return builder.create();
        }

        private void deleteNote(DialogInterface dialog, int id) {
            Bundle bundle = getArguments();
            String noteKey = bundle.getString("key");
            int index = noteKey.indexOf('|');
            String lang = noteKey.substring(0, index);
            String word = noteKey.substring(index + 1);

            // After the note is deleted, the activity is recreated so the list reloads, or
            // finished when the deleted note was the last one.
            AppConfig.dictionary.deleteNote(lang, word);
            dialog.dismiss();
            Activity activity = getActivity();
            if (activity != null) {
                if (bundle.getBoolean("lastitem")) {
                    activity.finish();
                } else {
                    activity.recreate();
                }
            }
        }

        /**
         * Cancels the dialog and leaves the note unchanged.
         */
        private static void cancelDialog(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    }
}
