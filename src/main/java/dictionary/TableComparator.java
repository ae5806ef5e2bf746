package dictionary;

import java.nio.charset.CharacterCodingException;
import java.util.Comparator;

/** Compares strings through the codec's fold and rank tables
 */

public final class TableComparator implements Comparator<String> {
	private byte[] rankTable;
	private byte[] foldTable;
	private CharCodec codec;
	
	public TableComparator(CharCodec codec){
		this.codec = codec;
		this.rankTable = codec.getRankTable();
		this.foldTable = codec.getFoldTable();
	}
	
	/**
	 * Characters are compared after folding. The first rank difference decides; after that, the
	 * shorter string sorts first; then the first fold difference decides. Any character the codec
	 * can't encode switches the whole comparison to compareToIgnoreCase.
	 */
	@Override
	public int compare(String s1, String s2) {
		int c = 0;
		try{
			int len = Math.min(s1.length(), s2.length());
			int dif2 = 0;
			int fold1, fold2, dif;
			for (int i = 0; i < len; i++){
				fold1 = foldTable[codec.encodeChar(s1.charAt(i)) & 0xff];
				fold2 = foldTable[codec.encodeChar(s2.charAt(i)) & 0xff];
				if (fold1 != fold2){
					// Diff with & 0xff is necessary to convert byte difference to unsigned
					dif = (int) (rankTable[fold1 & 0xff] & 0xff) - (int) (rankTable[fold2 & 0xff] & 0xff);
					if (dif != 0) return  dif;
					// same rank: keep the first fold difference as a tie-breaker
					if (dif2 == 0) dif2 =  (fold1 & 0xff) - (fold2 & 0xff);
				}
			}
			// Length outranks dif2, so "ab" sorts before "abc" whatever their fold differences
			// are.
			if (s1.length() != s2.length()) c =  (s1.length()) - (s2.length());
			else c = dif2;
		}catch (CharacterCodingException ex){
			return s1.compareToIgnoreCase(s2);
		}
		return c;
	
	}
}
