/*
 * Holds one static CategoryStore, which stays null until some screen assigns it.
 */
package wellefen.pack.lang.de_DE;

import data.CategoryStore;

/**
 * State shared by the screens of one process.
 */
final class Globals {
    static CategoryStore categoryStore;

    private Globals() {
    }
}
