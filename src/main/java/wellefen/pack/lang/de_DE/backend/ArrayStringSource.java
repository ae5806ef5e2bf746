/*
 * Adapts a String array to IndexedListAdapter.ItemSource by index. size is the array length, and
 * keeping indexes within bounds is left to the caller.
 */
package wellefen.pack.lang.de_DE.backend;

import tools.IndexedListAdapter;

/**
 * Simple string table based on an array
 */
class ArrayStringSource implements IndexedListAdapter.ItemSource
{
    /**
     * Items are read straight from the array passed in; later changes to that array show up in the
     * list.
     */
    final String[] strings;
    final ShowListFragment fragment;

    ArrayStringSource(ShowListFragment fragment, String[] data)
    {
        this.fragment = fragment;
        this.strings = data;
    }

    @Override
    public String getItemText(int ndx)
    {
        // An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException.
        return this.strings[ndx];
    }

    @Override
    public int size()
    {
        return this.strings.length;
    }
}
