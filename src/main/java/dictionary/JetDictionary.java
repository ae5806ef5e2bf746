package dictionary;

import android.content.res.AssetManager;
import android.database.MatrixCursor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * Dictionary whose entries are stored in a compressed tree that is decoded
 * from the bundled asset stream.
 */
class JetDictionary {
	/**
	 * Word and description text, encoded with textCodec.
	 */
	transient byte[] textData;
	/**
	 * Positions for words in binary part.
	 */
	transient byte[] indexData;
	/**
	 * Binary data.
	 */
	transient byte[] treeData;
	/**
	 * Extra data for positions for words in binary part.
	 */
	transient byte[] extraData;
	/**
	 * Data used for reverse lookups.
	 */
	transient byte[] reverseData;
	/**
	 * Right and left children of the inner tree nodes.
	 */
	transient int right[], left[];
	/**
	 * Internal stack to avoid recursion in node expansion.
	 */
	transient int[] stackBuffer;
	/**
	 * Metainformation about this dictionary (entries of the form KEY:VALUE).
	 */
	transient String[] metadata;
	/**
	 * Number of inner tree nodes; left and right hold one entry per node, indexed by node number
	 * minus 65543.
	 */
	transient int nodeCount;
	private transient int blockSize;
	/**
	 * -1 while no stream is open; otherwise the count of bytes read so far.
	 */
	private transient int bytePos;
	/**
	 * Number of still unread bits in currentByte, from 0 to 8; decodeNode reads the bit at
	 * bitIndex after lowering it.
	 */
	private transient int bitIndex;
	private transient int currentByte;
	/**
	 * Even entry number the open stream is positioned in, or -1; when it matches, decodeWord
	 * continues without seeking.
	 */
	private transient int currentPos;
	private transient int rootOffset;
	private transient int resetCount;

	/**
	 * Counts how often the asset stream was reopened from its start.
	 */
	private transient int seekCount;
	/**
	 * Static, so the encoding from the last header read applies to every instance.
	 */
	protected static transient CharCodec textCodec;
	private transient BufferedInputStream stream;

	transient int wordCount;

	transient int entryCount;

	/**
	 * Walks the tree in treeData one stream bit per step until it reaches an entry whose first
	 * byte has the top bit set, and returns that entry's offset. Returns -1 and closes the stream
	 * when the data runs out or an offset passes the end of treeData.
	 */
	private int decodeNode() throws IOException {
		bitIndex--;
		// The first bit picks the entry at offset 0 or its sibling at offset 3.
		int current_pos = (currentByte >> bitIndex & 1) == 1 ? 3 : 0;

		final int length = treeData.length;
		while (true) {
			// whether we need to read from the stream
			if (bitIndex == 0) {
				currentByte = stream.read();
				if (currentByte == -1){
					// string has ended
					if ((treeData[current_pos] & (byte) 0x80) == 0) {
						stream.close();
						bytePos = -1;
						currentPos = -1;
						resetCount++;
						return -1;
					}
					else{
						break;
					}
				}
				bitIndex = 8;
				bytePos++;
			}
			// current position was an operation -- done
			if ((treeData[current_pos] & (byte) 0x80) != 0)
				break;

			bitIndex--;

			// An inner entry's three bytes form a 24-bit big-endian child offset, e.g. 0x00 0x01
			// 0x2C gives 300.
			int start = ((treeData[current_pos] & 0xFF) << 8
					| (treeData[current_pos + 1] & 0xFF));
			start = (start << 8) | (treeData[current_pos + 2] & 0xFF);

			current_pos = start;
			// a set bit moves past the node at start
			if ((currentByte >> bitIndex & 1) == 1) {
				// First byte starting with bits 11: the entry is followed by more 3-byte entries
				// up to and including the first one whose top bit is clear. All of them are
				// skipped to reach the sibling.
				if ((treeData[current_pos] & (byte) 0xC0) == (byte) 0xC0) {
					int testValue;
					current_pos += 3;
					do {
						testValue = treeData[current_pos] & ~0x7F;
						current_pos += 3;
					} while (testValue != 0);
				} else {
					current_pos += 3;
				}
			}
			if(current_pos >= length){
				// string has ended
				stream.close();
				bytePos = -1;
				currentPos = -1;
				resetCount++;
				return -1;
			}
		}
		return current_pos;
	}

