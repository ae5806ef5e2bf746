package wellefen.pack.lang.de_DE.backend;

/**
 * Empty package-private class.
 */

class Placeholder {
}
