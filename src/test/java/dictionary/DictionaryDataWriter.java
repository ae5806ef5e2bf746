/*
 * Parses the source in one pass into metadata lines and four insertion-ordered maps, then sorts
 * headwords and inflected forms with TableComparator and numbers each headword by its sorted
 * position. Those numbers tie the sections together: inflection trailers point to them, the bit
 * index follows their order, and patches are keyed by them. From the maps it builds prefix-blocked
 * word lists, a Huffman code over entry characters with bit offsets, and edit programs for
 * replaced entries. pdict6c.jet is the raw bit stream; pdict6i.jet and patches.jet are gzip
 * streams, each holding big-endian header ints, that header's MD5, then their sections.
 */
package dictionary;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

/**
 * Writes the dictionary assets pdict6i.jet, pdict6c.jet and patches.jet from the plain-text
 * source src/test/data/dictionary-de.txt:
 *
 *   java -cp target/classes:target/test-classes dictionary.DictionaryDataWriter src/test/data/dictionary-de.txt src/main/assets
 *
 * Source lines: "@key:value" is a metadata entry; "### word" starts a headword whose wikitext
 * follows; "### form -> word, word" is an inflected form; "### +word" replaces a headword's text
 * through a patch; "### *word" is a word that only the patches hold.
 */
public final class DictionaryDataWriter {
    /**
     * Lies above every 16-bit char value, so it cannot collide with a text character, and it still
     * fits the 22-bit leaf value of the tree.
     */
    private static final int END = 65542;

    public static void main(String[] args) throws Exception {
        List<String> metadata = new ArrayList<>();
        // Linked maps keep the source order. A repeated key overwrites its text but keeps its
        // first position.
        Map<String, String> entries = new LinkedHashMap<>();
        Map<String, String[]> forms = new LinkedHashMap<>();
        Map<String, String> patched = new LinkedHashMap<>();
        Map<String, String> patchOnly = new LinkedHashMap<>();
        // The entry currently open: its map and key. text collects its lines until the next header
        // or metadata line.
        Map<String, String> target = null;
        String key = null;
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            if (line.startsWith("### ") || line.startsWith("@")) {
                // Closes the open entry with its text trimmed, so blank lines at its edges vanish.
                if (target != null) target.put(key, text.toString().trim());
                target = null;
                text.setLength(0);
            }
            if (line.startsWith("@")) {
                metadata.add(line.substring(1));
            } else if (line.startsWith("### ")) {
                String head = line.substring(4).trim();
                if (head.contains("->")) {
                    String[] parts = head.split("->");
                    // "### ging -> gehen" maps ging to {gehen}, and "a -> b, c" gives {b, c}. A
                    // form line opens no entry, so any text line after it is rejected below.
                    forms.put(parts[0].trim(), parts[1].trim().split("\\s*,\\s*"));
                } else if (head.startsWith("+")) {
                    target = patched;
                    key = head.substring(1);
                } else if (head.startsWith("*")) {
                    target = patchOnly;
                    key = head.substring(1);
                } else {
                    target = entries;
                    key = head;
                }
            } else if (target != null) {
                text.append(line).append('\n');
            } else if (!line.startsWith("#") && !line.trim().isEmpty()) {
                throw new IOException("line outside an entry: " + line);
            }
        }
        // The last entry has no following header to close it.
        if (target != null) target.put(key, text.toString().trim());

        String encoding = "ISO-8859-1";
        String langCode = "";
        int timestamp = 0;
        for (String m : metadata) {
            // If a key appears in several metadata lines, the last one wins. Without them, the
            // encoding is ISO-8859-1, the langcode empty and the timestamp 0.
            if (m.startsWith("encoding:")) encoding = m.substring(9).trim();
            if (m.startsWith("langcode:")) langCode = m.substring(9).trim();
            if (m.startsWith("timestamp:")) timestamp = Integer.parseInt(m.substring(10));
        }
        CharCodec codec = CharCodec.forName(encoding);
        TableComparator order = new TableComparator(codec);

        List<String> words = new ArrayList<>(entries.keySet());
        words.sort(order);
        Map<String, Integer> numbers = new HashMap<>();
        // A headword's number is its index in sorted order, which is the order of the text list
        // and the bit stream.
        for (int i = 0; i < words.size(); i++) numbers.put(words.get(i), i);

