package dictionary;

/**
 * Entry found by a dictionary search.
 *
 */
public final class SearchResult extends PositionIndex {
  /**
   * Traversal path leading to this node.
   */
  public final int[] path;
  /**
   * Decoded text of the entry.
   */
  public StringBuilder text;

  public SearchResult(int count, int offset, int len, StringBuilder text, int[] path) {
    super(count, offset, len);
    this.text = text;
    this.path = path;
  }

  /**
   * path stays null for results built with this constructor.
   */
  public SearchResult(int count, int offset, int len,
                      StringBuilder text) {
    super(count, offset, len);
    this.text = text;
    path = null;
  }
}
