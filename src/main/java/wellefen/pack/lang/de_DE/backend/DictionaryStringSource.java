/*
 * Feeds an indexed list with the dictionary's words: size is the dictionary word count and each
 * index is turned into its word text by id. The fragment reference is stored but not read here.
 */
package wellefen.pack.lang.de_DE.backend;

import dictionary.Dictionary;

import tools.IndexedListAdapter;

/**
 * Returns the words within the current dictionary
 */
class DictionaryStringSource implements IndexedListAdapter.ItemSource
{
    final ShowListFragment fragment;

    DictionaryStringSource(ShowListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public String getItemText(int ndx)
    {
        return Dictionary.getWordContentById(ndx).toString();
    }

    @Override
    public int size()
    {
        return Dictionary.getWordCount();
    }
}