	/**
	 * Returns null for null or empty input. A '*' selects searchMatches, otherwise a '?' selects
	 * findWildMatches, otherwise findPrefixMatches. The '*' check wins when both occur, and at
	 * most one result is asked for.
	 */
	public SearchResult lookup(String string) throws CharacterCodingException {
		if (string == null || string.length() == 0) {
			return null;
		}

		byte[] in =  textCodec.encodeString(string);
		boolean asterisk = false;

		final int length = in.length;
		for (int i = 0; i < length; i++) {
			if (in[i] == '*') {
				asterisk = true;
				break;
			}
		}

		boolean questionMark = false;

		for (byte aByteValue : in) {
			if (aByteValue == '?') {
				questionMark = true;
				break;
			}
		}

		 if (asterisk) {
			return PositionIndex.searchMatches(in, textData, false, false,
					null, 1, textCodec);
		} else if (questionMark) {
			return PositionIndex.findWildMatches(in, textData, false, false,
					null, 1, textCodec);
		} else {
			return PositionIndex.findPrefixMatches(in, textData, false, false,
					null, 1, textCodec, false);
		}

	}

	/**
	 * Returns SearchResult containing 1 entry matching word 'string' or null if
	 * nothing could be found for given word.
	 *
	 * @param string
	 *            pattern of the word being looked up
	 * @return if non-null will contain word from dict for corresponding input
	 *         string
	 * @throws java.nio.charset.CharacterCodingException
	 */
	public SearchResult lookupReverse(String string)
			throws CharacterCodingException {
		if (string == null || string.length() == 0) {
			return null;
		}

		byte[] in =  textCodec.encodeString(string);

		return PositionIndex.findPrefixMatches(in, reverseData, true, false, null, 1, textCodec, false);
	}

	/**
	 * Returns the largest number of inner nodes held on the stack during a left-first walk from
	 * any node, which is the size expandNode's stack needs. Values from 65543 to 65542 + nodeCount
	 * are inner nodes; all others are leaves.
	 */
	public int computeMaxDepth() {
		Stack<Integer> stack = new Stack<>();
		int depth = 0;
		for (int current = 65542 + 1; current < nodeCount + 65542 + 1; current++) {
			int subCurrent = current;
			while (true) {
				if (subCurrent > 65542 && subCurrent < nodeCount + 65542 + 1) {
					stack.push(subCurrent);
					if (stack.size() > depth) {
						depth = stack.size();
					}
					subCurrent = left[subCurrent - 65542 - 1];
				} else {
					if (stack.empty())
						break;
					subCurrent = right[stack.pop() - 65542 - 1];
				}
			}
		}
		return depth;
	}

	public int getWordCount() {
		return wordCount;
	}

	/**
	 * Fills cursor with up to maxResults entries from the reverse data that
	 * match given string.
	 *
	 * @param cursor
	 *            cursor to be filled with data
	 * @param string
	 *            pattern of words being looked up
	 * @param maxResults
	 *            maximum number of results to write to cursor
	 */
	public void fillCursor(MatrixCursor cursor, String string, int maxResults) {
		if (string == null || string.length() == 0) {
			return;
		}

		byte[] in;
		try {
			in = textCodec.encodeString(string);
		} catch (CharacterCodingException e) {
			return;
		}

		PositionIndex.findPrefixMatches(in, reverseData, true, true, cursor,
				maxResults, textCodec, false);
	}

	/**
	 * Same attempt always gives the same value, built from the first four digest bytes of
	 * attempt's big-endian bytes.
	 */
	private static int md5Hash(int attempt) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");

		digest.reset();
		digest.update(new byte[]{(byte) (attempt >> 24), (byte) (attempt >> 16),
				(byte) (attempt >> 8), (byte) attempt});
		byte[] hash = digest.digest();

