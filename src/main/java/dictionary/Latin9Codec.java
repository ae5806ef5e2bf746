/*
 * Builds every CharsetTableCodec table from ISO-8859-15 when constructed.
 */
package dictionary;

/**
 * The Latin-9 (ISO-8859-15) codec.
 */
final class Latin9Codec extends CharsetTableCodec {
    Latin9Codec() {
        super("ISO-8859-15");
    }
}
