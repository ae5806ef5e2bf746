/*
 * Feeds ISO-8859-9 to CharsetTableCodec, whose constructor builds every table.
 */
package dictionary;

/**
 * The Latin-5 (ISO-8859-9) codec.
 */
final class Latin5Codec extends CharsetTableCodec {
    Latin5Codec() {
        super("ISO-8859-9");
    }
}
