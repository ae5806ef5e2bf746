package dictionary;

import android.database.MatrixCursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Position of a word inside a front-coded dictionary.
 * <p>
 * The dictionary starts with a 3-byte header end offset, followed by the block index
 * (first word number of a block, then the data offset of the next block, 3 bytes each).
 * Every entry starts with a length byte: with the high bit set the entry is absolute and
 * the low bits give its length; otherwise the low nibble gives the number of characters
 * dropped from the previous word and bits 4-6 the number of characters appended.
 * When word numbers are present, each entry is followed by a 1-byte delta, a 3-byte
 * absolute number or a list of 3-byte numbers.
 */
public class PositionIndex implements Parcelable, Cloneable {
    /**
     * Shared buffer written only by countEntries while rebuilding words; every call to
     * countEntries uses the same 128 bytes, which covers the longest absolute entry (7-bit length,
     * at most 127). The search methods declare their own local buffers of the same size.
     */
    static final byte[] scratch = new byte[128];

    /**
     * Parcelable entry point that Android uses to read instances back from a Parcel.
     */
    public static final Parcelable.Creator<PositionIndex> CREATOR = new PositionIndexCreator();

    /**
     * Reads the three ints in the order writeToParcel writes them (count, offset, lastAbsolute);
     * changing one order without the other swaps the fields.
     */
    PositionIndex(Parcel parcel) {
        count = parcel.readInt();
        offset = parcel.readInt();
        lastAbsolute = parcel.readInt();
    }

  /**
   * Ordinal of the entry this cursor points at, counted across all blocks; advance adds one per
   * entry.
   */
  public  int count;
  /**
   * Byte offset of the entry's length byte inside the dictionary array.
   */
  public int offset;
  /**
   * Offset of the absolute entry that decoding replays from; the position constructor leaves it at
   * -1 when no absolute entry was met in the scanned block up to the target, and appendFrom
   * rejects 0.
   */
  private int lastAbsolute;

    /**
     * Takes the values as given, with no check that offset and lastAbsolute point at entries of
     * any array.
     */
    public PositionIndex(int count, int offset, int lastAbsolute) {
        this.count = count;
        this.offset = offset;
        this.lastAbsolute = lastAbsolute;
    }

