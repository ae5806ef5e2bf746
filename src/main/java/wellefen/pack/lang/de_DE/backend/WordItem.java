package wellefen.pack.lang.de_DE.backend;

/**
 * A very simple struct holding a word together with a flag that marks it as a user entry.
 */

public final class WordItem {

    /**
     * Both fields are public and mutable, with no validation.
     */
    public String word;
    public boolean user;

    public WordItem(String word, boolean user) {
        this.word = word;
        this.user = user;
    }
}
