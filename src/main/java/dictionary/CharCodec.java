/*
 * Abstract single-byte character codec: subclasses convert between chars and bytes and supply the
 * rank and fold tables. The static factory picks a subclass by exact charset name and falls back
 * to a default codec for any other name.
 */
package dictionary;

import java.nio.charset.CharacterCodingException;

public abstract class CharCodec {
    
    public static CharCodec forName(String charsetName){
        switch (charsetName){
            case "ISO-8859-15":
                return new Latin9Codec();
            case "ISO-8859-9":
                return new Latin5Codec();
            default:
                return new FallbackCodec();
        }
    }

    public abstract byte[] getRankTable();
    public abstract byte[] getFoldTable();

    public abstract char decodeChar(byte aByte);
    /**
     * Decodes only the first len bytes, one char per byte, so len must not exceed bytes.length.
     */
    public StringBuilder decodeBytes(byte[] bytes, int len){
        final StringBuilder result = new StringBuilder(len);
        for (int i = 0; i < len; i++){
            result.append(decodeChar(bytes[i]));
        }
        return result;
    }

    public abstract byte encodeChar(char aChar) throws CharacterCodingException ;
    public abstract byte[] encodeString(String str) throws CharacterCodingException;

}