		// the top bit is cleared so the result is never negative
		return (hash[0] & 0x7F) << 24 | (hash[1] & 0xFF) << 16
				| (hash[2] & 0xFF) << 8 | (hash[3] & 0xFF);
	}

	/**
	 * Looks up 'string' and writes up to maxResults matching entries to
	 * cursor.
	 *
	 * @param cursor
	 *            cursor to be filled with data
	 * @param string
	 *            pattern of the word being looked up
	 * @param maxResults
	 *            maximum number of results to write to cursor
	 * @see #lookup(String)
	 * @return null if string is empty or cannot be encoded
	 */
	public SearchResult lookupToCursor(MatrixCursor cursor,
			String string, int maxResults) {
		if (string == null || string.length() == 0) {
			return null;
		}

		byte[] in;
		try {
			in =  textCodec.encodeString(string);
		} catch (CharacterCodingException e) {
			return null;
		}

		boolean asterisk = false;

		final int length = in.length;
		for (int i = 0; i < length; i++) {
			if (in[i] == '*') {
				asterisk = true;
				break;
			}
		}

		boolean questionMark = false;

		for (byte aByteValue : in) {
			if (aByteValue == '?') {
				questionMark = true;
				break;
			}
		}

		if (asterisk) {
			return PositionIndex.searchMatches(in, textData, false, true,
					cursor, maxResults, textCodec);
		} else if (questionMark) {
			return PositionIndex.findWildMatches(in, textData, false, true,
					cursor, maxResults, textCodec);
		} else {
			return PositionIndex.findPrefixMatches(in, textData, false, true,
					cursor, maxResults, textCodec, false);
		}
	}

	/**
	 * False before the first decode and after the stream was closed at end of data.
	 */
	public boolean isOpen() {
		return bytePos != -1;
	}

	/**
	 * Returns null below 3 words; indexes are drawn from 0 to wordCount - 3. The loop makes at
	 * most four tries, and the last candidate is returned even if it starts with a prohibited
	 * prefix.
	 */
	public PositionIndex randomWord(List<String> prohibitedSet){
		if(wordCount < 3) {
			//too small dict
			return null;
		}
		PositionIndex res;
		int maxTry = 3;
		do {
			final int idx = new Random().nextInt(wordCount + -2);
			res = new PositionIndex(idx, textData, false);
			String candidate;
			{
				candidate = res.readString(textData, false, textCodec).toString();
			}
			if(prohibitedSet == null || !startsWithAny(candidate, prohibitedSet)){
				break;
			}
		}while (maxTry-- != 0);
		return res;
	}

	private boolean startsWithAny(String candidate, List<String> prohibitedSet) {
		for (String p: prohibitedSet){
			if(candidate.startsWith(p)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Same result for the same day of year and year. Each pass scans step consecutive words from
	 * an MD5-derived start and tries maxSize 4800, 2400, 1200, 600 in turn. With wordCount below
	 * 732, step is 0 and null is returned; with 73200, step is 100.
	 */
	public PositionIndex wordOfTheDay(List<String> prohibitedSet,
			AssetManager assetManager) {
		Calendar cal = Calendar.getInstance();
		final int day = cal.get(Calendar.DAY_OF_YEAR);
		try {
			final int currentHalf = (wordCount / 2);
			final int step = currentHalf / 366;
			int start = md5Hash(day * step + cal.get(Calendar.YEAR));
			for (int maxSize = 4800; maxSize > 480; maxSize /= 2) {
				for (int i = 0; i < step; i++) {
					int word = (start + i) % currentHalf;
					// Keeps word + 1 at most currentHalf - 1 for the next offset read.
					if (word == currentHalf - 1) {
						word = 0;
					}
					PositionIndex currString;
					{

						int currStringLength;
						int currOffset = readIndexOffset(word);
						int nextOffset = readIndexOffset(word + 1);
						currStringLength = nextOffset - currOffset;
						// The span between consecutive offsets is a bit count in the compressed
						// stream, since decodeWord divides offsets by 8. Spans not above maxSize
						// are skipped.
						if (!(currStringLength > maxSize)) {
							continue;
						}
					}
					StringBuilder res = new StringBuilder(128);
					// search for longest translation
					currString = new PositionIndex(word * 2, textData, false);
					decodeWord(currString, res, assetManager);
					int maxLength = res.length();
					for (int c = 1; c < 2; c++) {
						PositionIndex newCurr = new PositionIndex(word * 2 + c,
								textData, false);
						res.setLength(0);
						decodeWord(newCurr, res, assetManager);
						if (res.length() > maxLength) {
							maxLength = res.length();
							currString = newCurr;
						}
					}

					boolean valid;
					{
						String candidate = currString.readString(textData, false, textCodec).toString();
						valid = true;
						for (int k = 0; k < candidate.length(); k++){
							// Any character below 'A', such as digits, spaces or punctuation,
							// rejects the candidate.
							if(candidate.charAt(k) < 'A'){
								valid = false;
								break;
							}
						}
						if(valid && (prohibitedSet == null || !startsWithAny(candidate, prohibitedSet))){
							return currString;
						}
					}
				}
			}

		} catch (NoSuchAlgorithmException | IOException ex) {
			//ignored
		}
		return null;
	}

	/**
	 * @return number of times this dictionary was reset during seeking
	 */
	public int getResetCount() {
		return resetCount;
	}

	/**
	 * Decodes the entry into buffer, reading the compressed stream from
	 * the assets. Not thread safe. Code assumes out buffer was already reset!
	 *
	 * @param entry
	 *            entry to decode
	 * @param buffer
	 *            output string
	 */

	public int decodeWord(PositionIndex entry, StringBuilder buffer, AssetManager assetManager) throws IOException {
		// exit if null string was provided
		if (entry == null)
			return 1;

		// Returns 0 when the entry ended normally, 1 for a null entry, 2 when the stream ended while
		// seeking, and 3 when decodeNode ran out of data.
		int skip;
		// if starting new decoding...
		if (entry.count != currentPos) {
			// compute bit offset of node in the stream
			int startPos = readIndexOffset(entry.count / 2);
			// we cannot read uncompressed data in 1/2 bytes
			// so read even node and jump to uneven after
			skip = entry.count % 2;

			// see if we need to rewind
			if (bytePos == -1 || startPos < bytePos * 8 - bitIndex) {
				// The asset stream cannot seek backward, so it is reopened from the start.
				if (bytePos != -1) {
					stream.close();
				}
				stream = new BufferedInputStream(assetManager.open("pdict6c.jet"));
				bytePos = 0;
				bitIndex = 0;
				seekCount++;
			}
			// skip to the node
			final int offset = startPos / 8;
			// skip may move fewer bytes than asked, so it loops until the target byte is reached.
			while (offset > bytePos) {
				bytePos += stream.skip(offset - bytePos);
			}
			if (offset == bytePos) {
				currentByte = stream.read();
				if (currentByte == -1){
					// string has ended
					stream.close();
					bytePos = -1;
					currentPos = -1;
					resetCount++;
					return 2;
				}
				// Bits before startPos in the first byte are dropped, e.g. startPos 21 reads byte
				// 2 and leaves 8 - 5 = 3 bits.
				bitIndex = 8 - startPos % 8;
				bytePos++;
				// Rounded down to the even entry, because an odd entry is reached by decoding its
				// even partner first.
				currentPos = entry.count / 2 * 2;
			} else {
				// The target lies later in the byte already read: only the bit count moves.
				bitIndex = 8 - startPos % 8;
				currentPos = entry.count / 2 * 2;
			}
		} else {
			skip = 0;
		}
		int operationNode = rootOffset;
		int pred1 = operationNode + 3;
		while (true) {
			int startNode = decodeNode();
			if (startNode == -1) {
				break;
			}
			int limit = treeData[startNode] & 0x3F;
			limit = (limit << 8) | (treeData[startNode + 1] & 0xFF);
			limit = (limit << 8) | (treeData[startNode + 2] & 0xFF);

			// Values 65536 to 65541 refer to one of the 3-byte entries following the previous
			// node, and are replaced by what that entry points to. This is only possible while
			// pred1 is set.
			if (limit >= 65536 && limit < 65542 && pred1 != -1) {
				int pred1Position = pred1 + (limit - 65536) * 3;
				int pred1Node = treeData[pred1Position] & 0x3F;
				pred1Node = (pred1Node << 8)
						| (treeData[pred1Position + 1] & 0xFF);
				pred1Node = (pred1Node << 8)
						| (treeData[pred1Position + 2] & 0xFF);
				startNode = pred1Node;

				limit = treeData[startNode] & 0x3F;
				limit = (limit << 8) | (treeData[startNode + 1] & 0xFF);
				limit = (limit << 8) | (treeData[startNode + 2] & 0xFF);
			}

			// First byte with bits 7 and 5 set: the low 16 bits of the remaining bytes name an
			// inner node to expand.
			if ((treeData[startNode] & ~0x5F) == (byte) 0xA0) {
				if (skip == 0) {
					int tmp = ((treeData[startNode + 1] & 0xFF) << 8)
							| (treeData[startNode + 2] & 0xFF);
					expandNode(65542 + 1 + tmp, buffer, entry);
				}
			} else if (limit == 1) {
				if (skip == 0) {
					entry.appendFrom(buffer, textData, false, textCodec, 1);
				}
			} else if (limit == 2) {
				if (skip == 0) {
					entry.appendFrom(buffer, textData, false, textCodec, 3);
				}
			} else if (limit < 65536) {
				if (skip == 0) {
					buffer.append((char) limit);
				}
			} else if (limit < 65542) {
				if (skip == 0) {
					buffer.append("***");
				}
				System.out.println("Error in PREDICTOR("
						+ (limit - 65536) + "): prediction == -1");
			} else if (limit == 65542) {
				// 65542 ends an entry. currentPos advances so the next entry can continue without
				// seeking; for an odd target, this is where the skipped even entry ends.
				currentPos++;
				if (skip == 0) {
					return 0;
				}
				--skip;
			} else {
				// substring stuff
				int position = (limit - 65542 - 1) - nodeCount;
				if (skip == 0) {
					PositionIndex.appendAt(buffer, position, textData, false, textCodec);
				}
			}
			// Only an entry whose first byte starts with bits 11 has following entries that the
			// next value may refer to.
			if ((treeData[startNode] & ~0x3F) == (byte) 0xC0) {
				pred1 = startNode + 3;

			} else {
				pred1 = -1;
			}
		}

		return 3;

	}

	/**
	 * Decodes 'index' leaf into a 'buffer'.
	 *
	 * @param index current index
	 * @param buffer character buffer to store results in
	 * @param tree entry being decoded
	 */
	private void expandNode(int index, StringBuilder buffer, PositionIndex tree) {
		if (stackBuffer == null) {
			stackBuffer = new int[computeMaxDepth()];
		}

		int stackPos = 0;
		while (true) {
			if (index > 65542 && index < nodeCount + 65542 + 1) {
				stackBuffer[stackPos] = index;
				index = left[index - 65542 - 1];
				stackPos++;
			} else {
				if (index == 1) {
					tree.appendFrom(buffer, textData, false, textCodec, 1);
				} else if (index == 2) {
					tree.appendFrom(buffer, textData, false, textCodec, 3);
				} else if (index < 65536) {
					buffer.append((char) index);
				} else { // stringPos
					int position = index - 65542 - 1 - nodeCount;
					PositionIndex.appendAt(buffer, position, textData, false, textCodec);
				}
				if (stackPos == 0) {
					break;
				}
				stackPos--;
				index = right[stackBuffer[stackPos] - 65542 - 1];
			}
		}
	}

	/**
	 * With blockSize 16, entry 0 of each block holds a full 4-byte offset and entries 1 to 15 hold
	 * 2-byte deltas from it. For position 17 the delta is at 17*2 + 2*2 = 38 and the base is at
	 * 34.
	 */
	private int readIndexOffset(final int position) {
		int out = position * 2 + ((position + blockSize - 1) / blockSize ) * 2;
		if (position % blockSize == 0) {
			int idx = ((indexData[out] & 0xFF) << 8)
					| (indexData[out + 1] & 0xFF);
			idx = (idx << 8) | (indexData[out + 2] & 0xFF);
			idx = (idx << 8) | (indexData[out + 3] & 0xFF);
			return idx;
		}
		int offpos = (position / blockSize * blockSize) * 2 + ((position / blockSize * blockSize + blockSize - 1) / blockSize ) * 2;
		int off = ((indexData[offpos] & 0xFF) << 8)
				| ((indexData[offpos + 1] & 0xFF));
		off = (off << 8) | ((indexData[offpos + 2] & 0xFF));
		off = (off << 8) | ((indexData[offpos + 3] & 0xFF));

		int ln = (((indexData[out] & 0xFF) << 8)
				| ((indexData[out + 1] & 0xFF)));
		// Deltas of 61440 and above are escapes: the real delta minus 61440 is read from extraData
		// at twice the excess.
		if(ln >= 61440){
			int lnExtraReference = ln - 61440;

			ln = (((extraData[lnExtraReference * 2] & 0xFF) << 8)
					| ((extraData[lnExtraReference * 2 + 1] & 0xFF)))  + 61440;
		}
		return ln + off;
	}

	/**
	 * Thirteen big-endian ints (52 bytes) followed by their MD5; the checksum is compared before
	 * any field is read. The data arrays then follow in a fixed order.
	 */
	protected void readHeader(DataInputStream dis) throws IOException, NoSuchAlgorithmException {
		final byte[] header = new byte[52];
		dis.readFully(header, 0, 52);
		ByteBuffer bb = ByteBuffer.wrap(header);
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(bb.array());
		final byte[] checksum = md.digest();
		final byte[] checksumFound = new byte[16];
		dis.readFully(checksumFound, 0, 16);
		if (!Arrays.equals(checksum, checksumFound)) {
			throw new IOException("invalid checksum found");
		}
		final int bTag = bb.getInt();
		if (bTag != 1281980081) {
			throw new IOException("invalid begin tag found: " + bTag);
		}
		final int dataStreamVersion = bb.getInt();
		if (dataStreamVersion != 3) {
			throw new IOException("invalid dataStreamVersion found: " + dataStreamVersion);
		}
		wordCount = bb.getInt();
		entryCount = bb.getInt();
		rootOffset = bb.getInt();
		blockSize = bb.getInt();

		int metadataLength = bb.getInt();
		int textDataLength = bb.getInt();

		int indexDataLength = bb.getInt();

		int extraDataLength = bb.getInt();
		int treeDataLength = bb.getInt();
		int treeDataSize = bb.getInt();
		int reverseDataLength = bb.getInt();

		// Default unless a metadata entry with key "encoding" sets it; a later entry overrides an
		// earlier one.
		String encoding =  "ISO-8859-1";
		if (metadataLength > 0) {
			//read metadata file
			metadata = new String[metadataLength];
			for (int i = 0; i < metadataLength; i++) {
				metadata[i] = dis.readUTF();
				int endKey = metadata[i].indexOf(":");
				String key = null;
				if (endKey != -1) {
					key = metadata[i].substring(0, endKey);
					if (key.equals("encoding")) {
						encoding = metadata[i].substring(endKey + 1).trim();
					}
				}
			}
		}
		textCodec = CharCodec.forName(encoding);

		// Read text file that contains dictionary words and their descriptions
		// read it as a binary, we will decode it with textCodec
		// on the fly during readString invocations
		textData = new byte[textDataLength];
		dis.readFully(textData, 0, textDataLength);

		indexData = new byte[indexDataLength];
		dis.readFully(indexData, 0, indexDataLength);

		extraData = new byte[extraDataLength];
		dis.readFully(extraData, 0, extraDataLength);

		treeData = new byte[treeDataLength];
		dis.readFully(treeData, 0, treeDataLength);

		reverseData = new byte[reverseDataLength];
		dis.readFully(reverseData, 0, reverseDataLength);

		// Each inner node is stored as its left int followed by its right int.
		left = new int[treeDataSize];
		right = new int[treeDataSize];
		for (int i = 0; i < treeDataSize; i++) {
			left[i] = dis.readInt();
			right[i] = dis.readInt();
		}

		nodeCount = treeDataSize;
		// Marks the stream as closed so the first decodeWord opens it.
		bytePos = -1;
		currentPos = -1;
	}
}
