/*
 * Fills five lookup tables once, in the constructor, from a named single-byte charset, so every
 * later call is a plain array read. decode and encode convert between bytes and chars, while fold
 * and rank are handed out as byte-to-byte tables. The charset must decode each of the 256 bytes to
 * exactly one char, or the bulk get into decode fails.
 */
package dictionary;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.text.Normalizer;

/**
 * A one-byte codec built from a Java charset. fold maps a byte to its lower-case byte; rank maps a
 * folded byte to the byte of its base letter (ä to a, ß to s), so lookups ignore case and accents.
 */
abstract class CharsetTableCodec extends CharCodec {
    private final char[] decode = new char[256];
    private final byte[] encode = new byte[65536];
    private final boolean[] mapped = new boolean[65536];
    private final byte[] fold = new byte[256];
    private final byte[] rank = new byte[256];

    CharsetTableCodec(String charsetName) {
        byte[] all = new byte[256];
        for (int b = 0; b < 256; b++) {
            all[b] = (byte) b;
        }
        Charset.forName(charsetName).decode(ByteBuffer.wrap(all)).get(decode);
        // Walking down from 255 means that when two bytes decode to the same char, encode keeps
        // the lowest byte.
        for (int b = 255; b >= 0; b--) {
            encode[decode[b]] = (byte) b;
            mapped[decode[b]] = true;
        }
        for (int b = 0; b < 256; b++) {
            fold[b] = byteOf(Character.toLowerCase(decode[b]), (byte) b);
        }
        for (int b = 0; b < 256; b++) {
            char c = decode[fold[b] & 0xff];
            // NFD splits a char such as 'é' into 'e' plus a combining accent, and charAt(0) keeps
            // the 'e'. 'ß' has no decomposition, so it gets its own case.
            char base = c == '\u00df' ? 's' : Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
            rank[b] = Character.isLetter(c) ? byteOf(base, fold[b]) : fold[b];
        }
    }

    private byte byteOf(char c, byte otherwise) {
        return mapped[c] ? encode[c] : otherwise;
    }

    @Override
    public byte[] getRankTable() {
        return rank;
    }

    @Override
    public byte[] getFoldTable() {
        return fold;
    }

    @Override
    public char decodeChar(byte aByte) {
        // The mask turns the signed byte into an index from 0 to 255.
        return decode[aByte & 0xff];
    }

    @Override
    public byte encodeChar(char aChar) throws CharacterCodingException {
        if (!mapped[aChar]) {
            throw new CharacterCodingException();
        }
        return encode[aChar];
    }

    @Override
    public byte[] encodeString(String str) throws CharacterCodingException {
        byte[] result = new byte[str.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = encodeChar(str.charAt(i));
        }
        return result;
    }
}
