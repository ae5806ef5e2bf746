/*
 * Search suggestion listener that copies the clicked suggestion's term into the search view and
 * submits it.
 */
package wellefen.pack.lang.de_DE;

import android.database.Cursor;

import androidx.appcompat.widget.SearchView;

class SuggestionClickListener implements SearchView.OnSuggestionListener {
    final DictionaryView dictView;
    final SearchView searchView;

    SuggestionClickListener(DictionaryView dictView, SearchView searchView) {
        this.dictView = dictView;
        this.searchView = searchView;
    }

    public boolean onSuggestionSelect(int position) {
        // Returning false leaves selection handling to SearchView.
        return false;
    }

    public boolean onSuggestionClick(int position) {
        // The cursor stays open: it is the adapter's, which closes it when it changes it.
        Cursor cur = (Cursor)searchView.getSuggestionsAdapter().getItem(position);
        // Column 1 of the suggestion cursor holds the term; setQuery with true submits it, and
        // returning true stops SearchView's own click handling.
        String term = cur.getString(1);
        searchView.setQuery(term, true);
        return true;
    }
}