    /**
     * Finds entry number position by skipping whole blocks through the index, then walking entries
     * one by one inside the chosen block, and fills count, offset and lastAbsolute from where it
     * stops.
     */
    public PositionIndex(int position, byte[] bytes, boolean multiByte) {
        // Negative positions are rejected here; positions past the last entry fall through every
        // block and reach the same exception at the end.
        if (position < 0) {
            throw new RuntimeException("PosIdx constructor failed due to wrong pos:" + position);
        }
        // The header end is a 24-bit big-endian value; entries start right after the index, so it
        // is also the offset of the first entry.
        int headerEnd = ((((bytes[0] & 255) << 8) | (bytes[1] & 255)) << 8) | (bytes[2] & 255);
        int dataPos = headerEnd;
        // Index fields alternate: a block's first word number, then the end offset of that block's
        // data; the last block has no end field and runs to the array end.
        int indexPos = 3;
        do {
            int wordNumber = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
            indexPos += 3;
            int blockEnd;
            if (indexPos < headerEnd) {
                // The following 3 bytes, the next block's first word number, are only peeked, so
                // indexPos is left on them for the next pass; a target at or beyond that number
                // skips the whole block.
                blockEnd = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
                indexPos += 3;
                // the wanted position lies in a later block
                if (position >= (((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255))) {
                    dataPos = blockEnd;
                    // Goes to the do-while condition; since a next block's number was just peeked,
                    // another pass follows.
                    continue;
                }
            } else {
                blockEnd = bytes.length;
            }
            // Reset for each block, so only absolute entries of the scanned block can become
            // lastAbsolute.
            int absPos = -1;
            while (dataPos < blockEnd) {
                int next = dataPos + 1;
                byte lengthByte = bytes[dataPos];
                int pos;
                // High bit set means an absolute entry with its length in the low 7 bits; XOR with
                // 0xffffff80 clears the sign-extended bits, e.g. byte 0x85 gives 5.
                if ((lengthByte & -128) != 0) {
                    pos = next + (lengthByte ^ 0xffffff80);
                    absPos = dataPos;
                } else {
                    // Relative entry: bits 4-6 give how many character bytes follow, e.g. 0x32
                    // appends 3 (and drops 2, which this walk does not need).
                    pos = next + ((lengthByte & 112) >>> 4);
                }
                // Checked after absPos is updated, so an absolute target records its own offset as
                // lastAbsolute.
                if (wordNumber == position) {
                    this.count = wordNumber;
                    this.offset = dataPos;
                    this.lastAbsolute = absPos;
                    return;
                }
                // With word numbers present, the suffix after the characters is skipped: top bit
                // clear is a 1-byte delta, top bits 10 a 3-byte number, top bits 11 a count in the
                // low nibble followed by that many 3-byte numbers, e.g. 0xC2 skips 1 + 2*3 = 7
                // bytes.
                if (multiByte) {
                    if ((bytes[pos] & 128) == 0) {
                        pos++;
                    } else if ((bytes[pos] & 192) == 128) {
                        pos += 3;
                    } else {
                        pos += ((bytes[pos] & 15) * 3) + 1;
                    }
                }
                dataPos = pos;
                // The ordinal rises by one per entry whatever the suffix holds, so count is a
                // position in the list, not a stored word number.
                wordNumber++;
            }
        } while (indexPos < headerEnd);
        // Reached when the target lies past the last entry or below the first block's starting
        // number, which the walk never counts down to.
        throw new RuntimeException("PosIdx constructor failed due to wrong pos:" + position);
    }

    /**
     * Collects the first letter of each block, skipping repeats.
     */
    public static char[] decodeChars(byte[] bytes, boolean multiByte, CharCodec codec) {
        // The fold table maps a raw byte to its folded form and the rank table maps that to a
        // rank; the rank is what gets compared and handed to decodeChar.
        byte[] fold2byte = codec.getFoldTable();
        byte[] unfold = codec.getRankTable();
        ArrayList chars = new ArrayList();
        int headerEnd = ((((bytes[0] & 255) << 8) | (bytes[1] & 255)) << 8) | (bytes[2] & 255);
        int dataPos = headerEnd;
        int indexPos = 3;
        byte lastChar = (byte) 0;
        do {
            int size;
            // Each pass reads the next 3-byte index field as the limit of the entry walk; the pass
            // that starts with indexPos at headerEnd walks to the array end.
            if (indexPos < headerEnd) {
                size = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
                indexPos += 3;
            } else {
                size = bytes.length;
            }
            // Takes the byte right after the length byte of the entry at dataPos, the first
            // character of that entry's bytes, folded and then ranked.
            byte ch = unfold[fold2byte[bytes[dataPos + 1] & 255] & 255];
            // Only a change from the last kept letter is added, so neighbouring passes with the
            // same first letter yield one character, while a letter that returns after another one
            // is added again.
            if (ch != lastChar) {
                chars.add(Character.valueOf(codec.decodeChar(ch)));
                lastChar = ch;
            }
            // Walks entry by entry only to move dataPos along; no characters are decoded here.
            while (dataPos < size) {
                byte num = bytes[dataPos];
                dataPos = dataPos + 1 + ((num & -128) != 0 ? num ^ 0xffffff80 : (num & 112) >>> 4);
                if (multiByte) {
                    if ((bytes[dataPos] & 128) == 0) {
                        dataPos++;
                    } else if ((bytes[dataPos] & 192) == 128) {
                        dataPos += 3;
                    } else {
                        dataPos += ((bytes[dataPos] & 15) * 3) + 1;
                    }
                }
            }
        } while (indexPos < headerEnd);
        // Unboxes the raw list into a char array in the order the letters were found.
        char[] result = new char[chars.size()];
        for (int x = 0; x < chars.size(); x++) {
            result[x] = ((Character) chars.get(x)).charValue();
        }
        return result;
    }

    /**
     * Moves the cursor to the next entry, crossing block boundaries because the data is
     * contiguous; returns false and leaves all fields unchanged when the current entry is the last
     * one.
     */
    public boolean advance(byte[] bytes, boolean multiByte) {
        int dataPos = this.offset;
        byte lengthByte = bytes[dataPos];
        // Skips the length byte and the character bytes of the current entry, absolute or
        // relative.
        dataPos = dataPos + 1 + ((lengthByte & -128) != 0 ? lengthByte ^ 0xffffff80 : (lengthByte & 112) >>> 4);
        if (multiByte) {
            if ((bytes[dataPos] & 128) == 0) {
                dataPos++;
            } else if ((bytes[dataPos] & 192) == 128) {
                dataPos += 3;
            } else {
                dataPos += ((bytes[dataPos] & 15) * 3) + 1;
            }
        }
        if (dataPos < bytes.length) {
            this.count++;
            this.offset = dataPos;
            // Only a new absolute entry moves lastAbsolute; after a relative one the old value
            // still leads to the new entry by replay, which appendFrom depends on.
            if ((bytes[this.offset] & -128) != 0) {
                this.lastAbsolute = this.offset;
            }
            return true;
        }
        return false;
    }

    /**
     * Decodes the whole current word into a fresh builder by calling appendFrom with no characters
     * cut off.
     */
    public StringBuilder readString(byte[] bytes, boolean multiByte, CharCodec codec) {
        StringBuilder sb = new StringBuilder();
        appendFrom(sb, bytes, multiByte, codec, 0);
        return sb;
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags.
        return 0;
    }

    @Override
    public PositionIndex clone() throws CloneNotSupportedException {
        return (PositionIndex) super.clone();
    }

    /**
     * Scans every entry for words matching a pattern where '*' stands for any run and '?' for any
     * one byte, adding each hit to table and returning a SearchResult built from the first hit;
     * wordNumber is a budget of hits after which the method returns.
     */
    protected static SearchResult searchMatches(byte[] match, byte[] bytes, boolean firstLetterMatch, boolean matchEnd, MatrixCursor table, int wordNumber, CharCodec codec) {
        int length = match.length;
        // An empty pattern returns null without reading the dictionary.
        if (length == 0) {
            return null;
        }
        // Local buffer holding the word rebuilt so far; the relative entries write into the part
        // kept from the previous word.
        byte[] scratch = new byte[128];
        byte[] folding = codec.getFoldTable();
        byte[] decoding = codec.getRankTable();
        // Overwrites the caller's pattern array with ranked bytes so each comparison is rank
        // against rank; a caller that reuses the array sees the changed bytes.
        for (int i = 0; i < match.length; i++) {
            match[i] = decoding[folding[match[i] & 255] & 255];
        }
        // the literal prefix of the pattern ends at the first '*'
        int starPos;
        // starPos ends at the first '*' or at length when there is none.
        for (starPos = 0; starPos < length && match[starPos] != (byte) 42; starPos++) {
        }
        // Header end: the first entry starts here and the index lies between byte 3 and this
        // offset.
        int magicNumber = ((((bytes[0] & 255) << 8) | (bytes[1] & 255)) << 8) | (bytes[2] & 255);
        SearchResult result = null;
        int dataPos = magicNumber;
        int indexPos = 3;
        int matchlen = 0;
        do {
            // currentWord counts entries from the block's stored first number and is what the
            // result records as its position.
            int currentWord = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
            indexPos += 3;
            int blockEnd;
            if (indexPos < magicNumber) {
                blockEnd = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
                indexPos += 3;
            } else {
                blockEnd = bytes.length;
            }
            // Per-block state: indpos starts at -1 so a first delta of 1 yields 0, multiPos marks
            // a word-number list, lastabs the latest absolute entry.
            int indpos = -1;
            int multiPos = 0;
            int lastabs = 0;
            while (dataPos < blockEnd) {
                int nextPart = dataPos + 1;
                byte num = bytes[dataPos];
                int pos;
                if ((num & -128) != 0) {
                    // Absolute entry: the whole word is copied and matchlen restarts from its
                    // length.
                    matchlen = num ^ 0xffffff80;
                    System.arraycopy(bytes, nextPart, scratch, 0, matchlen);
                    pos = nextPart + matchlen;
                    lastabs = dataPos;
                } else {
                    // Relative entry: keeps matchlen minus the dropped count and writes the
                    // appended bytes after them, e.g. previous length 5 and byte 0x32 keep 3,
                    // append 3, new length 6.
                    int kept = matchlen - (num & 15);
                    int added = (num & 112) >>> 4;
                    System.arraycopy(bytes, nextPart, scratch, kept, added);
                    pos = nextPart + added;
                    matchlen = kept + added;
                }
                // Here firstLetterMatch is the flag saying entries carry a word-number suffix; the
                // suffix gives the id reported in table, and without it the entry ordinal is used.
                if (firstLetterMatch) {
                    if ((bytes[pos] & 128) == 0) {
                        // Delta form: the low 7 bits are added to the running id.
                        indpos += bytes[pos] & 127;
                        pos++;
                        multiPos = 0;
                    } else if ((bytes[pos] & 192) != 128) {
                        // List form: the low nibble is the count, the first listed number becomes
                        // the id, and multiPos keeps the suffix start so all numbers can be read
                        // if this is the first hit.
                        int n = bytes[pos] & 15;
                        int listPos = pos + 1;
                        indpos = ((((bytes[listPos] & 63) << 8) | (bytes[listPos + 1] & 255)) << 8) | (bytes[listPos + 2] & 255);
                        multiPos = pos;
                        pos = listPos + n * 3;
                    } else {
                        // Single-number form: the two marker bits are masked off with 63, leaving
                        // 22 bits.
                        indpos = ((((bytes[pos] & 63) << 8) | (bytes[pos + 1] & 255)) << 8) | (bytes[pos + 2] & 255);
                        pos += 3;
                        multiPos = 0;
                    }
                } else {
                    indpos = currentWord;
                }
                int matchpos = 0;
                boolean prefixMatches;
                while (true) {
                    // Compares the literal part before the first '*', or the whole word if it is
                    // shorter; matchpos ends where the comparison stopped.
                    if (matchpos >= matchlen || matchpos >= starPos) {
                        prefixMatches = true;
                        break;
                    }
                    // '?' in the pattern accepts any byte of the word.
                    if (match[matchpos] != decoding[folding[scratch[matchpos] & 255] & 255] && match[matchpos] != (byte) 63) {
                        prefixMatches = false;
                        break;
                    }
                    matchpos++;
                }
                // The rest of the pattern, from matchpos on, goes to matchesPattern for '*' and
                // backtracking.
                if (prefixMatches && matchesPattern(matchpos, match, length, scratch, matchlen, matchEnd, folding, decoding)) {
                    StringBuilder sb = codec.decodeBytes(scratch, matchlen);
                    if (table != null) {
                        // Each row holds the id twice around the decoded word, with a fixed last
                        // column.
                        table.addRow(new String[]{String.valueOf(indpos), sb.toString(), String.valueOf(indpos), "_-1"});
                    }
                    // Only the first hit becomes the result; later hits add rows and use up the
                    // budget.
                    if (result == null) {
                        if (!firstLetterMatch) {
                            result = new SearchResult(currentWord, dataPos, lastabs, sb);
                        } else if (multiPos != 0) {
                            int n = bytes[multiPos] & 15;
                            multiPos++;
                            int[] wordNumbers = new int[n];
                            for (int k = 0; k < n; k++) {
                                wordNumbers[k] = ((((bytes[multiPos] & 63) << 8) | (bytes[multiPos + 1] & 255)) << 8) | (bytes[multiPos + 2] & 255);
                                multiPos += 3;
                            }
                            result = new SearchResult(currentWord, dataPos, lastabs, sb, wordNumbers);
                        } else {
                            result = new SearchResult(currentWord, dataPos, lastabs, sb, new int[]{indpos});
                        }
                    }
                    // The check follows the decrement, so a budget of 1, 0 or less returns at the
                    // first hit.
                    wordNumber--;
                    if (wordNumber <= 0) {
                        return result;
                    }
                }
                currentWord++;
                dataPos = pos;
            }
        } while (indexPos < magicNumber);
        // Null when nothing matched, otherwise the first hit when the budget was never used up.
        return result;
    }

    /**
     * Appends the current word minus its last brokenbyte characters, e.g. a 5-letter word with
     * brokenbyte 2 adds 3; it replays entries from lastAbsolute into a local buffer until the
     * entry at offset has been applied.
     */
    public void appendFrom(StringBuilder loc, byte[] bytes, boolean multiByte, CharCodec codec, int brokenbyte) {
        int dataPos = this.lastAbsolute;
        // 0 is rejected as unset; entries start at the header end, which lies past the 3-byte
        // header, so 0 is never an entry offset.
        if (dataPos == 0) {
            throw new RuntimeException("PosIdx.getIndex: lastAbsolute not initialized");
        }
        byte[] buf = new byte[128];
        int i = 0;
        int matchlen = 0;
        boolean match = false;
        while (true) {
            // The flag is set before the entry is decoded, so the target entry itself is applied
            // to buf before anything is appended.
            if (this.offset == dataPos) {
                match = true;
            }
            int pos = dataPos + 1;
            byte lengthByte = bytes[dataPos];
            if ((lengthByte & -128) != 0) {
                matchlen = lengthByte ^ 0xffffff80;
                System.arraycopy(bytes, pos, buf, 0, matchlen);
                dataPos = pos + matchlen;
            } else {
                int l = matchlen - (lengthByte & 15);
                int added = (lengthByte & 112) >>> 4;
                System.arraycopy(bytes, pos, buf, l, added);
                matchlen = l + added;
                dataPos = pos + added;
            }
            // Only once the target is complete in buf are characters decoded and appended, from
            // the start of the word.
            if (match) {
                loc.ensureCapacity((loc.length() + matchlen) - brokenbyte);
                for (; i < matchlen - brokenbyte; i++) {
                    loc.append(codec.decodeChar(buf[i]));
                }
                return;
            } else if (multiByte) {
                if ((bytes[dataPos] & 128) == 0) {
                    dataPos++;
                } else if ((bytes[dataPos] & 192) == 128) {
                    dataPos += 3;
                } else {
                    dataPos += ((bytes[dataPos] & 15) * 3) + 1;
                }
            }
        }
    }

    /**
     * Appends the word whose entry starts at byte offset br, doing nothing for -1; absolute
     * entries are read directly, relative ones are rebuilt by replaying from the latest absolute
     * entry before br in its block.
     */
    public static void appendAt(StringBuilder loc, int br, byte[] bytes, boolean multiByte, CharCodec codec) {
        if (br == -1) {
            return;
        }
        byte lengthByte = bytes[br];
        int i = 0;
        if ((lengthByte & -128) != 0) {
            // an absolute entry holds the whole word
            int l = lengthByte ^ 0xffffff80;
            int start = br + 1;
            loc.ensureCapacity(loc.length() + l);
            for (; i < l; i++) {
                loc.append(codec.decodeChar(bytes[start + i]));
            }
            return;
        }
        byte[] buf = new byte[128];
        // Header end: entries start here.
        int headerEnd = ((((bytes[0] & 255) << 8) | (bytes[1] & 255)) << 8) | (bytes[2] & 255);
        int dataPos = headerEnd;
        int indexPos = 3;
        int matchlen = 0;
        do {
            // skip the block's first word number
            indexPos += 3;
            int blockEnd;
            if (indexPos < headerEnd) {
                blockEnd = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
                indexPos += 3;
                // A block whose data ends at or before br cannot hold it; its end is where the
                // next block's data starts.
                if (br >= blockEnd) {
                    dataPos = blockEnd;
                    continue;
                }
            } else {
                blockEnd = bytes.length;
            }
            // Two-pass walk: the first pass only tracks lengths and the latest absolute entry; on
            // reaching br it rewinds to that entry and replays with copying into buf.
            boolean found = false;
            int absPos = 0;
            while (dataPos < blockEnd) {
                int next = dataPos + 1;
                byte num = bytes[dataPos];
                int pos;
                if ((num & -128) != 0) {
                    // Bytes are copied only on the replay pass; before it only matchlen is
                    // tracked.
                    if (found) {
                        System.arraycopy(bytes, next, buf, 0, num ^ 0xffffff80);
                    }
                    matchlen = num ^ 0xffffff80;
                    pos = next + matchlen;
                    absPos = dataPos;
                } else {
                    int l = matchlen - (num & 15);
                    int added = (num & 112) >>> 4;
                    if (found) {
                        System.arraycopy(bytes, next, buf, l, added);
                    }
                    matchlen = l + added;
                    pos = next + added;
                }
                // br is compared with entry start offsets, so an offset inside an entry never
                // matches and nothing is appended.
                if (br == dataPos) {
                    if (!found) {
                        // rebuild the word from the preceding absolute entry
                        dataPos = absPos;
                        found = true;
                        continue;
                    }
                    loc.ensureCapacity(loc.length() + matchlen);
                    for (int l = 0; l < matchlen; l++) {
                        loc.append(codec.decodeChar(buf[l]));
                    }
                    return;
                }
                if (multiByte) {
                    if ((bytes[pos] & 128) == 0) {
                        pos++;
                    } else if ((bytes[pos] & 192) == 128) {
                        pos += 3;
                    } else {
                        pos += ((bytes[pos] & 15) * 3) + 1;
                    }
                }
                dataPos = pos;
            }
        } while (indexPos < headerEnd);
    }

    /**
     * Decodes word number br by skipping blocks through the index and replaying from the latest
     * absolute entry before it; returns null for a negative br or when no entry carries that
     * number.
     */
    public static StringBuilder stringAt(int br, byte[] bytes, boolean multiByte, CharCodec codec) {
        if (br < 0) {
            return null;
        }
        byte[] buf = new byte[128];
        int j = 0;
        int headerEnd = ((((bytes[0] & 255) << 8) | (bytes[1] & 255)) << 8) | (bytes[2] & 255);
        // The first block's starting number; headerPos then points at that block's end field.
        int wordNumber = ((((bytes[3] & 255) << 8) | (bytes[3 + 1] & 255)) << 8) | (bytes[3 + 2] & 255);
        int headerPos = 6;
        int dataPos = headerEnd;
        int matchlen = 0;
        // Runs while index pairs remain and once more with headerPos equal to headerEnd for the
        // last block, which ends at the array end.
        while (headerPos <= headerEnd) {
            int blockEnd;
            if (headerPos < headerEnd) {
                blockEnd = ((((bytes[headerPos] & 255) << 8) | (bytes[headerPos + 1] & 255)) << 8) | (bytes[headerPos + 2] & 255);
                headerPos += 3;
                int nextWord = ((((bytes[headerPos] & 255) << 8) | (bytes[headerPos + 1] & 255)) << 8) | (bytes[headerPos + 2] & 255);
                // Target at or after the next block's first number: jump over this block and take
                // that number as the new start.
                if (br >= nextWord) {
                    headerPos += 3;
                    wordNumber = nextWord;
                    dataPos = blockEnd;
                    continue;
                }
            } else {
                blockEnd = bytes.length;
            }
            // Two-pass walk: the first pass tracks only lengths and the latest absolute entry with
            // its number; on reaching br it rewinds there and replays with copying.
            boolean found = false;
            int absPos = 0;
            int absWord = -1;
            while (dataPos < blockEnd) {
                int next = dataPos + 1;
                byte num = bytes[dataPos];
                int pos;
                if ((num & -128) != 0) {
                    if (found) {
                        System.arraycopy(bytes, next, buf, 0, num ^ 0xffffff80);
                    }
                    matchlen = num ^ 0xffffff80;
                    pos = next + matchlen;
                    absPos = dataPos;
                    // absWord lets the replay restart numbering from the absolute entry, so br is
                    // recognised again when reached.
                    absWord = wordNumber;
                } else {
                    int l = matchlen - (num & 15);
                    int added = (num & 112) >>> 4;
                    if (found) {
                        System.arraycopy(bytes, next, buf, l, added);
                    }
                    matchlen = l + added;
                    pos = next + added;
                }
                if (wordNumber == br) {
                    if (!found) {
                        // rebuild the word from the preceding absolute entry
                        dataPos = absPos;
                        wordNumber = absWord;
                        found = true;
                        continue;
                    }
                    // buf holds the full word here; j is always 0 at this point since it is reset
                    // after every entry.
                    StringBuilder sb = new StringBuilder(matchlen);
                    for (; j < matchlen; j++) {
                        sb.append(codec.decodeChar(buf[j]));
                    }
                    return sb;
                }
                if (multiByte) {
                    if ((bytes[pos] & 128) == 0) {
                        pos++;
                    } else if ((bytes[pos] & 192) == 128) {
                        pos += 3;
                    } else {
                        pos += ((bytes[pos] & 15) * 3) + 1;
                    }
                }
                wordNumber++;
                dataPos = pos;
                j = 0;
            }
            // position lies past the last entry
            if (headerPos >= headerEnd) {
                break;
            }
        }
        return null;
    }

    /**
     * Collects words within one edit of the pattern: one substitution, one extra character or one
     * missing one. Hits are joined with '|' into the returned builder and added to table, and the
     * method returns once wordnumber hits were found.
     */
    protected static StringBuilder joinMatches(byte[] match, byte[] bytes, boolean multiByte, MatrixCursor table, int wordnumber, CharCodec codec) {
        int length = match.length;
        if (length == 0) {
            return null;
        }
        byte[] scratch = new byte[128];
        StringBuilder output = new StringBuilder();
        byte[] folding = codec.getFoldTable();
        byte[] decoding = codec.getRankTable();
        for (int l = 0; l < match.length; l++) {
            match[l] = decoding[folding[match[l] & 255] & 255];
        }
        int magicNumber = ((((bytes[0] & 255) << 8) | (bytes[1] & 255)) << 8) | (bytes[2] & 255);
        int pos = magicNumber;
        int indexPos = 3;
        int matchlen = 0;
        int count = 0;
        do {
            int wordNumber = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
            indexPos += 3;
            int sa;
            if (indexPos < magicNumber) {
                sa = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
                indexPos += 3;
            } else {
                sa = bytes.length;
            }
            // A block is skipped whole when its first entry's first character, folded and ranked,
            // differs from the pattern's first byte, unless the pattern starts with '?'.
            if (match[0] != (byte) 63 && decoding[folding[bytes[pos + 1] & 255] & 255] != match[0]) {
                pos = sa;
            } else {
                // i keeps how many leading characters of the previous word agreed with the
                // pattern, so each word resumes comparing where agreement can still hold.
                int i = 0;
                int wordno = -1;
                while (pos < sa) {
                    int dataPos = pos + 1;
                    byte num = bytes[pos];
                    int common;
                    if ((num & -128) != 0) {
                        matchlen = num ^ 0xffffff80;
                        System.arraycopy(bytes, dataPos, scratch, 0, matchlen);
                        pos = dataPos + matchlen;
                        common = 0;
                    } else {
                        common = matchlen - (num & 15);
                        int added = (num & 112) >>> 4;
                        System.arraycopy(bytes, dataPos, scratch, common, added);
                        matchlen = common + added;
                        pos = dataPos + added;
                        // Agreement survives only in the kept part, so common becomes the smaller
                        // of i and the kept length, e.g. 'cart' against 'cast' gives i = 2, and
                        // 'card' keeping 3 resumes at 2.
                        if (i <= common) {
                            common = i;
                        }
                    }
                    // Here multiByte means entries carry word numbers; wordno follows the suffix,
                    // starting at -1 per block for deltas, and otherwise the entry ordinal is
                    // used.
                    if (multiByte) {
                        if ((bytes[pos] & 128) == 0) {
                            wordno += bytes[pos] & 127;
                            pos++;
                        } else if ((bytes[pos] & 192) == 128) {
                            wordno = ((((bytes[pos] & 63) << 8) | (bytes[pos + 1] & 255)) << 8) | (bytes[pos + 2] & 255);
                            pos += 3;
                        } else {
                            // List suffix: the first number is taken and the rest skipped; pos
                            // already moved past the count byte.
                            int zmatchlen = bytes[pos] & 15;
                            pos++;
                            wordno = ((((bytes[pos] & 63) << 8) | (bytes[pos + 1] & 255)) << 8) | (bytes[pos + 2] & 255);
                            pos += zmatchlen * 3;
                        }
                    } else {
                        wordno = wordNumber;
                    }
                    // Extends the agreement from common; afterwards common is the first mismatch
                    // position or the end of the shorter of word and pattern.
                    for (; common < length && common < matchlen && decoding[folding[scratch[common] & 255] & 255] == match[common]; common++) {
                    }
                    // accept words within one substitution, deletion or insertion of the pattern
                    boolean zout2;
                    if (length != matchlen) {
                        // Word one longer: past the agreement, each pattern byte must equal the
                        // word byte one further on, e.g. pattern 'cat' and word 'cart' agree on
                        // 'ca', then word 't' at 3 equals pattern 't' at 2.
                        if (length == matchlen - 1) {
                            int b;
                            for (b = common; b < length; b++) {
                                if (decoding[folding[scratch[b + 1] & 255] & 255] != match[b]) {
                                    break;
                                }
                            }
                            zout2 = b == length;
                        } else if (length == matchlen + 1) {
                            int b;
                            for (b = common; b < matchlen; b++) {
                                if (decoding[folding[scratch[b] & 255] & 255] != match[b + 1]) {
                                    break;
                                }
                            }
                            zout2 = b == matchlen;
                        } else {
                            zout2 = false;
                        }
                    } else {
                        // Same length: one mismatch at common is allowed and everything after it
                        // must agree, so an exact match also passes.
                        int b;
                        for (b = common + 1; b < length && decoding[folding[scratch[b] & 255] & 255] == match[b]; b++) {
                        }
                        zout2 = b >= matchlen;
                    }
                    if (zout2) {
                        StringBuilder result = codec.decodeBytes(scratch, matchlen);
                        // The separator goes only between hits, so a single hit carries no '|'.
                        if (output.length() > 0) {
                            output.append('|');
                        }
                        output = output.append(result);
                        if (table != null) {
                            table.addRow(new String[]{String.valueOf(wordno), result.toString(), String.valueOf(wordno), "_-1"});
                        }
                        count++;
                        if (count >= wordnumber) {
                            return output;
                        }
                    }
                    wordNumber++;
                    // Carries this word's agreement into the next entry.
                    i = common;
                }
            }
        } while (indexPos < magicNumber);
        // Holds every hit when fewer than wordnumber were found, and is empty when there were
        // none.
        return output;
    }

    /**
     * Finds words that start with the pattern (matchEnd) or equal it (otherwise), using the first
     * words of this block and the next to skip blocks or stop early; table gets every hit, the
     * first hit becomes the SearchResult, and wordnumber is the hit budget.
     */
    protected static SearchResult findPrefixMatches(byte[] match, byte[] bytes, boolean firstLetterMatch, boolean matchEnd, MatrixCursor table, int wordnumber, CharCodec codec, boolean debug) {
        int length = match.length;
        if (length == 0) {
            return null;
        }
        byte[] scratch = new byte[128];
        byte[] folding = codec.getFoldTable();
        byte[] decoding = codec.getRankTable();
        for (int i = 0; i < match.length; i++) {
            // Pattern bytes are only folded here; ranking is applied at each comparison so that
            // marked positions can do without it.
            match[i] = folding[match[i] & 255];
        }
        // anyBad tells whether any folded pattern byte differs from its rank; only then is the
        // per-position array filled and the slower comparison used.
        boolean anyBad = false;
        for (int a = 0; a < match.length; a++) {
            if (match[a] != decoding[match[a] & 255]) {
                anyBad = true;
                break;
            }
        }
        // marks pattern characters that must match without rank folding
        boolean[] bad = new boolean[length];
        if (anyBad) {
            for (int a = 0; a < length; a++) {
                bad[a] = match[a] != decoding[match[a] & 255];
            }
        }
        // Header end: entries start here.
        int headerEnd = ((((bytes[0] & 255) << 8) | (bytes[1] & 255)) << 8) | (bytes[2] & 255);
        SearchResult result = null;
        int dataPos = headerEnd;
        int indexPos = 3;
        int matchlen = 0;
        do {
            int wordNumber = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
            indexPos += 3;
            int sa;
            if (indexPos < headerEnd) {
                sa = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
                indexPos += 3;
            } else {
                sa = bytes.length;
            }
            // Reads the block's first entry as absolute, its low 7 bits giving the first word's
            // length.
            int firstLen = bytes[dataPos] ^ 0xffffff80;
            int firstPos = dataPos + 1;
            byte firstChar = decoding[folding[bytes[firstPos] & 255] & 255];
            skipBlock:
            {
                // Block pruning compares ranks of this block's first word, the next block's first
                // word and the pattern.
                if (firstChar == decoding[match[0] & 255]) {
                    // A block whose first word has a different second letter from the pattern is
                    // skipped.
                    if (firstLen > 1 && length > 1) {
                        int secondPos = dataPos + 2;
                        if (decoding[folding[bytes[secondPos] & 255] & 255] != decoding[match[1] & 255]) {
                            break skipBlock;
                        }
                        // the next block starts with the same two letters: its third letter bounds this one
                        if (firstLen > 2 && length > 2 && sa != bytes.length && (bytes[sa] ^ 0xffffff80) > 1
                                && decoding[folding[bytes[firstPos] & 255] & 255] == decoding[folding[bytes[sa + 1] & 255] & 255]
                                && decoding[folding[bytes[secondPos] & 255] & 255] == decoding[folding[bytes[sa + 2] & 255] & 255]) {
                            // This block's first word already ranks above the pattern in the third
                            // letter, so the search returns what it has found so far.
                            if ((decoding[folding[bytes[dataPos + 3] & 255] & 255] & 255) > (decoding[match[2] & 255] & 255)) {
                                return result;
                            }
                            // The next block's first word ranks at or below the pattern in the
                            // third letter, so this block is skipped and the search goes on there.
                            if ((decoding[folding[bytes[sa + 3] & 255] & 255] & 255) <= (decoding[match[2] & 255] & 255)) {
                                break skipBlock;
                            }
                        }
                    }
                    // Per-block walk: common is how many leading characters of the current word
                    // equal the pattern, and found turns true at the first hit so the first miss
                    // after it ends the search.
                    int wordno = -1;
                    int common = 0;
                    boolean found = false;
                    int absPos = 0;
                    int multiPos = 0;
                    while (dataPos < sa) {
                        int pos = dataPos + 1;
                        byte num = bytes[dataPos];
                        // prevCommon keeps the previous word's agreement; for a relative entry
                        // common starts as the kept length.
                        int prevCommon = common;
                        int end;
                        // An absolute entry restarts the comparison at 0, with both counters
                        // cleared.
                        if ((num & -128) != 0) {
                            matchlen = num ^ 0xffffff80;
                            end = pos + matchlen;
                            common = 0;
                            absPos = dataPos;
                            prevCommon = 0;
                        } else {
                            common = matchlen - (num & 15);
                            int added = (num & 112) >>> 4;
                            end = pos + added;
                            matchlen = common + added;
                        }
                        int nextEntry;
                        // firstLetterMatch here marks entries that carry a word-number suffix,
                        // read in the same three forms as in searchMatches.
                        if (firstLetterMatch) {
                            if ((bytes[end] & 128) == 0) {
                                wordno += bytes[end] & 127;
                                end++;
                                nextEntry = end;
                                multiPos = 0;
                            } else if ((bytes[end] & 192) != 128) {
                                int n = bytes[end] & 15;
                                int listPos = end + 1;
                                wordno = ((((bytes[listPos] & 63) << 8) | (bytes[listPos + 1] & 255)) << 8) | (bytes[listPos + 2] & 255);
                                nextEntry = listPos + n * 3;
                                multiPos = end;
                            } else {
                                wordno = ((((bytes[end] & 63) << 8) | (bytes[end + 1] & 255)) << 8) | (bytes[end + 2] & 255);
                                end += 3;
                                nextEntry = end;
                                multiPos = 0;
                            }
                        } else {
                            nextEntry = end;
                            wordno = wordNumber;
                        }
                        // When nothing matched yet and the kept length differs from the previous
                        // agreement, the word is judged without comparing: if more was kept than
                        // agreed, the old mismatch is still there; if less was kept and the first
                        // appended byte differs from the pattern, the block walk stops.
                        if (common != prevCommon && !found
                                && (common >= prevCommon || decoding[folding[bytes[pos] & 255] & 255] != decoding[match[common] & 255])) {
                            if (common < prevCommon) {
                                // sorted order: no later word of this block can match
                                common = prevCommon;
                                dataPos = sa;
                                continue;
                            }
                            // Word passed over without comparing; the agreement stays that of the
                            // previous word.
                            common = prevCommon;
                        } else {
                            // Three comparison modes: debug compares folded bytes only, anyBad
                            // uses folded bytes at marked positions and ranks elsewhere, and the
                            // default compares ranks; each copies the matched bytes into scratch.
                            if (debug) {
                                for (; common < length && common < matchlen && folding[bytes[pos] & 255] == match[common]; common++, pos++) {
                                    scratch[common] = bytes[pos];
                                }
                            } else if (anyBad) {
                                for (; common < length && common < matchlen && (bad[common] ? folding[bytes[pos] & 255]
                                        : decoding[folding[bytes[pos] & 255] & 255]) == match[common]; common++, pos++) {
                                    scratch[common] = bytes[pos];
                                }
                            } else {
                                for (; common < length && common < matchlen && decoding[folding[bytes[pos] & 255] & 255] == match[common]; common++, pos++) {
                                    scratch[common] = bytes[pos];
                                }
                            }
                            // Accepted when the whole pattern matched and either a prefix is
                            // enough or the word has the pattern's length.
                            if (common >= length && (matchEnd || matchlen == length)) {
                                // For a prefix hit only the matched part is in scratch, so the
                                // rest of the word is copied from pos onward.
                                if (matchEnd && common < matchlen) {
                                    System.arraycopy(bytes, pos, scratch, common, matchlen - common);
                                }
                                StringBuilder word = codec.decodeBytes(scratch, matchlen);
                                if (table != null) {
                                    table.addRow(new String[]{String.valueOf(wordno), word.toString(), String.valueOf(wordno), "_-1"});
                                }
                                if (result == null) {
                                    if (!firstLetterMatch) {
                                        result = new SearchResult(wordNumber, dataPos, absPos, word);
                                    } else if (multiPos == 0) {
                                        result = new SearchResult(wordNumber, dataPos, absPos, word, new int[]{wordno});
                                    } else {
                                        int n = bytes[multiPos] & 15;
                                        multiPos++;
                                        int[] worddiff = new int[n];
                                        for (int k = 0; k < n; k++) {
                                            worddiff[k] = ((((bytes[multiPos] & 63) << 8) | (bytes[multiPos + 1] & 255)) << 8) | (bytes[multiPos + 2] & 255);
                                            multiPos += 3;
                                        }
                                        result = new SearchResult(wordNumber, dataPos, absPos, word, worddiff);
                                    }
                                }
                                // Same budget rule as searchMatches: the first hit returns when
                                // wordnumber starts at 1 or below.
                                wordnumber--;
                                if (wordnumber <= 0) {
                                    return result;
                                }
                                found = true;
                            } else if (found) {
                                return result;
                            }
                        }
                        wordNumber++;
                        dataPos = nextEntry;
                    }
                    // Skips the dataPos = sa below, which serves only blocks passed over by
                    // pruning.
                    continue;
                }
            }
            dataPos = sa;
        } while (indexPos < headerEnd);
        return result;
    }

    /**
     * Finds words matching a pattern where '?' stands for any one byte, requiring the pattern's
     * length unless matchEnd allows longer words; its rows, result and budget work as in
     * searchMatches.
     */
    protected static SearchResult findWildMatches(byte[] match, byte[] bytes, boolean firstLetterMatch, boolean matchEnd, MatrixCursor table, int wordnumber, CharCodec codec) {
        int length = match.length;
        if (length == 0) {
            return null;
        }
        byte[] scratch = new byte[128];
        byte[] folding = codec.getFoldTable();
        byte[] decoding = codec.getRankTable();
        for (int i = 0; i < match.length; i++) {
            match[i] = decoding[folding[match[i] & 255] & 255];
        }
        // Header end: entries start here.
        int headerEnd = ((((bytes[0] & 255) << 8) | (bytes[1] & 255)) << 8) | (bytes[2] & 255);
        SearchResult result = null;
        int pos = headerEnd;
        int indexPos = 3;
        int matchlen = 0;
        do {
            int wordNumber = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
            indexPos += 3;
            int sa;
            if (indexPos < headerEnd) {
                sa = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
                indexPos += 3;
            } else {
                sa = bytes.length;
            }
            // A block is skipped whole when its first character, folded and ranked, differs from
            // the pattern's first byte, unless the pattern starts with '?'.
            if (match[0] != (byte) 63 && decoding[folding[bytes[pos + 1] & 255] & 255] != match[0]) {
                pos = sa;
            } else {
                // prevCommon carries the previous word's agreement; wordno starts at -1 per block
                // for delta suffixes.
                int prevCommon = 0;
                int wordno = -1;
                int absPos = 0;
                int multiPos = 0;
                while (pos < sa) {
                    int next = pos + 1;
                    byte lengthByte = bytes[pos];
                    int end;
                    int common;
                    if ((lengthByte & -128) != 0) {
                        matchlen = lengthByte ^ 0xffffff80;
                        System.arraycopy(bytes, next, scratch, 0, matchlen);
                        end = next + matchlen;
                        absPos = pos;
                        common = 0;
                    } else {
                        common = matchlen - (lengthByte & 15);
                        int added = (lengthByte & 112) >>> 4;
                        System.arraycopy(bytes, next, scratch, common, added);
                        matchlen = common + added;
                        end = next + added;
                        // Agreement carried from the previous word, capped at the kept length,
                        // e.g. previous agreement 4 and kept length 2 resume at 2.
                        if (prevCommon <= common) {
                            common = prevCommon;
                        }
                    }
                    int nextEntry;
                    // firstLetterMatch here marks entries that carry a word-number suffix; the
                    // second branch is the single 3-byte number, the last the list.
                    if (firstLetterMatch) {
                        if ((bytes[end] & 128) == 0) {
                            wordno += bytes[end] & 127;
                            end++;
                            nextEntry = end;
                            multiPos = 0;
                        } else if ((bytes[end] & 192) == 128) {
                            wordno = ((((bytes[end] & 63) << 8) | (bytes[end + 1] & 255)) << 8) | (bytes[end + 2] & 255);
                            end += 3;
                            multiPos = 0;
                            nextEntry = end;
                        } else {
                            int n = bytes[end] & 15;
                            int listPos = end + 1;
                            wordno = ((((bytes[listPos] & 63) << 8) | (bytes[listPos + 1] & 255)) << 8) | (bytes[listPos + 2] & 255);
                            nextEntry = listPos + n * 3;
                            multiPos = end;
                        }
                    } else {
                        wordno = wordNumber;
                        nextEntry = end;
                    }
                    // Extends the agreement, with '?' accepting any byte.
                    for (; common < length && common < matchlen && (decoding[folding[scratch[common] & 255] & 255] == match[common] || match[common] == (byte) 63); common++) {
                    }
                    // Length filter: exactly as long as the pattern, or longer when matchEnd
                    // allows a prefix match.
                    if (length == matchlen || (matchEnd && length < matchlen)) {
                        int l;
                        // The scan resumes where common stopped, so it reaches length only when
                        // common already had; a word passes exactly when the whole pattern agreed.
                        for (l = common; l < length && (decoding[folding[scratch[l] & 255] & 255] == match[l] || match[l] == (byte) 63); l++) {
                        }
                        if (l == length) {
                            StringBuilder builder = codec.decodeBytes(scratch, matchlen);
                            if (table != null) {
                                table.addRow(new String[]{String.valueOf(wordno), builder.toString(), String.valueOf(wordno), "_-1"});
                            }
                            if (result == null) {
                                if (firstLetterMatch) {
                                    if (multiPos != 0) {
                                        int n = bytes[multiPos] & 15;
                                        multiPos++;
                                        int[] wordNumbers = new int[n];
                                        for (int k = 0; k < n; k++) {
                                            wordNumbers[k] = ((((bytes[multiPos] & 63) << 8) | (bytes[multiPos + 1] & 255)) << 8) | (bytes[multiPos + 2] & 255);
                                            multiPos += 3;
                                        }
                                        // pos is still the start of this entry, since it moves on
                                        // only after the hit is handled.
                                        result = new SearchResult(wordNumber, pos, absPos, builder, wordNumbers);
                                    } else {
                                        result = new SearchResult(wordNumber, pos, absPos, builder, new int[]{wordno});
                                    }
                                } else {
                                    result = new SearchResult(wordNumber, pos, absPos, builder);
                                }
                            }
                            wordnumber--;
                            if (wordnumber <= 0) {
                                return result;
                            }
                        }
                    }
                    wordNumber++;
                    pos = nextEntry;
                    // Carries this word's agreement into the next entry.
                    prevCommon = common;
                }
            }
        } while (indexPos < headerEnd);
        return result;
    }

    /**
     * Glob match of the pattern from matchpos against word bytes from the same index: '*' matches
     * any run, '?' any byte, a '.' left after the word is used up accepts, and with matchEnd a
     * used-up pattern accepts leftover word bytes.
     */
    public static boolean matchesPattern(int matchpos, byte[] pattern, int patternlen, byte[] match, int matchlen, boolean matchEnd, byte[] folding, byte[] decoding) {
        // asave is the pattern index just after the last '*', bsave the word index the next retry
        // starts from; -1 means no '*' seen yet.
        int asave = -1;
        int bsave = -1;
        int patternPos = matchpos;
        while (matchpos < matchlen) {
            if (patternPos == patternlen && matchEnd) {
                return true;
            }
            // A '*' first matches nothing, and bsave records that a retry lets it cover one more
            // byte; a '*' at the pattern end matches all that is left.
            if (patternPos < patternlen && pattern[patternPos] == (byte) 42) {
                asave = patternPos + 1;
                if (asave == patternlen) {
                    return true;
                }
                bsave = matchpos + 1;
                patternPos = asave;
                continue;
            }
            // The pattern byte is compared with the word byte after fold and rank, so pattern
            // bytes must already be ranked.
            if (patternPos < patternlen && (pattern[patternPos] == decoding[folding[match[matchpos] & 255] & 255] || pattern[patternPos] == (byte) 63)) {
                patternPos++;
                matchpos++;
                continue;
            }
            // With no '*' to fall back on, a mismatch ends the match here.
            if (asave == -1) {
                return matchEnd;
            }
            // backtrack: let the last '*' take one more character
            patternPos = asave;
            // e.g. 'a*c' against 'abbc': the '*' first covers nothing, 'c' fails on 'b', retries
            // make it cover 'b' and then 'bb', and 'c' then matches the last byte.
            matchpos = bsave++;
        }
        // a '.' ends the pattern
        if (patternPos < patternlen && pattern[patternPos] == (byte) 46) {
            return true;
        }
        // Trailing '*'s match the empty rest, so 'ab*' accepts 'ab'.
        while (patternPos < patternlen && pattern[patternPos] == (byte) 42) {
            patternPos++;
        }
        return patternPos == patternlen;
    }

    /**
     * Walks every entry to count them, rebuilding each word in the shared static scratch to check
     * order; problems are printed to standard output instead of thrown, and the total count is
     * returned.
     */
    public static int countEntries(byte[] bytes, boolean multiByte, CharCodec codec) {
        byte[] fold2byte = codec.getFoldTable();
        byte[] unfold = codec.getRankTable();
        byte[] last = new byte[128];
        // Header end: entries start here.
        int absIndex = ((((bytes[0] & 255) << 8) | (bytes[1] & 255)) << 8) | (bytes[2] & 255);
        int dataPos = absIndex;
        int indexPos = 3;
        int entries = 0;
        int matchlen = 0;
        int lastLen = 0;
        do {
            int pos = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
            indexPos += 3;
            int size;
            if (indexPos < absIndex) {
                size = ((((bytes[indexPos] & 255) << 8) | (bytes[indexPos + 1] & 255)) << 8) | (bytes[indexPos + 2] & 255);
                indexPos += 3;
            } else {
                size = bytes.length;
            }
            // Each block's stored first number must equal the count of entries before it.
            if (pos != entries) {
                System.out.println("wrong pos:" + pos);
            }
            while (dataPos < size) {
                int next = dataPos + 1;
                byte lengthByte = bytes[dataPos];
                entries++;
                if ((lengthByte & -128) != 0) {
                    matchlen = lengthByte ^ 0xffffff80;
                    System.arraycopy(bytes, next, scratch, 0, matchlen);
                    dataPos = next + matchlen;
                } else {
                    int kept = matchlen - (lengthByte & 15);
                    int added = (lengthByte & 112) >>> 4;
                    System.arraycopy(bytes, next, scratch, kept, added);
                    dataPos = next + added;
                    matchlen = kept + added;
                }
                if (multiByte) {
                    if ((bytes[dataPos] & 128) == 0) {
                        dataPos++;
                    } else if ((bytes[dataPos] & 192) == 128) {
                        dataPos += 3;
                    } else {
                        dataPos += ((bytes[dataPos] & 15) * 3) + 1;
                    }
                }
                // entries must be in ascending order
                if (pos > 0) {
                    // Finds the first position where the ranks of the current and previous word
                    // differ and reports when the current one ranks lower; when one word is a
                    // prefix of the other, k reaches the shorter length and nothing is reported.
                    int k;
                    for (k = 0; k < matchlen && k < lastLen
                            && unfold[fold2byte[scratch[k] & 255] & 255] == unfold[fold2byte[last[k] & 255] & 255]; k++) {
                    }
                    if (k < matchlen && k < lastLen
                            && (unfold[fold2byte[scratch[k] & 255] & 255] & 255) < (unfold[fold2byte[last[k] & 255] & 255] & 255)) {
                        System.out.println("monotonicity error at pos:" + pos);
                    }
                }
                // Saves the current word as the previous one for the next comparison.
                System.arraycopy(scratch, 0, last, 0, matchlen);
                pos++;
                lastLen = matchlen;
            }
        } while (indexPos < absIndex);
        return entries;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        dest.writeInt(this.offset);
        dest.writeInt(this.lastAbsolute);
    }
}
