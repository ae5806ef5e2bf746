/*
 * Feeds ISO-8859-1 to CharsetTableCodec, whose constructor builds every table.
 */
package dictionary;

/**
 * The ISO-8859-1 codec, used for any charset name without a codec of its own.
 */
final class FallbackCodec extends CharsetTableCodec {
    FallbackCodec() {
        super("ISO-8859-1");
    }
}
