/*
 * Immutable pairing of a TTS command type with its text, as queued through host.runTts, e.g. a
 * segment command carrying selected text.
 */
package wellefen.pack.lang.de_DE.backend;

public final class TtsCommand
{
    public final String text;
    public final Constants.TtsCommandType type;

    public TtsCommand(Constants.TtsCommandType commandType, String text)
    {
        this.text = text;
        this.type = commandType;
    }
}
