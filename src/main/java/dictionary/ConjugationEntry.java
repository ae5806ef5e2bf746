/*
 * Immutable title and content pair that the adapter shows as one list row.
 */
package dictionary;

public final class ConjugationEntry {
	public final String title;
	public final String content;
	
	public ConjugationEntry(String title, String content){
		this.title = title;
		this.content = content;
	}
}
