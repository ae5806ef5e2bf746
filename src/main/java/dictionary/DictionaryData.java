package dictionary;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

/** A simple data holder; it is empty when created and filled by {@link #load}.
 */

public final class DictionaryData {
    private HashMap<String, String> words;
    /**
     * Empty defaults let getKeys and expandEntry work before load. A search on the empty array
     * finds nothing, so expandEntry does nothing.
     */
    private int[] keys = {};
    private byte[][] values = new byte[0][0];
    private int timestamp;
    private int entryCount;
    private boolean loaded;
    private String langCode;
    protected transient int cursor; // read position within the current entry's instructions

    // package-private: created only from within this package
    DictionaryData(){
        this.words = new HashMap<>();
    }

    public String[] getWords() {
        return words.keySet().toArray(new String[0]);
    }

    public int getWordCount() {
        return this.words.size();
    }

    public int getEntryCount() {
        return entryCount;
    }

    public int[] getKeys() {
        return keys;
    }

    public boolean isLoaded(){
        return loaded;
    }

    /**
     * Return a String value for the given key.  The key is
     * a String taken from the list of strings returned by
     * {@link #getWords()}.
     * @param key Key of item to return a value for
     * @return Value of key, if the key exists.  Returns null
     * if key isn't valid.
     */
    public String lookup(String key){
        return words.get(key);
    }

    /**
     * Apply the edit instructions stored for the given entry to a text.
     * Each instruction holds a command in its top two bits and a count built
     * from 6-bit chunks.
     * @param entry Entry to look up among {@link #getKeys()}
     * @param toTransform Text to modify in place
     */
    public void expandEntry(final int entry, final StringBuilder toTransform) {
        // binarySearch needs keys in ascending order. load keeps the stream's order, so the
        // entries must be stored sorted.
        final int ref = Arrays.binarySearch(keys, entry);
        if (ref < 0)
            return;

        final byte[] instructions = values[ref];
        if (instructions == null)
            return;

        try {
            int outidx = 0;
            for (cursor = 0; cursor < instructions.length;) {
                byte cmd = (byte) (instructions[cursor] & 0xC0);
                int count = 0;
                // Each 11 byte adds six bits in front of the final byte. For example, 0xC1 then
                // 0x45 gives cmd 01 and count 1*64+5=69, so 69 UTF-8 bytes are inserted. The array
                // must not end on an 11 byte.
                while (cmd == (byte) 0xC0) {
                    count <<= 6;
                    count += instructions[cursor++] & 0x3F;
                    cmd = (byte) (instructions[cursor] & 0xC0);
                }
                count <<= 6;
                count += instructions[cursor++] & 0x3F;

                // Key:
                // - 00 = delete count chars
                // - 01 = insert count bytes of UTF-8 text
                // - 10 = skip count chars
                // - 11 = continuation of the count
                if (cmd == (byte) 0x00) {
                    // outidx stays put because the following text shifts down into place.
                    // StringBuilder.delete clamps an end that runs past the text.
                    toTransform.delete(outidx, count + outidx);
                }
                else if (cmd == (byte) 0x40) {
                    // count is in bytes, but outidx advances in chars: a two-byte UTF-8 character
                    // moves it by one.
                    final String text = new String(instructions, cursor, count, "UTF-8");
                    toTransform.insert(outidx, text);
                    outidx += text.length();
                    cursor += count;
                }
                else if (cmd == (byte) 0x80) {
                    // Skips are counted in characters of the partly edited text, not of the
                    // original.
                    outidx += count;
                }
            }
        } catch (UnsupportedEncodingException ignored) {}  // UTF-8 is always supported
    }

    /** read data from a gzip-compressed stream
     *
     * @param input    InputStream from a compressed dictionary data asset
     * @param timestamp    expected timestamp
     * @param langCode    expected language code
     * @return true once the data is loaded
     * @throws IOException         whenever we can't read or check the data
     * @throws NoSuchAlgorithmException  if MD5 is unavailable
     */
    protected boolean load(InputStream input, int timestamp, String langCode) throws IOException, NoSuchAlgorithmException{
        // Closing the gzip stream also closes input, so the caller must not reuse it.
        try (GZIPInputStream gzipIn = new GZIPInputStream(input, 8192)) {
            final DataInputStream in = new DataInputStream(gzipIn);
            // header of five ints: begin tag, version, timestamp, word count, entry count
            final byte[] magic = new byte[20];
            in.readFully(magic, 0, 20);
            final ByteBuffer data = ByteBuffer.wrap(magic);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data.array());
            final byte[] md5 = digest.digest();
            final byte[] osum = new byte[16];
            in.readFully(osum, 0, 16);
            if (!Arrays.equals(md5, osum)){
                throw new IOException("invalid checksum found");
            }

            int begin = data.getInt();
            if (begin != 0xC496671B) {
                throw new IOException("invalid begin tag found: " + begin);
            }
            final int version = data.getInt();
            if (version != 1) {
                throw new IOException("invalid dataStreamVersion found: " + version);
            }
            // If a check fails, timestamp or langCode may already hold the stream's values, but
            // loaded stays false.
            this.timestamp = data.getInt();
            if (this.timestamp != timestamp) {
                throw new IOException("invalid timestamp found: " + this.timestamp);
            }
            this.langCode = in.readUTF();
            if (!this.langCode.equals(langCode)){
                throw new IOException("invalid langcode found: " + this.langCode);
            }
            int wordCount = data.getInt();
            entryCount = data.getInt();
            // A zero or negative count keeps the existing map. A word that appears twice keeps its
            // last meaning.
            if (wordCount > 0) {
                words = new HashMap<>(wordCount);
                for (int i = 0; i < wordCount; i++) {
                    words.put(in.readUTF(), in.readUTF());
                }
            }
            if (entryCount > 0) {
                keys = new int[entryCount];
                values = new byte[entryCount][];
                for (int i = 0; i < entryCount; i++) {
                    keys[i] = in.readInt();
                    int editLength = in.readInt();
	                final byte[] edits = new byte[editLength];
	                in.readFully(edits);
	                values[i] = edits;
                }
            }
            loaded = true;
        }
        // true is the only return value; every failure throws instead.
        return true;
    }
}