        // Headwords carry no trailers.
        byte[] textData = wordList(words, null, codec);
        List<String> inflected = new ArrayList<>(forms.keySet());
        inflected.sort(order);
        List<int[]> trailers = new ArrayList<>();
        for (String form : inflected) {
            String[] heads = forms.get(form);
            int[] nos = new int[heads.length];
            for (int i = 0; i < heads.length; i++) {
                Integer no = numbers.get(heads[i]);
                // Every head a form names must be a headword, or the build fails.
                if (no == null) throw new IOException("no headword " + heads[i] + " for " + form);
                nos[i] = no;
            }
            trailers.add(nos);
        }
        byte[] reverseData = wordList(inflected, trailers, codec);

        // Huffman code over the characters of all entries and the end mark
        TreeMap<Integer, Integer> frequency = new TreeMap<>();
        for (String word : words) {
            String content = entries.get(word);
            // Counts UTF-16 chars of headword texts only. Patch texts are not part of the code.
            for (int i = 0; i < content.length(); i++) frequency.merge((int) content.charAt(i), 1, Integer::sum);
        }
        // The end mark weighs as much as the most frequent character, so that it gets a short code.
        frequency.put(END, frequency.values().stream().max(Integer::compare).get());
        Map<Integer, String> codes = new HashMap<>();
        // Fills codes with a bit string for every symbol in frequency.
        byte[] treeData = tree(frequency, codes);

