/*
 * States of the owner's speech engine; the shown code tests only ready.
 */
package wellefen.pack.lang.de_DE;

public enum DictionaryBase$TtsState {
	initiating, unchecked, ready, failed, closed
}
