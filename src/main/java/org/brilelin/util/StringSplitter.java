/*
 * Walks a string one separator-delimited part at a time. Each next call searches from pos for the
 * separator, returns the text before it and moves pos past it. hasNext turns false once the final
 * part has been returned.
 */
package org.brilelin.util;

/**
 * Splits a string at a separator character. Returns the text between separators in order, separators dropped.
 */
public class StringSplitter {
  private final String str;
  private final char separator;
  // start of the next part, -1 once the last part was returned
  private int pos = 0;

  /**
   * Creates the splitter.
   *
   * @param str       string to split
   * @param separator separator character
   */
  public StringSplitter(String str, char separator) {
    this.str = str;
    this.separator = separator;
  }

  /**
   * Checks if another part is left.
   *
   * @return <code>true</code> if {@link #next()} has a part to return
   */
  public boolean hasNext() {
    return pos >= 0;
  }

  /**
   * Returns the next part.
   *
   * @return text up to the next separator or the end of the string
   */
  public String next() {
    // Splitting "a,,b" on ',' gives "a", "", "b". An empty string gives one empty part, and a
    // trailing separator gives a final empty part.
    int end = str.indexOf(separator, pos);
    String part;
    if (end < 0) {
      part = str.substring(pos);
      pos = -1;
    } else {
      part = str.substring(pos, end);
      pos = end + 1;
    }
    return part;
  }
}
