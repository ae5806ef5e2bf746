/*
 * Feeds an indexed list from the dictionary: its size is the word count, and item i shows the
 * content of the word whose id is i.
 */
package wellefen.pack.lang.de_DE;

import dictionary.Dictionary;

import tools.IndexedListAdapter;

class DictionaryItemSource implements IndexedListAdapter.ItemSource {
    final DictionaryBase activity;

    DictionaryItemSource(DictionaryBase a) {
        activity = a;
    }

    @Override
    public String getItemText(int index) {
	    return Dictionary.getWordContentById(index).toString();
    }

    @Override
    public int size() {
        return Dictionary.getWordCount();
    }
}
