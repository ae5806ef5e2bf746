/*
 * Names three kinds of text-to-speech command: warming, word and page.
 */
package wellefen.pack.lang.de_DE;

enum DictionaryBase$TtsCommandType { warming, word, page }
