/*
 * Single-method callback that receives an integer position, usable as a lambda.
 */
package wellefen.pack.lang.de_DE;

interface IndexCallback {
    void accept(int pos);
}