        BitWriter bits = new BitWriter();
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        DataOutputStream indexOut = new DataOutputStream(index);
        for (int i = 0; i < words.size(); i++) {
            // Only entries 0, 2, 4 and so on get their starting bit offset stored: five entries
            // give three ints.
            if (i % 2 == 0) indexOut.writeInt(bits.position());
            String content = entries.get(words.get(i));
            for (int c = 0; c < content.length(); c++) bits.write(codes.get((int) content.charAt(c)));
            // Each entry is the codes of its chars followed by the END code.
            bits.write(codes.get(END));
        }
        try (OutputStream out = new FileOutputStream(Paths.get(args[1], "pdict6c.jet").toFile())) {
            out.write(bits.toBytes());
            out.write(0);
        }

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        // After the leading fixed values come the headword count (twice), the number of metadata
        // lines, and the byte lengths of the text, index, tree and reverse sections. The sections
        // are written in that same order after the digest.
        int[] fields = {0x4C6976B1, 3, words.size(), words.size(), 0, 1, metadata.size(), textData.length,
                index.size(), 0, treeData.length, 0, reverseData.length};
        for (int f : fields) h.writeInt(f);
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(Paths.get(args[1], "pdict6i.jet").toFile())))) {
            out.write(header.toByteArray());
            // The 13 ints make 52 bytes, and the MD5 covers only those, not the sections.
            out.write(MessageDigest.getInstance("MD5").digest(header.toByteArray()));
            // writeUTF puts a 2-byte length before modified UTF-8 and throws
            // UTFDataFormatException above 65535 bytes.
            for (String m : metadata) out.writeUTF(m);
            out.write(textData);
            out.write(index.toByteArray());
            out.write(treeData);
            out.write(reverseData);
        }

        ByteArrayOutputStream patchHeader = new ByteArrayOutputStream();
        DataOutputStream ph = new DataOutputStream(patchHeader);
        // Holds the timestamp, then the counts of patch-only words and of replaced headwords.
        for (int f : new int[]{0xC496671B, 1, timestamp, patchOnly.size(), patched.size()}) ph.writeInt(f);
        // A TreeMap, so the edits are written in ascending headword number.
        TreeMap<Integer, byte[]> edits = new TreeMap<>();
        for (Map.Entry<String, String> p : patched.entrySet()) {
            Integer no = numbers.get(p.getKey());
            if (no == null) throw new IOException("no headword to patch: " + p.getKey());
            // Turns the headword's original text into its replacement.
            edits.put(no, editProgram(entries.get(p.getKey()), p.getValue()));
        }
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(Paths.get(args[1], "patches.jet").toFile())))) {
            out.write(patchHeader.toByteArray());
            out.write(MessageDigest.getInstance("MD5").digest(patchHeader.toByteArray()));
            out.writeUTF(langCode);
            for (Map.Entry<String, String> p : patchOnly.entrySet()) {
                out.writeUTF(p.getKey());
                out.writeUTF(p.getValue());
            }
            // Each edit is written as its headword number, the program's byte length and the
            // program itself.
            for (Map.Entry<Integer, byte[]> e : edits.entrySet()) {
                out.writeInt(e.getKey());
                out.writeInt(e.getValue().length);
                out.write(e.getValue());
            }
        }
    }

    /**
     * Absolute entries in one block per two-letter prefix (by rank); with trailers, each entry
     * is followed by its headword numbers.
     */
    static byte[] wordList(List<String> words, List<int[]> trailers, CharCodec codec) throws IOException {
        // Each word becomes a length byte 0x80 | n (so n ≤ 127) followed by its codec bytes. Its
        // prefix is the rank of the fold of its first one or two bytes. A new block starts
        // whenever that prefix differs from the previous word's.
        byte[] fold = codec.getFoldTable();
        byte[] rank = codec.getRankTable();
        List<Integer> starts = new ArrayList<>();
        List<Integer> ends = new ArrayList<>();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String lastPrefix = null;
        for (int i = 0; i < words.size(); i++) {
            byte[] bytes = codec.encodeString(words.get(i));
            if (bytes.length > 127) throw new IOException("word too long: " + words.get(i));
            StringBuilder prefix = new StringBuilder();
            for (int b = 0; b < Math.min(2, bytes.length); b++) prefix.append((char) (rank[fold[bytes[b] & 0xff] & 0xff] & 0xff));
            if (!prefix.toString().equals(lastPrefix)) {
                // The end of the previous block is where this one begins in data.
                if (!starts.isEmpty()) ends.add(data.size());
                starts.add(i);
                lastPrefix = prefix.toString();
            }
            data.write(0x80 | bytes.length);
            data.write(bytes);
            if (trailers != null) {
                int[] nos = trailers.get(i);
                if (nos.length == 1) {
                    // ByteArrayOutputStream.write keeps only the low 8 bits, so no masking is
                    // needed. Headword 70000 (0x011170) gives 0x81 0x11 0x70.
                    data.write(0x80 | nos[0] >> 16);
                    data.write(nos[0] >> 8);
                    data.write(nos[0]);
                } else {
                    // With several headwords, a count byte 0xC0 | n comes first, then three bytes
                    // each.
                    data.write(0xC0 | nos.length);
                    for (int no : nos) {
                        data.write(no >> 16);
                        data.write(no >> 8);
                        data.write(no);
                    }
                }
            }
        }
        // The header is one 3-byte value, then 6 bytes per block, less the 3-byte end the last
        // block omits: 3 + 6k − 3 = 6k bytes. So data starts exactly at headerEnd, and every
        // stored end is an absolute offset. With two blocks, the 12 header bytes are 12, first
        // word of block 0, end of block 0 + 12, first word of block 1.
        int headerEnd = 6 * starts.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write3(out, headerEnd);
        for (int k = 0; k < starts.size(); k++) {
            write3(out, starts.get(k));
            if (k < ends.size()) write3(out, headerEnd + ends.get(k));
        }
        out.write(data.toByteArray());
        return out.toByteArray();
    }

    private static void write3(ByteArrayOutputStream out, int value) {
        out.write(value >> 16);
        out.write(value >> 8);
        out.write(value);
    }

    /**
     * A Huffman tree in 3-byte slots: the root's two children at 0 and 3, an inner slot holding
     * the offset of its child pair, a leaf slot 10 followed by its 22-bit value.
     */
    static byte[] tree(Map<Integer, Integer> frequency, Map<Integer, String> codes) {
        // A leaf is {weight, symbol} and an inner node {weight, left, right}. The two lightest
        // nodes merge until one root remains.
        PriorityQueue<Object[]> queue = new PriorityQueue<>((a, b) -> (Integer) a[0] - (Integer) b[0]);
        for (Map.Entry<Integer, Integer> f : frequency.entrySet()) queue.add(new Object[]{f.getValue(), f.getKey()});
        while (queue.size() > 1) {
            Object[] a = queue.poll();
            Object[] b = queue.poll();
            queue.add(new Object[]{(Integer) a[0] + (Integer) b[0], a, b});
        }
        Object[] root = queue.poll();
        // n leaves need n − 1 inner pairs of 6 bytes, so 6n bytes is always enough and is cut to
        // the used size.
        byte[] slots = new byte[6 * frequency.size()];
        // Offsets 0 to 5 are reserved for the root's pair. used is an array so the recursion can
        // move it forward.
        int[] used = {6};
        place(root, 0, "", slots, used, codes);
        return Arrays.copyOf(slots, used[0]);
    }

    /**
     * Fills the pair at offset at, depth first. An inner child takes the next free pair before its
     * sibling is handled, so a first child that is inner puts its children at 6 and 9.
     */
    private static void place(Object[] node, int at, String code, byte[] slots, int[] used, Map<Integer, String> codes) {
        Object[][] children = {(Object[]) node[1], (Object[]) node[2]};
        for (int c = 0; c < 2; c++) {
            Object[] child = children[c];
            int slot = at + 3 * c;
            // A two-element node is a leaf. 0x80 | value >> 16 sets the top bits to 10 for values
            // below 2^22.
            if (child.length == 2) {
                int value = (Integer) child[1];
                slots[slot] = (byte) (0x80 | value >> 16);
                slots[slot + 1] = (byte) (value >> 8);
                slots[slot + 2] = (byte) value;
                // The first child appends '0' and the second '1', so the root's children get "0"
                // and "1".
                codes.put(value, code + c);
            } else {
                int pair = used[0];
                used[0] += 6;
                // An inner slot holds the pair offset with its top bit clear, which tells it apart
                // from a leaf.
                slots[slot] = (byte) (pair >> 16);
                slots[slot + 1] = (byte) (pair >> 8);
                slots[slot + 2] = (byte) pair;
                place(child, pair, code + c, slots, used, codes);
            }
        }
    }

    /**
     * Skips the common start, deletes the rest of the old text and inserts the rest of the new.
     */
    static byte[] editProgram(String from, String to) throws IOException {
        // Counts the chars the texts share from the start. For "Haus" to "Hauser", same is 4,
        // giving keep 4, delete 0, then insert 2 bytes "er".
        int same = 0;
        while (same < from.length() && same < to.length() && from.charAt(same) == to.charAt(same)) same++;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        command(out, 0x80, same);
        // Keep and delete count chars, while the insert count is in UTF-8 bytes of the new text,
        // and those bytes follow the command.
        command(out, 0x00, from.length() - same);
        byte[] insert = to.substring(same).getBytes(StandardCharsets.UTF_8);
        command(out, 0x40, insert.length);
        out.write(insert);
        return out.toByteArray();
    }

    /**
     * Splits count into 6-bit groups, most significant first. All but the last are written as 0xC0
     * | group, and the last is ORed into the command byte. Keep 100 (1·64 + 36) gives 0xC1 0xA4,
     * and the do-while makes a count of 0 still yield one byte.
     */
    private static void command(ByteArrayOutputStream out, int cmd, int count) {
        List<Integer> groups = new ArrayList<>();
        do {
            groups.add(0, count & 0x3F);
            count >>= 6;
        } while (count > 0);
        for (int i = 0; i < groups.size() - 1; i++) out.write(0xC0 | groups.get(i));
        out.write(cmd | groups.get(groups.size() - 1));
    }

    /** Writes bit strings most significant bit first. */
    static final class BitWriter {
        /**
         * Holds the full bytes; current collects up to 7 pending bits and count says how many.
         */
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int count;

        /**
         * The bit offset where the next code will start.
         */
        int position() {
            return bytes.size() * 8 + count;
        }

        void write(String code) {
            for (int i = 0; i < code.length(); i++) {
                // Each '0' or '1' shifts in from the right, and a full byte is flushed at once.
                current = current << 1 | (code.charAt(i) - '0');
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        byte[] toBytes() {
            if (count > 0) {
                // The last partial byte is padded with zeros on the right: pending bits 101 give
                // 0xA0.
                bytes.write(current << (8 - count));
            }
            return bytes.toByteArray();
        }
    }
}
